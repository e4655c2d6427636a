/*
 * Keeps rows of the alarm_a table in the user database, reached through one shared instance.
 * insert, update, delete and getList each open the database from UserDBHelper, run one statement
 * inside a block locked on the "userdblock" literal, and close it again. TAlarmBDAO locks the same
 * literal, so work on both tables is serialized. getList turns each cursor row into a TAlarmA
 * through getTAlarmA, which is public so any cursor over this table can be mapped the same way.
 * When the database can't be opened, methods return -1 or an empty list.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.db.model.common.TAlarmA;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒消息数据访问dao
 */
public class TAlarmADAO {

	private static TAlarmADAO instance = null;
	/**
	 * Application context from the constructor, used each time the helper is fetched.
	 */
	private Context mContext;

	/**
	 * Lazily creates the one instance; the argument matters only on the first call.
	 */
	public static TAlarmADAO getInstance(Context mContext) {
		if (instance == null) {
			instance = new TAlarmADAO(mContext);
		}
		return instance;
	}

	private TAlarmADAO(Context mContext) {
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
	 * Puts all sixteen fields, id included, so the row keeps the id the caller set instead of one
	 * assigned by the database. Returns the rowid from SQLiteDatabase.insert, or -1 on failure or
	 * when no database is available.
	 */
	public long insert(TAlarmA t) {
		long retValue = -1;
		synchronized ("userdblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retValue;
			}
			// The archive row keeps the id of the alarm_b rule it copies; callers look it up by that id.
			ContentValues dbValues = new ContentValues(16);
			dbValues.put("id", t.getId());
			dbValues.put("sid", t.getSid());
			dbValues.put("repeat_alarm_time", t.getRepeatAlarmTime());
			dbValues.put("repeat", t.getRepeat());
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
			retValue = db.insert("alarm_a", null, dbValues);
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
		// Returns the count of rows changed, or -1 if the database could not be opened; whereArgs
		// fill the ? marks of whereClause in order.
		long retValue = -1;
		synchronized ("userdblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retValue;
			}
			retValue = db.update("alarm_a", dbValues, whereClause, whereArgs);
			close(db);
		}
		return retValue;
	}
	/**
	 * 删除
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public long delete(String whereClause, String[] whereArgs) {
		// Returns the count of rows removed; a null whereClause removes every alarm_a row.
		long retValue = -1;
		synchronized ("userdblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retValue;
			}
			retValue = db.delete("alarm_a", whereClause, whereArgs);
			close(db);
		} 
		return retValue;
	}
	/**
	 * 查询列表
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public List<TAlarmA> getList(String selection, String[] selectionArgs,String groupBy,String having,String orderBy,String limit) {
		// groupBy, having, orderBy and limit go straight into the query, and each may be null to
		// leave that clause out. For example orderBy "create_time desc" with limit "10" yields at
		// most ten rows, sorted by create_time descending.
		List<TAlarmA> retList = new ArrayList<TAlarmA>();
		synchronized ("userdblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return retList;
			} 
			Cursor cursor = db.query("alarm_a", null, // columns，返回所有列
					selection, selectionArgs, groupBy, having, orderBy, limit);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						TAlarmA t = getTAlarmA(cursor);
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
	 * 游标获取实体
	 * @param cursor
	 * @return
	 */
	public TAlarmA getTAlarmA(Cursor cursor){
		// Only id is read without a check; every other column is read only when getColumnIndex
		// finds it (index 0 or more), otherwise a default stays: 0 for numbers, empty string for
		// text, 3 for mode. A cursor projecting only id and txt therefore gives a TAlarmA with
		// that txt, mode 3, sid 0 and empty times.
		TAlarmA t = new TAlarmA();

		// id has no existence check, so the cursor is expected to include that column.
		Integer id = cursor.getInt(cursor.getColumnIndex("id"));
		Integer sid = 0;
		int sidcol = cursor.getColumnIndex("sid");
		if(sidcol>=0){
			sid = cursor.getInt(sidcol);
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
		
		// Unlike the other numeric fields, mode falls back to 3, not 0, when its column is absent.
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

		// The empty-string and zero defaults above cover absent columns only; a NULL value in a
		// present column is passed through as the cursor returns it.
		t.setId(id);
		t.setSid(sid);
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
