/*
 * Holds the database file name, the schema version and the CREATE TABLE statements for each table
 * as compile-time constants. SQLiteDatabaseTool builds a per-user file path from the name,
 * compares VERSION with the version stored in the file, and runs the dynamic, nearWifi, friends,
 * pushMsg and registeredPhoneNumber statements. Every statement uses CREATE TABLE IF NOT EXISTS,
 * so running it on a database that already has the table does nothing and keeps its rows.
 */
package com.lantelor.bbcall.db;

public class DBInfo {

	public static class DB {

		/**
		 * File name appended to a per-uid directory, so each user gets a separate file such as
		 * <sdRoot>/bbcall/42/assistant.db.
		 */
		public static final String DB_NAME = "assistant.db";
		/**
		 * Any change here makes SQLiteDatabaseTool drop and recreate the five tables it manages on
		 * the next open, losing their rows.
		 */
		public static final int VERSION = 41;

		public static class TABLE {

			// 动态专用表
			public static final String DYNAMIC_TABLE_NAME = "dynamic";
			/**
			 * Declaring id with autoincrement stops SQLite from reusing the ids of deleted rows,
			 * so ids only grow.
			 */
			public static final String DYNAMIC_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ DYNAMIC_TABLE_NAME
					+ " (id Integer PRIMARY KEY autoincrement,sid Integer,uid Integer,createTime TEXT,message TEXT)";

			// wifi专用表
			public static final String NEAR_WIFI_TABLE_NAME = "nearWifi";
			/**
			 * Nothing makes ssid unique, so the same ssid can appear in several rows.
			 */
			public static final String NEAR_WIFI_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ NEAR_WIFI_TABLE_NAME
					+ " (id Integer PRIMARY KEY autoincrement,ssid TEXT,isAttention Integer)";

			// 好友专用表
			public static final String FRIEND_TABLE_NAME = "friends";
			/**
			 * fid and uid are TEXT here, while dynamic and registeredPhoneNumber store uid as
			 * Integer, so comparisons across these tables compare different types.
			 */
			public static final String FRIEND_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ FRIEND_TABLE_NAME
					+ " (id Integer PRIMARY KEY autoincrement,fid TEXT,uid TEXT,nickname TEXT,flag Integer,birthday TEXT,faccount TEXT,remark TEXT)";

			// 推送消息专用表
			public static final String PUSH_MSG_TABLE_NAME = "pushMsg";
			public static final String PUSH_MSG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ PUSH_MSG_TABLE_NAME
					+ " (id Integer PRIMARY KEY autoincrement,pushId Integer,title TEXT,content TEXT,pushTime TEXT,repeat Integer,url TEXT,msgId Integer)";

			// 注册过的电话号码表（RegisteredPhoneNumberDao）
			public static final String REGISTERED_PHONE_NUMBER_TABLE_NAME = "registeredPhoneNumber";
			/**
			 * No primary key is declared, so several rows with the same uid or cellphone are
			 * accepted; rows are told apart only by SQLite's implicit rowid.
			 */
			public static final String REGISTERED_PHONE_NUMBER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ REGISTERED_PHONE_NUMBER_TABLE_NAME
					+ " (uid Integer,cellphone TEXT,nickname TEXT,icon TEXT,mark TEXT,createTime TEXT,remark TEXT)";

			// WiFi提醒专用表
			public static final String WIFI_ALARM_TABLE_NAME = "wifiAlarm";
			/**
			 * Holds an ssid together with message text, attachment paths, voice duration, timing,
			 * repeat and secret fields in one row; id autoincrements as in dynamic.
			 */
			public static final String WIFI_ALARM_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ WIFI_ALARM_TABLE_NAME
					+ " (id Integer PRIMARY KEY autoincrement,ssid TEXT,desc TEXT,txt TEXT,attach_pic TEXT,attach_voice TEXT,attach_voice_time Integer,create_time TEXT,mode Integer,voice TEXT,flag Integer,wifi_alarmed_time TEXT,repeat Integer,way Integer,state Integer,from_uid Integer,secret Integer,secret_title TEXT,secret_detail TEXT,extend TEXT)";

			/**
			 * 循环时钟
			 */
			public static final String ALARM_B_TABLE_NAME = "alarm_b";
			public static final String ALARM_B_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ ALARM_B_TABLE_NAME
					+ " (id Integer PRIMARY KEY autoincrement,repeat_alarm_time TEXT,repeat Integer,tmp Integer,mode Integer,voice TEXT,txt TEXT,attach_pic TEXT,attach_voice TEXT,attach_voice_time Integer,create_time TEXT,begin_time TEXT,stop_time TEXT,from_uid Integer,type Integer,extend TEXT)";

			/**
			 * 默认时钟
			 */
			public static final String ALARM_A_TABLE_NAME = "alarm_a";
			/**
			 * Unlike alarm_b, id has no autoincrement, so a caller can supply its own id and
			 * SQLite may reuse the largest freed id.
			 */
			public static final String ALARM_A_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ ALARM_A_TABLE_NAME
					+ " (id Integer PRIMARY KEY,sid Integer,repeat_alarm_time TEXT,repeat Integer,mode Integer,voice TEXT,txt TEXT,attach_pic TEXT,attach_voice TEXT,attach_voice_time Integer,create_time TEXT,begin_time TEXT,stop_time TEXT,from_uid Integer,type Integer,extend TEXT)";

			/*
			 * 循环时钟生成时钟时间表
			 */
			public static final String ALARM_C_TABLE_NAME = "alarm_c";
			/**
			 * The composite key (id, alarm_time), named px_alarm_c, lets one id own many rows, one
			 * per generated time; for example, id 5 at two times gives two rows, but a second id 5
			 * row with the same alarm_time breaks the key.
			 */
			public static final String ALARM_C_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ ALARM_C_TABLE_NAME
					+ " (id Integer,alarm_time Integer,mode Integer,voice TEXT,txt TEXT,attach_pic TEXT,attach_voice TEXT,attach_voice_time Integer,state Integer,from_uid Integer,type Integer,alarm_time_format TEXT,beforehand TEXT,extend TEXT,constraint px_"
					+ ALARM_C_TABLE_NAME + " PRIMARY KEY" + "(" + "id"
					+ "," + "alarm_time" + ")" + ")";

			/*
			 * 默认时钟生成时钟时间表
			 */
			public static final String ALARM_D_TABLE_NAME = "alarm_d";
			/**
			 * Same composite key as alarm_c, named px_alarm_d, with an extra is_syn_server column
			 * and no beforehand column.
			 */
			public static final String ALARM_D_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
					+ ALARM_D_TABLE_NAME
					+ " (id Integer,alarm_time Integer,mode Integer,voice TEXT,txt TEXT,attach_pic TEXT,attach_voice TEXT,attach_voice_time Integer,state Integer,is_syn_server Integer,from_uid Integer,type Integer,alarm_time_format TEXT,extend TEXT,constraint px_"
					+ ALARM_D_TABLE_NAME + " PRIMARY KEY" + "(" + "id"
					+ "," + "alarm_time" + ")" + ")";
		}
	}

}
