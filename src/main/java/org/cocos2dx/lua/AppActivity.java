package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

/**
 * The game's start: initialises the channel SDK and hands its login results to PlatformSDK.
 */
public class AppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformSDK.initSDK(this);
		SFOnlineHelper.setLoginListener(this, new SFOnlineLoginListener() {
			@Override
			public void onLoginSuccess(SFOnlineUser user) {
				PlatformSDK.mLogined = true;
				PlatformSDK.mLogining = false;
				PlatformSDK.onLogin(AppActivity.this, user.getChannelUserId(), user.getToken());
			}

			@Override
			public void onLogout() {
				PlatformSDK.mLogined = false;
				// 非主动登出: the SDK logged the player out, so Lua is told
				if (!PlatformSDK.mUserLogout) {
					LuaJavaBridge.pushPlatformFunc("onLogout");
				}
				PlatformSDK.mUserLogout = false;
			}
		});
	}
}
