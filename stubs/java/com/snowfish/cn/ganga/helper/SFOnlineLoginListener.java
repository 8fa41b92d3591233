/* Stand-in for the channel SDK's login listener. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
	void onLoginSuccess(SFOnlineUser user);

	void onLogout();
}
