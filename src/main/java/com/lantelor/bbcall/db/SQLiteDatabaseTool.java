/*
 * Opens a per-user SQLite database on external storage and guards it with a lock flag stored in
 * that user's config file. openDatabase reads the current uid, waits for or forces that uid's
 * flag, then opens <sdRoot>/bbcall/<uid>/assistant.db. It creates the five managed tables in a new
 * file, or rebuilds them when the stored version differs from DBInfo.DB.VERSION. closeDB recovers
 * the uid from the directory name and clears the flag, so each non-null result of openDatabase
 * should be passed to closeDB.
 */
package com.lantelor.bbcall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.user.UserInfoConfTool;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.SDCardPathUtil;

import java.io.File;
import java.io.IOException;

public class SQLiteDatabaseTool {

	public static final String Lock = "dblock";

	private Context mContext = null;

	/**
	 * Held for the whole open sequence, so two threads in this process never interleave the lock,
	 * create and version steps; as an interned literal, any code synchronizing on the same string
	 * shares this monitor.
	 */
	private final static String Lock_openDatabase = "lockOpenDatabase";

	private static SQLiteDatabaseTool instance = null;

	/** 退出登录时置1（HttpAsync） */
	public static int isChangeUserLogin = 0;

	/**
	 * Creates the instance on the first call; later calls ignore their argument and return the
	 * same object.
	 */
	public static SQLiteDatabaseTool getInstance(Context mContext) {
		if (instance == null) {
			instance = new SQLiteDatabaseTool(mContext);
		}
		return instance;
	}

	private SQLiteDatabaseTool(Context mContext) {
		// Keeps the application context, which lives as long as the process, instead of the
		// caller's context.
		this.mContext = mContext.getApplicationContext();
	}

	public SQLiteDatabase openDatabase() {
		SQLiteDatabase sddb = null;

		synchronized (Lock_openDatabase) {
			UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
			// This uid picks both the lock entry and the directory, which lets closeDB find the
			// right lock again from the file path.
			int uid = userInfo.getUid();
			lockDB(uid);
			// Set only once the database is open and versioned; if it stays false (no storage path
			// or an exception), the finally block releases the flag.
			boolean opened = false;
			try {
			String sdRoot = SDCardPathUtil.getExistSDCardPath();
			if (sdRoot != null) {
				String db_path = sdRoot + "/bbcall/" + uid + "/";
				File dbp = new File(db_path);
				File dbf = new File(db_path + DBInfo.DB.DB_NAME);
				if (!dbp.exists()) {
					dbp.mkdirs();
				}
				// Tables are created directly in a new file; a failed createNewFile is ignored,
				// and openOrCreateDatabase then creates the missing file itself.
				if (!dbf.exists()) {
					try {
						dbf.createNewFile();
					} catch (IOException e) {
					}
					sddb = SQLiteDatabase.openOrCreateDatabase(dbf, null); // 这里是创建数据库的方法
					createTable(sddb);
				} else {
					sddb = SQLiteDatabase.openOrCreateDatabase(dbf, null); // 只有openOrCreateDatabase()
																			// 而没有createDatabase方法,
																			// 如果数据库不存在则创建
					onUpgrade(sddb, sddb.getVersion(), DBInfo.DB.VERSION);
				}
				// Written on both paths so the next open of this file reads VERSION and onUpgrade
				// leaves the tables alone.
				sddb.setVersion(DBInfo.DB.VERSION);
				opened = true;
			}
			} finally {
				if (!opened) {
					unlockDB(uid);
				}
			}
		}
		// Null when no storage path was found; the flag is already released then, and
		// closeDB(null) does nothing.
		return sddb;
	}

	public void closeDB(SQLiteDatabase db) {
		if (db != null) {
			// The database file sits in a directory named after the uid it was opened for.
			int uid = Integer.parseInt(new File(db.getPath()).getParentFile().getName());
			// Closing before unlockDB means a waiting opener gets the flag only after this
			// connection is gone.
			db.close();
			unlockDB(uid);
		}
	}

	/**
	 * Both branches do the same thing: version 0, or any mismatch up or down, drops and recreates
	 * the five tables; for example, stored 40 with VERSION 41 rebuilds, while 41 with 41 keeps the
	 * rows.
	 */
	private void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 0) {
			dropTable(db);
			createTable(db);
		} else if (oldVersion != newVersion) {
			dropTable(db);
			createTable(db);
		}
	}

	/**
	 * Only these five tables are dropped; any other table in the file survives a rebuild.
	 */
	private void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + DBInfo.DB.TABLE.DYNAMIC_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBInfo.DB.TABLE.NEAR_WIFI_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBInfo.DB.TABLE.FRIEND_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBInfo.DB.TABLE.PUSH_MSG_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBInfo.DB.TABLE.REGISTERED_PHONE_NUMBER_TABLE_NAME);
	}

	private void createTable(SQLiteDatabase db) {
		db.execSQL(DBInfo.DB.TABLE.DYNAMIC_TABLE_SQL);
		db.execSQL(DBInfo.DB.TABLE.NEAR_WIFI_TABLE_SQL);
		db.execSQL(DBInfo.DB.TABLE.FRIEND_TABLE_SQL);
		db.execSQL(DBInfo.DB.TABLE.PUSH_MSG_TABLE_SQL);
		db.execSQL(DBInfo.DB.TABLE.REGISTERED_PHONE_NUMBER_TABLE_SQL);
	}

	// 等待锁释放，超过3秒则强制加锁
	private void lockDB(int uid) {
		// Rereads the config file in a tight loop with no pause; configs[2] holds the flag, where
		// "" or "0" means free and any other value means held, and index 2 must exist or this
		// throws ArrayIndexOutOfBoundsException.
		long startTime = System.currentTimeMillis();
		while (true) {
			String[] configs = UserInfoConfTool.rfile(uid);
			String hasLock = configs[2];
			if (hasLock.equals("") || hasLock.equals("0")) {
				configs[2] = "1";
				UserInfoConfTool.wfileCover(uid, configs);
				break;
			}

			long endTime = System.currentTimeMillis();
			if (endTime - startTime > 3000) {
				configs[2] = "1";
				UserInfoConfTool.wfileCover(uid, configs);
				break;
			}

		}
	}

	/**
	 * Clears the flag for whichever uid is logged in now, which may differ from the uid
	 * openDatabase locked; closeDB instead reads the uid from the file path.
	 */
	public void unlockDB() {
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		unlockDB(userInfo.getUid());
	}

	private void unlockDB(int uid) {
		// Writes the whole array back with only index 2 set to "0", the value lockDB treats as
		// free.
		String[] configs = UserInfoConfTool.rfile(uid);
		configs[2] = "0";
		UserInfoConfTool.wfileCover(uid, configs);
	}
}
