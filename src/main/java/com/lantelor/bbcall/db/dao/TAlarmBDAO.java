/*
 * Manages the alarm_b table in the user database with the same open, run, close pattern as
 * TAlarmADAO, under the shared "userdblock" lock. Unlike TAlarmADAO.insert, insert leaves id to
 * the database and reads the new id back with last_insert_rowid on the same connection before
 * closing it. getList maps rows through getTAlarmB, and getYearMonthDays returns only the
 * repeat_alarm_time strings whose text matches a month and year or one of three wildcard shapes.
 * Methods return -1 or an empty list when the database can't be opened.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.db.model.common.TAlarmB;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒消息数据访问dao
 */
public class TAlarmBDAO {

	private static TAlarmBDAO instance = null;
	/**
	 * Application context from the constructor, used each time UserDBHelper is fetched.
	 */
	private Context mContext;

	/**
	 * Lazily creates the one instance; the argument matters only on the first call.
	 */
	public static TAlarmBDAO getInstance(Context mContext) {
		if (instance == null) {
			instance = new TAlarmBDAO(mContext);
		}
		return instance;
	}

	private TAlarmBDAO(Context mContext) {
		this.mContext = mContext.getApplicationContext();
	}

	/**
	 * 打开用户数据库
	 * @return
	 */
	private SQLiteDatabase getWritableDatabase(){
		return  UserDBHelper.getInstance(mContext).openDatabase();
	}
	/**
	 * 关闭用户数据库
	 * @param db
	 */
	private void close(SQLiteDatabase db){
		UserDBHelper.getInstance(mContext).closeDB(db);
	}

