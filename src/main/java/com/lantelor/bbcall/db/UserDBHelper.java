/*
 * Opens the current user's alarm database on external storage and guards it with a flag kept in
 * that user's config file. openDatabase finds the uid and file name and takes the flag with
 * lockDB. A new file gets the schema plus rows imported from a legacy bbcall_android.db in the
 * same folder; an existing file goes to onUpgrade. closeDB closes the handle and clears the flag,
 * so each non-null result of openDatabase must be passed to closeDB. Migrations read rows into
 * model lists through the find methods and write them back, ids included, through the insert
 * methods.
 */
package com.lantelor.bbcall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.dao.TAlarmADAO;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TAlarmDDAO;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TAlarmA;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TAlarmD;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.user.UserInfoConfTool;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.SDCardPathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class UserDBHelper {
	
	public static final String Lock = "userdblock";
	
	/**
	 * Serialises the body of openDatabase within this process; the file flag set by lockDB is the
	 * lock that stays held until closeDB.
	 */
	private static final String Lock_openDatabase = "lockUserOpenDatabase";
	
	private static UserDBHelper instance = null;
	
	/** 当前DB_VERSION配置为 1 */
	private final int DB_VERSION = 1;
	
	private final String TAG = "task";
	
	/**
	 * Application context taken from the first getInstance call; later calls with another context
	 * reuse this one.
	 */
	private Context mContext;
	
	private UserDBHelper(Context context) {
		mContext = context.getApplicationContext();
	}
	
	/**
	 * Once an instance exists, the context argument is ignored.
	 */
	public static UserDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UserDBHelper(context);
		}
		return instance;
	}
	
    /**
     * Returns an open database for the logged-in uid, or null when no storage path is found or the
     * file cannot be created; in both null cases the flag is released before returning.
     */
    public SQLiteDatabase openDatabase() {
    	
    	SQLiteDatabase sddb = null;
    	synchronized (Lock_openDatabase) {
	    	UserLoginInfoSPUtil userInfo 
	    		= new UserLoginInfoSPUtil(mContext);
	    	int uid = userInfo.getUid();
	    	// The name joins the uid and the login's DB flag, e.g. uid 1024 and flag "_a" give
	    	// "1024_a.db".
	    	String DB_NAME = uid + userInfo.getDBFlag() + ".db";
	    	
	    	//上锁
	    	lockDB(uid);
	    	try {
	    	String sdRoot = SDCardPathUtil.getExistSDCardPath();
	    	if (sdRoot != null) {
		    	// Each uid gets its own folder, e.g. <sdRoot>/bbcall/1024/; closeDB reads the uid
		    	// back from this folder name.
		    	String db_path = sdRoot + "/bbcall/" + uid + "/";
		        File dbp = new File(db_path);
		        File dbf = new File(db_path + DB_NAME);
		        
		        if (!dbp.exists()) {
					dbp.mkdirs();
				}
		        
		        boolean isExistsFile = true;
		        boolean isFileCreateSuccess = true;
		        // isExistsFile records whether the file was there before this call and chooses
		        // between a fresh schema and onUpgrade. If createNewFile throws, the exception is
		        // swallowed and isFileCreateSuccess stays true, so opening is still attempted.
		        if (!dbf.exists()) {
		        	isExistsFile = false;
					try {
						isFileCreateSuccess = dbf.createNewFile();
					} catch (IOException e) { }
				}
		        if (isFileCreateSuccess) {
		        	
		        	sddb = SQLiteDatabase.openOrCreateDatabase(dbf, null);
		        	
		        	// A new file starts at version 0, so the schema is built and legacy data
		        	// imported here once, before setVersion marks it as version 1.
		        	if (!isExistsFile) {
		        		createTable(sddb);
		        		
		        		bbcallAndroidDBToUidDB(sddb,db_path);
			        } else {
			        	// For an existing file the stored version decides: 0 rebuilds empty
			        	// tables, DB_VERSION (1) does nothing, and any other value backs up,
			        	// rebuilds and copies rows back.
			        	onUpgrade(sddb, sddb.getVersion(), DB_VERSION,db_path,DB_NAME);
					}
		        	// Stamping the version after both branches sends the next open of this file
		        	// down the no-op path in onUpgrade.
		        	sddb.setVersion(DB_VERSION);
		        } else {

		        	// With no file there is no handle for the caller to close, so the flag is
		        	// released here and null is returned.
		        	unlockDB(uid);
		        }
	    	} else {
	        	unlockDB(uid);
	        }
	    	} catch (RuntimeException e) {
	    		// Opening or creating the tables failed: no closeDB will come for this lock.
	    		unlockDB(uid);
	    		throw e;
	    	}
    	}
    	
        // The caller owns a non-null handle and must give it to closeDB, or the flag stays set
        // until the next opener waits out three seconds.
        return sddb;
    }
    
    public void closeDB(SQLiteDatabase db) {
    	if (db != null) {
    		// The database file sits in a directory named after the uid it was opened for.
    		int uid = Integer.parseInt(new File(db.getPath()).getParentFile().getName());
    		db.close();
    		// Unlocking only after close keeps another opener from taking the flag while this
    		// handle is still open.
    		unlockDB(uid);
    	}
    }
    
    /**
     * Every statement uses IF NOT EXISTS, so calling this on a file that already has the tables
     * changes nothing. alarm_c and alarm_d are keyed by the pair (id, alarm_time), so one id may
     * have several rows.
     */
    private void createTable(SQLiteDatabase db) {
    	//创建闹钟A
		db.execSQL("CREATE TABLE IF NOT EXISTS alarm_a (" + 
					"id Integer PRIMARY KEY," + 
					"sid Integer," + 
					"repeat_alarm_time TEXT," + 
					"repeat Integer," + 
					"mode Integer," + 
					"voice TEXT," + 
					"txt TEXT," + 
					"attach_pic TEXT," + 
					"attach_voice TEXT," + 
					"attach_voice_time Integer," +
					"create_time TEXT," + 
					"begin_time TEXT," + 
					"stop_time TEXT," + 
					"from_uid Integer," + 
					"type Integer," + 
					"extend TEXT)");
		//创建闹钟B
		db.execSQL("CREATE TABLE IF NOT EXISTS alarm_b (" + 
					"id Integer PRIMARY KEY autoincrement," + 
					"repeat_alarm_time TEXT," + 
					"repeat Integer," + 
					"tmp Integer," + 
					"mode Integer," + 
					"voice TEXT," + 
					"txt TEXT," + 
					"attach_pic TEXT," + 
					"attach_voice TEXT," + 
					"attach_voice_time Integer," +
					"create_time TEXT," + 
					"begin_time TEXT," + 
					"stop_time TEXT," + 
					"from_uid Integer," + 
					"type Integer," + 
					"extend TEXT)");
		//创建闹钟C
		db.execSQL("CREATE TABLE IF NOT EXISTS alarm_c (" + 
					"id Integer," + 
					"alarm_time Integer," + 
					"mode Integer," + 
					"voice TEXT," + 
					"txt TEXT," + 
					"attach_pic TEXT," + 
					"attach_voice TEXT," + 
					"attach_voice_time Integer," +
					"state Integer," + 
					"from_uid Integer," + 
					"type Integer," + 
					"alarm_time_format TEXT," + 
					"beforehand TEXT," + 
					"extend TEXT," + 
					"constraint px_alarm_c PRIMARY KEY(id,alarm_time))");
		//创建闹钟D
		db.execSQL("CREATE TABLE IF NOT EXISTS alarm_d (" + 
					"id Integer," + 
					"alarm_time Integer," + 
					"mode Integer," + 
					"voice TEXT," + 
					"txt TEXT," + 
					"attach_pic TEXT," + 
					"attach_voice TEXT," + 
					"attach_voice_time Integer," +
					"state Integer," + 
					"is_syn_server Integer," + 
					"from_uid Integer," + 
					"type Integer," + 
					"alarm_time_format TEXT," + 
					"extend TEXT," + 
					"constraint px_alarm_d PRIMARY KEY(id,alarm_time))");
		// The wifiAlarm DDL is in its own public method because onUpgrade also runs it on the
		// backup copy.
		createWifiAlarmTable(db);
    }
    
    /**
     * Drops every table createTable builds; it is called only from onUpgrade, each time followed
     * by createTable.
     */
    private void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS alarm_a");
		db.execSQL("DROP TABLE IF EXISTS alarm_b");
		db.execSQL("DROP TABLE IF EXISTS alarm_c");
		db.execSQL("DROP TABLE IF EXISTS alarm_d");
		dropWifiAlarmTable(db);
    }
    
	/**
	 * 创建wifi闹钟表
	 * @param db
	 */
	public void createWifiAlarmTable(SQLiteDatabase db) {
		//创建wifi闹钟定义表
		db.execSQL("CREATE TABLE IF NOT EXISTS wifiAlarm (" + 
					"id Integer PRIMARY KEY autoincrement," + 
					"ssid TEXT," + 
					"desc TEXT," + 
					"txt TEXT," + 
					"attach_pic TEXT," + 
					"attach_voice TEXT," + 
					"attach_voice_time Integer," + 
					"create_time TEXT," + 
					"mode Integer," + 
					"voice TEXT," + 
					"flag Integer," +
					"wifi_alarmed_time TEXT," +
					"repeat Integer," +
					"way Integer," +
					"state Integer," +
					"from_uid Integer," +
					"secret Integer," +
					"secret_title TEXT," +
					"secret_detail TEXT," + 
					"extend TEXT" + 
					")");
	}
	
	private void dropWifiAlarmTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS wifiAlarm");
	}
	
	//等待锁释放后上锁，超过3秒则强制上锁
	private void lockDB(int uid) {
		// The flag is slot 2 of the uid's config array, "" or "0" meaning free and "1" taken. The
		// loop re-reads the file with no pause until the flag is free or more than 3000 ms have
		// passed, and writes "1" either way, so a flag left set by a holder that never closed
		// stops blocking after three seconds.
		long startTime = System.currentTimeMillis();
		long endTime = startTime;
    	do {
    		String[] configs = UserInfoConfTool.rfile(uid);
    		String hasLock = configs[2];
    		if (hasLock.equals("") || hasLock.equals("0")) {
    			configs[2] = "1";
    			UserInfoConfTool.wfileCover(uid, configs);
    			break;
    		}
    		endTime = System.currentTimeMillis();
    		
    		if (endTime - startTime > 3000) {
    			configs[2] = "1";
    			UserInfoConfTool.wfileCover(uid, configs);
    			break;
    		}
    	} while (true);
	}

	/**
	 * Writes "0" whoever set the flag; the other config slots are written back as read.
	 */
	private void unlockDB(int uid) {
    	String[] configs = UserInfoConfTool.rfile(uid);
		configs[2] = "0";
		UserInfoConfTool.wfileCover(uid, configs);
	}
	
	//从旧版本过来数据库(bbcall_android)的相关数据转存到新数据库(uid+flag)
	private void bbcallAndroidDBToUidDB(SQLiteDatabase sddb, String db_path) {
		// Runs only for a freshly created file; when no legacy file exists in the uid folder
		// nothing is imported.
		File dbf = new File(db_path + "bbcall_android.db");
		if (dbf.exists()) {
			SQLiteDatabase bbcallandroiddb = SQLiteDatabase.openOrCreateDatabase(dbf, null);
			
			BbcallAndroidDBTool mBbcallAndroidDBTool 
				= new BbcallAndroidDBTool(mContext);
			
			List<TAlarmA> alarmAs = 
				mBbcallAndroidDBTool.getAlarmAList(bbcallandroiddb);
			List<TAlarmB> alarmBs = 
				mBbcallAndroidDBTool.getAlarmBList(bbcallandroiddb);
			List<TAlarmD> alarmDs = 
				mBbcallAndroidDBTool.getAlarmDList(bbcallandroiddb);
			List<TWifiAlarm> wifiAlarms = 
				mBbcallAndroidDBTool.getWifiAlarmList(bbcallandroiddb);
			
			// All four lists are read into memory and the legacy handle closed before inserting;
			// the legacy file itself is left on disk.
			bbcallandroiddb.close();
			
			// Rows are inserted with their legacy ids.
			insertTAlarmA(sddb, alarmAs);
			insertTAlarmB(sddb, alarmBs);
			insertTAlarmD(sddb, alarmDs);
			insertTWifiAlarm(sddb, wifiAlarms);
		}
	}
	
	/**
	 * db_path and dbname locate the open file so it can be copied to backup.db in the same folder.
	 */
	private void onUpgrade(SQLiteDatabase db, int oldVersion, 
			int newVersion,String db_path,String dbname) {
		// Version 0 is a plain refresh: existing rows are dropped, not carried over.
		if (oldVersion == 0) {//版本为0时对表进行一次刷新
			
			dropTable(db);
			createTable(db);
			
			db.setVersion(newVersion);
		} else if (oldVersion != newVersion) {
			
			// The copy keeps the rows through the drop below; a failed copy is only logged and the
			// rebuild goes ahead.
			try {
				fileCopy(db_path,dbname);
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
				// From here the live tables are empty until the rows read from the backup are
				// inserted.
				dropTable(db);
				createTable(db);
				
				File dbb = new File(db_path + "backup.db");
				
				SQLiteDatabase backdb =  
					SQLiteDatabase.openOrCreateDatabase(dbb, null);
					 
				
				// Reads alarm_a, alarm_b and alarm_d from the backup with the same DAO row mappers
				// used for current tables; alarm_c is not read, so its rows are not carried over.
				List<TAlarmA> alarmAs = findTAlarmAList(backdb);
				List<TAlarmB> alarmBs = findTAlarmBList(backdb);
				List<TAlarmD> alarmDs = findTAlarmDList(backdb);
				
				//wifi闹钟表需要在备份数据库中创建后再查询
				createWifiAlarmTable(backdb);
				// CREATE IF NOT EXISTS leaves an existing wifiAlarm table and its rows intact and
				// yields an empty list for a backup that lacks the table.
				List<TWifiAlarm> wifiAlarms = findTWifiAlarmList(backdb);
				backdb.close();
				
				// The backup is closed and deleted before the inserts, so from here the rows exist
				// only in these lists.
				dbb.delete();
				//插入至新版本数据库中
				insertTAlarmA(db, alarmAs);
				insertTAlarmB(db, alarmBs);
				insertTAlarmD(db, alarmDs);
				insertTWifiAlarm(db, wifiAlarms);
				
		}
	}
	
	
	/**
	 * Copies dbname over any earlier backup.db in the same folder; failing to open either file
	 * throws to onUpgrade, while a failed transfer is only logged.
	 */
	private void fileCopy(String db_path,String dbname)throws IOException {
		
		File dbf = new File(db_path + dbname);
		File dbb = new File(db_path + "backup.db");
		
		FileChannel inChannel = new FileInputStream(dbf).getChannel();
		
		FileChannel outChannel = new FileOutputStream(dbb).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(inChannel!=null)
				inChannel.close();
			if(outChannel!=null)
				outChannel.close();
		}

	}


	
	//以下的操作是为了提供给其它库查询数据的方法
	//更新期间会对闹钟定义表进行备份操作 此应针对新表结构
	public List<TAlarmA> findTAlarmAList(SQLiteDatabase sddb) {
		// Queries every column and row of alarm_a and maps each row with TAlarmADAO; an empty
		// table gives an empty list, and a missing table makes query throw.
		List<TAlarmA> list = new ArrayList<TAlarmA>();
		Cursor cursor = sddb.query("alarm_a", null, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// moveToNext already returns false on an empty cursor, so the getCount check only
				// skips the loop early.
				while (cursor.moveToNext()) {
					TAlarmA mTAlarmA = TAlarmADAO.getInstance(mContext)
											.getTAlarmA(cursor);
					list.add(mTAlarmA);
				}
			}
			cursor.close();
		}
		return list;
	}
	
	//更新期间会对闹钟定义表进行备份操作 此应针对新表结构
	public List<TAlarmB> findTAlarmBList(SQLiteDatabase sddb) {
		// Same pattern as findTAlarmAList, for alarm_b rows mapped by TAlarmBDAO.
		List<TAlarmB> list = new ArrayList<TAlarmB>();
		Cursor cursor = sddb.query("alarm_b", null, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					TAlarmB mTAlarmB = TAlarmBDAO.getInstance(mContext)
					.getTAlarmB(cursor);
					list.add(mTAlarmB);
				}
			}
			cursor.close();
		}
		return list;
	}
	
	//更新期间会对闹钟定义表进行备份操作 此应针对新表结构
	public List<TAlarmD> findTAlarmDList(SQLiteDatabase sddb) {
		// Same pattern, for alarm_d rows mapped by TAlarmDDAO.
		List<TAlarmD> list = new ArrayList<TAlarmD>();
		Cursor cursor = sddb.query("alarm_d", null, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					TAlarmD mTAlarmD = TAlarmDDAO.getInstance(mContext)
					.getTAlarmD(cursor);
					list.add(mTAlarmD);
				}
			}
			cursor.close();
		}
		return list;
	}
	
	//更新期间会对wifi闹钟定义表进行备份操作 此应针对新表结构
	public List<TWifiAlarm> findTWifiAlarmList(SQLiteDatabase sddb) {
		// Same pattern, for wifiAlarm rows mapped by TWifiAlarmDAO; onUpgrade creates the table in
		// the backup first so this query has a table to read.
		List<TWifiAlarm> list = new ArrayList<TWifiAlarm>();
		Cursor cursor = sddb.query("wifiAlarm", null, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					TWifiAlarm mTWifiAlarm = TWifiAlarmDAO.getInstance(mContext).getTWifiAlarm(cursor);
					list.add(mTWifiAlarm);
				}
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Writes each model as one row with its id set explicitly. insert returns -1 rather than
	 * throwing on a constraint clash, so a duplicate id is skipped and the remaining rows still go
	 * in; an empty list inserts nothing.
	 */
	public void insertTAlarmA(SQLiteDatabase sddb, List<TAlarmA> alarmAs) {
		for (TAlarmA mTAlarmA : alarmAs) {

			// Capacity 16 matches the sixteen columns put below.
			ContentValues values = new ContentValues(16);
			values.put("id", mTAlarmA.getId());
			values.put("sid", mTAlarmA.getSid());
			values.put("repeat_alarm_time", mTAlarmA.getRepeatAlarmTime());
			values.put("repeat", mTAlarmA.getRepeat());
			values.put("mode", mTAlarmA.getMode());
			values.put("voice", mTAlarmA.getVoice());
			values.put("txt", mTAlarmA.getTxt());
			values.put("attach_pic", mTAlarmA.getAttachPic());
			values.put("attach_voice", mTAlarmA.getAttachVoice());
			values.put("attach_voice_time", mTAlarmA.getAttachVoiceTime());
			values.put("create_time", mTAlarmA.getCreateTime());
			values.put("begin_time", mTAlarmA.getBeginTime());
			values.put("stop_time", mTAlarmA.getStopTime());
			values.put("from_uid", mTAlarmA.getFromUid());
			values.put("type", mTAlarmA.getType());
			values.put("extend", mTAlarmA.getExtend());
			
			sddb.insert("alarm_a", null, values);
		}
	}
	
	/**
	 * Giving the id bypasses autoincrement, e.g. a row with id 7 is stored as 7 rather than the
	 * next free number.
	 */
	public void insertTAlarmB(SQLiteDatabase sddb, List<TAlarmB> alarmBs) {
		for (TAlarmB mTAlarmB : alarmBs) {
			
			ContentValues values = new ContentValues(16);
			values.put("id", mTAlarmB.getId());
			values.put("repeat_alarm_time", mTAlarmB.getRepeatAlarmTime());
			values.put("repeat", mTAlarmB.getRepeat());
			values.put("tmp", mTAlarmB.getTmp());
			values.put("mode", mTAlarmB.getMode());
			values.put("voice", mTAlarmB.getVoice());
			values.put("txt", mTAlarmB.getTxt());
			values.put("attach_pic", mTAlarmB.getAttachPic());
			values.put("attach_voice", mTAlarmB.getAttachVoice());
			values.put("attach_voice_time", mTAlarmB.getAttachVoiceTime());
			values.put("create_time", mTAlarmB.getCreateTime());
			values.put("begin_time", mTAlarmB.getBeginTime());
			values.put("stop_time", mTAlarmB.getStopTime());
			values.put("from_uid", mTAlarmB.getFromUid());
			values.put("type", mTAlarmB.getType());
			values.put("extend", mTAlarmB.getExtend());
			
			sddb.insert("alarm_b", null, values);
		}
	}
	
	/**
	 * alarm_d is keyed by id and alarm_time together, so the same id may be inserted several times
	 * with different times; 14 values match the columns put.
	 */
	public void insertTAlarmD(SQLiteDatabase sddb, List<TAlarmD> alarmDs) {
		for (TAlarmD mTAlarmD : alarmDs) {
			
			ContentValues values = new ContentValues(14);
			values.put("id", mTAlarmD.getId());
			values.put("alarm_time", mTAlarmD.getAlarmTime());
			values.put("mode", mTAlarmD.getMode());
			values.put("voice", mTAlarmD.getVoice());
			values.put("txt", mTAlarmD.getTxt());
			values.put("attach_pic", mTAlarmD.getAttachPic());
			values.put("attach_voice", mTAlarmD.getAttachVoice());
			values.put("attach_voice_time", mTAlarmD.getAttachVoiceTime());
			values.put("state", mTAlarmD.getState());
			values.put("from_uid", mTAlarmD.getFromUid());
			values.put("type", mTAlarmD.getType());
			values.put("alarm_time_format", mTAlarmD.getAlarmTimeFormat());
			values.put("is_syn_server", mTAlarmD.getIsSynServer());
			values.put("extend", mTAlarmD.getExtend());
			
			sddb.insert("alarm_d", null, values);
		}
	}
	
	/**
	 * The 20 values cover every wifiAlarm column, id included, so autoincrement is again bypassed.
	 */
	public void insertTWifiAlarm(SQLiteDatabase sddb, List<TWifiAlarm> wifiAlarms) {
		for (TWifiAlarm mTWifiAlarm : wifiAlarms) {

			ContentValues values = new ContentValues(20);
			values.put("id", mTWifiAlarm.getId());
			values.put("ssid", mTWifiAlarm.getSsid());
			values.put("desc", mTWifiAlarm.getDesc());
			values.put("txt", mTWifiAlarm.getTxt());
			values.put("attach_pic", mTWifiAlarm.getAttachPic());
			values.put("attach_voice", mTWifiAlarm.getAttachVoice());
			values.put("attach_voice_time", mTWifiAlarm.getAttachVoiceTime());
			values.put("create_time", mTWifiAlarm.getCreateTime());
			values.put("mode", mTWifiAlarm.getMode());
			values.put("voice", mTWifiAlarm.getVoice());
			values.put("flag", mTWifiAlarm.getFlag());
			values.put("wifi_alarmed_time", mTWifiAlarm.getWifiAlarmedTime());
			values.put("repeat", mTWifiAlarm.getRepeat());
			values.put("state", mTWifiAlarm.getState());
			values.put("way", mTWifiAlarm.getWay());
			values.put("from_uid", mTWifiAlarm.getFromUid());
			values.put("secret", mTWifiAlarm.getSecret());
			values.put("secret_title", mTWifiAlarm.getSecretTitle());
			values.put("secret_detail", mTWifiAlarm.getSecretDetail());
			values.put("extend", mTWifiAlarm.getExtend());
			
			sddb.insert("wifiAlarm", null, values);
		}
	}
}
