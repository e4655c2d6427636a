/*
 * Singleton data-access object for the dynamic table, whose rows hold a local id, a server-side
 * sid, a uid, message text and a creation time. Each data method locks on the string literal
 * "dblock", opens a database through SQLiteDatabaseTool, runs its statements and hands the handle
 * back through closeDB. String literals are interned, so the other DAOs that synchronize on
 * "dblock" share the same lock, and database work across all of them runs one call at a time.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.Dynamic;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: DynamicDao
 * @Description: 注释消息数据库操作层
 */
public class DynamicDao {

	private static DynamicDao instance = null;
	private Context mContext;

	/**
	 * Lazily creates the single instance on the first call. Later calls ignore the context
	 * argument and return the existing object.
	 */
	public static DynamicDao getInstance(Context context) {
		if (instance == null)
			instance = new DynamicDao(context);

		return instance;
	}
	
	private DynamicDao(Context context) {
		// Only the application context is kept, so the long-lived singleton does not hold on to an
		// Activity or Service passed in.
		mContext = context.getApplicationContext();
	}
	
	// 获取数据库对象
    private SQLiteDatabase getWritableDatabase() {
    	SQLiteDatabase db = SQLiteDatabaseTool.getInstance(mContext).openDatabase();
        return db;
    }
    
    // 关闭数据库对象
    private void close(SQLiteDatabase db) {
    	SQLiteDatabaseTool.getInstance(mContext).closeDB(db);
    }
	
	/**
	 * @Description: 插入一条发言消息
	 */
	public Integer insert(Dynamic dyn) {
		// Returns the new row's id, or 0 when no database could be opened or the id query yields
		// nothing.
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return 0;

			ContentValues values = new ContentValues(4);
			values.put("sid", dyn.getSid());
			values.put("uid", dyn.getUid());
			values.put("message", dyn.getMessage());
			values.put("createTime", dyn.getCreateTime());
			db.insert("dynamic", null, values);

			// 查询最后插入的ID，即刚刚插入的这条数据的数据库存储ID
			String sql = "select last_insert_rowid() from dynamic";
			// last_insert_rowid() is per connection. Selecting it FROM dynamic yields one
			// identical row per table row, so reading the first row is enough; for example, with 5
			// rows after the insert the query returns 5 copies of the new id.
			Cursor c = db.rawQuery(sql, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					int rowId = c.getInt(0);
					c.close();
					// The cursor and the database are released here before the early return,
					// because the closing code below is skipped on this path.
					close(db);
					return rowId;
				}
				c.close();
			}
			close(db); // 关闭数据库连接
		}
		return 0;
	}
	
	/**
	 * @Description:查找所有消息
	 */
	public List<Dynamic> get(String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		synchronized ("dblock") {
			List<Dynamic> dys = new ArrayList<Dynamic>();
			Dynamic dyn = null;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return dys;

			// Any exception during the query or row mapping is swallowed. The rows collected so
			// far are returned, and the database is still handed back by close(db).
			try {
				Cursor c = db.query("dynamic", new String[] {
						"id", "sid", "uid", "message",
						"createTime" }, selection, selectionArgs,
						groupBy, having, orderBy);
				if (null != c) {
					if (c.getCount() > 0) {
						while (c.moveToNext()) {
							Integer id = c.getInt(c.getColumnIndex("id"));
							Integer dms_sid = c.getInt(c.getColumnIndex("sid"));
							Integer dms_uid = c.getInt(c.getColumnIndex("uid"));
							String dms_message = c.getString(c.getColumnIndex("message"));
							String dms_createTime = c.getString(c.getColumnIndex("createTime"));

							dyn = new Dynamic();
							dyn.setId(id);
							dyn.setSid(dms_sid);
							dyn.setUid(dms_uid);
							dyn.setMessage(dms_message);
							dyn.setCreateTime(dms_createTime);

							dys.add(dyn);
						}
					}
					c.close();
				}
			} catch (Exception e) {

			}

			close(db);

			return dys;
		}
	}
	
	/**
	 * @Description: 根据dynamic表中的主键查询
	 */
	public Dynamic findById(Integer id) {
		synchronized ("dblock") {
			Dynamic dyn = null;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return null;

			// id must be non-null, since toString is called on it. If several rows matched, the
			// loop would keep only the last one; with no match the method returns null.
			Cursor c = db.query("dynamic", new String[] {
					"id", "sid", "uid", "message",
					"createTime" }, "id=?",
					new String[] { id.toString() }, null, null, null);
			if (null != c) {
				if (c.getCount() > 0) {
					while (c.moveToNext()) {
						Integer dms_sid = c.getInt(c.getColumnIndex("sid"));
						Integer dms_uid = c.getInt(c.getColumnIndex("uid"));
						String dms_message = c.getString(c.getColumnIndex("message"));
						String dms_createTime = c.getString(c.getColumnIndex("createTime"));

						dyn = new Dynamic();
						dyn.setId(id);
						dyn.setSid(dms_sid);
						dyn.setUid(dms_uid);
						dyn.setMessage(dms_message);
						dyn.setCreateTime(dms_createTime);
					}
				}
				c.close();
			}

			close(db);

			return dyn;
		}
	}
	
	/**
	 * 判断该消息是否已经存在数据库中
	 * 
	 * @param sid
	 *            消息在服务器上的ID
	 */
	public boolean isExistDynamic(Integer sid) {
		synchronized ("dblock") {
			boolean isExist = false;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return false;

			// Only the row count decides the result, so the selected columns do not matter. sid
			// must be non-null.
			Cursor c = db.query("dynamic", new String[] {
					"id", "sid", "message",
					"createTime" }, "sid=?",
					new String[] { sid.toString() }, null, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					isExist = true;
				}
				c.close();
			}

			close(db);

			return isExist;
		}
	}
	
	/**
	 * @Description: 根据id更新消息内容
	 */
	public long updateMessage(Integer id, String message) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return -1;

			ContentValues values = new ContentValues(1);
			values.put("message", message);
			// Returns the number of rows changed: 0 when no row has that id, and -1 when the
			// database could not be opened.
			long rst = db.update("dynamic", values, "id=?",
					new String[]{id.toString()});

			close(db);

			return rst;
		}
	}
	
	/**
	 * @Description: 根据id更新消息在服务器端的id sid
	 */
	public long updateSid(Integer id, Integer sid) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return -1;

			ContentValues values = new ContentValues(1);
			values.put("sid", sid);
			long rst = db.update("dynamic", values, "id=?",
					new String[]{id.toString()});

			close(db);
			
			return rst;
		}
	}
	
	/**
	 * @Description: 删除信息表中的某条信息
	 */
	public long delete(Integer id) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null)
				return -1;

			long rst = db.delete("dynamic", "id=?", new String[] { id.toString() });
			
			close(db);

			return rst;
		} 
	}
	
}
