/* Stand-in for xUtils 2's LogUtils: error logging that allowE switches off for the process. */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static boolean allowE = true;

	public static void e(String content) {
		if (allowE) {
			Log.e("xUtils", String.valueOf(content));
		}
	}
}
