/*
 * Reads and writes alarm rows in the alarm_d SQLite table, mapping each row to an AlarmD bean and
 * back. Every public method holds the interned "dblock" monitor, opens a connection through
 * SQLiteDatabaseTool, runs one insert, update, delete or query, then closes it through close,
 * which also calls unlockDB. The generic update, delete and list methods take raw where clauses
 * from their callers. The other methods build their own LIKE or equality filters over alarm_time,
 * creator and the attachment columns. A failed open is reported as -1, false, an empty list or a
 * silent no-op, not as an exception.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.AlarmD;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据操作类
 */
public class AlarmDDao {
    // 上下文对象
    private Context mContext;

    /**
     * 默认构造函数
     *
     * @param context 上下文对象
     */
    public AlarmDDao(Context context) {
        // Only stores the context; no connection is opened here, since each public method opens
        // and closes its own.
        this.mContext = context;
    }

    /**
     * 打开一个可写数据库
     *
     * @return 数据库连接
     */
    private SQLiteDatabase getWritableDatabase() {
        // Each call opens a fresh connection through the static tool. The result may be null, and
        // every public method checks for that before touching the table; otherwise it must be
        // handed to close.
        SQLiteDatabase db = SQLiteDatabaseTool.openDatabase(mContext);
        return db;
    }

    /**
     * 关闭数据库
     *
     * @param db 数据库连接
     */
    private void close(SQLiteDatabase db) {
        // The connection is closed first and unlockDB is called after it, pairing with
        // openDatabase; a null db was never opened, so nothing is unlocked.
        if (db != null) {
            db.close();
            SQLiteDatabaseTool.unlockDB(mContext);
        }
    }


    /**
     * 按天添加闹钟
     *
     * @param alarm 表格对象
     * @return
     */
    public long add(AlarmD alarm) {
        // The literal "dblock" is interned, so every synchronized("dblock") block here and in
        // RegisteredPhoneNumberDao shares one monitor, and their open/run/close sequences never
        // overlap.
        synchronized ("dblock") {
            // Stays -1 when no connection is obtained, and SQLiteDatabase.insert also returns -1
            // on failure; otherwise it becomes the new row ID.
            long result = -1; // 默认插入失败
            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return result;
            // 创建一个内容值
            ContentValues contentValues = new ContentValues(16);
            // 按列插入相应的值
            contentValues.put("id", alarm.getId());
            // All sixteen columns are written, including id, so the caller supplies the key; the
            // ContentValues capacity of 16 matches this count.
            contentValues.put("alarm_time", alarm.getAlarm_time());
            contentValues.put("mode", alarm.getMode());
            contentValues.put("voice", alarm.getVoice());
            contentValues.put("txt", alarm.getTxt());
            contentValues.put("attach_voice", alarm.getAttach_voice());
            contentValues.put("attach_voice_time", alarm.getAttachVoiceTime());
            contentValues.put("attach_pic", alarm.getAttach_pic());
            contentValues.put("state", alarm.getState());
            contentValues.put("isSynServer", alarm.getIsSynServer());
            contentValues.put("creator", alarm.getCreator());
            contentValues.put("remark", alarm.getRemark());
            contentValues.put("alarmDateFormat", alarm.getAlarmDateFormat());
            contentValues.put("fromUid", alarm.getFromUid());
            contentValues.put("fromRemark", alarm.getFromRemark());
            contentValues.put("type", alarm.getType());
            // 插入
            result = db.insert("alarm_d", null, contentValues);
            // 关闭数据库
            close(db);
            return result;
        }
    }

    /**
     * 更新数据
     *
     * @param contentValues 内容值
     * @param where         where语句
     * @param whereArgs     where语句参数
     */
    public long update(ContentValues contentValues, String where, String[] whereArgs) {
        // Returns the number of rows changed, so 0 means the where clause matched nothing, and -1
        // only means no connection was obtained; each ? in where is bound to whereArgs in order.
        synchronized ("dblock") {
            long result = -1;
            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();

            if (db == null) return result;
            result = db.update("alarm_d", contentValues, where, whereArgs);
            close(db);
            return result;
        }
    }

