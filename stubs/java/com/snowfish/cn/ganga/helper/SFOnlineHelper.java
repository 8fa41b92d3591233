/*
 * Stand-in for the channel SDK's helper: no registry serves the SDK, and its sign-in and billing
 * are not rebuilt. Init succeeds, login signs in one local player, pay answers unpaid, exit
 * confirms, and what the game reports is logged under the tag "SFOnlineHelper".
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {
	private static final String TAG = "SFOnlineHelper";
	private static SFOnlineLoginListener loginListener;

	public static void onCreate(Activity activity, SFOnlineCoreListener listener) {
		Log.d(TAG, "onCreate");
		listener.onInitResult(true);
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, String customParams) {
		Log.d(TAG, "login " + customParams);
		loginListener.onLoginSuccess(new SFOnlineUser("local-player", UUID.randomUUID().toString()));
	}

	public static void logout(Activity activity, String customParams) {
		Log.d(TAG, "logout " + customParams);
		loginListener.onLogout();
	}

	public static void pay(Activity activity, int unitPrice, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		Log.d(TAG, "pay " + unitPrice + " " + itemName + " " + count + " " + callBackInfo + " " + callBackUrl);
		listener.onFailed("unpaid");
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		Log.d(TAG, "exit");
		listener.onSuccess();
	}

	public static void setData(Activity activity, String key, String value) {
		Log.d(TAG, "setData " + key + " " + value);
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel, String zoneId,
			String zoneName) {
		Log.d(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}
}
