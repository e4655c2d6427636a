/*
 * Moves the timed alarms and wifi alarms kept in the guest database (uid 0, at bbcall/0/0.db on
 * the SD card) into the logged-in user's tables. trans reads both lists from that file through
 * UserDBHelper and closes it. It then tags each record with the current uid and inserts it through
 * the DAOs, and finally deletes the guest file. Nothing happens when there is no SD card or no
 * guest file.
 */
package com.lantelor.bbcall.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.util.SDCardPathUtil;

import java.io.File;
import java.util.List;

/**
 * @description 游客->用户身份时记录转换
 */
public class UidRecordTransTool {
    private Context mContext;

    public UidRecordTransTool(Context mContext) {
        this.mContext = mContext;
    }

    /**
     *
     * 将0.db中的定时闹钟与wifi闹钟记录存入uid的数据库
     */
    public void trans() {
        String sdRoot = SDCardPathUtil.getExistSDCardPath();
        if(null != sdRoot) {
            String db_path = sdRoot + "/bbcall/0/0.db";
            File dbf = new File(db_path);
            if(dbf.exists()) {
                SQLiteDatabase sddbf = SQLiteDatabase.openOrCreateDatabase(dbf, null);

                UserDBHelper mUserDBHelper = UserDBHelper.getInstance(mContext);
                List<TAlarmB> alarmBs = mUserDBHelper.findTAlarmBList(sddbf);
                List<TWifiAlarm> wifiAlarms = mUserDBHelper.findTWifiAlarmList(sddbf);

                // Both lists are already in memory, so the guest file can be closed before the
                // inserts.
                sddbf.close();
                // The uid is read at transfer time, so this must run after login has saved the new
                // uid.
                int uid = new UserLoginInfoSPUtil(mContext).getUid();
                for(TAlarmB alarmB : alarmBs) {
                    alarmB.setFromUid(uid);
                    TAlarmBDAO.getInstance(mContext).insert(alarmB);
                }
                for(TWifiAlarm wifiAlarm : wifiAlarms) {
                    wifiAlarm.setFromUid(uid);
                    TWifiAlarmDAO.getInstance(mContext).insert(wifiAlarm);
                }

                // Deleting the guest file means a second call finds nothing and inserts no
                // duplicates.
                dbf.delete();
            }
        }
    }
}
