/*
 * Stores, reads, updates and removes entries of the registeredPhoneNumber table, one
 * RegisteredPhoneNumber bean per row, keyed by uid. Each public method holds the "dblock" monitor,
 * gets a connection from the SQLiteDatabaseTool instance, runs a single statement and returns the
 * connection through closeDB. When no connection can be opened, writes return -1, the single
 * lookup returns null and the list method returns an empty list.
 */
package com.lantelor.bbcall.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.bean.RegisteredPhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method locks the same interned "dblock" literal that AlarmDDao uses, so calls into
 * the two DAOs never overlap.
 */
public class RegisteredPhoneNumberDao {

    /**
     * Passed to SQLiteDatabaseTool.getInstance on every open and close; this class uses the tool's
     * instance methods, not the static ones AlarmDDao calls.
     */
    private Context mContext;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public RegisteredPhoneNumberDao(Context context) {
        mContext = context;
    }

    /**
     * 打开可写数据库
     *
     * @return
     */
    private SQLiteDatabase getWritableDatabase() {
        // May return null; each caller then returns its default (-1, null or an empty list)
        // without running a statement.
        SQLiteDatabase db = SQLiteDatabaseTool.getInstance(mContext).openDatabase();
        return db;
    }

    /**
     * 关闭数据库
     *
     * @param db
     */
    private void close(SQLiteDatabase db) {
        // A null db means the open failed, so there is nothing to hand back to the tool.
        if (null != db) {
            // closeDB clears the flag of the uid the database was opened for
            SQLiteDatabaseTool.getInstance(mContext).closeDB(db);
        }
    }

    /**
     * 注册过的电话号码信息插入到表中
     *
     * @param registeredPhoneNumber
     * @return
     */
    public long insert(RegisteredPhoneNumber registeredPhoneNumber) {
        // Returns the new row ID, or -1 both when no connection exists and when
        // SQLiteDatabase.insert reports a failure.
        synchronized ("dblock") {

            long result = -1;

            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();

            if (db == null) {
                return result;
            }

            // 创建一个内容值
            ContentValues contentValues = new ContentValues(7);
            // 按列插入相应的值
            contentValues.put("uid", registeredPhoneNumber.getUid());
            // uid is stored with six other columns, and every later lookup, update and delete
            // matches on it, so rows sharing a uid are all affected together.
            contentValues.put("cellphone", registeredPhoneNumber.getCellphone());
            contentValues.put("nickname", registeredPhoneNumber.getNickname());
            contentValues.put("icon", registeredPhoneNumber.getIcon());
            contentValues.put("mark", registeredPhoneNumber.getMark());
            contentValues.put("createTime", registeredPhoneNumber.getCreateTime());
            contentValues.put("remark", registeredPhoneNumber.getRemark());
            // 插入
            result = db.insert("registeredPhoneNumber", null, contentValues);

            close(db);

            return result;
        }
    }

    /**
     * 更新备注名
     *
     * @param uid
     * @param mark
     * @return
     */
    public long updateMark(Integer uid, String mark) {
        synchronized ("dblock") {

            long result = -1;

            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();

            if (null == db) {
                return result;
            }

            ContentValues contentValues = new ContentValues(1);
            // The mark argument is written into the remark column, and the separate mark column is
            // left unchanged.
            contentValues.put("remark", mark);

            // Returns the count of rows whose uid matched; uid must be non-null, since toString is
            // called on it.
            result = db.update("registeredPhoneNumber", contentValues, "uid=?", new String[]{uid.toString()});
            close(db);
            return result;
        }
    }

    /**
     * 通过uid删除表中某一个注册过的电话号码信息
     *
     * @param uid
     * @return
     */
    public long delete(Integer uid) {
        synchronized ("dblock") {

            long result = -1;

            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();

            if (null == db) {
                return result;
            }

            // Returns the number of rows removed, so 0 means no entry had this uid.
            result = db.delete("registeredPhoneNumber", "uid=?", new String[]{uid.toString()});
            close(db);
            return result;
        }
    }

