/*
 * Reads and writes rows of the SQLite table wifiAlarm and maps them to and from WifiAlarm beans.
 * Every public method follows the same pattern. It locks on the interned "dblock" string, opens a
 * database through SQLiteDatabaseTool and runs a single insert, update, delete or query. It then
 * passes the handle to close, which also calls SQLiteDatabaseTool.unlockDB. No handle outlives a
 * call, and the Context is the only state the instance keeps. Filters come either from the caller
 * as raw where clauses or from fixed columns, while the in/out list queries and the state updates
 * splice a caller-built SQL list into the where text.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.WifiAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * Any number of instances can exist, because none of them holds a handle. The lock is a string
 * literal, so every instance, and any other code in the process that synchronizes on "dblock",
 * waits on the same monitor.
 */
public class WifiAlarmDao {

	/**
	 * Passed to SQLiteDatabaseTool on every open and on every unlock, so the same Context pairs
	 * each open with its unlock.
	 */
	private Context mContext;

	public WifiAlarmDao(Context context) {
		this.mContext = context;
	}

	/**
	 * Opens a new handle on each call and may return null. Every caller then returns its empty
	 * result (-1, false, null or an empty list) without calling close.
	 */
	private SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = SQLiteDatabaseTool.openDatabase(mContext);
		return db;
	}

	/**
	 * Each successful open needs exactly one call here. The handle is closed first and unlockDB is
	 * called after it. A null handle does nothing, so unlockDB only runs when a database was
	 * actually opened.
	 */
	private void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
			SQLiteDatabaseTool.unlockDB(mContext);
		}
	}

	/**
	 * Copies 21 bean fields into one new row, state included. The id column is not put, so the
	 * table supplies it. The return is the new row id from SQLiteDatabase.insert, which is -1 when
	 * the insert fails. It is also -1 when no database could be opened, so callers cannot tell
	 * these two cases apart.
	 */
	public long insert(WifiAlarm wifiAlarm) {
		// String literals are interned, so this is the same lock object in every method here.
		// Open, use and close therefore happen as one step that no other method of this class can
		// interleave with.
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			ContentValues contentValues = new ContentValues(21);
			contentValues.put("ssid", wifiAlarm.getSsid());
			contentValues.put("desc", wifiAlarm.getDesc());
			contentValues.put("txt", wifiAlarm.getTxt());
			contentValues.put("attach_pic", wifiAlarm.getAttachPic());
			contentValues.put("attach_voice", wifiAlarm.getAttachVoice());
			contentValues.put("attach_voice_time",
					wifiAlarm.getAttachVoiceTime());
			contentValues.put("creator", wifiAlarm.getCreator());
			contentValues.put("createTime", wifiAlarm.getCreateTime());
			contentValues.put("mode", wifiAlarm.getMode());
			contentValues.put("voice", wifiAlarm.getVoice());
			contentValues.put("flag", wifiAlarm.getFlag());
			contentValues.put("alarmedTime", wifiAlarm.getAlarmedTime());
			contentValues.put("repeat", wifiAlarm.getRepeat());
			contentValues.put("state", wifiAlarm.getState());
			contentValues.put("way", wifiAlarm.getWay());
			contentValues.put("remark", wifiAlarm.getRemark());
			contentValues.put("fromUid", wifiAlarm.getFromUid());
			contentValues.put("fromRemark", wifiAlarm.getFromRemark());
			contentValues.put("secret", wifiAlarm.getSecret());
			contentValues.put("title", wifiAlarm.getTitle());
			contentValues.put("detail", wifiAlarm.getDetail());
			position = db.insert("wifiAlarm", null, contentValues);
			close(db);
			return position;
		}
	}

	/**
	 * Applies caller-built values to the rows matched by whereclause, with whereargs bound to its
	 * ? marks in order. A null whereclause updates every row. The result is the number of rows
	 * changed, not a position, or -1 when no database was available.
	 */
	public long update(ContentValues contentValues, String whereclause,
			String[] whereargs) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			position = db.update("wifiAlarm", contentValues, whereclause,
					whereargs);
			close(db);

			return position;
		}
	}

	/**
	 * Returns how many rows were removed. A null whereclause deletes every row in wifiAlarm.
	 */
	public long delete(String whereclause, String[] whereargs) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			position = db.delete("wifiAlarm", whereclause, whereargs);
			close(db);

			return position;
		}
	}

	/**
	 * Tells whether uid already has at least one row for ssid. The comparison below unboxes
	 * secret, so a null secret throws NullPointerException before any database is opened.
	 */
	public boolean isAttention(String uid, String ssid, Integer secret) {
		synchronized ("dblock") {
			boolean attend = false;
			Cursor cursor = null;

			String selection = "";
			String[] selectionArgs = null;

			// Secret 0 or 1 narrows the match to that value. For example, secret 1 binds {uid,
			// ssid, "1"} against three columns, while secret 5 binds only {uid, ssid} and ignores
			// the secret column.
			if (secret != 0 && 1 != secret) {
				selection = "creator=? and ssid=?";
				selectionArgs = new String[] { uid, ssid };
			} else {
				selection = "creator=? and ssid=? and secret=?";
				selectionArgs = new String[] { uid, ssid, secret.toString() };
			}

			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return false;
			}

			// Only id is projected, because the answer depends only on whether the cursor has any
			// rows.
			cursor = db.query("wifiAlarm", new String[] { "id" }, selection,
					selectionArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					attend = true;
				}
				cursor.close();
			}
			close(db);

			return attend;
		}
	}
        
        /**
         * Loads full beans for any caller filter and ORDER BY, title and detail included. A null
         * whereClause means all rows, and a null orderBy leaves the order up to SQLite. state is
         * neither projected nor set on the beans. The result is an empty list, never null, when
         * nothing matches or no database opened.
         */
        public List<WifiAlarm> getList(String whereClause,String[] whereArgs,String orderBy) {
		synchronized ("dblock") {
			List<WifiAlarm> wifiAlarms = new ArrayList<WifiAlarm>();
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return wifiAlarms;
			}

			cursor = db.query(
					"wifiAlarm",
					new String[] { "id", "ssid", "desc", "txt",
							"attach_pic", "attach_voice",
							"attach_voice_time", "creator", "createTime",
							"mode", "voice", "flag", "alarmedTime",
							"repeat", "way", "remark", "fromUid",
							"fromRemark", "secret", "title", "detail" },
					whereClause, whereArgs, null, null, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Each column index is looked up by name on every row, so the projection order
					// does not matter. Any name read here must still be in the projection, or
					// getColumnIndex returns -1.
					while (cursor.moveToNext()) {
						Integer id = cursor.getInt(cursor.getColumnIndex("id"));
						String ssid = cursor.getString(cursor
								.getColumnIndex("ssid"));
						String desc = cursor.getString(cursor
								.getColumnIndex("desc"));
						String txt = cursor.getString(cursor
								.getColumnIndex("txt"));
						String attachPic = cursor.getString(cursor
								.getColumnIndex("attach_pic"));
						String attachVoice = cursor.getString(cursor
								.getColumnIndex("attach_voice"));
						Integer attach_voice_time = cursor.getInt(cursor
								.getColumnIndex("attach_voice_time"));
						String creator = cursor.getString(cursor
								.getColumnIndex("creator"));
						String createTime = cursor.getString(cursor
								.getColumnIndex("createTime"));
						Integer mode = cursor.getInt(cursor
								.getColumnIndex("mode"));
						String voice = cursor.getString(cursor
								.getColumnIndex("voice"));
						Integer flag = cursor.getInt(cursor
								.getColumnIndex("flag"));
						String alarmedTime = cursor.getString(cursor
								.getColumnIndex("alarmedTime"));
						Integer repeat = cursor.getInt(cursor
								.getColumnIndex("repeat"));
						Integer way = cursor.getInt(cursor.getColumnIndex("way"));
						String remark = cursor.getString(cursor
								.getColumnIndex("remark"));
						String fromUid = cursor.getString(cursor
								.getColumnIndex("fromUid"));
						String fromRemark = cursor.getString(cursor
								.getColumnIndex("fromRemark"));
						Integer secret = cursor.getInt(cursor
								.getColumnIndex("secret"));
						String title = cursor.getString(cursor
								.getColumnIndex("title"));
						String detail = cursor.getString(cursor
								.getColumnIndex("detail"));
						// Each row becomes a new bean. Its id comes from the cursor, unlike the
						// single-row lookups further down, which copy some fields from their
						// arguments.
						WifiAlarm wifiAlarm = new WifiAlarm();
						wifiAlarm.setId(id);
						wifiAlarm.setSsid(ssid);
						wifiAlarm.setDesc(desc);
						wifiAlarm.setTxt(txt);
						wifiAlarm.setAttachPic(attachPic);
						wifiAlarm.setAttachVoice(attachVoice);
						wifiAlarm.setAttachVoiceTime(attach_voice_time);
						wifiAlarm.setCreator(creator);
						wifiAlarm.setCreateTime(createTime);
						wifiAlarm.setMode(mode);
						wifiAlarm.setVoice(voice);
						wifiAlarm.setFlag(flag);
						wifiAlarm.setAlarmedTime(alarmedTime);
						wifiAlarm.setRepeat(repeat);
						wifiAlarm.setWay(way);
						wifiAlarm.setRemark(remark);
						wifiAlarm.setFromUid(fromUid);
						wifiAlarm.setFromRemark(fromRemark);
						wifiAlarm.setSecret(secret);
						wifiAlarm.setTitle(title);
						wifiAlarm.setDetail(detail);
						wifiAlarms.add(wifiAlarm);
					}
				}
				cursor.close();
			}
			close(db);

			return wifiAlarms;
		}
	}

        /**
         * Same existence test as isAttention, but the filter comes from the caller. It is true as
         * soon as one id row matches.
         */
        public boolean hasWifiAlarm(String whereClause,String[] whereArgs) {
		synchronized ("dblock") {
			boolean isWifiAlarm = false;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return false;
			}

			Cursor cursor = db.query("wifiAlarm", new String[] { "id" },
					whereClause, whereArgs, null, null,
					null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isWifiAlarm = true;
				}
				cursor.close();
			}
			close(db);

			return isWifiAlarm;
		}
	}

	/**
	 * Returns rows whose ssid is in the given list and that also pass fixed tests on flag, way,
	 * state, txt and creator, ordered by ssid. title, detail and state are not loaded into the
	 * beans.
	 */
	public ArrayList<WifiAlarm> getWifiInAlarms(String in_str, Integer uid) {
		synchronized ("dblock") {
			ArrayList<WifiAlarm> wifialarms = new ArrayList<WifiAlarm>();
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return wifialarms;
			}

			String[] columns = { "id", "ssid", "desc", "txt", "attach_pic",
					"attach_voice", "attach_voice_time", "creator",
					"createTime", "mode", "voice", "flag", "alarmedTime",
					"repeat", "way", "remark", "fromUid", "fromRemark",
					"secret" };

			// in_str is concatenated into the SQL text rather than bound, so it must be a complete
			// parenthesized list such as ('home','lab'). The outer parentheses here only group
			// that test. An empty or unbalanced string makes the query fail.
			String whereClause = "flag=? and way=? and state=? and (ssid in "
					+ in_str + ") and txt<>? and (creator=? or creator=?)";
			// Bind order is flag=1, way=1, state=0, txt<>'', creator='0', creator=uid. In SQL,
			// txt<>'' is NULL when txt is NULL, so rows with a null txt drop out along with empty
			// ones. A null uid throws at toString before the query runs.
			String[] whereArgs = new String[] { "1", "1", "0", "", "0",
					uid.toString() };
			String groupBy = null;
			String having = null;
			String orderBy = "ssid ASC";

			Cursor cursor = db.query("wifiAlarm", columns, whereClause,
					whereArgs, groupBy, having, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						Integer id = cursor.getInt(cursor.getColumnIndex("id"));
						String ssid = cursor.getString(cursor
								.getColumnIndex("ssid"));
						String desc = cursor.getString(cursor
								.getColumnIndex("desc"));
						String txt = cursor.getString(cursor
								.getColumnIndex("txt"));
						String attachPic = cursor.getString(cursor
								.getColumnIndex("attach_pic"));
						String attachVoice = cursor.getString(cursor
								.getColumnIndex("attach_voice"));
						Integer attach_voice_time = cursor.getInt(cursor
								.getColumnIndex("attach_voice_time"));
						String creator = cursor.getString(cursor
								.getColumnIndex("creator"));
						String createTime = cursor.getString(cursor
								.getColumnIndex("createTime"));
						Integer mode = cursor.getInt(cursor
								.getColumnIndex("mode"));
						String voice = cursor.getString(cursor
								.getColumnIndex("voice"));
						Integer flag = cursor.getInt(cursor
								.getColumnIndex("flag"));
						String alarmedTime = cursor.getString(cursor
								.getColumnIndex("alarmedTime"));
						Integer repeat = cursor.getInt(cursor
								.getColumnIndex("repeat"));
						Integer way = cursor.getInt(cursor.getColumnIndex("way"));
						String remark = cursor.getString(cursor
								.getColumnIndex("remark"));
						String fromUid = cursor.getString(cursor
								.getColumnIndex("fromUid"));
						String fromRemark = cursor.getString(cursor
								.getColumnIndex("fromRemark"));
						Integer secret = cursor.getInt(cursor
								.getColumnIndex("secret"));
						WifiAlarm wifiAlarm = new WifiAlarm();
						wifiAlarm.setId(id);
						wifiAlarm.setSsid(ssid);
						wifiAlarm.setDesc(desc);
						wifiAlarm.setTxt(txt);
						wifiAlarm.setAttachPic(attachPic);
						wifiAlarm.setAttachVoice(attachVoice);
						wifiAlarm.setAttachVoiceTime(attach_voice_time);
						wifiAlarm.setCreator(creator);
						wifiAlarm.setCreateTime(createTime);
						wifiAlarm.setMode(mode);
						wifiAlarm.setVoice(voice);
						wifiAlarm.setFlag(flag);
						wifiAlarm.setAlarmedTime(alarmedTime);
						wifiAlarm.setRepeat(repeat);
						wifiAlarm.setWay(way);
						wifiAlarm.setRemark(remark);
						wifiAlarm.setFromUid(fromUid);
						wifiAlarm.setFromRemark(fromRemark);
						wifiAlarm.setSecret(secret);
						wifialarms.add(wifiAlarm);
					}
				}
				cursor.close();
			}
			close(db);

			return wifialarms;
		}
	}

	/**
	 * Mirror of getWifiInAlarms for rows whose ssid is not in the list. It uses way -1 and state 1
	 * where getWifiInAlarms uses way 1 and state 0. The columns, txt and creator tests and ssid
	 * ordering are the same.
	 */
	public ArrayList<WifiAlarm> getWifiOutAlarms(String in_str, Integer uid) {
		synchronized ("dblock") {
			ArrayList<WifiAlarm> wifialarms = new ArrayList<WifiAlarm>();
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return wifialarms;
			}

			String[] columns = { "id", "ssid", "desc", "txt", "attach_pic",
					"attach_voice", "attach_voice_time", "creator",
					"createTime", "mode", "voice", "flag", "alarmedTime",
					"repeat", "way", "remark", "fromUid", "fromRemark",
					"secret" };

			// A row with a NULL ssid fails both "in" and "not in" against a non-empty list, so
			// neither list query returns it.
			String whereClause = "flag=? and way=? and state=? and (ssid not in "
					+ in_str + ") and txt<>? and (creator=? or creator=?)";
			// Bind order is flag=1, way=-1, state=1, txt<>'', creator='0', creator=uid.
			String[] whereArgs = new String[] { "1", "-1", "1", "", "0",
					uid.toString() };
			String groupBy = null;
			String having = null;
			String orderBy = "ssid ASC";

			Cursor cursor = db.query("wifiAlarm", columns, whereClause,
					whereArgs, groupBy, having, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						Integer id = cursor.getInt(cursor.getColumnIndex("id"));
						String ssid = cursor.getString(cursor
								.getColumnIndex("ssid"));
						String desc = cursor.getString(cursor
								.getColumnIndex("desc"));
						String txt = cursor.getString(cursor
								.getColumnIndex("txt"));
						String attachPic = cursor.getString(cursor
								.getColumnIndex("attach_pic"));
						String attachVoice = cursor.getString(cursor
								.getColumnIndex("attach_voice"));
						Integer attach_voice_time = cursor.getInt(cursor
								.getColumnIndex("attach_voice_time"));
						String creator = cursor.getString(cursor
								.getColumnIndex("creator"));
						String createTime = cursor.getString(cursor
								.getColumnIndex("createTime"));
						Integer mode = cursor.getInt(cursor
								.getColumnIndex("mode"));
						String voice = cursor.getString(cursor
								.getColumnIndex("voice"));
						Integer flag = cursor.getInt(cursor
								.getColumnIndex("flag"));
						String alarmedTime = cursor.getString(cursor
								.getColumnIndex("alarmedTime"));
						Integer repeat = cursor.getInt(cursor
								.getColumnIndex("repeat"));
						Integer way = cursor.getInt(cursor.getColumnIndex("way"));
						String remark = cursor.getString(cursor
								.getColumnIndex("remark"));
						String fromUid = cursor.getString(cursor
								.getColumnIndex("fromUid"));
						String fromRemark = cursor.getString(cursor
								.getColumnIndex("fromRemark"));
						Integer secret = cursor.getInt(cursor
								.getColumnIndex("secret"));
						WifiAlarm wifiAlarm = new WifiAlarm();
						wifiAlarm.setId(id);
						wifiAlarm.setSsid(ssid);
						wifiAlarm.setDesc(desc);
						wifiAlarm.setTxt(txt);
						wifiAlarm.setAttachPic(attachPic);
						wifiAlarm.setAttachVoice(attachVoice);
						wifiAlarm.setAttachVoiceTime(attach_voice_time);
						wifiAlarm.setCreator(creator);
						wifiAlarm.setCreateTime(createTime);
						wifiAlarm.setMode(mode);
						wifiAlarm.setVoice(voice);
						wifiAlarm.setFlag(flag);
						wifiAlarm.setAlarmedTime(alarmedTime);
						wifiAlarm.setRepeat(repeat);
						wifiAlarm.setWay(way);
						wifiAlarm.setRemark(remark);
						wifiAlarm.setFromUid(fromUid);
						wifiAlarm.setFromRemark(fromRemark);
						wifiAlarm.setSecret(secret);
						wifialarms.add(wifiAlarm);
					}
				}
				cursor.close();
			}
			close(db);

			return wifialarms;
		}
	}

	/**
	 * For creator uid, every row with repeat 1 whose alarmedTime differs from today gets flag 1,
	 * an empty alarmedTime and state 0. Rows already holding today keep their values. A row with a
	 * NULL alarmedTime fails alarmedTime<>? and is not changed. Returns the number of rows
	 * updated.
	 */
	public long updateRepeatFlagopen(String uid, String today) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			ContentValues cvValues = new ContentValues(3);
			cvValues.put("flag", 1);
			cvValues.put("alarmedTime", "");
			cvValues.put("state", 0);
			position = db.update("wifiAlarm", cvValues,
					"creator=? and repeat=? and alarmedTime<>?", new String[] {
							uid, "1", today });
			close(db);

			return position;
		}
	}

	/**
	 * Sets state 1 on every row, for any creator, whose ssid is in the spliced list, and binds
	 * nothing. getWifiInAlarms requires state 0, so after this call with the same list it returns
	 * nothing for those ssids until state goes back to 0.
	 */
	public void updateStateYes(String in_str) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return;
			}

			ContentValues values = new ContentValues(1);
			values.put("state", 1);
			db.update("wifiAlarm", values, "ssid in " + in_str, null);
			close(db);
		}
	}

	/**
	 * Sets state 0 on every row whose ssid is outside the spliced list. getWifiOutAlarms requires
	 * state 1, so after this call with the same list it returns none of those rows. As in SQL
	 * generally, a NULL ssid does not match "not in" and keeps its state.
	 */
	public void updateStateNo(String in_str) {
		synchronized ("dblock") {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return;
			}

			ContentValues values = new ContentValues(1);
			values.put("state", 0);
			db.update("wifiAlarm", values, "ssid not in " + in_str, null);
			close(db);
		}
	}

	/**
	 * Looks up a row by its id column and returns null when there is no match or no database.
	 * title and detail are loaded, but state is not. A null id throws at toString.
	 */
	public WifiAlarm getWifiAlarm(Integer id) {
		synchronized ("dblock") {
			WifiAlarm gpsAlarm = null;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return null;
			}
			String[] columns = { "id", "ssid", "desc", "txt", "attach_pic",
					"attach_voice", "attach_voice_time", "creator",
					"createTime", "mode", "voice", "flag", "alarmedTime",
					"repeat", "way", "remark", "fromUid", "fromRemark",
					"secret", "title", "detail" };
			String whereClause = "id=?";
			String[] whereArgs = new String[] { id.toString() };
			String groupBy = null;
			String having = null;
			String orderBy = null;

			Cursor cursor = db.query("wifiAlarm", columns, whereClause,
					whereArgs, groupBy, having, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Only the first row is read, even if several match.
					cursor.moveToNext();
					String ssid = cursor.getString(cursor
							.getColumnIndex("ssid"));
					String desc = cursor.getString(cursor
							.getColumnIndex("desc"));
					String txt = cursor.getString(cursor.getColumnIndex("txt"));
					String attachPic = cursor.getString(cursor
							.getColumnIndex("attach_pic"));
					String attachVoice = cursor.getString(cursor
							.getColumnIndex("attach_voice"));
					Integer attach_voice_time = cursor.getInt(cursor
							.getColumnIndex("attach_voice_time"));
					String creator = cursor.getString(cursor
							.getColumnIndex("creator"));
					String createTime = cursor.getString(cursor
							.getColumnIndex("createTime"));
					Integer mode = cursor.getInt(cursor.getColumnIndex("mode"));
					String voice = cursor.getString(cursor
							.getColumnIndex("voice"));
					Integer flag = cursor.getInt(cursor.getColumnIndex("flag"));
					String alarmedTime = cursor.getString(cursor
							.getColumnIndex("alarmedTime"));
					Integer repeat = cursor.getInt(cursor
							.getColumnIndex("repeat"));
					Integer way = cursor.getInt(cursor.getColumnIndex("way"));
					String remark = cursor.getString(cursor
							.getColumnIndex("remark"));
					String fromUid = cursor.getString(cursor
							.getColumnIndex("fromUid"));
					String fromRemark = cursor.getString(cursor
							.getColumnIndex("fromRemark"));
					Integer secret = cursor.getInt(cursor
							.getColumnIndex("secret"));
					String title = cursor.getString(cursor
							.getColumnIndex("title"));
					String detail = cursor.getString(cursor
							.getColumnIndex("detail"));
					gpsAlarm = new WifiAlarm();
					// The bean's id comes from the argument, not from the cursor.
					gpsAlarm.setId(id);
					gpsAlarm.setSsid(ssid);
					gpsAlarm.setDesc(desc);
					gpsAlarm.setTxt(txt);
					gpsAlarm.setAttachPic(attachPic);
					gpsAlarm.setAttachVoice(attachVoice);
					gpsAlarm.setAttachVoiceTime(attach_voice_time);
					gpsAlarm.setCreator(creator);
					gpsAlarm.setCreateTime(createTime);
					gpsAlarm.setMode(mode);
					gpsAlarm.setVoice(voice);
					gpsAlarm.setFlag(flag);
					gpsAlarm.setAlarmedTime(alarmedTime);
					gpsAlarm.setRepeat(repeat);
					gpsAlarm.setWay(way);
					gpsAlarm.setRemark(remark);
					gpsAlarm.setFromUid(fromUid);
					gpsAlarm.setFromRemark(fromRemark);
					gpsAlarm.setSecret(secret);
					gpsAlarm.setTitle(title);
					gpsAlarm.setDetail(detail);
				}
				cursor.close();
			}
			close(db);

			return gpsAlarm;
		}
	}

	/**
	 * Returns the first row for creator, ssid and way, or null. With no ORDER BY, SQLite does not
	 * define which row comes first when several match, for example rows that differ only in
	 * secret. ssid and way are copied from the arguments rather than read, and title, detail and
	 * state are left unset.
	 */
	public WifiAlarm findWifiAlarm(String uid, String ssid, Integer way) {
		synchronized ("dblock") {
			WifiAlarm wifiAlarm = null;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return null;
			}
			String[] columns = { "id", "ssid", "desc", "txt", "attach_pic",
					"attach_voice", "attach_voice_time", "creator",
					"createTime", "mode", "voice", "flag", "alarmedTime",
					"repeat", "way", "remark", "fromUid", "fromRemark",
					"secret" };
			String whereClause = "creator=? and ssid=? and way=?";
			// A null way throws at toString before the query runs.
			String[] whereArgs = new String[] { uid, ssid, way.toString() };
			String groupBy = null;
			String having = null;
			String orderBy = null;

			Cursor cursor = db.query("wifiAlarm", columns, whereClause,
					whereArgs, groupBy, having, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					Integer id = cursor.getInt(cursor.getColumnIndex("id"));
					String desc = cursor.getString(cursor
							.getColumnIndex("desc"));
					String txt = cursor.getString(cursor.getColumnIndex("txt"));
					String attachPic = cursor.getString(cursor
							.getColumnIndex("attach_pic"));
					String attachVoice = cursor.getString(cursor
							.getColumnIndex("attach_voice"));
					Integer attach_voice_time = cursor.getInt(cursor
							.getColumnIndex("attach_voice_time"));
					String creator = cursor.getString(cursor
							.getColumnIndex("creator"));
					String createTime = cursor.getString(cursor
							.getColumnIndex("createTime"));
					Integer mode = cursor.getInt(cursor.getColumnIndex("mode"));
					String voice = cursor.getString(cursor
							.getColumnIndex("voice"));
					Integer flag = cursor.getInt(cursor.getColumnIndex("flag"));
					String alarmedTime = cursor.getString(cursor
							.getColumnIndex("alarmedTime"));
					Integer repeat = cursor.getInt(cursor
							.getColumnIndex("repeat"));
					String remark = cursor.getString(cursor
							.getColumnIndex("remark"));
					String fromUid = cursor.getString(cursor
							.getColumnIndex("fromUid"));
					String fromRemark = cursor.getString(cursor
							.getColumnIndex("fromRemark"));
					Integer secret = cursor.getInt(cursor
							.getColumnIndex("secret"));
					wifiAlarm = new WifiAlarm();
					wifiAlarm.setId(id);
					wifiAlarm.setSsid(ssid);
					wifiAlarm.setDesc(desc);
					wifiAlarm.setTxt(txt);
					wifiAlarm.setAttachPic(attachPic);
					wifiAlarm.setAttachVoice(attachVoice);
					wifiAlarm.setAttachVoiceTime(attach_voice_time);
					wifiAlarm.setCreator(creator);
					wifiAlarm.setCreateTime(createTime);
					wifiAlarm.setMode(mode);
					wifiAlarm.setVoice(voice);
					wifiAlarm.setFlag(flag);
					wifiAlarm.setAlarmedTime(alarmedTime);
					wifiAlarm.setRepeat(repeat);
					wifiAlarm.setWay(way);
					wifiAlarm.setRemark(remark);
					wifiAlarm.setFromUid(fromUid);
					wifiAlarm.setFromRemark(fromRemark);
					wifiAlarm.setSecret(secret);
				}
				cursor.close();
			}
			close(db);

			return wifiAlarm;
		}
	}

	/**
	 * Same as findWifiAlarm with secret added to the filter. secret is also taken from the
	 * argument instead of the row, and a null way or secret throws at toString.
	 */
	public WifiAlarm getWifiAlarm(String uid, String ssid, Integer way,Integer secret) {
		synchronized ("dblock") {
			WifiAlarm wifiAlarm = null;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return null;
			}
			String[] columns = { "id", "ssid", "desc", "txt", "attach_pic",
					"attach_voice", "attach_voice_time", "creator",
					"createTime", "mode", "voice", "flag", "alarmedTime",
					"repeat", "way", "remark", "fromUid", "fromRemark",
					"secret" };
			String whereClause = "creator=? and ssid=? and way=? and secret=?";
			String[] whereArgs = new String[] { uid, ssid, way.toString(),secret.toString()};
			String groupBy = null;
			String having = null;
			String orderBy = null;

			Cursor cursor = db.query("wifiAlarm", columns, whereClause,
					whereArgs, groupBy, having, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					Integer id = cursor.getInt(cursor.getColumnIndex("id"));
					String desc = cursor.getString(cursor
							.getColumnIndex("desc"));
					String txt = cursor.getString(cursor.getColumnIndex("txt"));
					String attachPic = cursor.getString(cursor
							.getColumnIndex("attach_pic"));
					String attachVoice = cursor.getString(cursor
							.getColumnIndex("attach_voice"));
					Integer attach_voice_time = cursor.getInt(cursor
							.getColumnIndex("attach_voice_time"));
					String creator = cursor.getString(cursor
							.getColumnIndex("creator"));
					String createTime = cursor.getString(cursor
							.getColumnIndex("createTime"));
					Integer mode = cursor.getInt(cursor.getColumnIndex("mode"));
					String voice = cursor.getString(cursor
							.getColumnIndex("voice"));
					Integer flag = cursor.getInt(cursor.getColumnIndex("flag"));
					String alarmedTime = cursor.getString(cursor
							.getColumnIndex("alarmedTime"));
					Integer repeat = cursor.getInt(cursor
							.getColumnIndex("repeat"));
					String remark = cursor.getString(cursor
							.getColumnIndex("remark"));
					String fromUid = cursor.getString(cursor
							.getColumnIndex("fromUid"));
					String fromRemark = cursor.getString(cursor
							.getColumnIndex("fromRemark"));
					wifiAlarm = new WifiAlarm();
					wifiAlarm.setId(id);
					wifiAlarm.setSsid(ssid);
					wifiAlarm.setDesc(desc);
					wifiAlarm.setTxt(txt);
					wifiAlarm.setAttachPic(attachPic);
					wifiAlarm.setAttachVoice(attachVoice);
					wifiAlarm.setAttachVoiceTime(attach_voice_time);
					wifiAlarm.setCreator(creator);
					wifiAlarm.setCreateTime(createTime);
					wifiAlarm.setMode(mode);
					wifiAlarm.setVoice(voice);
					wifiAlarm.setFlag(flag);
					wifiAlarm.setAlarmedTime(alarmedTime);
					wifiAlarm.setRepeat(repeat);
					wifiAlarm.setWay(way);
					wifiAlarm.setRemark(remark);
					wifiAlarm.setFromUid(fromUid);
					wifiAlarm.setFromRemark(fromRemark);
					wifiAlarm.setSecret(secret);
				}
				cursor.close();
			}
			close(db);

			return wifiAlarm;
		}
	}

	/**
	 * Changes only desc on the rows matching creator, ssid and secret, the same key used by
	 * delete(uid, ssid, secret). Returns the count changed, or -1 with no database.
	 */
	public long updateDesc(String uid, String ssid, Integer secret, String desc) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			String whereclause = "creator=? and ssid=? and secret=?";
			String[] whereargs = new String[] { uid, ssid, secret.toString() };

			ContentValues cvValues = new ContentValues(1);
			cvValues.put("desc", desc);
			position = db.update("wifiAlarm", cvValues, whereclause, whereargs);
			close(db);

			return position;
		}
	}

	/**
	 * The uid argument is matched against the id column, so only rows with that id get the new
	 * flag.
	 */
	public long updateFlag(Integer uid, Integer flag) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			ContentValues cvValues = new ContentValues(1);
			cvValues.put("flag", flag);
			position = db.update("wifiAlarm", cvValues, "id=?",
					new String[] { uid.toString() });
			close(db);

			return position;
		}
	}

	/**
	 * Rewrites the row whose id equals the bean's id, using the same fields as insert except
	 * state, which stays as stored. That is 20 values, matching the ContentValues capacity. A null
	 * returned by a getter is stored as NULL, and a null getId() throws at toString.
	 */
	public long update(WifiAlarm wifiAlarm) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			ContentValues contentValues = new ContentValues(20);
			contentValues.put("ssid", wifiAlarm.getSsid());
			contentValues.put("desc", wifiAlarm.getDesc());
			contentValues.put("txt", wifiAlarm.getTxt());
			contentValues.put("attach_pic", wifiAlarm.getAttachPic());
			contentValues.put("attach_voice", wifiAlarm.getAttachVoice());
			contentValues.put("attach_voice_time",
					wifiAlarm.getAttachVoiceTime());
			contentValues.put("creator", wifiAlarm.getCreator());
			contentValues.put("createTime", wifiAlarm.getCreateTime());
			contentValues.put("mode", wifiAlarm.getMode());
			contentValues.put("voice", wifiAlarm.getVoice());
			contentValues.put("flag", wifiAlarm.getFlag());
			contentValues.put("alarmedTime", wifiAlarm.getAlarmedTime());
			contentValues.put("repeat", wifiAlarm.getRepeat());
			contentValues.put("way", wifiAlarm.getWay());
			contentValues.put("remark", wifiAlarm.getRemark());
			contentValues.put("fromUid", wifiAlarm.getFromUid());
			contentValues.put("fromRemark", wifiAlarm.getFromRemark());
			contentValues.put("secret", wifiAlarm.getSecret());
			contentValues.put("title", wifiAlarm.getTitle());
			contentValues.put("detail", wifiAlarm.getDetail());
			position = db.update("wifiAlarm", contentValues, "id=?",
					new String[] { wifiAlarm.getId().toString() });
			close(db);

			return position;
		}
	}

	/**
	 * Sets flag and alarmedTime on one id in a single update. updateRepeatFlagopen later compares
	 * alarmedTime with its today argument, so the string stored here has to match that argument's
	 * format for that reset to skip this row on the same day.
	 */
	public long updateWifiAlarmed(Integer id, Integer flag, String alarmTime) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			ContentValues cvValues = new ContentValues(2);
			cvValues.put("flag", flag);
			cvValues.put("alarmedTime", alarmTime);
			position = db.update("wifiAlarm", cvValues, "id=?",
					new String[] { id.toString() });
			close(db);

			return position;
		}
	}

	/**
	 * Replaces the attach_pic value equal to filename with url in every row that holds it, so rows
	 * sharing one file are all updated. Returns the number of rows changed. toString on a String
	 * returns the same string, and a null filename throws.
	 */
	public long updateImgUrl(String filename, String url) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			ContentValues cvValues = new ContentValues(1);
			cvValues.put("attach_pic", url);
			position = db.update("wifiAlarm", cvValues, "attach_pic=?",
					new String[] { filename.toString() });
			close(db);

			return position;
		}
	}

	/**
	 * Same replacement as updateImgUrl, applied to attach_voice values equal to filename.
	 */
	public long updateAudioUrl(String filename, String url) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			ContentValues cvValues = new ContentValues(1);
			cvValues.put("attach_voice", url);
			position = db.update("wifiAlarm", cvValues, "attach_voice=?",
					new String[] { filename.toString() });
			close(db);

			return position;
		}
	}

	/**
	 * Deletes by creator, ssid and secret, the key also used by updateDesc, and returns the number
	 * of rows removed.
	 */
	public long delete(String uid, String ssid, Integer secret) {
		synchronized ("dblock") {
			long position = -1;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return -1;
			}

			position = db.delete("wifiAlarm",
					"creator=? and ssid=? and secret=?",
					new String[] { uid, ssid, secret.toString() });
			close(db);

			return position;
		}
	}

	/**
	 * Collects the pic and audio attachment values from uid's rows. Values are not deduplicated,
	 * so a file referenced by two rows appears twice. The list is empty, never null, when nothing
	 * matches or no database opened.
	 */
	public List<String> getAttachPicOrVoice(Integer uid){
		synchronized ("dblock") {
			List<String> files = new ArrayList<String>();
			Cursor cursor = null;
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return files;
			}

			cursor = db.query(
					"wifiAlarm",
					new String[] { "attach_pic",
							"attach_voice" },
					"(attach_pic like ? or attach_voice like ?) and creator=?", new String[] { "pic%", "audio%", uid.toString()}, null,
					null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String attach_pic = cursor.getString(cursor
								.getColumnIndex("attach_pic"));
						String attach_voice = cursor.getString(cursor
								.getColumnIndex("attach_voice"));
						// Each column is checked on its own because the row may have matched the
						// SQL through the other column. Null columns are skipped, and a row with
						// both attachments adds two entries.
						if(attach_pic != null && attach_pic.contains("pic"))
							files.add(attach_pic);
						if(attach_voice != null && attach_voice.contains("audio"))
							files.add(attach_voice);
						}
					}
				cursor.close();
			}
			close(db);

			return files;
		}
	}
}
