/*
 * Reads and writes rows of the alarm_c SQLite table as TAlarmC objects through one shared DAO
 * instance. Each public operation locks on the interned "userdblock" string, opens the database
 * from UserDBHelper, runs one statement and hands the database back to closeDB before returning.
 * Because of that lock, these calls run one at a time with any other code locking the same
 * literal. getDateList turns two formatted dates into a range in seconds and delegates to getList,
 * which maps each cursor row through getTAlarmC.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.db.model.common.TAlarmC;
import com.lantelor.bbcall.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TAlarmCDAO {
	
	/**
	 * Created on the first getInstance call; later calls return the same object and ignore the
	 * Context they pass.
	 */
	private static TAlarmCDAO instance = null;

	private Context mContext;

	public static TAlarmCDAO getInstance(Context mContext) {

		if (instance == null) {
			instance = new TAlarmCDAO(mContext);
		}

		return instance;
	}

	private TAlarmCDAO(Context mContext) {
		// Keeps only the application context, so the long-lived singleton does not hold on to
		// whichever Context was passed first.
		this.mContext = mContext.getApplicationContext();
	}

	private SQLiteDatabase getWritableDatabase() {
		return UserDBHelper.getInstance(mContext).openDatabase();
	}

	private void close(SQLiteDatabase mSQLiteDatabase) {
		UserDBHelper.getInstance(mContext).closeDB(mSQLiteDatabase);
	}

	/**
	 * Returns the new row ID from SQLiteDatabase.insert, or -1 when the insert fails or no
	 * database could be opened, so a caller cannot tell those two cases apart.
	 */
	public long insert(TAlarmC mTAlarmC) {
		// String literals are interned, so this is the same lock object used in TAlarmDDAO and
		// anywhere else the literal appears.
		synchronized ("userdblock") {
			SQLiteDatabase mSQLiteDatabase = getWritableDatabase();

			if (null == mSQLiteDatabase)
				return -1;
			ContentValues initialValues = new ContentValues(14);
			initialValues.put("id", mTAlarmC.getId());
			initialValues.put("alarm_time", mTAlarmC.getAlarmTime());
			initialValues.put("mode", mTAlarmC.getMode());
			initialValues.put("voice", mTAlarmC.getVoice());
			initialValues.put("txt", mTAlarmC.getTxt());
			initialValues.put("attach_pic", mTAlarmC.getAttachPic());
			initialValues.put("attach_voice", mTAlarmC.getAttachVoice());
			initialValues.put("attach_voice_time", mTAlarmC.getAttachVoiceTime());
			initialValues.put("state", mTAlarmC.getState());
			initialValues.put("from_uid", mTAlarmC.getFromUid());
			initialValues.put("type", mTAlarmC.getType());
			initialValues.put("alarm_time_format", mTAlarmC.getAlarmTimeFormat());
			initialValues.put("beforehand", mTAlarmC.getBeforehand());
			initialValues.put("extend", mTAlarmC.getExtend());

			long result = mSQLiteDatabase.insert("alarm_c", null, initialValues);
			close(mSQLiteDatabase);
			return result;
		}
	}

	/**
	 * Returns the number of rows changed, or -1 when no database was opened; a null whereClause
	 * applies the values to every row of alarm_c.
	 */
	public long update(ContentValues initialValues, String whereClause,
			String[] whereArgs) {
		synchronized ("userdblock") {
			SQLiteDatabase mSQLiteDatabase = getWritableDatabase();

			if (null == mSQLiteDatabase)
				return -1;
			long result = mSQLiteDatabase.update("alarm_c", initialValues,
					whereClause, whereArgs);
			close(mSQLiteDatabase);
			return result;
		}
	}

	/**
	 * Returns the result of SQLiteDatabase.delete, or -1 without a database; a null whereClause
	 * removes every row.
	 */
	public long delete(String whereClause, String[] whereArgs) {
		synchronized ("userdblock") {
			SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
			if (null == mSQLiteDatabase)
				return -1;
			long result = mSQLiteDatabase.delete("alarm_c", whereClause,
					whereArgs);
			close(mSQLiteDatabase);
			return result;
		}
	}

	/**
	 * The arguments go straight to SQLiteDatabase.query with all columns selected. Without a
	 * database the result is an empty list rather than null, so callers can iterate it directly.
	 */
	public List<TAlarmC> getList(String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {

		synchronized ("userdblock") {
			List<TAlarmC> tpList = new ArrayList<TAlarmC>();
			SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
			
			if (null == mSQLiteDatabase)
				return tpList;
			Cursor cursor = mSQLiteDatabase.query("alarm_c", null,
					selection, selectionArgs, groupBy, having, orderBy,
					limit);
			if (cursor != null) {
				// moveToNext starts before the first row, so the loop visits each row exactly
				// once.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						TAlarmC mTAlarmC = getTAlarmC(cursor);
						tpList.add(mTAlarmC);
					}
				}
				cursor.close();
			}
			close(mSQLiteDatabase);
			return tpList;
		}
	}
	
	/**
	 * Both bounds are inclusive and results come sorted by alarm_time ascending; both strings are
	 * parsed with the pattern given to DateUtil.
	 */
	public List<TAlarmC> getDateList(String beginDate, String endDate){
        long lBeginDate=DateUtil.getTimeMillis(beginDate, "yyyy-MM-dd HH:mm");
        long lEndDate=DateUtil.getTimeMillis(endDate, "yyyy-MM-dd HH:mm");
        
        // alarm_time is stored in seconds, rounded down to the minute
        int nBeginDate=(int) (lBeginDate/1000/60*60);
        // Worked example for either bound: 1700000123456 ms /1000 is 1700000123 s, /60 is
        // 28333335, *60 is 1700000100, so the seconds within the minute are dropped before the
        // value narrows to int.
        int nEndDate=(int) (lEndDate/1000/60*60);
        
		String selection = "alarm_time>=? and alarm_time<=?";
		String[] selectionArgs = {String.valueOf(nBeginDate),String.valueOf(nEndDate)};
		return getList(selection, selectionArgs, null, null, "alarm_time ASC", null);
	}
	
	/**
	 * Maps the cursor's current row, which the caller must already have positioned. id is read
	 * without a presence check. Every other column falls back to a default when it is absent: 3
	 * for mode and state, 0 for the other numbers and an empty string for text. These defaults
	 * apply only when the cursor lacks the column, not when the stored value is NULL.
	 */
	private TAlarmC getTAlarmC(Cursor cursor) {
		TAlarmC mTAlarmC = new TAlarmC();
		
		Integer id = cursor.getInt(cursor.getColumnIndex("id"));
		int index_alarm_time=cursor.getColumnIndex("alarm_time");
		int alarm_time = 0;
		if(index_alarm_time>=0)
		{
			alarm_time = cursor.getInt(index_alarm_time);
		}
		
		int index_mode=cursor.getColumnIndex("mode");
		int mode = 3;
		if(index_mode>=0)
		{
			mode = cursor.getInt(index_mode);
		}

		int index_voice=cursor.getColumnIndex("voice");
		String voice = "";
		if(index_voice>=0)
		{
			voice = cursor.getString(index_voice);
		}
		
		int index_txt=cursor.getColumnIndex("txt");
		String txt = "";
		if(index_txt>=0)
		{
			txt = cursor.getString(index_txt);
		}		
		
		int index_attach_pic=cursor.getColumnIndex("attach_pic");
		String attach_pic = "";
		if(index_attach_pic>=0)
		{
			attach_pic = cursor.getString(index_attach_pic);
		}
		
		int index_attach_voice=cursor.getColumnIndex("attach_voice");
		String attach_voice = "";
		if(index_attach_voice>=0)
		{
			attach_voice = cursor.getString(index_attach_voice);
		}
		
		int index_attach_voice_time=cursor.getColumnIndex("attach_voice_time");
		Integer attach_voice_time = 0;
		if(index_attach_voice_time>=0)
		{
			attach_voice_time = cursor.getInt(index_attach_voice_time);
		}
		
		int index_state=cursor.getColumnIndex("state");
		int state = 3;
		if(index_state>=0)
		{
			state = cursor.getInt(index_state);
		}
		
		int index_from_uid=cursor.getColumnIndex("from_uid");
		int from_uid = 0;
		if(index_from_uid>=0)
		{
			from_uid = cursor.getInt(index_from_uid);
		}
		
		int index_type=cursor.getColumnIndex("type");
		int type = 0;
		if(index_type>=0)
		{
			type = cursor.getInt(index_type);
		}
		
		int index_alarm_time_format=cursor.getColumnIndex("alarm_time_format");
		String alarm_time_format = "";
		if(index_alarm_time_format>=0)
		{
			alarm_time_format = cursor.getString(index_alarm_time_format);
		}					
		
		int index_beforehand=cursor.getColumnIndex("beforehand");
		int beforehand = 0;
		if(index_beforehand>=0)
		{
			beforehand = cursor.getInt(index_beforehand);
		}
		
		int index_extend=cursor.getColumnIndex("extend");
		String extend = "";
		if(index_extend>=0)
		{
			extend = cursor.getString(index_extend);
		}

		mTAlarmC.setId(id);
		mTAlarmC.setAlarmTime(alarm_time);
		mTAlarmC.setMode(mode);
		mTAlarmC.setVoice(voice);
		mTAlarmC.setTxt(txt);
		mTAlarmC.setAttachPic(attach_pic);
		mTAlarmC.setAttachVoice(attach_voice);
		mTAlarmC.setAttachVoiceTime(attach_voice_time);
		mTAlarmC.setState(state);
		mTAlarmC.setFromUid(from_uid);
		mTAlarmC.setType(type);
		mTAlarmC.setAlarmTimeFormat(alarm_time_format);
		mTAlarmC.setBeforehand(beforehand);
		mTAlarmC.setExtend(extend);
		
		return mTAlarmC;
	}

}
