/*
 * Opens the app's SQLite database through one shared helper. On first creation it builds the
 * tables and then runs a restore step with the database name. On a version change it hands the
 * whole migration, with the old and new version numbers, to a new DBUpgradeTool.
 */
package com.lantelor.bbcall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper uniqueInstance = null;

	private static String dbName = "bbcall_android.db";
	// 这个版本号是要增加上去的
	private static int version = 39;

	public DBHelper(Context context) {
		super(context, dbName, null, version);
	}

	/**
	 * Builds the helper once; later calls ignore their context argument and return the first
	 * instance.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (uniqueInstance == null)
			uniqueInstance = new DBHelper(context);
		return uniqueInstance;
	}

	public void onCreate(SQLiteDatabase db) {
		DBUpgradeTool mDBUpgradeTool = new DBUpgradeTool();
		mDBUpgradeTool.createTable(db);
		mDBUpgradeTool.restoreAll(db, dbName);
	}

	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		new DBUpgradeTool().upgrade(db, oldVersion, newVersion, dbName);
	}
}
