/*
 * Stores alarm records in the SQLite table "alarm_c" and reads them back as AlarmC objects, with
 * filters by caller-supplied SQL, by calendar day and creator, or by whether the day has already
 * passed. Every public method takes the same lock, opens a database through SQLiteDatabaseTool,
 * does one query, insert, update or delete, and then releases it through close(). The day-based
 * methods read alarm_time as space-separated fields, with day, month and year at split positions
 * 2, 3 and 4. They match these against positions 2, 3 and 5 of the list that
 * ParseCrontab.get_struct_time returns for a timestamp.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.alarm.ParseCrontab;
import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.AlarmC;

import java.util.ArrayList;
import java.util.List;

public class AlarmCDao {

	/**
	 * Kept only so each call can open the database and later unlock it through SQLiteDatabaseTool
	 * with the same context.
	 */
	private Context mContext = null;

	public AlarmCDao(Context context) {
		mContext = context;
	}

	/**
	 * Despite the name, opens a new handle through SQLiteDatabaseTool on every call; callers treat
	 * a null result as "no database" and skip the work.
	 */
	private SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = SQLiteDatabaseTool.openDatabase(mContext);
		return db;
	}

	/**
	 * Must be called once for every handle that getWritableDatabase returned, because it both
	 * closes the handle and calls unlockDB; a null handle does nothing, so nothing is unlocked
	 * then.
	 */
	private void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
			SQLiteDatabaseTool.unlockDB(mContext);
		}
	}

	/**
	 * Arguments pass straight into SQLiteDatabase.query on alarm_c, so a null selection returns
	 * every row. Each row becomes one AlarmC with all twenty selected columns set. The result is
	 * an empty list, never null, when the database can't be opened or no row matches.
	 */
	public ArrayList<AlarmC> getAlarmCList(String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		// The lock is a string literal, which Java interns, so every method here and any other
		// code synchronizing on "dblock" share one monitor and run one at a time.
		synchronized ("dblock") {
			ArrayList<AlarmC> list = new ArrayList<AlarmC>();
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.query("alarm_c", new String[] { "id", "alarmb_alarm_time", "alarm_time" , "mode", "voice", "txt", "attach_voice", "attach_voice_time", "attach_pic","state", "snooze_alarm_time" , "max_alarm_count", "isSynServer", "creator", "remark", "alarmDateFormat", "fromUid", "fromRemark", "type", "isRinged" }, selection , selectionArgs ,groupBy,having,orderBy );
				if (null != cursor) {
					// With zero rows the loop is skipped, but the cursor is still closed below.
					if (cursor.getCount() > 0) {

						while (cursor.moveToNext()) {
							Integer id = cursor.getInt(cursor.getColumnIndex("id"));
							String alarmb_alarm_time = cursor.getString(cursor.getColumnIndex("alarmb_alarm_time"));
							String real_alarm_time = cursor.getString(cursor.getColumnIndex("alarm_time"));
							Integer mode = cursor.getInt(cursor.getColumnIndex("mode"));
							String voice = cursor.getString(cursor.getColumnIndex("voice"));
							String txt = cursor.getString(cursor.getColumnIndex("txt"));
							String attach_voice = cursor.getString(cursor.getColumnIndex("attach_voice"));
							Integer attachVoiceTime = cursor.getInt(cursor.getColumnIndex("attach_voice_time"));
							String attach_pic = cursor.getString(cursor.getColumnIndex("attach_pic"));
							Integer state = cursor.getInt(cursor.getColumnIndex("state"));
							String snoozeAlarmTime = cursor.getString(cursor.getColumnIndex("snooze_alarm_time"));
							Integer maxAlarmCount = cursor.getInt(cursor.getColumnIndex("max_alarm_count"));
							Integer isSynServer = cursor.getInt(cursor.getColumnIndex("isSynServer"));
							String creator = cursor.getString(cursor.getColumnIndex("creator"));
							String remark = cursor.getString(cursor.getColumnIndex("remark"));
							String alarmDateFormat = cursor.getString(cursor.getColumnIndex("alarmDateFormat"));
							String fromUid = cursor.getString(cursor.getColumnIndex("fromUid"));
							String fromRemark = cursor.getString(cursor.getColumnIndex("fromRemark"));
							Integer type = cursor.getInt(cursor.getColumnIndex("type"));
							Integer isRinged = cursor.getInt(cursor.getColumnIndex("isRinged"));
							AlarmC ac = new AlarmC();
							ac.setId(id);
							ac.setAlarmb_alarm_time(alarmb_alarm_time);
							ac.setReal_alarm_time(real_alarm_time);
							ac.setMode(mode);
							ac.setVoice(voice);
							ac.setTxt(txt);
							ac.setAttach_voice(attach_voice);
							ac.setAttachVoiceTime(attachVoiceTime);
							ac.setAttach_pic(attach_pic);
							ac.setState(state);
							ac.setSnoozeAlarmTime(snoozeAlarmTime);
							ac.setMaxAlarmCount(maxAlarmCount);
							ac.setIsSynServer(isSynServer);
							ac.setCreator(creator);
							ac.setRemark(remark);
							ac.setAlarmDateFormat(alarmDateFormat);
							ac.setFromUid(fromUid);
							ac.setFromRemark(fromRemark);
							ac.setType(type);
							ac.setIsRinged(isRinged);
							list.add(ac);
						}
					}
					// Closed before close(db) so the cursor is released while its database is
					// still open.
					cursor.close();
				}
				close(db);
			}
			return list;
		}
	}

	/**
	 * Copies each field of the bean into a column and inserts one row, with id included
	 * explicitly. Returns the new row id, or -1 when the insert fails (SQLiteDatabase.insert
	 * reports errors that way) or when no database could be opened.
	 */
	public long add(AlarmC alarmc){
		synchronized ("dblock") {
			long rowid = -1;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				ContentValues cv = new ContentValues(20);
				cv.put("id", alarmc.getId());
				cv.put("alarmb_alarm_time", alarmc.getAlarmb_alarm_time());
				cv.put("alarm_time", alarmc.getReal_alarm_time());
				cv.put("mode", alarmc.getMode());
				cv.put("voice", alarmc.getVoice());
				cv.put("txt", alarmc.getTxt());
				cv.put("attach_voice", alarmc.getAttach_voice());
				cv.put("attach_voice_time",
						alarmc.getAttachVoiceTime());
				cv.put("attach_pic", alarmc.getAttach_pic());
				cv.put("state", alarmc.getState());
				cv.put("remark", alarmc.getRemark());
				cv.put("alarmDateFormat", alarmc.getAlarmDateFormat());
				cv.put("snooze_alarm_time", alarmc.getSnoozeAlarmTime());
				cv.put("max_alarm_count", alarmc.getMaxAlarmCount());
				cv.put("isSynServer", alarmc.getIsSynServer());
				cv.put("creator", alarmc.getCreator());
				cv.put("fromUid", alarmc.getFromUid());
				cv.put("fromRemark", alarmc.getFromRemark());
				cv.put("type", alarmc.getType());
				cv.put("isRinged", alarmc.getIsRinged());
				rowid = db.insert("alarm_c", null, cv);
				close(db);
			}
			return rowid;
		}
	}

	/**
	 * Applies the given values to every row that matches whereClause and returns the count of
	 * changed rows, not a row id; -1 means the database couldn't be opened.
	 */
	public long update(ContentValues cv , String whereClause, String[] whereArgs){
		synchronized ("dblock") {
			long rowid = -1;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				rowid = db.update("alarm_c", cv , whereClause , whereArgs);
				close(db);
			}
			return rowid;
		}
	}

	/**
	 * Returns the number of deleted rows; a null whereClause deletes every row, as with
	 * SQLiteDatabase.delete. -1 means the database couldn't be opened.
	 */
	public long delete(String whereClause, String[] whereArgs){
		synchronized ("dblock") {
			long rowid = -1;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				rowid = db.delete("alarm_c", whereClause, whereArgs);
				close(db);
			}
			return rowid;
		}
	}

	/**
	 * True when any alarm on the calendar day of millis belongs to creator "0" or to uid. uid must
	 * be non-null because of toString().
	 */
	public boolean isExistRecByDay(long millis, Integer uid){
		synchronized ("dblock") {
			List<Integer> list = ParseCrontab.get_struct_time(millis);
			// A list shorter than six can't supply the year at position 5, so the day counts as
			// having no records.
			if (list.size() < 6) {
				return false;
			}

			// Builds " day month year" with a leading space, and the LIKE below matches it as the
			// end of alarm_time. The leading space keeps day 5 from matching a stored day 15: " 5
			// 11 …" is not a suffix of "… 15 11 …", because the 5 there follows a 1, not a space.
			String real_time = " " + String.valueOf(list.get(2)) + " " + String.valueOf(list.get(3)) + " " + String.valueOf(list.get(5));
			// Positional arguments for the two creator placeholders, so a row created by "0"
			// counts as well as one created by uid.
			String[] whereArgs = { "0", uid.toString() };
			boolean isExist = false;
			 
			SQLiteDatabase db = this.getWritableDatabase();
			// Returns without calling close(), since there is no handle to close or unlock.
			if (db == null) {
				return false;
			}
			Cursor cursor = db.query("alarm_c", new String[] { "id","alarm_time" }, "alarm_time like '%" + real_time + "' and (creator=? or creator=?)", whereArgs, null, null, null);

			if (null != cursor) {
				// One matching row is enough, so no further rows are read.
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					cursor.getString(cursor.getColumnIndex("alarm_time"));
					isExist = true;
				}
				cursor.close();
			}

			close(db);
			return isExist;
		}
	}

	/**
	 * Returns every alarm whose date in alarm_time falls strictly before today, for all creators.
	 * Alarms for today or later are left out. The list is empty if the current time can't be split
	 * into at least six fields.
	 */
	public List<AlarmC> getOverdue(){
		synchronized ("dblock") {
			List<AlarmC> list = new ArrayList<AlarmC>();
			List<Integer> list_time = ParseCrontab.get_struct_time(System.currentTimeMillis());
			if (list_time.size() < 6) {
				return list;
			}
			SQLiteDatabase db = this.getWritableDatabase();
			// Returns before close(), as no handle was opened.
			if (db == null) return list;
			//查询c设备所有闹钟
			Cursor cursor = db.query("alarm_c", new String[] { "id", "alarmb_alarm_time", "alarm_time" , "mode", "voice", "txt","attach_voice", "attach_voice_time","attach_pic", "state", "snooze_alarm_time" , "max_alarm_count", "isSynServer", "remark" , "alarmDateFormat" , "fromUid" ,"fromRemark" ,"type","isRinged"}, null, null, null,null ,null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()){
						String real_alarm_time = cursor.getString(cursor.getColumnIndex("alarm_time"));
						// Field positions are the same ones used in isExistRecByDay: index 2 day,
						// 3 month, 4 year.
						String[] arr = real_alarm_time.split(" ");

						// compare year, then month, then day against today
						int alarmYear = Integer.parseInt(arr[4]);
						int alarmMonth = Integer.parseInt(arr[3]);
						boolean isOverdue = false;
						// Ordered year, then month, then day. A later field only decides when
						// every earlier one is equal. An alarm in an earlier month of the current
						// year is overdue whatever its day, and one in the current month is
						// overdue only if its day is below today's.
						if (alarmYear < list_time.get(5)) {
							isOverdue = true;
						} else if (alarmYear == list_time.get(5) && alarmMonth < list_time.get(3)) {
							isOverdue = true;
						}else if (alarmYear == list_time.get(5) && alarmMonth == list_time.get(3) && Integer.parseInt(arr[2]) < list_time.get(2)) {
							isOverdue = true;
						}

						// Columns other than alarm_time are only read for overdue rows, which
						// skips that work for the rest.
						if ( isOverdue == true) {
							Integer id = cursor.getInt(cursor.getColumnIndex("id"));
							String alarmb_alarm_time = cursor.getString(cursor.getColumnIndex("alarmb_alarm_time"));
							Integer mode = cursor.getInt(cursor.getColumnIndex("mode"));
							String voice = cursor.getString(cursor.getColumnIndex("voice"));
							String txt = cursor.getString(cursor.getColumnIndex("txt"));
							String attach_voice = cursor.getString(cursor.getColumnIndex("attach_voice"));
							Integer attachVoiceTime = cursor.getInt(cursor.getColumnIndex("attach_voice_time"));
							String attach_pic = cursor.getString(cursor.getColumnIndex("attach_pic"));
							String snoozeAlarmTime = cursor.getString(cursor.getColumnIndex("snooze_alarm_time"));
							Integer maxAlarmCount = cursor.getInt(cursor.getColumnIndex("max_alarm_count"));
							Integer isSynServer = cursor.getInt(cursor.getColumnIndex("isSynServer"));
							Integer state = cursor.getInt(cursor.getColumnIndex("state"));
							String remark = cursor.getString(cursor.getColumnIndex("remark"));
							String alarmDateFormat = cursor.getString(cursor.getColumnIndex("alarmDateFormat"));
							String fromUid = cursor.getString(cursor.getColumnIndex("fromUid"));
							String fromRemark = cursor.getString(cursor.getColumnIndex("fromRemark"));
							Integer type = cursor.getInt(cursor.getColumnIndex("type"));
							Integer isRinged = cursor.getInt(cursor.getColumnIndex("isRinged"));
							AlarmC alarmc = new AlarmC();
							alarmc.setId(id);
							alarmc.setAlarmb_alarm_time(alarmb_alarm_time);
							alarmc.setReal_alarm_time(real_alarm_time);
							alarmc.setMode(mode);
							alarmc.setVoice(voice);
							alarmc.setTxt(txt);
							alarmc.setAttach_voice(attach_voice);
							alarmc.setAttachVoiceTime(attachVoiceTime);
							alarmc.setAttach_pic(attach_pic);
							alarmc.setState(state);
							alarmc.setSnoozeAlarmTime(snoozeAlarmTime);
							alarmc.setMaxAlarmCount(maxAlarmCount);
							alarmc.setIsSynServer(isSynServer);
							alarmc.setRemark(remark);
							alarmc.setAlarmDateFormat(alarmDateFormat);
							alarmc.setFromUid(fromUid);
							alarmc.setFromRemark(fromRemark);
							alarmc.setType(type);
							alarmc.setIsRinged(isRinged);
							list.add(alarmc);
						}
					}
				}
				cursor.close();
			}
			close(db);
			return list;
		}
	}

	/**
	 * day_month_year is matched as the end of alarm_time, so the caller supplies the same " day
	 * month year" form that isExistRecByDay builds. Rows are limited to creator "0" or uid and
	 * come back sorted by remark ascending.
	 */
	public List<AlarmC> getListByRealAlarmTime(String day_month_year, Integer uid) {
		synchronized ("dblock") {
			List<AlarmC> list = new ArrayList<AlarmC>();
			// The percent sign sits inside the bound argument, so the date text goes in as a
			// parameter and is never spliced into the SQL.
			String[] whereArgs = { "%" + day_month_year, "0", uid.toString() };
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				// As in getOverdue, "creator" is not selected, so it stays unset on the returned
				// beans.
				Cursor cursor = db.query("alarm_c", new String[] { "id", "alarmb_alarm_time", "alarm_time" ,"mode", "voice", "txt", "attach_voice","attach_voice_time", "attach_pic", "state", "snooze_alarm_time" , "max_alarm_count", "isSynServer" ,"remark","alarmDateFormat" , "fromUid", "fromRemark","type","isRinged" }, "alarm_time like ? and (creator=? or creator=?)", whereArgs, null, null,"remark ASC");
				if (null != cursor) {
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							Integer id = cursor.getInt(cursor.getColumnIndex("id"));
							String alarmb_alarm_time = cursor.getString(cursor.getColumnIndex("alarmb_alarm_time"));
							String real_alarm_time_db = cursor.getString(cursor.getColumnIndex("alarm_time"));
							Integer mode = cursor.getInt(cursor.getColumnIndex("mode"));
							String voice = cursor.getString(cursor.getColumnIndex("voice"));
							String txt = cursor.getString(cursor.getColumnIndex("txt"));
							String attach_voice = cursor.getString(cursor.getColumnIndex("attach_voice"));
							Integer attachVoiceTime = cursor.getInt(cursor.getColumnIndex("attach_voice_time"));
							String attach_pic = cursor.getString(cursor.getColumnIndex("attach_pic"));
							String snoozeAlarmTime = cursor.getString(cursor.getColumnIndex("snooze_alarm_time"));
							Integer maxAlarmCount = cursor.getInt(cursor.getColumnIndex("max_alarm_count"));
							Integer isSynServer = cursor.getInt(cursor.getColumnIndex("isSynServer"));
							Integer state = cursor.getInt(cursor.getColumnIndex("state"));
							String remark = cursor.getString(cursor.getColumnIndex("remark"));
							String alarmDateFormat = cursor.getString(cursor.getColumnIndex("alarmDateFormat"));
							String fromUid = cursor.getString(cursor.getColumnIndex("fromUid"));
							String fromRemark = cursor.getString(cursor.getColumnIndex("fromRemark"));
							Integer type = cursor.getInt(cursor.getColumnIndex("type"));
							Integer isRinged = cursor.getInt(cursor.getColumnIndex("isRinged"));
							AlarmC alarmc = new AlarmC();
							alarmc.setId(id);
							alarmc.setAlarmb_alarm_time(alarmb_alarm_time);
							alarmc.setReal_alarm_time(real_alarm_time_db);
							alarmc.setMode(mode);
							alarmc.setVoice(voice);
							alarmc.setTxt(txt);
							alarmc.setAttach_voice(attach_voice);
							alarmc.setAttachVoiceTime(attachVoiceTime);
							alarmc.setAttach_pic(attach_pic);
							alarmc.setState(state);
							alarmc.setSnoozeAlarmTime(snoozeAlarmTime);
							alarmc.setMaxAlarmCount(maxAlarmCount);
							alarmc.setIsSynServer(isSynServer);
							alarmc.setRemark(remark);
							alarmc.setAlarmDateFormat(alarmDateFormat);
							alarmc.setFromUid(fromUid);
							alarmc.setFromRemark(fromRemark);
							alarmc.setType(type);
							alarmc.setIsRinged(isRinged);
							list.add(alarmc);
						}
					}
					cursor.close();
				}
				close(db);
			}
			return list;
		}
	}

	/**
	 * Changes only the state column, and only on the row where both id and alarm_time match. The
	 * same id with another alarm_time is left untouched. Returns the count of updated rows, or -1
	 * without a database.
	 */
	public long updateIsStop(Integer id, String real_alarm_time, Integer state){
		synchronized ("dblock") {
			long rowid = -1;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				ContentValues cv = new ContentValues(1);
				cv.put("state", state);
				// Both values are bound as text; SQLite's column affinity decides how the id
				// string compares to the stored id.
				rowid = db.update("alarm_c", cv, "id=? and alarm_time=?", new String[] {id.toString(), real_alarm_time });
				close(db);
			}
			return rowid;
		}
	}

	/**
	 * Swaps a stored attachment file name for its URL in every row whose attach_pic equals
	 * filename exactly. Rows that already hold a URL or another name don't change, and a repeat
	 * call does nothing.
	 */
	public void updateAttachPicURL(String filename ,String url ){
		synchronized ("dblock") {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				ContentValues cv = new ContentValues(1);
				cv.put("attach_pic", url);
				// The number of updated rows is ignored, so callers can't tell whether any row
				// held this filename.
				db.update("alarm_c", cv, "attach_pic=?", new String[]{ filename.toString() });
				close(db);
			}
		}
	}

	/**
	 * Works the same way as updateAttachPicURL, but on attach_voice: each row holding exactly
	 * filename gets url instead.
	 */
	public void updateAttachAudioURL(String filename ,String url ){
		synchronized ("dblock") {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				ContentValues cv = new ContentValues(1);
				cv.put("attach_voice", url);
				db.update("alarm_c", cv, "attach_voice=?", new String[]{ filename.toString() });
				close(db);
			}
		}
	}
}
