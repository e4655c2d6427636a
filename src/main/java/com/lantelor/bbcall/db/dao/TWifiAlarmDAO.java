/*
 * Reads and writes rows of the wifiAlarm SQLite table, converting between rows and TWifiAlarm
 * objects. Each public operation takes the "userdblock" monitor, opens the database through
 * UserDBHelper, has the wifi alarm table set up on that connection, runs one statement and closes
 * the connection before releasing the lock. When the database cannot be opened, writes return -1
 * and getList returns an empty list, and nothing is closed. getList turns each cursor row into an
 * object through getTWifiAlarm, which callers can also use on their own cursor over this table.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;

import java.util.ArrayList;
import java.util.List;

public class TWifiAlarmDAO {

    /**
     * Application context, used only to look up the shared UserDBHelper.
     */
    private Context mContext;
    /**
     * Lazily created shared instance; the first call to getInstance creates it, and the context
     * passed to any later call is ignored.
     */
    private static TWifiAlarmDAO instance = null;

    public static TWifiAlarmDAO getInstance(Context context) {
        if (instance == null) {
            instance = new TWifiAlarmDAO(context);
        }
        return instance;
    }

    private TWifiAlarmDAO(Context context) {
        super();
        // Holding the application context instead of the caller's context keeps this long-lived
        // instance from keeping an Activity or Service reachable.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Returns null when UserDBHelper cannot open the database, and every caller checks that first;
     * createWifiAlarmTable runs on every successful open, so it runs before each statement below.
     */
    private SQLiteDatabase getWritableDatabase() {
        UserDBHelper mUserDBHelper = UserDBHelper.getInstance(mContext);
        SQLiteDatabase db = mUserDBHelper.openDatabase();
        if (db != null) {
            mUserDBHelper.createWifiAlarmTable(db);//生成wifi闹钟表
        }
        return db;
    }

    /**
     * Called once for each successful open, still inside the same "userdblock" block, so the
     * connection is closed before another operation can open it.
     */
    private void close(SQLiteDatabase db) {
        UserDBHelper mUserDBHelper = UserDBHelper.getInstance(mContext);
        mUserDBHelper.closeDB(db);
    }

    //增
    public long insert(TWifiAlarm mTWifiAlarm) {
        // Stays -1 when the database cannot be opened; otherwise holds SQLiteDatabase.insert's
        // result, which is the new row ID, or -1 if the insert fails.
        long result = -1;
        // String literals are interned, so every block that synchronizes on "userdblock", in this
        // class or anywhere else, shares one monitor, and their open, run and close steps cannot
        // interleave.
        synchronized ("userdblock") {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                // Returning here releases the monitor; there is no close because no connection was
                // opened.
                return result;// 未打开
            }
            // The capacity of 19 matches the 19 columns put below. id is not among them, so insert
            // leaves the id to the database and update never changes it.
            ContentValues cv = new ContentValues(19);

            cv.put("ssid", mTWifiAlarm.getSsid());
            cv.put("desc", mTWifiAlarm.getDesc());
            cv.put("txt", mTWifiAlarm.getTxt());
            cv.put("attach_pic", mTWifiAlarm.getAttachPic());
            cv.put("attach_voice", mTWifiAlarm.getAttachVoice());
            cv.put("attach_voice_time", mTWifiAlarm.getAttachVoiceTime());
            cv.put("create_time", mTWifiAlarm.getCreateTime());
            cv.put("mode", mTWifiAlarm.getMode());
            cv.put("voice", mTWifiAlarm.getVoice());
            cv.put("flag", mTWifiAlarm.getFlag());
            cv.put("wifi_alarmed_time", mTWifiAlarm.getWifiAlarmedTime());
            cv.put("repeat", mTWifiAlarm.getRepeat());
            cv.put("state", mTWifiAlarm.getState());
            cv.put("way", mTWifiAlarm.getWay());
            cv.put("from_uid", mTWifiAlarm.getFromUid());
            cv.put("secret", mTWifiAlarm.getSecret());
            cv.put("secret_title", mTWifiAlarm.getSecretTitle());
            cv.put("secret_detail", mTWifiAlarm.getSecretDetail());
            cv.put("extend", mTWifiAlarm.getExtend());

            // A null nullColumnHack is enough here because cv always holds 19 values and is never
            // empty.
            result = db.insert("wifiAlarm", null, cv);
            close(db);
        }
        return result;
    }

    /**
     * @param mTWifiAlarm TWifiAlarm
     * @return 更新的行数
     */
    public long update(TWifiAlarm mTWifiAlarm) {
        // Returns the number of rows changed: 0 if no row has this id, or -1 if the database could
        // not be opened.
        long result = -1;
        synchronized ("userdblock") {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return result;// 未打开
            }
            // This is the same 19-column list as in insert; when a column is added, both lists and
            // getTWifiAlarm need it.
            ContentValues cv = new ContentValues(19);

            cv.put("ssid", mTWifiAlarm.getSsid());
            cv.put("desc", mTWifiAlarm.getDesc());
            cv.put("txt", mTWifiAlarm.getTxt());
            cv.put("attach_pic", mTWifiAlarm.getAttachPic());
            cv.put("attach_voice", mTWifiAlarm.getAttachVoice());
            cv.put("attach_voice_time", mTWifiAlarm.getAttachVoiceTime());
            cv.put("create_time", mTWifiAlarm.getCreateTime());
            cv.put("mode", mTWifiAlarm.getMode());
            cv.put("voice", mTWifiAlarm.getVoice());
            cv.put("flag", mTWifiAlarm.getFlag());
            cv.put("wifi_alarmed_time", mTWifiAlarm.getWifiAlarmedTime());
            cv.put("repeat", mTWifiAlarm.getRepeat());
            cv.put("state", mTWifiAlarm.getState());
            cv.put("way", mTWifiAlarm.getWay());
            cv.put("from_uid", mTWifiAlarm.getFromUid());
            cv.put("secret", mTWifiAlarm.getSecret());
            cv.put("secret_title", mTWifiAlarm.getSecretTitle());
            cv.put("secret_detail", mTWifiAlarm.getSecretDetail());
            cv.put("extend", mTWifiAlarm.getExtend());

            // Rows are matched by id. getId() must be non-null, or toString() throws a
            // NullPointerException before anything is written.
            String whereClause = "id=?";
            result = db.update("wifiAlarm", cv, whereClause, new String[]{mTWifiAlarm.getId().toString()});
            close(db);
        }
        return result;
    }

    /**
     * @param args 更新的值
     * @return 更新的行数
     */
    public long update(ContentValues args, String whereClause, String[] whereArgs) {
        // args, whereClause and whereArgs go to SQLiteDatabase.update unchanged; a null
        // whereClause updates every row in wifiAlarm.
        long result = -1;
        synchronized ("userdblock") {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return result;// 打开失败
            }
            result = db.update("wifiAlarm", args, whereClause, whereArgs);
            close(db);
        }
        return result;
    }

    /**
     * 删除 某行
     *
     * @param whereClause
     * @param whereArgs
     * @return 删除的行数
     */
    public long delete(String whereClause, String[] whereArgs) {
        // The result is the number of rows deleted; as with SQLiteDatabase.delete, a null
        // whereClause removes every row.
        long result = -1;
        synchronized ("userdblock") {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return result;// 打开失败
            }
            result = db.delete("wifiAlarm", whereClause, whereArgs);
            close(db);
        }
        return result;
    }


    /**
     * Each argument is passed to SQLiteDatabase.query unchanged, with null meaning that clause is
     * left out. Returns one TWifiAlarm per row, in cursor order; the list is empty if there are no
     * rows or the database could not be opened.
     */
    public List<TWifiAlarm> getList(String selection, String[] selectionArgs,
                              String groupBy, String having, String orderBy, String limit) {
        synchronized ("userdblock") {
            List<TWifiAlarm> list = new ArrayList<TWifiAlarm>();
            // 打开读写
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return list;
            }
            //  columns 返回的列，若为null则所有列都返回
            Cursor cusor = db.query("wifiAlarm", null, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cusor != null) {
                // The count check only skips an empty result; without it, moveToNext from the
                // position before the first row would still visit every row.
                if (cusor.getCount() > 0) {
                    while (cusor.moveToNext()) {
                        TWifiAlarm mTWifiAlarm = getTWifiAlarm(cusor);
                        list.add(mTWifiAlarm);
                    }
                }
                // The cursor is closed before the connection, because it reads through that
                // connection.
                cusor.close();
            }
            close(db);
            return list;
        }
    }

    /**
     * Builds a TWifiAlarm from the row the cursor is on; the caller positions the cursor and
     * closes it. The id column must be present. Any other column that getColumnIndex reports
     * missing (index -1) keeps a default: "" for text, 0 for numbers and 3 for mode. Example: a
     * cursor that projects only id and ssid gives desc "", flag 0 and mode 3. A present column
     * holding SQL NULL goes through getString and comes back null, not "".
     */
    public TWifiAlarm getTWifiAlarm(Cursor cursor) {
        Integer id = cursor.getInt(cursor.getColumnIndex("id"));
        int ssidIndex = cursor
                .getColumnIndex("ssid");
        String ssid = "";
        if (ssidIndex >= 0) {
            ssid = cursor.getString(ssidIndex);
        }
        int descIndex = cursor
                .getColumnIndex("desc");
        String desc = "";
        if (descIndex >= 0) {
            desc = cursor.getString(descIndex);
        }
        int txtIndex = cursor
                .getColumnIndex("txt");
        String txt = "";
        if (txtIndex >= 0) {
            txt = cursor.getString(txtIndex);
        }
        int attachPicIndex = cursor
                .getColumnIndex("attach_pic");
        String attachPic = "";
        if (attachPicIndex >= 0) {
            attachPic = cursor.getString(attachPicIndex);
        }
        int attachVoiceIndex = cursor
                .getColumnIndex("attach_voice");
        String attachVoice = "";
        if (attachVoiceIndex >= 0) {
            attachVoice = cursor.getString(attachVoiceIndex);
        }
        int attachVoiceTimeIndex = cursor
                .getColumnIndex("attach_voice_time");
        Integer attachVoiceTime = 0;
        if (attachVoiceTimeIndex >= 0) {
            attachVoiceTime = cursor.getInt(attachVoiceTimeIndex);
        }
        int createTimeIndex = cursor
                .getColumnIndex("create_time");
        String createTime = "";
        if (createTimeIndex >= 0) {
            createTime = cursor.getString(createTimeIndex);
        }
        int modeIndex = cursor
                .getColumnIndex("mode");
        // mode defaults to 3, not 0, the same number TAlarmA and TAlarmB write when their mode is
        // null.
        int mode = 3;
        if (modeIndex >= 0) {
            mode = cursor.getInt(modeIndex);
        }
        int voiceIndex = cursor
                .getColumnIndex("voice");
        String voice = "";
        if (voiceIndex >= 0) {
            voice = cursor.getString(voiceIndex);
        }
        int flagIndex = cursor
                .getColumnIndex("flag");
        int flag = 0;
        if (flagIndex >= 0) {
            flag = cursor.getInt(flagIndex);
        }
        int wifiAlarmedTimeIndex = cursor
                .getColumnIndex("wifi_alarmed_time");
        String wifiAlarmedTime = "";
        if (wifiAlarmedTimeIndex >= 0) {
            wifiAlarmedTime = cursor.getString(wifiAlarmedTimeIndex);
        }
        int repeatIndex = cursor
                .getColumnIndex("repeat");
        int repeat = 0;
        if (repeatIndex >= 0) {
            repeat = cursor.getInt(repeatIndex);
        }
        int wayIndex = cursor
                .getColumnIndex("way");
        int way = 0;
        if (wayIndex >= 0) {
            way = cursor.getInt(wayIndex);
        }
        int stateIndex = cursor
                .getColumnIndex("state");
        int state = 0;
        if (stateIndex >= 0) {
            state = cursor.getInt(stateIndex);
        }
        int fromUidIndex = cursor
                .getColumnIndex("from_uid");
        int fromUid = 0;
        if (fromUidIndex >= 0) {
            fromUid = cursor.getInt(fromUidIndex);
        }
        int secretIndex = cursor
                .getColumnIndex("secret");
        int secret = 0;
        if (secretIndex >= 0) {
            secret = cursor.getInt(secretIndex);
        }
        int secretTitleIndex = cursor
                .getColumnIndex("secret_title");
        String secretTitle = "";
        if (secretTitleIndex >= 0) {
            secretTitle = cursor.getString(secretTitleIndex);
        }
        int secretDetailIndex = cursor
                .getColumnIndex("secret_detail");
        String secretDetail = "";
        if (secretDetailIndex >= 0) {
            secretDetail = cursor.getString(secretDetailIndex);
        }
        int extendIndex = cursor.getColumnIndex("extend");
        String extend = "";
        if (extendIndex >= 0) {
            extend = cursor.getString(extendIndex);
        }

        // Every field is set, including those that fell back to defaults, so no getter on the
        // result returns null except a string read from a NULL column.
        TWifiAlarm mTWifiAlarm = new TWifiAlarm();
        mTWifiAlarm.setId(id);
        mTWifiAlarm.setSsid(ssid);
        mTWifiAlarm.setDesc(desc);
        mTWifiAlarm.setTxt(txt);
        mTWifiAlarm.setAttachPic(attachPic);
        mTWifiAlarm.setAttachVoice(attachVoice);
        mTWifiAlarm.setAttachVoiceTime(attachVoiceTime);
        mTWifiAlarm.setCreateTime(createTime);
        mTWifiAlarm.setMode(mode);
        mTWifiAlarm.setVoice(voice);
        mTWifiAlarm.setFlag(flag);
        mTWifiAlarm.setWifiAlarmedTime(wifiAlarmedTime);
        mTWifiAlarm.setRepeat(repeat);
        mTWifiAlarm.setWay(way);
        mTWifiAlarm.setState(state);
        mTWifiAlarm.setFromUid(fromUid);
        mTWifiAlarm.setSecret(secret);
        mTWifiAlarm.setSecretTitle(secretTitle);
        mTWifiAlarm.setSecretDetail(secretDetail);
        mTWifiAlarm.setExtend(extend);
        return mTWifiAlarm;
    }
}
