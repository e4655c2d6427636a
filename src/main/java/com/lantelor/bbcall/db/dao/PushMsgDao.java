/*
 * Stores and reads push messages in the pushMsg table through a single shared instance. Each
 * public method opens a database from SQLiteDatabaseTool, runs one insert, update, delete or query
 * inside a block locked on the "dblock" string literal, then closes it through the same tool.
 * Because Java interns string literals, every block in the program synchronized on "dblock" shares
 * this one lock, so these calls run one at a time. When no database comes back, a method returns
 * -1 or an empty list without calling close.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.PushMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息dao
 */
public class PushMsgDao {

	/**
	 * Holds the application context taken in the constructor, so the long-lived singleton does not
	 * keep the caller's own context.
	 */
	private Context mContext;

	private static PushMsgDao instance = null;

	/**
	 * Creates the instance on the first call; later calls ignore their argument and return the
	 * same object.
	 */
	public static PushMsgDao getInstance(Context mContext) {
		if (instance == null) {
			instance = new PushMsgDao(mContext);
		}
		return instance;
	}

	private PushMsgDao(Context mContext) {
		this.mContext = mContext.getApplicationContext();
	}

	/**
	 * 打开数据库
	 * @return
	 */
	private SQLiteDatabase getWritableDatabase(){
		SQLiteDatabase db =  SQLiteDatabaseTool.getInstance(mContext).openDatabase();
		return db;
	}
	/**
	 * 关闭数据库
	 * @param db
	 */
	private void close(SQLiteDatabase db){
		SQLiteDatabaseTool.getInstance(mContext).closeDB(db);
	}

	/**
	 * Returns the row id from SQLiteDatabase.insert, or -1 when no database is available or the
	 * insert fails. The id column is not put, so its value is left to the database.
	 */
	public long insert(PushMsg t) {
		long retValue = -1;
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retValue;
			}
			
			ContentValues dbValues = new ContentValues(7);
			dbValues.put("pushId", t.getPushId());
			dbValues.put("title", t.getTitle());
			dbValues.put("content", t.getContent());
			dbValues.put("pushTime", t.getPushTime());
			dbValues.put("repeat", t.getRepeat());
			dbValues.put("url", t.getUrl());
			dbValues.put("msgId", t.getMsgId());

			retValue = db.insert("pushMsg", null, dbValues);
			close(db);
		}
		return retValue;
	}

	/**
	 * Returns the count of rows changed, or -1 without a database; a null whereClause updates
	 * every row.
	 */
	public long update(ContentValues dbValues,String whereClause, String[] whereArgs) {
		long retValue = -1;
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retValue;
			}
			retValue = db.update("pushMsg", dbValues, whereClause, whereArgs);
			close(db);
		}
		return retValue;
	}
	
	public long delete(String whereClause, String[] whereArgs) {
		long retValue = -1;
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retValue;
			}
			retValue = db.delete("pushMsg", whereClause, whereArgs);
			close(db);
		}
		return retValue;
	}

	/**
	 * Maps each row matching selection into a PushMsg, in the order the query yields them with no
	 * sorting. A null selection returns all rows.
	 */
	public List<PushMsg> getPushMsgList(String selection, String[] selectionArgs) {
		List<PushMsg> retList = new ArrayList<PushMsg>();
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retList;
			}
			Cursor cursor = db.query("pushMsg", null, // columns，返回所有列
					selection, selectionArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// The cursor starts before the first row, so moveToNext visits each row
					// exactly once.
					while (cursor.moveToNext()) {
						Integer id = cursor.getInt(cursor.getColumnIndex("id"));
						Integer pushId = cursor.getInt(cursor.getColumnIndex("pushId"));
						String title = cursor.getString(cursor.getColumnIndex("title"));
						String content = cursor.getString(cursor.getColumnIndex("content"));
						String pushTime = cursor.getString(cursor.getColumnIndex("pushTime"));
						Integer repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
						String url = cursor.getString(cursor.getColumnIndex("url"));
						Integer msgId = cursor.getInt(cursor.getColumnIndex("msgId"));

						PushMsg t = new PushMsg();
						t.setId(id);
						t.setPushId(pushId);
						t.setTitle(title);
						t.setContent(content);
						t.setPushTime(pushTime);
						t.setRepeat(repeat);
						t.setUrl(url);
						t.setMsgId(msgId);
						
						// 将每条记录加入结果集
						retList.add(t);
					}
				}
				// 关闭游标，释放资源
				cursor.close();
			}
			close(db);
		}
		return retList;
	}
}
