/*
 * Reads and writes rows of the alarm_a table as AlarmA beans. Each public method takes the shared
 * "dblock" monitor, opens a handle through SQLiteDatabaseTool, runs one statement and then
 * releases the handle through close. Because of that lock, calls run one at a time and no handle
 * is kept between calls. insert maps twenty bean fields to columns, update and delete take
 * caller-built values and where clauses, and getAlarmAList maps each result row back into a new
 * AlarmA.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.AlarmA;

import java.util.ArrayList;
import java.util.List;

public class AlarmADao {
	/**
	 * Used only to open the database and to release it in close; the DAO keeps no other state.
	 */
	private Context mContext;

	public AlarmADao(Context context) {
		this.mContext = context;
	}

	/**
	 * May return null when SQLiteDatabaseTool supplies no handle, and every public method checks
	 * for that before touching the table.
	 */
	private SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase rst = SQLiteDatabaseTool.openDatabase(mContext);
		return rst;
	}

	/**
	 * Closes the handle and then calls unlockDB, so each open from getWritableDatabase is meant to
	 * end here; a null handle skips both calls.
	 */
	private void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
			SQLiteDatabaseTool.unlockDB(mContext);
		}
	}

	public long insert(AlarmA alarmA) {
		// A string literal is interned, so this monitor is the same object in every method here
		// and in AlarmBDao, which also locks "dblock"; alarm_a and alarm_b calls therefore run one
		// at a time within the process.
		synchronized ("dblock") {
			long rst = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				// SQLiteDatabase.insert also returns -1 when a row is rejected, so a caller sees
				// the same value whether the database could not be opened or the insert failed.
				return -1;
			}
			// Capacity 20 matches the twenty columns put below; unlike AlarmBDao.insert, the id is
			// written explicitly rather than left for SQLite to assign.
			ContentValues store = new ContentValues(20);
			store.put("id", alarmA.getId());
			store.put("sid", alarmA.getSid());
			store.put("alarm_time", alarmA.getAlarmTime());
			store.put("repeat", alarmA.getRepeat());
			store.put("tmp", alarmA.getTmp());
			store.put("mode", alarmA.getMode());
			store.put("voice", alarmA.getVoice());
			store.put("txt", alarmA.getTxt());
			store.put("attach_voice", alarmA.getAttachVoice());
			store.put("attach_pic", alarmA.getAttachPic());
			store.put("creator", alarmA.getCreator());
			store.put("createtime", alarmA.getCreateTime());
			store.put("beginTime", alarmA.getBeginTime());
			store.put("stoptime", alarmA.getStopTime());
			store.put("isSynServer", alarmA.getIsSynServer());
			store.put("attach_voice_time", alarmA.getAttachVoiceTime());
			store.put("remark", alarmA.getRemark());
			store.put("fromUid", alarmA.getFromUid());
			store.put("fromRemark", alarmA.getFromRemark());
			store.put("type", alarmA.getType());
			rst = db.insert("alarm_a", null, store);
			close(db);
			return rst;
		}
	}

	/**
	 * Returns the number of rows changed, or -1 if no handle was obtained; cv holds only the
	 * columns to overwrite, and other columns keep their stored values.
	 */
	public long update(ContentValues cv, String whereClause,
			String[] whereArgs) {
		synchronized ("dblock") {
			long rst = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return -1;
			}
			rst = db.update("alarm_a", cv, whereClause, whereArgs);
			close(db);
			return rst;
		}
	}

	/**
	 * A null whereClause makes SQLiteDatabase.delete remove every row of alarm_a; returns the
	 * number of rows removed, or -1 without a handle.
	 */
	public long delete(String whereClause, String[] whereArgs) {
		synchronized ("dblock") {
			long rst = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return -1;
			}

			rst = db.delete("alarm_a", whereClause, whereArgs);

			close(db);
			return rst;
		}
	}

	/**
	 * Returns a new list, empty when the database cannot be opened or nothing matches; no orderBy
	 * is passed, so row order is whatever SQLite yields.
	 */
	public List<AlarmA> getAlarmAList(String whereClause, String[] whereArgs) {
		synchronized ("dblock") {
			List<AlarmA> rst = new ArrayList<AlarmA>();
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return rst;
			}

			Cursor cursor = db.query("alarm_a", new String[] { "id", "sid",
					"alarm_time", "repeat", "tmp", "mode", "voice", "txt",
					"attach_voice", "attach_pic", "creator", "createtime",
					"beginTime", "stoptime", "isSynServer", "attach_voice_time",
					"remark", "fromUid", "fromRemark", "type" }, whereClause,
					whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						AlarmA alarmA = new AlarmA();
						// Columns are looked up by name, so the order of the projection above does
						// not matter, and each of the twenty projected columns is copied into the
						// bean.
						Integer id = cursor.getInt(cursor.getColumnIndex("id"));
						Integer sid = cursor.getInt(cursor
								.getColumnIndex("sid"));
						String alarmTime = cursor.getString(cursor
								.getColumnIndex("alarm_time"));
						Integer repeat = cursor.getInt(cursor
								.getColumnIndex("repeat"));
						Integer tmp = cursor.getInt(cursor.getColumnIndex("tmp"));
						Integer mode = cursor.getInt(cursor
								.getColumnIndex("mode"));
						String voice = cursor.getString(cursor
								.getColumnIndex("voice"));
						String txt = cursor.getString(cursor
								.getColumnIndex("txt"));
						String attachVoice = cursor.getString(cursor
								.getColumnIndex("attach_voice"));
						String attachPic = cursor.getString(cursor
								.getColumnIndex("attach_pic"));
						String creator = cursor.getString(cursor
								.getColumnIndex("creator"));
						String createTime = cursor.getString(cursor
								.getColumnIndex("createtime"));
						String beginTime = cursor.getString(cursor
								.getColumnIndex("beginTime"));
						String stopTime = cursor.getString(cursor
								.getColumnIndex("stoptime"));
						Integer isSynServer = cursor.getInt(cursor
								.getColumnIndex("isSynServer"));
						Integer attachVoiceTime = cursor.getInt(cursor
								.getColumnIndex("attach_voice_time"));
						String remark = cursor.getString(cursor
								.getColumnIndex("remark"));
						String fromUid = cursor.getString(cursor
								.getColumnIndex("fromUid"));
						String fromRemark = cursor.getString(cursor
								.getColumnIndex("fromRemark"));
						Integer type = cursor.getInt(cursor
								.getColumnIndex("type"));
						alarmA.setId(id);
						alarmA.setSid(sid);
						alarmA.setAlarmTime(alarmTime);
						alarmA.setRepeat(repeat);
						alarmA.setTmp(tmp);
						alarmA.setMode(mode);
						alarmA.setVoice(voice);
						alarmA.setTxt(txt);
						alarmA.setAttachVoice(attachVoice);
						alarmA.setAttachPic(attachPic);
						alarmA.setCreator(creator);
						alarmA.setCreateTime(createTime);
						alarmA.setBeginTime(beginTime);
						alarmA.setStopTime(stopTime);
						alarmA.setIsSynServer(isSynServer);
						alarmA.setAttachVoiceTime(attachVoiceTime);
						alarmA.setRemark(remark);
						alarmA.setFromUid(fromUid);
						alarmA.setFromRemark(fromRemark);
						alarmA.setType(type);
						rst.add(alarmA);
					}
				}
				cursor.close();
			}
			close(db);
			return rst;
		}
	}
}
