/*
 * Copies alarm rows from a caller-supplied SQLiteDatabase into model lists, with one reader method
 * for each of four tables: alarm_a, alarm_b, alarm_d and wifiAlarm. Each method queries its whole
 * table and walks the cursor. For every row it looks up each column by name, so a table that lacks
 * a column still gives a model carrying a default value. The only shared state is the login helper
 * built in the constructor, whose uid each method checks against a row's creator before reading
 * anything else. The methods do not depend on each other, never close the database they are given,
 * and return whatever they collected if an exception stops them.
 */
package com.lantelor.bbcall.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.model.common.TAlarmA;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TAlarmD;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 从给定数据库中逐字段读取各闹钟表,缺失的列使用默认值,
 * 并跳过不属于当前登录用户的记录
 */
public class BbcallAndroidDBTool{

	/**
	 * The login helper is set once in the constructor, and every reader calls getUid() on it for
	 * each row whose creator is non-empty.
	 */
	private  UserLoginInfoSPUtil userInfo=null;
	
	/**
	 * The context is used only to build the login helper; no database is opened here, so each
	 * reader needs an already open SQLiteDatabase from the caller.
	 */
	public BbcallAndroidDBTool(Context mContext){
		userInfo=new UserLoginInfoSPUtil(mContext);
	}
	/**
	 * 得到闹钟A列表
	 */
	public List<TAlarmA> getAlarmAList(SQLiteDatabase sddb){
		// The list is created before the try block, so the method never returns null. A failed
		// query gives an empty list, and a failure partway through gives the rows added before it.
		List<TAlarmA> alarmAs=new ArrayList<TAlarmA>();
		try{
			// Passing null for the columns, selection and ordering reads every column of every
			// row, in whatever order SQLite returns them.
			Cursor cursor =sddb.query("alarm_a", null, null, null, null, null, null);
			if(cursor!=null){
				try{
				if(cursor.getCount()>0){
					while (cursor.moveToNext()) {
						// The creator column decides whether a row belongs to the user. With a
						// current uid of 42, creator "42" is kept and "7" is skipped. An empty
						// string, a NULL value or a missing column also keep the row. A creator
						// that is not a number makes parseInt throw, and the outer catch then ends
						// the whole loop.
						int fromUidIndex =  cursor.getColumnIndex("creator");
						String fromUid="";
						if(fromUidIndex>=0){
							fromUid=cursor.getString(fromUidIndex);
						}
						if(fromUid!=null&&!fromUid.equals("")&&userInfo.getUid()!=Integer.parseInt(fromUid))
						{
							continue;
						}
						// A model is built only when an id column exists. getColumnIndex returns
						// -1 otherwise, so a table without id gives an empty list even though its
						// rows pass the creator check.
						int idIndex =  cursor.getColumnIndex("id");
						if(idIndex>=0){
							Integer id=cursor.getInt(idIndex);
						int sidIndex =  cursor.getColumnIndex("sid");
						Integer sid=0;
						if(sidIndex>=0){
							sid=cursor.getInt(sidIndex);
						}
						int alarm_timeIndex =  cursor.getColumnIndex("alarm_time");
						String alarm_time="";
						if(alarm_timeIndex>=0){
							alarm_time=cursor.getString(alarm_timeIndex);
						}
						int repeatIndex =  cursor.getColumnIndex("repeat");
						Integer repeat=0;
						if(repeatIndex>=0){
							repeat=cursor.getInt(repeatIndex);
						}
						int modeIndex =  cursor.getColumnIndex("mode");
						Integer mode=3;
						if(modeIndex>=0){
							mode=cursor.getInt(modeIndex);
						}
						int txtIndex =  cursor.getColumnIndex("txt");
						String txt="";
						if(txtIndex>=0){
							txt=cursor.getString(txtIndex);
						}
						int attach_voiceIndex =  cursor.getColumnIndex("attach_voice");
						String attach_voice="";
						if(attach_voiceIndex>0){
							attach_voice=cursor.getString(attach_voiceIndex);
						}
						
						int attach_picIndex =  cursor.getColumnIndex("attach_pic");
						String attach_pic="";
						if(attach_picIndex>=0){
							attach_pic=cursor.getString(attach_picIndex);
						}
						int attach_voice_voiceIndex =  cursor.getColumnIndex("attach_voice_voice");
						Integer attach_voice_voice=0;
						if(attach_voice_voiceIndex>=0){
							attach_voice_voice=cursor.getInt(attach_voice_voiceIndex);
						}
						
						int createtimeIndex =  cursor.getColumnIndex("createtime");
						String createtime="";
						if(createtimeIndex>=0){
							createtime=cursor.getString(createtimeIndex);
						}
						
						int beginTimeIndex =  cursor.getColumnIndex("beginTime");
						String beginTime="";
						if(beginTimeIndex>=0){
							beginTime=cursor.getString(beginTimeIndex);
						}
						
						int stoptimeIndex =  cursor.getColumnIndex("stoptime");
						String stoptime="";
						if(stoptimeIndex>=0){
							stoptime=cursor.getString(stoptimeIndex);
						}
						
						int fromUidIndex1 =  cursor.getColumnIndex("fromUid");
						String fromUid1="0";
						if(fromUidIndex1>=0){
							fromUid1=cursor.getString(fromUidIndex1);
						}
						
						int typeIndex =  cursor.getColumnIndex("type");
						int type=0;
						if(typeIndex>=0){
							type=cursor.getInt(typeIndex);
						}
						
						TAlarmA alarm=new TAlarmA();
						alarm.setId(id);
						alarm.setSid(sid);
						alarm.setRepeatAlarmTime(alarm_time);
						alarm.setRepeat(repeat);
						// No voice column is looked up for alarm_a, so this model always gets a
						// blank voice, unlike the B, D and WiFi readers, which read one.
						alarm.setVoice("");
						alarm.setMode(mode);
						alarm.setTxt(txt);
						alarm.setAttachVoice(attach_voice);
						alarm.setAttachPic(attach_pic);
						alarm.setAttachVoiceTime(attach_voice_voice);
						alarm.setCreateTime(createtime);
						alarm.setBeginTime(beginTime);
						alarm.setStopTime(stoptime);
						// Without a fromUid column the default "0" parses to 0. A NULL in that
						// column is taken as 0 as well.
						alarm.setFromUid(fromUid1 == null ? 0 : Integer.parseInt(fromUid1));
						alarm.setType(type);
						// Every reader in this class sets extend to an empty string, because none
						// of the tables is queried for it.
						alarm.setExtend("");
						alarmAs.add(alarm);
						
						}
					}
				}
				}finally{
					// Closing in finally releases the cursor even when a read or parse fails. The
					// exception then continues to the outer catch.
					cursor.close();
				}
			}
		}catch(Exception e){
			
		}
		// Callers cannot tell an empty table, a missing table and a query that failed apart, since
		// all three come back as an empty or partial list.
		return alarmAs;
	}
	
	
	/**
	 * 得到B列表
	 */
	public List<TAlarmB> getAlarmBList(SQLiteDatabase sddb){
		// Built the same way as the A list, so the B list is also never null and holds only the
		// rows read before any failure.
		List<TAlarmB> alarmBs=new ArrayList<TAlarmB>();
		try{
			Cursor cursor =sddb.query("alarm_b", null, null, null, null, null, null);
			if(cursor!=null){
				try{
				if(cursor.getCount()>0){
					while (cursor.moveToNext()) {
						int fromUidIndex =  cursor.getColumnIndex("creator");
						String fromUid="";
						if(fromUidIndex>=0){
							fromUid=cursor.getString(fromUidIndex);
						}
						// The ownership filter is the same as in getAlarmAList: empty, NULL or
						// missing creators pass, matching uids pass, and a non-numeric creator
						// aborts the read.
						if(fromUid!=null&&!fromUid.equals("")&&userInfo.getUid()!=Integer.parseInt(fromUid))
						{
							continue;
						}
						int idIndex =  cursor.getColumnIndex("id");
						if(idIndex>=0){
						Integer id=cursor.getInt(idIndex);
						int sidIndex =  cursor.getColumnIndex("sid");
						Integer sid=0;
						if(sidIndex>=0){
							sid=cursor.getInt(sidIndex);
						}
						int alarm_timeIndex =  cursor.getColumnIndex("alarm_time");
						String alarm_time="";
						if(alarm_timeIndex>=0){
							alarm_time=cursor.getString(alarm_timeIndex);
						}
						int repeatIndex =  cursor.getColumnIndex("repeat");
						Integer repeat=0;
						if(repeatIndex>=0){
							repeat=cursor.getInt(repeatIndex);
						}
						// tmp is read only by this reader; the other tables are not queried for
						// it.
						int tmpIndex =  cursor.getColumnIndex("tmp");
						Integer tmp=0;
						if(tmpIndex>=0){
							tmp=cursor.getInt(tmpIndex);
						}
						int modeIndex =  cursor.getColumnIndex("mode");
						Integer mode=3;
						if(modeIndex>=0){
							mode=cursor.getInt(modeIndex);
						}
						int txtIndex =  cursor.getColumnIndex("txt");
						String txt="";
						if(txtIndex>=0){
							txt=cursor.getString(txtIndex);
						}
						int attach_voiceIndex =  cursor.getColumnIndex("attach_voice");
						String attach_voice="";
						if(attach_voiceIndex>0){
							attach_voice=cursor.getString(attach_voiceIndex);
						}
						
						int attach_picIndex =  cursor.getColumnIndex("attach_pic");
						String attach_pic="";
						if(attach_picIndex>=0){
							attach_pic=cursor.getString(attach_picIndex);
						}
						int attach_voice_voiceIndex =  cursor.getColumnIndex("attach_voice_voice");
						Integer attach_voice_voice=0;
						if(attach_voice_voiceIndex>=0){
							attach_voice_voice=cursor.getInt(attach_voice_voiceIndex);
						}
						
						int createtimeIndex =  cursor.getColumnIndex("createtime");
						String createtime="";
						if(createtimeIndex>=0){
							createtime=cursor.getString(createtimeIndex);
						}
						
						int beginTimeIndex =  cursor.getColumnIndex("beginTime");
						// When the beginTime column is missing, the default is the current moment
						// in yyyy-MM-dd HH:mm form. It is computed once per row, so rows read in
						// one pass can differ by a minute if the loop crosses a minute boundary.
						String beginTime=DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm");
						if(beginTimeIndex>=0){
							beginTime=cursor.getString(beginTimeIndex);
						}
						
						int stoptimeIndex =  cursor.getColumnIndex("stoptime");
						// A missing stoptime column gets a fixed far-future string in the same
						// yyyy-MM-dd HH:mm layout as beginTime.
						String stoptime="2099-12-31 23:59";
						if(stoptimeIndex>=0){
							stoptime=cursor.getString(stoptimeIndex);
						}
						
						int voiceIndex =  cursor.getColumnIndex("voice");
						String voice="";
						if(voiceIndex>=0){
							voice=cursor.getString(voiceIndex);
						}
						
						// fromUid is separate from the creator used for filtering. It only fills
						// the model, and it falls back to "0" when the column is absent.
						int fromUidIndex1 =  cursor.getColumnIndex("fromUid");
						String fromUid1="0";
						if(fromUidIndex1>=0){
							fromUid1=cursor.getString(fromUidIndex1);
						}
						
						int typeIndex =  cursor.getColumnIndex("type");
						int type=0;
						if(typeIndex>=0){
							type=cursor.getInt(typeIndex);
						}
						
						TAlarmB alarm=new TAlarmB();
						alarm.setId(id);
						alarm.setRepeatAlarmTime(alarm_time);
						alarm.setRepeat(repeat);
						alarm.setTmp(tmp);
						alarm.setMode(mode);
						alarm.setVoice(voice);
						alarm.setTxt(txt);
						alarm.setAttachVoice(attach_voice);
						alarm.setAttachVoiceTime(attach_voice_voice);
						alarm.setAttachPic(attach_pic);
						alarm.setCreateTime(createtime);
						alarm.setBeginTime(beginTime);
						alarm.setStopTime(stoptime);
						alarm.setType(type);
						// A non-numeric fromUid throws here, after the whole row has been read.
						// The exception ends the method with the rows gathered before this one.
						alarm.setFromUid(fromUid1 == null ? 0 : Integer.parseInt(fromUid1));
						alarm.setExtend("");
						alarmBs.add(alarm);
						}
					}
				}
				}finally{
					cursor.close();
				}
			}
		}catch(Exception e){
			
		}
		return alarmBs;
	}
	
