/*
 * Reads and writes the three SQLite tables that MySQLiteOpenHelper defines: user, kpi_des and
 * kpi_pic. Each method gets its own database from the helper, runs one insert, delete, query or
 * update, and closes the database in finally, so no connection stays open between calls. New
 * kpi_des rows take the token of the UserInfo passed to the constructor. Cache.dataCache supplies
 * the date stamp on insert and on update. Exceptions are caught, and only addUser logs them, so
 * callers see an unchanged table or an empty or partial list. The queries read whole tables and
 * filter the rows in Java.
 */
package com.quarero.menuishopdisplay.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarero.menuishopdisplay.constant.Cache;
import com.quarero.menuishopdisplay.model.DBPicinfo;
import com.quarero.menuishopdisplay.model.KPI;
import com.quarero.menuishopdisplay.model.UserInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private MySQLiteOpenHelper mySQLiteOpenHelper;
	private UserInfo userInfo;
	private Context myContext;

	public DBManager(Context context, UserInfo userInfo){
		this.userInfo = userInfo;
		this.myContext = context;
		// The helper ignores the name, factory and version arguments and uses its own fixed
		// database name and version.
		mySQLiteOpenHelper = new MySQLiteOpenHelper(myContext, null, null, 0);
	}


	/**
	 * 数据写入user
	 * 
	 * @param userInfo
	 */
	public void addUser(UserInfo userInfo) {
		SQLiteDatabase db = null;
		try {
			db = mySQLiteOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(MySQLiteOpenHelper.TOKEN_id, userInfo.getToken());
			values.put("phone", userInfo.getPhone());
			values.put("password", userInfo.getPassWord());

			// The user table has no key, so adding the same phone twice stores two rows, and
			// selectUser returns both.
			db.insert("user", null, values);
		} catch (Exception e) {
			LogUtils.e(e.toString());
		} finally {
			db.close();
		}
	}

	/**
	 * 数据写入kpi_des
	 * 
	 * @param kpi
	 */
	public void addKpiDes(KPI kpi) {
		SQLiteDatabase db = null;
		try {
			db = mySQLiteOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// The token comes from the constructor's UserInfo, not from the kpi argument, so each
			// row is tagged with the manager's user.
			values.put(MySQLiteOpenHelper.TOKEN_id, userInfo.getToken());
			values.put("kpi_id", kpi.getKpi_id());
			values.put("kpi_name", kpi.getName());
			values.put("des", kpi.getDescription());
			// Cache.dataCache is read at call time, and selectKPIDesOfDate later compares rows
			// against this stamp.
			values.put("date", Cache.dataCache);		//最后修改时间更新
			db.insert("kpi_des", null, values);
		} catch (Exception e) {
			
		} finally {
			db.close();
		}
	}

	/**
	 * 数据写入kpi_pic
	 * 
	 * @param dbPicinfo
	 */
	public void addKpiPic(DBPicinfo dbPicinfo) {
		SQLiteDatabase db = null;
		try {
			db = mySQLiteOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// token_id is not written here, so that column stays null in kpi_pic rows, and _id is
			// assigned by autoincrement.
			values.put("kpi_id", dbPicinfo.getKpi_id());
			// pic is declared blob not null, so a null byte array leaves no row in the table.
			values.put("pic", dbPicinfo.getPic_byte());
			values.put("lat", dbPicinfo.getLat());
			values.put("lng", dbPicinfo.getLng());
			db.insert("kpi_pic", null, values);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/**
	 * 删除user、kpi_des、kpi_pic表所有信息
	 */
	public void deleteAllData(String token_id) {
		SQLiteDatabase db = null;
		try {
			db = mySQLiteOpenHelper.getWritableDatabase();
			// token_id is not used: every row of all three tables is removed, whatever the
			// argument.
			db.delete("user", null, null);
			db.delete("kpi_des", null, null);
			db.delete("kpi_pic", null, null);
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/**
	 * 根据手机号删除
	 * 
	 * @param phone
	 */
	public void deleteUser(String phone) {
		SQLiteDatabase db = null;
		try {
			db = mySQLiteOpenHelper.getWritableDatabase();
			String whereClause = "phone=?";
			// String.valueOf turns a null phone into the text "null", which only matches a row
			// that stores that literal text.
			String[] whereArgs = new String[] { String.valueOf(phone) };
			db.delete("user", whereClause, whereArgs);
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}

	/**
	 * 根据kpi_id删除
	 * 
	 * @param kpi_id
	 */
	public void deleteKPIDes(String kpi_id) {
		SQLiteDatabase db = null;
		try {
			db = mySQLiteOpenHelper.getWritableDatabase();
			String whereClause = "kpi_id=?";
			String[] whereArgs = new String[] { String.valueOf(kpi_id) };
			db.delete("kpi_des", whereClause, whereArgs);
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}

	/**
	 * 根据kpi_id删除
	 * 
	 * @param kpi_id
	 */
	public void deleteKPIPic(String kpi_id) {
		SQLiteDatabase db = null;
		try {
			db = mySQLiteOpenHelper.getWritableDatabase();
			String whereClause = "kpi_id=?";
			String[] whereArgs = new String[] { String.valueOf(kpi_id) };
			db.delete("kpi_pic", whereClause, whereArgs);
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}

	/**
	 * 根据_id删除
	 * 
	 * @param _id
	 */
	public void deleteKPIPic_id(int _id) {
		SQLiteDatabase db = null;
		try {
			db = mySQLiteOpenHelper.getWritableDatabase();
			// _id is the autoincrement key, so this removes at most one picture; the value comes
			// from the _id that selectKPIPic stores in each DBPicinfo.
			String whereClause = "_id=?";

			String[] whereArgs = new String[] { String.valueOf(_id) };
			db.delete("kpi_pic", whereClause, whereArgs);
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}

	/**
	 * 查询user表
	 */
	public List<UserInfo> selectUser() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<UserInfo> list = new ArrayList<UserInfo>();
		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			// With no selection every row is returned; on an empty table the loop body never runs
			// and the list comes back empty.
			cursor = db.query("user", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				UserInfo userInfo = new UserInfo();
				userInfo.setToken(cursor.getString(cursor
						.getColumnIndex(MySQLiteOpenHelper.TOKEN_id)));
				userInfo.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				userInfo.setPassWord(cursor.getString(cursor
						.getColumnIndex("password")));

				list.add(userInfo);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 根据token_id查询kpi_des表
	 */
	public List<KPI> selectKPIDes_user(String token_id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<KPI> list = new ArrayList<KPI>();
		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			cursor = db.query("kpi_des", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				// The stored token is compared with equals, so a row whose token_id is null
				// throws; the catch then leaves only the rows matched before it in the list.
				if ((cursor.getString(cursor
						.getColumnIndex(MySQLiteOpenHelper.TOKEN_id)))
						.equals(token_id)) {
					KPI kpi = new KPI();
					kpi.setKpi_id(cursor.getString(cursor
							.getColumnIndex("kpi_id")));
					kpi.setName(cursor.getString(cursor
							.getColumnIndex("kpi_name")));
					kpi.setDescription(cursor.getString(cursor
							.getColumnIndex("des")));
					kpi.setDate(cursor.getString(cursor
							.getColumnIndex("date")));
					list.add(kpi);
				}
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 根据kpi_id查询kpi_des表
	 */
	public List<KPI> selectKPIDes(String kpiId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<KPI> list = new ArrayList<KPI>();
		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			cursor = db.query("kpi_des", null, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				// kpi_des has no key, so addKpiDes can store several rows with one kpi_id, and all
				// of them are returned. For example, two inserts for the same kpi give a
				// two-element list.
				if ((cursor.getString(cursor
						.getColumnIndex("kpi_id")))
						.equals(kpiId)) {
					KPI kpi = new KPI();
					kpi.setKpi_id(cursor.getString(cursor
							.getColumnIndex("kpi_id")));
					kpi.setName(cursor.getString(cursor
							.getColumnIndex("kpi_name")));
					kpi.setDescription(cursor.getString(cursor
							.getColumnIndex("des")));
					kpi.setDate(cursor
							.getString(cursor.getColumnIndex("date")));
					list.add(kpi);

				}
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 查询kpi_des表中date与给定日期不同的记录
	 */
	public List<KPI> selectKPIDesOfDate(String date) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<KPI> list = new ArrayList<KPI>();
		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			cursor = db.query("kpi_des", null, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				// Keeps the rows whose date differs from the argument. With date "X", a row
				// stamped "X" by addKpiDes or updateKPIDes is skipped and every other row is
				// returned.
				if (!(cursor.getString(cursor.getColumnIndex("date")))
						.equals(date)) {
					KPI kpi = new KPI();
					kpi.setKpi_id(cursor.getString(cursor
							.getColumnIndex("kpi_id")));
					kpi.setName(cursor.getString(cursor
							.getColumnIndex("kpi_name")));
					kpi.setDescription(cursor.getString(cursor
							.getColumnIndex("des")));
					kpi.setDate(cursor
							.getString(cursor.getColumnIndex("date")));
					list.add(kpi);
				}
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 根据kpi_id查询kpi_pic表
	 * 
	 * @param kpi_id
	 * @return
	 */
	public ArrayList<DBPicinfo> selectKPIPic(String kpi_id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<DBPicinfo> list = new ArrayList<DBPicinfo>();
		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			cursor = db.query("kpi_pic", null, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				if ((cursor.getString(cursor
						.getColumnIndex("kpi_id")))
						.equals(kpi_id)) {

					DBPicinfo dbPicinfo = new DBPicinfo();
					dbPicinfo.setPic_byte(cursor.getBlob(cursor
							.getColumnIndex("pic")));
					dbPicinfo.setLat(cursor.getString(cursor
							.getColumnIndex("lat")));
					dbPicinfo.setLng(cursor.getString(cursor
							.getColumnIndex("lng")));
					// kpi_id is taken from the argument rather than the column, since the two are
					// equal for a matched row. token_id is not read.
					dbPicinfo.setKpi_id(kpi_id);
					// _id is kept so a single picture can later be removed with deleteKPIPic_id.
					dbPicinfo.set_id(cursor.getInt(cursor
							.getColumnIndex("_id")));

					list.add(dbPicinfo);
				}
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 根据kpi_id更新kpi_des表的描述和修改时间
	 * 
	 * @param kpi
	 */
	public void updateKPIDes(KPI kpi) {
		SQLiteDatabase db = null;
		try {
			db = mySQLiteOpenHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Only des and date change, while kpi_name and token_id stay as they are. Every row
			// with this kpi_id is updated, and an id with no row changes nothing.
			values.put("des", kpi.getDescription());
			values.put("date", Cache.dataCache);
			String whereClause = "kpi_id" + "=?";
			String[] whereArgs = new String[] { String.valueOf(kpi.getKpi_id()) };
			db.update("kpi_des", values, whereClause,
					whereArgs);
		} catch (Exception e) {

		} finally {

			db.close();
		}
	}

}