    /**
     * 获取所有注册过的电话号码信息，按创建时间倒序
     *
     * @return
     */
    public List<RegisteredPhoneNumber> getList() {
        synchronized ("dblock") {
            List<RegisteredPhoneNumber> list = new ArrayList<RegisteredPhoneNumber>();

            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();

            if (null != db) {

                String columm[] = {
                        "uid",
                        "cellphone",
                        "nickname",
                        "icon",
                        "mark",
                        "createTime",
                        "remark"};
                // No filter is applied and rows come back with the largest createTime first; all
                // seven columns are read by name below.
                Cursor cursor = db.query("registeredPhoneNumber", columm, null, null, null, null, "createTime DESC");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            // Each row becomes one bean; an empty table or no connection yields an
                            // empty list, never null.
                            Integer uid = cursor.getInt(cursor.getColumnIndex("uid"));
                            String cellphone = cursor.getString(cursor.getColumnIndex("cellphone"));
                            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                            String icon = cursor.getString(cursor.getColumnIndex("icon"));
                            String mark = cursor.getString(cursor.getColumnIndex("mark"));
                            String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                            String remark = cursor.getString(cursor.getColumnIndex("remark"));

                            RegisteredPhoneNumber registeredPhoneNumber = new RegisteredPhoneNumber();

                            registeredPhoneNumber.setUid(uid);
                            registeredPhoneNumber.setCellphone(cellphone);
                            registeredPhoneNumber.setNickname(nickname);
                            registeredPhoneNumber.setIcon(icon);
                            registeredPhoneNumber.setMark(mark);
                            registeredPhoneNumber.setCreateTime(createTime);
                            registeredPhoneNumber.setRemark(remark);

                            list.add(registeredPhoneNumber);
                        }
                    }

                    cursor.close();
                }
                close(db);
            }
            return list;
        }
    }

    /**
     * 通过uid获取一个注册过的电话号码信息
     *
     * @param uid
     * @return
     */
    public RegisteredPhoneNumber getRegisteredPhoneNumber(Integer uid) {
        synchronized ("dblock") {
            RegisteredPhoneNumber registeredPhoneNumber = null;

            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();

            if (null == db) {
                return registeredPhoneNumber;
            }

            String columm[] = {"uid",
                    "cellphone",
                    "nickname",
                    "icon",
                    "mark",
                    "createTime",
                    "remark"};
            // Returns null when no connection exists or no row matches, so callers must check
            // before using the result.
            Cursor cursor = db.query("registeredPhoneNumber", columm, "uid=?", new String[]{uid.toString()}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // 只取第一条记录
                    cursor.moveToNext();
                    String cellphone = cursor.getString(cursor.getColumnIndex("cellphone"));
                    String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    String icon = cursor.getString(cursor.getColumnIndex("icon"));
                    String mark = cursor.getString(cursor.getColumnIndex("mark"));
                    String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                    String remark = cursor.getString(cursor.getColumnIndex("remark"));
                    registeredPhoneNumber = new RegisteredPhoneNumber();
                    // uid is taken from the argument, not read from the cursor, which holds the
                    // same value because of the uid=? filter.
                    registeredPhoneNumber.setUid(uid);
                    registeredPhoneNumber.setCellphone(cellphone);
                    registeredPhoneNumber.setNickname(nickname);
                    registeredPhoneNumber.setIcon(icon);
                    registeredPhoneNumber.setMark(mark);
                    registeredPhoneNumber.setCreateTime(createTime);
                    registeredPhoneNumber.setRemark(remark);
                }
                cursor.close();
            }
            close(db);
            return registeredPhoneNumber;
        }
    }

    /**
     * 更新表格中的一条数据
     *
     * @param registeredPhoneNumber
     * @return
     */
    public long updateRegisteredPhoneNumber(RegisteredPhoneNumber registeredPhoneNumber) {
        synchronized ("dblock") {

            long result = -1;

            // 获取数据库连接
            SQLiteDatabase db = getWritableDatabase();

            if (null == db) {
                return result;
            }

            // Six columns are set, and uid appears only in the where clause, so this method cannot
            // change a row's key; getUid must be non-null.
            ContentValues contentValues = new ContentValues(6);
            contentValues.put("cellphone", registeredPhoneNumber.getCellphone());
            contentValues.put("nickname", registeredPhoneNumber.getNickname());
            contentValues.put("icon", registeredPhoneNumber.getIcon());
            contentValues.put("mark", registeredPhoneNumber.getMark());
            contentValues.put("createTime", registeredPhoneNumber.getCreateTime());
            contentValues.put("remark", registeredPhoneNumber.getRemark());
            // The result is the number of rows updated; 0 means no row had this uid, and no row is
            // inserted in that case.
            result = db.update("registeredPhoneNumber", contentValues, "uid=?", new String[]{registeredPhoneNumber.getUid().toString()});
            close(db);
            return result;
        }
    }

}
