/* Stand-in for the analytics library's account: no registry serves it; it logs what it is given. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
	private static final String TAG = "TDGAAccount";

	public static TDGAAccount setAccount(String accountId) {
		Log.d(TAG, "setAccount " + accountId);
		return new TDGAAccount();
	}

	public void setLevel(int level) {
		Log.d(TAG, "setLevel " + level);
	}

	public void setGameServer(String gameServer) {
		Log.d(TAG, "setGameServer " + gameServer);
	}
}
