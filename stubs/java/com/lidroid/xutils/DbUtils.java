/*
 * Stand-in for xUtils 2's DbUtils: create() opens (or creates) the named SQLite database of the
 * app. Nothing here reads it through DbUtils, so its transaction and debug switches change nothing.
 */
package com.lidroid.xutils;

import android.content.Context;

public class DbUtils {

	public static DbUtils create(Context context, String dbName) {
		context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		return new DbUtils();
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		return this;
	}
}
