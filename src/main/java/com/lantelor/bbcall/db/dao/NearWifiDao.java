/*
 * Singleton data-access object for the nearWifi table. It uses the NearWifi constants as column
 * names and follows the other DAOs: the shared "dblock" lock, then open, one statement, close. It
 * stores SSIDs with an attention flag, lists them by a caller-supplied condition, updates the flag
 * by SSID and clears the whole table.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.NearWifi;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NearWifiDao
 * @Description: 附近wifi数据库操作层
 */
public class NearWifiDao {
	
	private static NearWifiDao instance = null;
	private Context mContext;

	public static NearWifiDao getInstance(Context context) {
		if (instance == null)
			instance = new NearWifiDao(context);

		return instance;
	}

	private NearWifiDao(Context context) {
		mContext = context.getApplicationContext();
	}

	// 获取数据库对象
	private SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = SQLiteDatabaseTool.getInstance(mContext)
				.openDatabase();
		return db;
	}

	// 关闭数据库对象
	private void close(SQLiteDatabase db) {
		SQLiteDatabaseTool.getInstance(mContext).closeDB(db);
	}

	/**
	 * @Description: 插入某条数据
	 */
	public long insert(NearWifi nw) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return -1;

			ContentValues values = new ContentValues(2);
			values.put(NearWifi.SSID, nw.getSsid());
			values.put(NearWifi.IS_ATTENTION, nw.getIsAttention());

			// Returns the new row id, or -1 when the insert fails or, as above, when no database
			// is available. The id field of nw is neither written nor updated.
			long result = db.insert("nearWifi", null, values);

			close(db);

			return result;
		}
	}
	
	/**
	 * @Description: 查找wifi列表
	 */
	public List<NearWifi> getList(String selection, String[] selectionArgs) {
		synchronized ("dblock") {
			List<NearWifi> list = new ArrayList<NearWifi>();
			NearWifi nw = null;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return list;

			// No ORDER BY is passed, so rows come back in the table's own order.
			Cursor c = db.query("nearWifi", new String[] {
					NearWifi.ID, NearWifi.SSID, NearWifi.IS_ATTENTION },
					selection, selectionArgs, null, null, null);

			if (null != c) {
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						Integer id = c.getInt(c.getColumnIndex(NearWifi.ID));
						String ssid = c.getString(c.getColumnIndex(NearWifi.SSID));
						Integer isAttention = c.getInt(c.getColumnIndex(NearWifi.IS_ATTENTION));

						nw = new NearWifi();
						nw.setId(id);
						nw.setSsid(ssid);
						nw.setIsAttention(isAttention);

						list.add(nw);
					}
				}
				c.close();
			}

			close(db);

			return list;
		}
	}
	
	/**
	 * @Description: 更新NearWifi信息表中的关注状态
	 */
	public long updateAttention(String ssid, Integer isAttention) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return -1;

			ContentValues values = new ContentValues(1);
			values.put(NearWifi.IS_ATTENTION, isAttention);
			// Every row whose SSID equals the argument is updated, so duplicates change together.
			// Returns the count of changed rows, which is 0 if the SSID is absent.
			long rst = db.update("nearWifi", values, NearWifi.SSID+"=?", new String[]{ssid});

			close(db);
			
			return rst;
		}
	}
	
	/**
	 * @Description: 删除表中所有数据
	 */
	public long deleteAll() {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return -1;

			// A null where clause deletes every row in nearWifi.
			long result = db.delete("nearWifi", null, null);
			
			close(db);

			return result;
		}
	}

}