	/**
	 * 得到D列表
	 */
	public List<TAlarmD> getAlarmDList(SQLiteDatabase sddb){
		// Like the other readers, the list starts empty and is returned even if reading stops
		// partway through.
		List<TAlarmD> alarmDs=new ArrayList<TAlarmD>();
		try{
			Cursor cursor =sddb.query("alarm_d", null, null, null, null, null, null);
			if(cursor!=null){
				try{
				if(cursor.getCount()>0){
					while (cursor.moveToNext()) {
						int fromUidIndex =  cursor.getColumnIndex("creator");
						String fromUid="";
						if(fromUidIndex>=0){
							fromUid=cursor.getString(fromUidIndex);
						}
						// This is the same creator check as in the A and B readers, so it keeps
						// the same kept and skipped cases.
						if(fromUid!=null&&!fromUid.equals("")&&userInfo.getUid()!=Integer.parseInt(fromUid))
						{
							continue;
						}
						int idIndex =  cursor.getColumnIndex("id");
						if(idIndex>=0){
							Integer id=cursor.getInt(idIndex);
						
						int modeIndex =  cursor.getColumnIndex("mode");
						Integer mode=3;
						if(modeIndex>=0){
							mode=cursor.getInt(modeIndex);
						}
						
						int voiceIndex =  cursor.getColumnIndex("voice");
						String voice="";
						if(voiceIndex>=0){
							voice=cursor.getString(voiceIndex);
						}
						
						int	txtIndex =  cursor.getColumnIndex("txt");
						String txt="";
						if(txtIndex>=0){
							txt=cursor.getString(txtIndex);
						}
						int	attach_voiceIndex =  cursor.getColumnIndex("attach_voice");
						String attach_voice="";
						if(attach_voiceIndex>0){
							attach_voice=cursor.getString(attach_voiceIndex);
						}
						int attach_picIndex =  cursor.getColumnIndex("attach_pic");
						String attach_pic="";
						if(attach_picIndex>=0){
							attach_pic=cursor.getString(attach_picIndex);
						}
						int attach_voice_voiceIndex =  cursor.getColumnIndex("attach_voice_voice");
						Integer attach_voice_voice=0;
						if(attach_voice_voiceIndex>=0){
							attach_voice_voice=cursor.getInt(attach_voice_voiceIndex);
						}
						int stateIndex =  cursor.getColumnIndex("state");
						Integer state=0;
						if(stateIndex>=0){
							state=cursor.getInt(stateIndex);
						}						
						
						int isSynServerIndex =  cursor.getColumnIndex("isSynServer");
						Integer isSynServer=0;
						if(isSynServerIndex>=0){
							isSynServer=cursor.getInt(isSynServerIndex);
						}						
						
						// alarmDateFormat holds the alarm moment as text. It is stored on the
						// model as is and is also converted into the numeric alarm time below.
						int alarmDateFormatIndex =  cursor.getColumnIndex("alarmDateFormat");
						String alarmDateFormat="";
						if(alarmDateFormatIndex>=0){
							alarmDateFormat=cursor.getString(alarmDateFormatIndex);
						}
						
						int fromUidIndex1 =  cursor.getColumnIndex("fromUid");
						String fromUid1="0";
						if(fromUidIndex1>=0){
							fromUid1=cursor.getString(fromUidIndex1);
						}
						
						int typeIndex =  cursor.getColumnIndex("type");
						int type=0;
						if(typeIndex>=0){
							type=cursor.getInt(typeIndex);
						}
						
						
						TAlarmD alarm=new TAlarmD();
						alarm.setId(id);
						// The millis parsed from alarmDateFormat are divided by 1000 and by 60,
						// then multiplied by 60. With an integral result this drops the seconds.
						// For example, 1,700,000,123,456 ms becomes 1,700,000,123 s, then
						// 28,333,335 min, then 1,700,000,100. The int cast fits second values up
						// to 2,147,483,647.
						int time=(int)(DateUtil.getTimeMillis(alarmDateFormat, "yyyy-MM-dd HH:mm")/1000/60*60);
						alarm.setAlarmTime(time);
						alarm.setMode(mode);
						alarm.setVoice(voice);
						alarm.setTxt(txt);
						alarm.setAttachVoice(attach_voice);
						alarm.setAttachVoiceTime(attach_voice_voice);
						alarm.setAttachPic(attach_pic);
						alarm.setState(state);
						alarm.setIsSynServer(isSynServer);
						alarm.setAlarmTimeFormat(alarmDateFormat);
						alarm.setFromUid(fromUid1 == null ? 0 : Integer.parseInt(fromUid1));
						alarm.setExtend("");
						alarm.setType(type);
						alarmDs.add(alarm);
						}
					}
				}
				}finally{
					cursor.close();
				}
			}
		}catch(Exception e){
			
		}
		return alarmDs;
	}
	
