/*
 * Stand-in for xUtils 2's DbUtils: create() opens (or creates) the named SQLite database of the
 * app; the config switches are kept as set.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {
	private final SQLiteDatabase database;
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}
}