	/**
	 * Returns the id given to the new row as an Integer. The id field of t is not written, so the
	 * database chooses it and the method reports it back.
	 */
	public Integer insert(TAlarmB t) {
		Integer retValue = -1;
		synchronized ("userdblock") {
			SQLiteDatabase db = getWritableDatabase();

			if (db == null) {
				return retValue;
			} 
			ContentValues dbValues = new ContentValues(15);
			dbValues.put("repeat_alarm_time", t.getRepeatAlarmTime());
			dbValues.put("repeat", t.getRepeat()); 
			dbValues.put("tmp", t.getTmp());
			dbValues.put("mode", t.getMode());
			dbValues.put("voice", t.getVoice());
			dbValues.put("txt", t.getTxt());
			dbValues.put("attach_pic", t.getAttachPic());
			dbValues.put("attach_voice", t.getAttachVoice());
			dbValues.put("attach_voice_time", t.getAttachVoiceTime());
			dbValues.put("create_time", t.getCreateTime());
			dbValues.put("begin_time", t.getBeginTime());
			dbValues.put("stop_time", t.getStopTime());
			dbValues.put("from_uid", t.getFromUid());
			dbValues.put("type", t.getType());
			dbValues.put("extend", t.getExtend());
			// A failed insert returns -1. On success the ID is taken from the query below.
			if (db.insert("alarm_b", null, dbValues) == -1) {
				// The connection is closed on this failure path too, while the null-database path
				// above returns without closing.
				close(db);
				return retValue;
			}
			// last_insert_rowid() is per connection, so it must run before close. FROM alarm_b
			// returns one identical row per table row: 5 rows in alarm_b give 5 copies, and only
			// the first is read.
			Cursor c = db.rawQuery("select last_insert_rowid() from alarm_b",
					null);
			// -1 means that the database could not be opened or the insert failed. 0 means the
			// ID query returned nothing.
			retValue = 0;
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					retValue = c.getInt(0);
				}
				// The cursor is closed before close(db), since it was opened on that connection.
				c.close();
			}
			close(db);
		}
		return retValue;
	}
	/**
	 * 修改
	 * @param dbValues
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public long update(ContentValues dbValues,String whereClause, String[] whereArgs) {
		// Returns rows changed in alarm_b, or -1 without a database; whereArgs fill the ? marks of
		// whereClause in order.
		long retValue = -1;
		synchronized ("userdblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retValue;
			}
			retValue = db.update("alarm_b", dbValues, whereClause, whereArgs);
			close(db);
		}
		return retValue;
	}

	public long delete(String whereClause, String[] whereArgs) {
		// Returns rows removed; with a null whereClause every alarm_b row is deleted.
		long retValue = -1;
		synchronized ("userdblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retValue;
			} 
			retValue = db.delete("alarm_b", whereClause, whereArgs);
			close(db);
		}
		return retValue;
	}
	/**
	 * 查询列表
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public List<TAlarmB> getList(String selection, String[] selectionArgs,String groupBy,String having,String orderBy,String limit) {
		// Same query shape as TAlarmADAO.getList: all columns, optional groupBy, having, orderBy
		// and limit, each row mapped through getTAlarmB.
		List<TAlarmB> retList = new ArrayList<TAlarmB>();
		synchronized ("userdblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retList;
			}
			Cursor cursor = db.query("alarm_b", null, // columns，返回所有列
					selection, selectionArgs, groupBy, having, orderBy, limit);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						TAlarmB t = getTAlarmB(cursor);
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

	/**
	 * 根据年份和月份查询匹配的提醒时间(repeat_alarm_time)
	 * @param year
	 * @param month
	 */
	public List<String> getYearMonthDays(String year, String month ) {
		// The result holds one raw repeat_alarm_time string per matching row, duplicates included;
		// nothing here parses the strings into days.
		List<String> dateList = new ArrayList<String>();
		synchronized ("userdblock") { 
			// 按年月及各种重复规则匹配 repeat_alarm_time
			String selection = "repeat_alarm_time like ? or repeat_alarm_time like ? or repeat_alarm_time like ? or repeat_alarm_time like ?";
			// In LIKE, % matches any run of characters, spaces included, so fields are found by
			// the fixed fragments, not strict positions. With month "7", like1 matches text that
			// contains " 7 " after two earlier spaces and ends with a space followed by the year.
			String like1 = "% % % " + month + " % "+ year;
			// like2 keeps the month test but ends with a literal " * *"; * has no special meaning
			// in LIKE, so it must appear as written.
			String like2 = "% % % " + month + " * *";
			// like3 and like4 use no argument: like3 matches values ending in " * * *", and like4
			// matches values that contain " * * " and end in " *".
			String like3 = "% % % * * *";
			String like4 = "% % * * % *";
			// month and year are bound as arguments, so they are never read as SQL, but a % or _
			// inside them still acts as a wildcard.
			String[] selectionArgs = { like1 ,like2 ,like3,like4};
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return dateList;
			}
			// Only repeat_alarm_time is selected, the one column read below.
			Cursor cursor = db.query("alarm_b", 
					new String[] { "repeat_alarm_time" }, // columns
					selection, selectionArgs, null, null, null);
			String repeat_alarm_time = null;
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						repeat_alarm_time = cursor.getString(cursor.getColumnIndex("repeat_alarm_time"));//得到每条记录
						dateList.add(repeat_alarm_time);
					}
				}
				// 关闭游标，释放资源
				cursor.close();
			}
			close(db);
		}
		return dateList;
	}

	/**
	 * 游标获取实体
	 * @param cursor
	 * @return
	 */
	public TAlarmB getTAlarmB(Cursor cursor){
		// Mirrors getTAlarmA with tmp in place of sid: id is read unconditionally, every other
		// column only when present, otherwise 0, empty string, or 3 for mode. The defaults cover
		// absent columns only, not NULL values.
		TAlarmB t = new TAlarmB();

		Integer id = cursor.getInt(cursor.getColumnIndex("id"));
		Integer tmp = 0;
		int tmpcol = cursor.getColumnIndex("tmp");
		if(tmpcol>=0){
			tmp = cursor.getInt(tmpcol);
		}
		String repeatAlarmTime = "";
		int repeatAlarmTimeCol = cursor.getColumnIndex("repeat_alarm_time");
		if(repeatAlarmTimeCol>=0){
			repeatAlarmTime = cursor.getString(repeatAlarmTimeCol);
		}
		int repeat = 0;
		int repeatcol = cursor.getColumnIndex("repeat");
		if(repeatcol>=0){
			repeat = cursor.getInt(repeatcol);
		}

		// Mode falls back to 3 when absent, matching getTAlarmA.
		int mode = 3;
		int modecol = cursor.getColumnIndex("mode");
		if(modecol>=0){
			mode = cursor.getInt(modecol);
		}

		int voiceCol = cursor.getColumnIndex("voice");
		String voice = "";
		if(voiceCol>=0){
			voice = cursor.getString(voiceCol);
		}

		int txtCol = cursor.getColumnIndex("txt");
		String txt = "";
		if(txtCol>=0){
			txt = cursor.getString(txtCol);
		}
		int attachPicCal = cursor.getColumnIndex("attach_pic");
		String attachPic = "";
		if(attachPicCal>=0){
			attachPic = cursor.getString(attachPicCal);
		}
		int attachVoiceCal = cursor.getColumnIndex("attach_voice");
		String attachVoice = "";
		if(attachVoiceCal>=0){
			attachVoice = cursor.getString(attachVoiceCal);
		} 
		int attachVoiceTimeCal = cursor.getColumnIndex("attach_voice_time");
		Integer attachVoiceTime = 0;
		if(attachVoiceTimeCal>=0){
			attachVoiceTime = cursor.getInt(attachVoiceTimeCal);
		}

		int createTimecol = cursor.getColumnIndex("create_time");
		String createTime = "";
		if(createTimecol>=0){
			createTime = cursor.getString(createTimecol);
		}

		int beginTimecol = cursor.getColumnIndex("begin_time");
		String beginTime ="";
		if(beginTimecol>=0){
			beginTime = cursor.getString(beginTimecol);
		}

		int StopTimecol = cursor.getColumnIndex("stop_time");
		String stopTime = "";
		if(StopTimecol>=0){
			stopTime = cursor.getString(StopTimecol);
		}

		int fromUidcol = cursor.getColumnIndex("from_uid");
		int fromUid = 0;
		if(fromUidcol>=0){
			fromUid = cursor.getInt(fromUidcol);
		}

		int typecol = cursor.getColumnIndex("type");
		int type = 0;
		if(typecol>=0){
			type = cursor.getInt(typecol);
		}

		int extendcol = cursor.getColumnIndex("extend");
		String extend = "";
		if(extendcol>=0){
			extend = cursor.getString(extendcol);
		} 
		t.setId(id);
		t.setTmp(tmp);
		t.setRepeatAlarmTime(repeatAlarmTime);
		t.setRepeat(repeat);
		t.setMode(mode);
		t.setVoice(voice);
		t.setTxt(txt);
		t.setAttachPic(attachPic);
		t.setAttachVoice(attachVoice);
		t.setAttachVoiceTime(attachVoiceTime);
		t.setCreateTime(createTime);
		t.setBeginTime(beginTime);
		t.setStopTime(stopTime);
		t.setFromUid(fromUid);
		t.setType(type);
		t.setExtend(extend);
		return t;
	}

}