	/**
	 * 得到WIFI表
	 */
	public List<TWifiAlarm> getWifiAlarmList(SQLiteDatabase sddb)
	{
		List<TWifiAlarm> list = new ArrayList<TWifiAlarm>();
		try
		{
			// The WiFi table is read with the same unfiltered full query as the alarm tables.
			Cursor cursor = sddb.query("wifiAlarm", null, null, null, null, null, null);
			if (cursor != null)
			{
				try
				{
				if (cursor.getCount() > 0)
				{
					while (cursor.moveToNext())
					{
						int fromUidIndex = cursor.getColumnIndex("creator");
						String fromUid = "";
						if (fromUidIndex >= 0)
						{
							fromUid = cursor.getString(fromUidIndex);
						}
						// As in the other readers, a row is kept when its creator is empty, NULL
						// or equal to the current uid. Here the creator string is also kept for
						// the fromUid fallback further down.
						if (fromUid != null && !fromUid.equals("") && userInfo.getUid() != Integer.parseInt(fromUid))
						{
							continue;
						}
						// Without an id column no TWifiAlarm is built for any row, so the list
						// stays empty.
						int idIndex = cursor.getColumnIndex("id");
						if (idIndex >= 0)
						{
							Integer id = cursor.getInt(idIndex);
							
							int ssidIndex = cursor.getColumnIndex("ssid");
							String ssid = "";
							if (ssidIndex >= 0)
							{
								ssid = cursor.getString(ssidIndex);
							}
							int descIndex = cursor.getColumnIndex("desc");
							String desc = "";
							if (descIndex >= 0)
							{
								desc = cursor.getString(descIndex);
							}
							int txtIndex = cursor.getColumnIndex("txt");
							String txt = "";
							if (txtIndex >= 0)
							{
								txt = cursor.getString(txtIndex);
							}
							int attach_voiceIndex = cursor.getColumnIndex("attach_voice");
							String attach_voice = "";
							if (attach_voiceIndex > 0)
							{
								attach_voice = cursor.getString(attach_voiceIndex);
							}
							
							int attach_picIndex = cursor.getColumnIndex("attach_pic");
							String attach_pic = "";
							if (attach_picIndex >= 0)
							{
								attach_pic = cursor.getString(attach_picIndex);
							}
							// The WiFi table uses its own column names: attach_voice_time and
							// createTime here, and later title and detail for the secret fields.
							int attach_voice_voiceIndex = cursor.getColumnIndex("attach_voice_time");
							Integer attach_voice_voice = 0;
							if (attach_voice_voiceIndex >= 0)
							{
								attach_voice_voice = cursor.getInt(attach_voice_voiceIndex);
							}
							
							int createtimeIndex = cursor.getColumnIndex("createTime");
							String createtime = "";
							if (createtimeIndex >= 0)
							{
								createtime = cursor.getString(createtimeIndex);
							}
							
							// mode falls back to 3 when the column is missing, the same default
							// the alarm readers use.
							int voice_modeIndex = cursor.getColumnIndex("mode");
							Integer mode = 3;
							if (voice_modeIndex >= 0)
							{
								mode = cursor.getInt(voice_modeIndex);
							}
							
							int voice_voiceIndex = cursor.getColumnIndex("voice");
							String voice_voice = "";
							if (voice_voiceIndex >= 0)
							{
								voice_voice = cursor.getString(voice_voiceIndex);
							}
							
							int flagIndex = cursor.getColumnIndex("flag");
							Integer flag = 0;
							if (flagIndex >= 0)
							{
								flag = cursor.getInt(flagIndex);
							}
							
							int alarmedTimeIndex = cursor.getColumnIndex("alarmedTime");
							String alarmedTime = "";
							if (alarmedTimeIndex >= 0)
							{
								alarmedTime = cursor.getString(alarmedTimeIndex);
							}
							
							int repeatIndex = cursor.getColumnIndex("repeat");
							Integer repeat = 0;
							if (repeatIndex >= 0)
							{
								repeat = cursor.getInt(repeatIndex);
							}
							int wayIndex = cursor.getColumnIndex("way");
							Integer way = 0;
							if (wayIndex >= 0)
							{
								way = cursor.getInt(wayIndex);
							}
							
							int stateIndex = cursor.getColumnIndex("state");
							Integer state = 0;
							if (stateIndex >= 0)
							{
								state = cursor.getInt(stateIndex);
							}
							
							int remarkIndex = cursor.getColumnIndex("remark");
							String remark = "";
							if (remarkIndex >= 0)
							{
								remark = cursor.getString(remarkIndex);
							}
							// 没有fromUid列时使用创建者
							int fromUidIndex1 = cursor.getColumnIndex("fromUid");
							// With no fromUid column the creator string is parsed instead. A row
							// kept because its creator was empty or null falls back to "0".
							String fromUid1 = (fromUid == null || fromUid.equals("")) ? "0" : fromUid;
							if (fromUidIndex1 >= 0)
							{
								fromUid1 = cursor.getString(fromUidIndex1);
							}
							
							int fromRemarkIndex = cursor.getColumnIndex("fromRemark");
							String fromRemark = "";
							if (fromRemarkIndex >= 0)
							{
								fromRemark = cursor.getString(fromRemarkIndex);
							}

							// secret, title and detail are read independently of one another, so a
							// row with secret 0 still carries any title and detail it holds.
							int secretIndex = cursor.getColumnIndex("secret");
							int secret = 0;
							if (secretIndex >= 0)
							{
								secret = cursor.getInt(secretIndex);
							}

							int secretTitleIndex = cursor.getColumnIndex("title");
							String secretTitle = "";
							if (secretTitleIndex >= 0)
							{
								secretTitle = cursor.getString(secretTitleIndex);
							}

							int secretDetailIndex = cursor.getColumnIndex("detail");
							String secretDetail = "";
							if (secretDetailIndex >= 0)
							{
								secretDetail = cursor.getString(secretDetailIndex);
							}								
							
							TWifiAlarm mTWifiAlarm = new TWifiAlarm();
							mTWifiAlarm.setId(id);
							mTWifiAlarm.setSsid(ssid);
							mTWifiAlarm.setDesc(desc);
							mTWifiAlarm.setTxt(txt);
							mTWifiAlarm.setAttachPic(attach_pic);
							mTWifiAlarm.setAttachVoice(attach_voice);
							mTWifiAlarm.setAttachVoiceTime(attach_voice_voice);
							mTWifiAlarm.setCreateTime(createtime);
							mTWifiAlarm.setMode(mode);
							mTWifiAlarm.setVoice(voice_voice);
							mTWifiAlarm.setFlag(flag);
							mTWifiAlarm.setWifiAlarmedTime(alarmedTime);
							mTWifiAlarm.setRepeat(repeat);
							mTWifiAlarm.setWay(way);
							mTWifiAlarm.setState(state);
							// fromUid1 is null only when the fromUid column exists and holds NULL.
							// Otherwise it is the column value, the creator string or "0", and a
							// non-numeric value throws into the outer catch.
							mTWifiAlarm.setFromUid(fromUid1 == null ? 0 : Integer.parseInt(fromUid1));
							mTWifiAlarm.setSecret(secret);
							mTWifiAlarm.setSecretTitle(secretTitle);
							mTWifiAlarm.setSecretDetail(secretDetail);
							mTWifiAlarm.setExtend("");
							list.add(mTWifiAlarm);
						}
					}
				}
				}
				finally
				{
					// The cursor is closed once the loop ends, whether or not it threw.
					cursor.close();
				}
			}
		}
		catch (Exception e)
		{
		}

		// An exception thrown while reading any row leaves the list with only the models added
		// before that row.
		return list;
	}
}