    /**
     * 删除数据
     *
     * @param where     where语句
     * @param whereArgs where语句参数
     * @return
     */
    public long delete(String where, String[] whereArgs) {
        synchronized ("dblock") {
            long result = -1;
            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) return result;
            // As with update, the result is the count of deleted rows; a null where removes every
            // row of alarm_d.
            result = db.delete("alarm_d", where, whereArgs);
            close(db);
            return result;
        }
    }

    /**
     * 查询闹钟列表
     *
     * @param where     where语句
     * @param whereArgs where语句参数
     * @return
     */
    public List<AlarmD> getAlarmDList(String where, String[] whereArgs) {
        synchronized ("dblock") {
            List<AlarmD> resultList = new ArrayList<AlarmD>();
            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();
            // An empty list, never null, is returned when the database cannot be opened, so
            // callers can iterate without a check.
            if (db == null) return resultList;
            // 按条件查询闹钟数据
            String cols[] = {"id", "alarm_time", "mode",
                    "voice", "txt", "attach_voice",
                    "attach_voice_time", "attach_pic", "state",
                    "isSynServer", "creator", "remark", "alarmDateFormat",
                    "fromUid", "fromRemark", "type"};
            // A null where returns every alarm; cols lists the same sixteen columns that add
            // writes and the loop below reads, so a new column needs an entry in all three places.
            Cursor cursor = db.query("alarm_d", cols, where, whereArgs, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Columns are looked up by name through getColumnIndex, so their order in
                        // cols does not matter; each row becomes one new AlarmD, in query order.
                        Integer id = cursor.getInt(cursor.getColumnIndex("id"));
                        String alarm_time = cursor.getString(cursor.getColumnIndex("alarm_time"));
                        Integer mode = cursor.getInt(cursor.getColumnIndex("mode"));
                        String voice = cursor.getString(cursor.getColumnIndex("voice"));
                        String txt = cursor.getString(cursor.getColumnIndex("txt"));
                        String attach_voice = cursor.getString(cursor.getColumnIndex("attach_voice"));
                        Integer attachVoiceTime = cursor.getInt(cursor.getColumnIndex("attach_voice_time"));
                        String picture = cursor.getString(cursor.getColumnIndex("attach_pic"));
                        Integer isSynServer = cursor.getInt(cursor.getColumnIndex("isSynServer"));
                        String creator = cursor.getString(cursor.getColumnIndex("creator"));
                        Integer state = cursor.getInt(cursor.getColumnIndex("state"));
                        String remark = cursor.getString(cursor.getColumnIndex("remark"));
                        String alarmDateFormat = cursor.getString(cursor.getColumnIndex("alarmDateFormat"));
                        String fromUid = cursor.getString(cursor.getColumnIndex("fromUid"));
                        String fromRemark = cursor.getString(cursor.getColumnIndex("fromRemark"));
                        Integer type = cursor.getInt(cursor.getColumnIndex("type"));

                        AlarmD alarm = new AlarmD();
                        alarm.setId(id);
                        alarm.setAlarm_time(alarm_time);
                        alarm.setMode(mode);
                        alarm.setVoice(voice);
                        alarm.setTxt(txt);
                        alarm.setAttach_voice(attach_voice);
                        alarm.setAttachVoiceTime(attachVoiceTime);
                        alarm.setAttach_pic(picture);
                        alarm.setState(state);
                        alarm.setIsSynServer(isSynServer);
                        alarm.setCreator(creator);
                        alarm.setRemark(remark);
                        alarm.setAlarmDateFormat(alarmDateFormat);
                        alarm.setFromUid(fromUid);
                        alarm.setFromRemark(fromRemark);
                        alarm.setType(type);

                        resultList.add(alarm);
                    }
                }
                // The cursor is closed before the connection, so no cursor outlives its database.
                cursor.close();
            }
            close(db);
            return resultList;
        }
    }


    /**
     * 判断当月是否有闹钟
     *
     * @param contrabString
     * @return
     */
    public boolean isExistDayByMonthAndYear(String contrabString, Integer uid
    ) {
        synchronized ("dblock") {
            boolean exist = false;
            // The pattern "%" + contrabString matches alarm_time values that end with
            // contrabString. The creator test accepts rows whose creator is "0", equals uid, or is
            // null; uid must be non-null because toString is called on it.
            String[] whereArgs = {"%" + contrabString, "0", uid.toString()};
            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query("alarm_d",
                        new String[]{"id", "alarm_time"}, "alarm_time like ? and (creator=? or creator=? or creator is null)", whereArgs, null,
                        null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // Only the row count matters; the two selected columns are never read.
                        exist = true;
                    }
                    cursor.close();
                }
                close(db);
            }
            return exist;
        }
    }

    /*
     * 附件图片地址更新
     */
    public void updateAttachPicURL(String oldURL, String newURL) {
        // 获取数据库连接
        synchronized ("dblock") {
            // Every row whose attach_pic equals oldURL exactly is rewritten to newURL, so all
            // alarms sharing that picture change together. The changed-row count is discarded, and
            // nothing happens without a connection.
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("attach_pic", newURL);
                db.update("alarm_d",
                        contentValues, "attach_pic=?",
                        new String[]{oldURL.toString()});
                close(db);
            }
        }

    }

    /*
     * 附件语音地址更新
     */
    public void updateAttachAudioURL(String oldURL, String newURL) {
        // 获取数据库连接
        synchronized ("dblock") {
            // Works like updateAttachPicURL but on attach_voice; oldURL must be non-null because
            // toString is called on it.
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("attach_voice", newURL);
                db.update("alarm_d",
                        contentValues, "attach_voice=?",
                        new String[]{oldURL.toString()});
                close(db);
            }
        }

    }

    /**
     * 获取某用户在某年月中有闹钟的日期
     *
     * @param uid   用户ID
     * @param year  年
     * @param month 月
     * @return
     */
    public List<String> getYearMonthDays(int uid, String year, String month) {
        synchronized ("dblock") {
            List<String> days = new ArrayList<String>();

            // 构建where语句
            String where = "creator=? and alarm_time like ?";// 创建者相等
            // With month "M" and year "Y" the pattern is "% % % M Y", which matches values ending
            // in " M Y" with three space-separated parts before them, such as "a b d M Y".
            String date_time = "% % % " + month + " " + year;

            // Selection arguments are strings, so uid is converted first; the creator test is a
            // plain equality here, unlike isExistDayByMonthAndYear.
            String whereArgs[] = {String.valueOf(uid), date_time};
            // 新数据库连接
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                // 查询出该年月的闹钟时间
                Cursor cursor = db.query("alarm_d", new String[]{"alarm_time"}, where, whereArgs, null, null, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        String temp;
                        while (cursor.moveToNext()) {
                            temp = cursor.getString(cursor.getColumnIndex("alarm_time"));
                            // 第三段为日期
                            temp = temp.split(" ")[2];
                            // The contains check keeps each day once, in the order first seen in
                            // the cursor, so the list is not sorted.
                            if (!days.contains(temp)) {
                                days.add(temp);
                            }
                        }
                    }
                    cursor.close();
                }

                close(db);
            }

            return days;
        }
    }

}
