/*
 * Keeps small string values in the engine's shared-preferences file and shows at most one progress
 * dialog at a time. getUUID builds on the string getter and setter to make a device ID once, and
 * the static mIndicator holds the dialog that hideActivityIndicator closes.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.UUID;

public class YileUtil {
	/**
	 * The engine's UserDefault file, so values that Lua writes (such as "android-assets-version")
	 * are read here too.
	 */
	private static final String PREFS_NAME = "Cocos2dxPrefsFile";

	private static ProgressDialog mIndicator = null;

	/**
	 * 设备ID: made once, then kept
	 * 
	 * @param activity
	 */
	public static String getUUID(Activity activity) {
		String uuid = getStringForKey(activity, "uuid", "");
		// A key not yet stored gives the default "", so the first call makes and stores a random
		// UUID and later calls return that same one.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			setStringForKey(activity, "uuid", uuid);
		}
		return uuid;
	}

	public static String getStringForKey(Activity activity, String key, String defaultValue) {
		return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void setStringForKey(Activity activity, String key, String value) {
		// apply() writes to disk in the background, but the value is visible to getString in this
		// process at once.
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static void showActivityIndicator(Activity activity, String message) {
		// Dismissing first means a second show never leaves an earlier dialog on screen with no
		// reference left to close it.
		hideActivityIndicator(activity);
		mIndicator = ProgressDialog.show(activity, null, message);
	}

	public static void hideActivityIndicator(Activity activity) {
		if (mIndicator != null) {
			mIndicator.dismiss();
			mIndicator = null;
		}
	}
}
