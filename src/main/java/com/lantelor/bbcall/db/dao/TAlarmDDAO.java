/*
 * Reads and writes rows of the alarm_d SQLite table as TAlarmD objects through one lazily created
 * DAO instance. The columns match alarm_c except that is_syn_server takes the place of beforehand.
 * Each operation locks on the interned "userdblock" string, opens the database from UserDBHelper,
 * runs one statement and releases it through closeDB. getDateList converts two formatted dates
 * into an inclusive range in seconds and relies on getList, which builds each object with
 * getTAlarmD.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.db.model.common.TAlarmD;
import com.lantelor.bbcall.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TAlarmDDAO {
	
	/**
	 * Filled by the first getInstance call; any later Context argument is ignored.
	 */
	private static TAlarmDDAO instance = null;

	private Context mContext;

	public static TAlarmDDAO getInstance(Context mContext) {

		if (instance == null) {
			instance = new TAlarmDDAO(mContext);
		}

		return instance;
	}

	private TAlarmDDAO(Context mContext) {
		// Stores the application context so the singleton does not keep a shorter-lived Context
		// alive.
		this.mContext = mContext.getApplicationContext();
	}

	private SQLiteDatabase getWritableDatabase() {
		return UserDBHelper.getInstance(mContext).openDatabase();
	}

	private void close(SQLiteDatabase mSQLiteDatabase) {
		UserDBHelper.getInstance(mContext).closeDB(mSQLiteDatabase);
	}

	/**
	 * Returns the row ID produced by SQLiteDatabase.insert, or -1 for either a failed insert or a
	 * missing database.
	 */
	public long insert(TAlarmD mTAlarmD) {
		// The literal is interned, so TAlarmCDAO and this class take the same lock and their
		// database work never overlaps.
		synchronized ("userdblock") {
			SQLiteDatabase mSQLiteDatabase = getWritableDatabase();

			if (null == mSQLiteDatabase)
				return -1;
			// Sized for the fourteen columns below, including the caller-supplied id.
			ContentValues initialValues = new ContentValues(14);
			initialValues.put("id", mTAlarmD.getId());
			initialValues.put("alarm_time", mTAlarmD.getAlarmTime());
			initialValues.put("mode", mTAlarmD.getMode());
			initialValues.put("voice", mTAlarmD.getVoice());
			initialValues.put("txt", mTAlarmD.getTxt());
			initialValues.put("attach_pic", mTAlarmD.getAttachPic());
			initialValues.put("attach_voice", mTAlarmD.getAttachVoice());
			initialValues.put("attach_voice_time", mTAlarmD.getAttachVoiceTime());
			initialValues.put("state", mTAlarmD.getState());
			initialValues.put("from_uid", mTAlarmD.getFromUid());
			initialValues.put("type", mTAlarmD.getType());
			initialValues.put("alarm_time_format", mTAlarmD.getAlarmTimeFormat());
			initialValues.put("is_syn_server", mTAlarmD.getIsSynServer());
			initialValues.put("extend", mTAlarmD.getExtend());

			long result = mSQLiteDatabase.insert("alarm_d", null, initialValues);
			close(mSQLiteDatabase);
			return result;
		}
	}

	/**
	 * Returns the count of changed rows, or -1 when openDatabase gave null; a null whereClause
	 * touches the whole table.
	 */
	public long update(ContentValues initialValues, String whereClause,
			String[] whereArgs) {
		synchronized ("userdblock") {
			SQLiteDatabase mSQLiteDatabase = getWritableDatabase();

			if (null == mSQLiteDatabase)
				return -1;
			long result = mSQLiteDatabase.update("alarm_d", initialValues,
					whereClause, whereArgs);
			close(mSQLiteDatabase);
			return result;
		}
	}

	/**
	 * Gives back SQLiteDatabase.delete's result, or -1 without a database; a null whereClause
	 * clears alarm_d.
	 */
	public long delete(String whereClause, String[] whereArgs) {
		synchronized ("userdblock") {
			SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
			if (null == mSQLiteDatabase)
				return -1;
			long result = mSQLiteDatabase.delete("alarm_d", whereClause,
					whereArgs);
			close(mSQLiteDatabase);
			return result;
		}
	}

	/**
	 * Selects all columns with the caller's clauses. It returns an empty list, never null, when
	 * the database cannot be opened or nothing matches.
	 */
	public List<TAlarmD> getList(String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {

		synchronized ("userdblock") {
			List<TAlarmD> tpList = new ArrayList<TAlarmD>();
			SQLiteDatabase mSQLiteDatabase = getWritableDatabase();
			
			if (null == mSQLiteDatabase)
				return tpList;
			Cursor cursor = mSQLiteDatabase.query("alarm_d", null,
					selection, selectionArgs, groupBy, having, orderBy,
					limit);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						TAlarmD mTAlarmD = getTAlarmD(cursor);
						tpList.add(mTAlarmD);
					}
				}
				// Closed here before the database is released, whether or not any rows were read.
				cursor.close();
			}
			close(mSQLiteDatabase);
			return tpList;
		}
	}
	
	/**
	 * Returns alarms whose alarm_time falls between the two minute-rounded bounds, both ends
	 * included, earliest first.
	 */
	public List<TAlarmD> getDateList(String beginDate, String endDate){
        long lBeginDate=DateUtil.getTimeMillis(beginDate, "yyyy-MM-dd HH:mm");
        long lEndDate=DateUtil.getTimeMillis(endDate, "yyyy-MM-dd HH:mm");
        
        // alarm_time is stored in seconds, rounded down to the minute
        int nBeginDate=(int) (lBeginDate/1000/60*60);
        // For example, 1700000059999 ms becomes 1700000059 s, then 28333334 minutes, then
        // 1700000040 s, so an end bound covers rows up to the start of that minute.
        int nEndDate=(int) (lEndDate/1000/60*60);
        
		String selection = "alarm_time>=? and alarm_time<=?";
		String[] selectionArgs = {String.valueOf(nBeginDate),String.valueOf(nEndDate)};
		return getList(selection, selectionArgs, null, null, "alarm_time ASC", null);
	}
	
	/**
	 * Public, unlike the TAlarmC mapper, so other code holding an alarm_d cursor can reuse it. It
	 * reads the current row only. A column missing from the cursor yields 3 for mode and state, 0
	 * for other numbers including is_syn_server, and an empty string for text. A NULL stored value
	 * bypasses those defaults.
	 */
	public TAlarmD getTAlarmD(Cursor cursor) {
		TAlarmD mTAlarmD = new TAlarmD();
		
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
		
		int index_is_syn_server=cursor.getColumnIndex("is_syn_server");
		int is_syn_server = 0;
		if(index_is_syn_server>=0)
		{
			is_syn_server = cursor.getInt(index_is_syn_server);
		}
		
		int index_extend=cursor.getColumnIndex("extend");
		String extend = "";
		if(index_extend>=0)
		{
			extend = cursor.getString(index_extend);
		}

		mTAlarmD.setId(id);
		mTAlarmD.setAlarmTime(alarm_time);
		mTAlarmD.setMode(mode);
		mTAlarmD.setVoice(voice);
		mTAlarmD.setTxt(txt);
		mTAlarmD.setAttachPic(attach_pic);
		mTAlarmD.setAttachVoice(attach_voice);
		mTAlarmD.setAttachVoiceTime(attach_voice_time);
		mTAlarmD.setState(state);
		mTAlarmD.setFromUid(from_uid);
		mTAlarmD.setType(type);
		mTAlarmD.setAlarmTimeFormat(alarm_time_format);
		mTAlarmD.setIsSynServer(is_syn_server);
		mTAlarmD.setExtend(extend);
		
		return mTAlarmD;
	}

}
