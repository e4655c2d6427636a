/*
 * Reads and writes rows of the alarm_b table as AlarmB beans. Every public method synchronizes on
 * the interned "dblock" string it shares with AlarmADao, opens a handle via SQLiteDatabaseTool,
 * runs its statements and releases the handle through close. Besides plain insert, update and
 * delete, it offers a full-row update keyed by id and a list of the attachment names a user
 * created. It also finds the earliest upcoming alarm by comparing nextAlarmTime as formatted text,
 * and returns the raw alarm_time strings that may fall in a given year and month.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.AlarmB;
import com.lantelor.bbcall.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmBDao {
	/**
	 * Used only to open the database and to release it in close; the DAO keeps no other state.
	 */
	private Context mContext;

	public AlarmBDao(Context context) {
		this.mContext = context;
	}

	/**
	 * May return null, and each public method checks for that before querying.
	 */
	private SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase rst = SQLiteDatabaseTool.openDatabase(mContext);
		return rst;
	}

	/**
	 * Closes the handle and then calls unlockDB; a null handle skips both, which getAlarmBList
	 * relies on when it could not open the database.
	 */
	private void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
			SQLiteDatabaseTool.unlockDB(mContext);
		}
	}

	/**
	 * Unlike the other reads, this one accepts orderBy and wraps the work in a try block. Any
	 * exception while querying or mapping ends the loop, the handle is still closed, and the rows
	 * mapped so far are returned.
	 */
	public List<AlarmB> getAlarmBList(String whereClause, String[] whereArgs,
			String orderBy) {
		synchronized ("dblock") {
			SQLiteDatabase db = this.getWritableDatabase();
			List<AlarmB> rst = new ArrayList<AlarmB>();
			// The labeled block lets a null handle jump straight to close(null), which does
			// nothing, so an empty list is returned.
			Work: try {

				if (db == null) {
					break Work;
				}

				// All twenty-one columns, including nextAlarmTime, are read; orderBy goes straight
				// to SQLite, so null leaves the order unspecified.
				Cursor cursor = db.query("alarm_b", new String[] { "id", "sid",
						"alarm_time", "repeat", "tmp", "mode", "voice", "txt",
						"attach_voice", "attach_pic", "creator", "createtime",
						"beginTime", "stoptime", "nextAlarmTime",
						"isSynServer", "attach_voice_time", "remark",
						"fromUid", "fromRemark", "type" }, whereClause,
						whereArgs, null, null, orderBy);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							Integer id = cursor.getInt(cursor
									.getColumnIndex("id"));
							Integer sid = cursor.getInt(cursor
									.getColumnIndex("sid"));
							String alarmTime = cursor.getString(cursor
									.getColumnIndex("alarm_time"));
							Integer repeat = cursor.getInt(cursor
									.getColumnIndex("repeat"));
							Integer tmp = cursor.getInt(cursor
									.getColumnIndex("tmp"));
							Integer mode = cursor.getInt(cursor
									.getColumnIndex("mode"));
							String voice = cursor.getString(cursor
									.getColumnIndex("voice"));
							String txt = cursor.getString(cursor
									.getColumnIndex("txt"));
							String attachVoice = cursor.getString(cursor
									.getColumnIndex("attach_voice"));
							Integer attachVoiceTime = cursor.getInt(cursor
									.getColumnIndex("attach_voice_time"));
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
							String nextAlarmTime = cursor.getString(cursor
									.getColumnIndex("nextAlarmTime"));
							Integer isSynServer = cursor.getInt(cursor
									.getColumnIndex("isSynServer"));
							String remark = cursor.getString(cursor
									.getColumnIndex("remark"));
							String fromUid = cursor.getString(cursor
									.getColumnIndex("fromUid"));
							String fromRemark = cursor.getString(cursor
									.getColumnIndex("fromRemark"));
							Integer type = cursor.getInt(cursor
									.getColumnIndex("type"));

							AlarmB alarmb = new AlarmB();
							alarmb.setId(id);
							alarmb.setSid(sid);
							alarmb.setAlarmTime(alarmTime);
							alarmb.setRepeat(repeat);
							alarmb.setTmp(tmp);
							alarmb.setMode(mode);
							alarmb.setVoice(voice);
							alarmb.setTxt(txt);
							alarmb.setAttachVoice(attachVoice);
							alarmb.setAttachVoiceTime(attachVoiceTime);
							alarmb.setAttachPic(attachPic);
							alarmb.setCreator(creator);
							alarmb.setCreateTime(createTime);
							alarmb.setBeginTime(beginTime);
							alarmb.setStopTime(stopTime);
							alarmb.setNextAlarmTime(nextAlarmTime);
							alarmb.setIsSynServer(isSynServer);
							alarmb.setRemark(remark);
							alarmb.setFromUid(fromUid);
							alarmb.setFromRemark(fromRemark);
							alarmb.setType(type);
							rst.add(alarmb);
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
			}
			close(db);
			return rst;
		}
	}

	/**
	 * Returns the rowid of the new row, or 0 when no handle was obtained; the value returned by
	 * db.insert itself is not used.
	 */
	public Integer insert(AlarmB alarmb) {
		synchronized ("dblock") {
			Integer rst = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return 0;
			}
			// The id is left out so SQLite assigns it; the twenty columns put here include
			// nextAlarmTime.
			ContentValues store = new ContentValues(20);
			store.put("sid", alarmb.getSid());
			store.put("alarm_time", alarmb.getAlarmTime());
			store.put("repeat", alarmb.getRepeat());
			store.put("tmp", alarmb.getTmp());
			store.put("mode", alarmb.getMode());
			store.put("voice", alarmb.getVoice());
			store.put("txt", alarmb.getTxt());
			store.put("attach_voice", alarmb.getAttachVoice());
			store.put("attach_voice_time", alarmb.getAttachVoiceTime());
			store.put("attach_pic", alarmb.getAttachPic());
			store.put("creator", alarmb.getCreator());
			store.put("createtime", alarmb.getCreateTime());
			store.put("beginTime", alarmb.getBeginTime());
			store.put("stoptime", alarmb.getStopTime());
			store.put("nextAlarmTime", alarmb.getNextAlarmTime());
			store.put("isSynServer", alarmb.getIsSynServer());
			store.put("remark", alarmb.getRemark());
			store.put("fromUid", alarmb.getFromUid());
			store.put("fromRemark", alarmb.getFromRemark());
			store.put("type", alarmb.getType());
			db.insert("alarm_b", null, store);
			// last_insert_rowid() is kept per connection, so it reports the row just inserted on
			// this handle. The from clause yields one identical value for each row of alarm_b, so
			// only the first is read; if the table has no rows, the cursor is empty and rst stays
			// 0.
			Cursor cursor = db.rawQuery(
					"select last_insert_rowid() from alarm_b", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					rst = cursor.getInt(0);
				}
				cursor.close();
			}
			close(db);
			return rst;
		}
	}

	public long update(ContentValues cv, String whereClause,
			String[] whereArgs) {
		synchronized ("dblock") {
			long rst = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return -1;
			}
			rst = db.update("alarm_b", cv, whereClause, whereArgs);
			close(db);
			return rst;
		}
	}

	/**
	 * Overwrites seventeen columns of the row whose id equals alarmb.getId(). nextAlarmTime,
	 * fromUid and fromRemark are not put in cv, so their stored values stay as they were. Returns
	 * the number of rows changed, or -1 without a handle.
	 */
	public long updateAll(AlarmB alarmb) {
		synchronized ("dblock") {
			long rst = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return -1;
			}
			ContentValues cv = new ContentValues(17);
			cv.put("sid", alarmb.getSid());
			cv.put("alarm_time", alarmb.getAlarmTime());
			cv.put("repeat", alarmb.getRepeat());
			cv.put("tmp", alarmb.getTmp());
			cv.put("mode", alarmb.getMode());
			cv.put("voice", alarmb.getVoice());
			cv.put("txt", alarmb.getTxt());
			cv.put("attach_voice", alarmb.getAttachVoice());
			cv.put("attach_voice_time", alarmb.getAttachVoiceTime());
			cv.put("attach_pic", alarmb.getAttachPic());
			cv.put("creator", alarmb.getCreator());
			cv.put("createtime", alarmb.getCreateTime());
			cv.put("beginTime", alarmb.getBeginTime());
			cv.put("stoptime", alarmb.getStopTime());
			cv.put("isSynServer", alarmb.getIsSynServer());
			cv.put("remark", alarmb.getRemark());
			cv.put("type", alarmb.getType());
			rst = db.update("alarm_b", cv, "id=?",
					new String[] { alarmb.getId().toString() });
			close(db);
			return rst;
		}
	}

	/**
	 * A null whereClause makes SQLiteDatabase.delete remove every row of alarm_b; returns the
	 * number removed, or -1 without a handle.
	 */
	public long delete(String whereClause, String[] whereArgs) {
		synchronized ("dblock") {
			long rst = 0;
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return -1;
			}

			rst = db.delete("alarm_b", whereClause, whereArgs);

			close(db);
			return rst;
		}
	}

	/**
	 * Returns attachment names from rows whose creator equals uid, in row order, with a row's
	 * picture name before its voice name.
	 */
	public List<String> getAttachPicOrVoice(Integer uid) {
		synchronized ("dblock") {
			List<String> rst = new ArrayList<String>();
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return rst;
			}

			// 只取该用户以pic开头的图片和以audio开头的音频
			Cursor cursor = db.query("alarm_b", new String[] { "attach_pic",
					"attach_voice" },
					"(attach_pic like ? or attach_voice like ?) and creator=?",
					new String[] { "pic%", "audio%", uid.toString() }, null,
					null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String attach_pic = cursor.getString(cursor
								.getColumnIndex("attach_pic"));
						String attach_voice = cursor.getString(cursor
								.getColumnIndex("attach_voice"));
						// The SQL only needs one of the two columns to match its prefix, so each
						// column is checked again here and a row adds up to two names. contains is
						// looser than the prefix test, so a voice name holding "audio" anywhere is
						// still added when the row qualified through its picture.
						if (attach_pic != null && attach_pic.contains("pic")) {
							rst.add(attach_pic);
						}
						if (attach_voice != null && attach_voice.contains("audio")) {
							rst.add(attach_voice);
						}
					}
				}
				cursor.close();
			}
			close(db);
			return rst;
		}
	}

	/**
	 * Returns the alarm of creator uid with the smallest nextAlarmTime later than the current
	 * minute. Returns null when no alarm qualifies or no handle was obtained. fromRemark is not in
	 * the projection, so the returned bean leaves it unset.
	 */
	public AlarmB getNextAlarm(int uid) {
		synchronized ("dblock") {
			AlarmB rst = null;
			// nextAlarmTime is compared as text against a yyyy-MM-dd HH:mm string, which orders
			// correctly only while stored values share that zero-padded shape; the strict > leaves
			// out an alarm due in the current minute.
			String whereClause = "creator=? and nextAlarmTime>?";

			// 当前时间
			String now = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm");
			String[] whereArgs = { String.valueOf(uid), now };

			String orderBy = "nextAlarmTime ASC";
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return rst;
			}

			Cursor cursor = db.query("alarm_b", new String[] { "id", "sid",
					"alarm_time", "repeat", "tmp", "mode", "voice", "txt",
					"attach_voice", "attach_pic", "creator", "createtime",
					"beginTime", "stoptime", "nextAlarmTime", "isSynServer",
					"attach_voice_time", "remark", "fromUid", "type" },
					whereClause, whereArgs, null, null, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Rows arrive sorted by nextAlarmTime ascending, so only the first row is
					// mapped before the break ends the loop.
					while (cursor.moveToNext()) {
						Integer id = cursor.getInt(cursor.getColumnIndex("id"));
						Integer sid = cursor.getInt(cursor
								.getColumnIndex("sid"));
						String alarmTime = cursor.getString(cursor
								.getColumnIndex("alarm_time"));
						Integer repeat = cursor.getInt(cursor
								.getColumnIndex("repeat"));
						Integer tmp = cursor.getInt(cursor
								.getColumnIndex("tmp"));
						Integer mode = cursor.getInt(cursor
								.getColumnIndex("mode"));
						String voice = cursor.getString(cursor
								.getColumnIndex("voice"));
						String txt = cursor.getString(cursor
								.getColumnIndex("txt"));
						String attachVoice = cursor.getString(cursor
								.getColumnIndex("attach_voice"));
						Integer attachVoiceTime = cursor.getInt(cursor
								.getColumnIndex("attach_voice_time"));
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
						String nextAlarmTime = cursor.getString(cursor
								.getColumnIndex("nextAlarmTime"));
						Integer isSynServer = cursor.getInt(cursor
								.getColumnIndex("isSynServer"));
						String remark = cursor.getString(cursor
								.getColumnIndex("remark"));
						String fromUid = cursor.getString(cursor
								.getColumnIndex("fromUid"));
						Integer type = cursor.getInt(cursor
								.getColumnIndex("type"));
						rst = new AlarmB();
						rst.setId(id);
						rst.setSid(sid);
						rst.setAlarmTime(alarmTime);
						rst.setRepeat(repeat);
						rst.setTmp(tmp);
						rst.setMode(mode);
						rst.setVoice(voice);
						rst.setTxt(txt);
						rst.setAttachVoice(attachVoice);
						rst.setAttachVoiceTime(attachVoiceTime);
						rst.setAttachPic(attachPic);
						rst.setCreator(creator);
						rst.setCreateTime(createTime);
						rst.setBeginTime(beginTime);
						rst.setStopTime(stopTime);
						rst.setNextAlarmTime(nextAlarmTime);
						rst.setIsSynServer(isSynServer);
						rst.setRemark(remark);
						rst.setFromUid(fromUid);
						rst.setType(type);
						break;// 获取下一个闹钟，只取第一条
					}
				}
				cursor.close();
			}
			close(db);
			return rst;
		}
	}

	/**
	 * Returns the raw alarm_time strings of the creator's alarms that match any of four LIKE
	 * patterns. Turning them into days is left to the caller, and duplicate strings are kept.
	 */
	public List<String> getYearMonthDays(int creator, String year, String month) {
		synchronized ("dblock") {
			List<String> rst = new ArrayList<String>();
			// 匹配可能落在指定年月的几种alarm_time规则
			String whereClause = "creator= ? and (alarm_time like ? or alarm_time like ? or alarm_time like ? or alarm_time like ?)";
			// In LIKE, % matches any run of characters including spaces and * is a literal. With
			// month "5" this becomes "% % % 5 % " followed by the year, so a value needs " 5 "
			// after at least two earlier spaces and must end in a space and the year. Month and
			// year are not escaped, so % or _ inside them act as wildcards, and "5" does not match
			// "05".
			String year_month_d = "% % % " + month + " % " + year;
			// Matches values ending in a space, the month and " * *", after at least three spaces
			// in total before the month.
			String year_month_one_w = "% % % " + month + " * *";
			// Matches any value that ends in " * * *" after at least two earlier spaces, whatever
			// month or year it names.
			String month_all_w = "% % % * * *";
			// Matches values with " * * " after at least two spaces and a final "*" after one more
			// space.
			String week_every_w = "% % * * % *";
			String[] whereArgs = { String.valueOf(creator), year_month_d, year_month_one_w, month_all_w, week_every_w };
			SQLiteDatabase db = this.getWritableDatabase();
			if (db == null) {
				return rst;
			}

			Cursor cursor = db
					.query("alarm_b", new String[] { "alarm_time" },
							whereClause, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String alarmTime = cursor.getString(cursor
								.getColumnIndex("alarm_time"));
						rst.add(alarmTime);
					}
				}
				cursor.close();
			}
			close(db);
			return rst;
		}
	}

}
