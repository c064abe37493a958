/*
 * Defines and creates the SQLite schema that DBManager uses: the user, kpi_des and kpi_pic tables,
 * all in one database with a fixed name and version. Most columns are declared without a type, so
 * SQLite stores whatever value is given. The exceptions are kpi_pic's integer key and its non-null
 * blob. When the version rises, onUpgrade drops all three tables and recreates them, which
 * discards the stored rows.
 */
package com.quarero.menuishopdisplay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "mengniu_db";
	private final static int DATABASE_VERSION = 1;
	
	private final static String NAME_KPIDES = "kpi_des";
	private final static String NAME_KPIPIC = "kpi_pic";
	private final static String NAME_USER = "user";
	
	/**
	 * Public so that DBManager reads and writes this column under the same name.
	 */
	public final static String TOKEN_id = "token_id";
	
	private final static String CREATE_TABLE_USER = "CREATE TABLE if not exists " + NAME_USER + " (" 
			+ TOKEN_id + "," + "phone" + "," + "password" + ");";

	private final static String CREATE_TABLE_KPI_DES = "CREATE TABLE if not exists " + NAME_KPIDES + " (" 
			+ TOKEN_id + "," + "kpi_id" + "," + "kpi_name" + "," + "des" + "," + "date" + ");";
	
	/**
	 * The autoincrement _id gives each picture its own key for deleteKPIPic_id. pic rejects null.
	 */
	private final static String CREATE_TABLE_KPI_PIC = "CREATE TABLE if not exists " + NAME_KPIPIC + " (" 
			+ "_id" + " integer primary key autoincrement" + "," + TOKEN_id + "," + "kpi_id"
			+ "," + "pic" + " blob not null" + "," + "lat"
			+ "," + "lng" + ");";

	/**
	 * 参数name、factory、version不使用，固定使用DATABASE_NAME和DATABASE_VERSION
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public MySQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/*
	 * 创建数据库时，会调用
	 * 
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 创建数据表
		db.execSQL(CREATE_TABLE_USER);
		// "if not exists" lets these statements run on a database that already has the tables
		// without failing.
		db.execSQL(CREATE_TABLE_KPI_DES);
		db.execSQL(CREATE_TABLE_KPI_PIC);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// execSQL() -用于执行SQL语句
		db.execSQL("DROP TABLE IF EXISTS " + NAME_USER);
		db.execSQL("DROP TABLE IF EXISTS " + NAME_KPIDES);
		db.execSQL("DROP TABLE IF EXISTS " + NAME_KPIPIC);
		
		// Recreates the three tables empty after the drops above.
		onCreate(db);
		
	}
}
