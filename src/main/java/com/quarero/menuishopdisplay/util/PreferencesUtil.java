/*
 * Reads and writes strings and booleans in one private preferences file through the application
 * instance, so no activity context is needed; every write is committed before returning.
 */
package com.quarero.menuishopdisplay.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarero.menuishopdisplay.main.MainApplication;

/**
 * 应用配置的读写
 */
public class PreferencesUtil {
	private static final String PREFERENCES_NAME = "menuistore";

	/**
	 * Fetched again on each call; needs MainApplication to exist.
	 */
	private static SharedPreferences preferences() {
		return MainApplication.getInstance().getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/** "" when the key was never set. */
	public static String getString(String key) {
		return preferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}
}
