/*
 * Singleton data-access object for the friends table, built like the other DAOs: each data method
 * synchronizes on the "dblock" literal, opens a database through SQLiteDatabaseTool and closes it
 * afterwards. Inserts run as one transaction, update and delete pass caller-built conditions
 * straight through, and getFriends maps each cursor row into a Friend.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FriendDao
* @Description: 通讯录好友列表数据库操作层
 */
public class FriendDao {

	private static FriendDao instance = null;
	private Context mContext;

	public static FriendDao getInstance(Context context) {
		if (instance == null)
			instance = new FriendDao(context);

		return instance;
	}

	private FriendDao(Context context) {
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
	 * @Description: 插入好友列表数据至数据库
	 */
	public void insert(List<Friend> list) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// All rows go in one transaction. If an exception is thrown inside the loop,
				// setTransactionSuccessful is skipped and endTransaction rolls back the whole
				// batch. SQLiteDatabase.insert reports a constraint failure by returning -1
				// instead of throwing, so that row is skipped and the rest still commit. An empty
				// list commits nothing.
				db.beginTransaction();
				try{
					for (Friend f : list) {
						ContentValues values = new ContentValues(7);
						values.put("fid", f.getFid());
						values.put("uid", f.getUid());
						values.put("nickname", f.getNickname());
						values.put("flag", f.getFlag());
						values.put("remark", f.getRemark());
						values.put("birthday", f.getBirthday());
						values.put("faccount", f.getFaccount());
						db.insert("friends", null, values);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				close(db);
			}
		}
	}
	
	/**
	 * @Description: 更新friends信息表中的某条信息
	 */
	public void update(ContentValues values, String whereClause,
			String[] whereArgs) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// whereClause and whereArgs are passed through unchanged; a null whereClause
				// applies the values to every row in friends.
				db.update("friends", values, whereClause,
						whereArgs);
				close(db);
			}
		}
	}
	
	/**
	 * @Description: 删除friend表中的指定信息
	 */
	public void delete(String whereClause, String[] whereArgs) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// A null whereClause removes every friend row.
				db.delete("friends", whereClause, whereArgs);
				close(db);
			}
		}
	}
	
	/**
	 * @Description: 查找所有通讯录好友
	 */
	public List<Friend> getFriends(String selection, String[] selectionArgs, String ordering) {
		synchronized ("dblock") {
			List<Friend> list = new ArrayList<Friend>();
			Friend f = null;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return list;

			// A null selection returns all friends. ordering is an SQL ORDER BY clause without the
			// keywords, or null to keep the table's own order.
			Cursor c = db.query("friends", new String[] {
					"id", "fid", "uid", "nickname",
					"flag", "remark", "birthday",
					"faccount" }, selection,
					selectionArgs, null, null, ordering);

			if (null != c) {
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						Integer id = c.getInt(c.getColumnIndex("id"));
						// fid and uid are read as strings here, unlike the integer sid and uid in
						// DynamicDao.
						String fid = c.getString(c.getColumnIndex("fid"));
						String uid = c.getString(c.getColumnIndex("uid"));
						String nickname = c.getString(c.getColumnIndex("nickname"));
						Integer flag = c.getInt(c.getColumnIndex("flag"));
						String remark = c.getString(c.getColumnIndex("remark"));
						String birthday = c.getString(c.getColumnIndex("birthday"));
						String faccount = c.getString(c.getColumnIndex("faccount"));

						f = new Friend();

						f.setId(id);
						f.setFid(fid);
						f.setUid(uid);
						f.setNickname(nickname);
						f.setFlag(flag);
						f.setRemark(remark);
						f.setBirthday(birthday);
						f.setFaccount(faccount);

						list.add(f);
					}
				}
				c.close();
			}

			close(db);

			return list;
		}
	}
}
