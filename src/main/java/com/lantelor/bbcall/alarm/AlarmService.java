/*
 * Generates dated alarm entries (the C table) from repeating alarm definitions (the B table),
 * keeps today's entries in the shared ServiceForBroadcast.todayAlarmCs list, and broadcasts the
 * entries whose trigger minute has arrived. yestodayRecordToNowday runs its work once per day,
 * guarded by a stored date. It calls alarmBToAlarmC and then setTodayAlarmTimeSet, re-arms
 * repeating wifi alarms and refreshes the shared hasWifiAlarm flag. checkTimeAlarm reads the
 * in-memory list on each call and rebuilds it when its first entry belongs to another day.
 * checkWifiAlarm starts a scan only while the flag is set.
 */
package com.lantelor.bbcall.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TAlarmCDAO;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TAlarmC;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.LogFileUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.wifi.ScanNearWifi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmService 
{
    /**
     * Created lazily by the first getInstance call, after which the context passed to later calls
     * is ignored.
     */
    private static AlarmService instance = null;
    private Context context;
    
    public static AlarmService getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AlarmService(context);
        }
        return instance;
    }
    
    private AlarmService(Context context)
    {
        // Keeping the application context rather than the caller's stops this long-lived instance
        // from holding on to a shorter-lived component.
        this.context = context.getApplicationContext();
    }
    
    public void setHasWifiAlarm()
    {
        // The flag becomes true when at least one wifi alarm row has flag 1, and false for a null
        // or empty result. checkWifiAlarm reads it to decide whether to scan.
        String selection = "flag=?";
        String[] selectionArgs = {"1"};
        List<TWifiAlarm> list = TWifiAlarmDAO.getInstance(context).getList(selection, selectionArgs, null, null, null, null);
        if(null != list && list.size() > 0 )
        {
            ServiceForBroadcast.hasWifiAlarm = true;
        }
        else
        {
            ServiceForBroadcast.hasWifiAlarm = false;
        }
    }
    
    public void checkTimeAlarm()
    {
        String nowDate = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
        // Epoch seconds rounded down to the whole minute, e.g. 1700000059 → 28333334 minutes →
        // 1700000040. alarmBToAlarmC rounds alarm_time the same way, which is what lets the
        // equality test below match.
        int currentTimeSeconds = (int)(System.currentTimeMillis()/1000/60*60);
        //如果键寄列表不为空
        if(!ServiceForBroadcast.todayAlarmCs.isEmpty())
        {
            //如果today第一条键记年月日和现在不同，从键寄列表中重新读取并覆盖内存键寄列表
            if(!ServiceForBroadcast.todayAlarmCs.get(0).getAlarmTimeFormat().contains(nowDate))
            {
                // Only the first entry's date is checked. When it is stale, today's entries are
                // generated and the list is reloaded before matching. An empty list is not rebuilt
                // here, so it has to be filled by yestodayRecordToNowday.
                alarmBToAlarmC(nowDate);
                setTodayAlarmTimeSet();
            }
            // Collects the entries due this minute that are still in state 0.
            List<TAlarmC> mTAlarmCs = new ArrayList<TAlarmC>();
            //选中需要提醒的at call放到数组里
            for (TAlarmC mTAlarmC : ServiceForBroadcast.todayAlarmCs) 
            {
                int alarmTime = mTAlarmC.getAlarmTime();
                int beforehand = mTAlarmC.getBeforehand();
                // Beforehand is in seconds, so the alarm triggers that many seconds before
                // alarmTime. The match is exact equality, so an entry fires only if this check
                // runs during that exact minute. A firing switched off from the page (state 1) stays silent.
                if(alarmTime-beforehand == currentTimeSeconds && 0 == mTAlarmC.getState())
                {
                    mTAlarmCs.add(mTAlarmC);
                }
            }
            // The log text starts as "count;" and gets "timeFormat,txt;" appended for each match.
            String log = mTAlarmCs.size()+";";
            ArrayList<Alarm> alarms = new ArrayList<Alarm>();
            if(!mTAlarmCs.isEmpty())
            {
                for (TAlarmC mTAlarmC : mTAlarmCs) {
                    //将TAlarmC转为Alarm
                    Alarm alarm = new Alarm();
                    // Each matched entry is copied into an Alarm tagged TIME_ALARM, and the fields
                    // used only by wifi alarms are set to empty strings or 0.
                    alarm.setId(mTAlarmC.getId());
                    alarm.setTimeOrWifiAlarmType(Alarm.TIME_ALARM);
                    alarm.setAlarmTime(mTAlarmC.getAlarmTime());
                    alarm.setMode(mTAlarmC.getMode());
                    alarm.setVoice(mTAlarmC.getVoice());
                    alarm.setTxt(mTAlarmC.getTxt());
                    alarm.setAttachPic(mTAlarmC.getAttachPic());
                    alarm.setAttachVoice(mTAlarmC.getAttachVoice());
                    alarm.setAttachVoiceTime(mTAlarmC.getAttachVoiceTime());
                    alarm.setExtend(mTAlarmC.getExtend());
                    alarm.setState(mTAlarmC.getState());
                    alarm.setFromUid(mTAlarmC.getFromUid());
                    alarm.setBirthdayYype(mTAlarmC.getType());
                    alarm.setAlarmTimeFormat(mTAlarmC.getAlarmTimeFormat());
                    alarm.setBeforehand(mTAlarmC.getBeforehand());
                    alarm.setSsid("");
                    alarm.setDesc("");
                    alarm.setFlag(0);
                    alarm.setRepeat(0);
                    alarm.setWay(0);
                    alarm.setWifiAlarmedTime("");
                    alarm.setCreateTime("");
                    alarms.add(alarm);
                    
                    log +=(mTAlarmC.getAlarmTimeFormat()+","+mTAlarmC.getTxt()+";");
                }
                //发送广播
                Intent intent = new Intent("com.lantelor.bbcall.alarm.alert");
                Bundle data = new Bundle();
                data.putParcelableArrayList("intent.extra.alarm", alarms);
                intent.putExtras(data);
                // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages that are in the stopped
                // state receive the broadcast too.
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.sendBroadcast(intent);
            }
        }
    }
    
    public void checkWifiAlarm()
    {
        // A timestamped line is logged on every call, whether or not a scan follows.
        String nowday = DateUtil.getDateFormat(new Date(),"yyyy-MM-dd HH:mm:ss");
        LogFileUtil.wfileAdditional(LogFileUtil.SERVICE_LOG, nowday+" wifiAlarm.");
        if(ServiceForBroadcast.hasWifiAlarm)
        {
            ScanNearWifi mScanNearWifi = new ScanNearWifi(context);
            mScanNearWifi.startScan(1);
        }
    }
    
    /**
     * 如果今天还未更新，则生成今天的键寄记录并重置重复的wifi闹记
     */
    public void yestodayRecordToNowday()
    {
        // Dates are compared as strings. yyyy-MM-dd sorts the same way as time does, so a result
        // below 0 means the last run was on an earlier day.
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context);
        String updateAlarmBToAlarmCTime = spUtil.getUpdateAlarmBToAlarmCTime();
        String today = DateUtil.getDateFormat(new Date(),"yyyy-MM-dd");
        if(updateAlarmBToAlarmCTime.compareTo(today) < 0)
        {
            // The date is stored before the work, so any later call on the same day skips this
            // block.
            spUtil.setUpdateAlarmBToAlarmCTime(today);
            alarmBToAlarmC(today);
            setTodayAlarmTimeSet();
            
            // Repeating wifi alarms (repeat=1) whose alarmed time is not today are reset to flag
            // 1, state 0 and an empty alarmed time, which re-arms them for the new day.
            ContentValues values = new ContentValues(3);
            values.put("flag", 1);
            values.put("wifi_alarmed_time", "");
            values.put("state", 0);
            String whereClause = "repeat=? and wifi_alarmed_time<>?";
            String[] whereArgs = {"1",today};
            TWifiAlarmDAO.getInstance(context).update(values, whereClause, whereArgs);
            
            // Recomputed after the reset because re-armed rows can change whether any flag=1 row
            // exists.
            setHasWifiAlarm();
        }
    }
    
    /**
     * 从闹记表中将符合条件的闹记放入键寄表中，返回键寄个数
     *     输入变量日期格式为：yyyy-MM-dd
     */
    public int alarmBToAlarmC(String dateFormat)
    {
        int count = 0;
        String nowDateTime = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm");
        String nowDate = nowDateTime.split(" ")[0];
        // A date before today generates nothing and returns 0. Today or a later date goes on.
        if(dateFormat.compareTo(nowDate) >= 0)
        {
            // Midnight of the requested date in milliseconds, passed to ParseCrontab to get the
            // values that are matched against repeat_alarm_time.
            long Mills = DateUtil.getTimeMillis(dateFormat, "yyyy-MM-dd");
            
            //匹配时间格式
            List<Integer> res = ParseCrontab.get_struct_time(Mills);
            // Elements 2 to 5 of the parsed result are joined with spaces. A row matches if its
            // repeat_alarm_time ends with those four values, ends with "* * * *", ends with
            // element 2 followed by " * * *", ends with elements 2 and 3 followed by " * *", or
            // contains "* * " followed later by element 4 and ending in " *".
            String alarm_time_0 = String.valueOf(res.get(2))+" "+String.valueOf(res.get(3))+" "+
                    String.valueOf(res.get(4))+" "+String.valueOf(res.get(5));
            String selection = "repeat_alarm_time like '%"+alarm_time_0+"' or "
                    + "repeat_alarm_time like '%* * * *' or "
                    + "repeat_alarm_time like '% "+String.valueOf(res.get(2))+" * * *' or "
                    + "repeat_alarm_time like '% "+String.valueOf(res.get(2))+" "+String.valueOf(res.get(3))+" * *' or "
                    + "repeat_alarm_time like '%* * %"+String.valueOf(res.get(4))+"% *'" ;
            // The values are written into the selection string itself, so the argument array is
            // empty.
            String[] selectionArgs = {};
            List<TAlarmB> TAlarmBs = TAlarmBDAO.getInstance(context).
                    getList(selection, selectionArgs, null, null, null, null);
            //符合条件，则向键寄表中插入记录。
            if(TAlarmBs != null && !TAlarmBs.isEmpty())
            {
                for (TAlarmB mTAlarmB : TAlarmBs) {
                    // The row's hour and minute are joined to the requested date to build a
                    // "yyyy-MM-dd HH:mm" string. That string is compared with begin_time and
                    // stop_time and rounded to whole-minute seconds.
                    String hourMinute = DateUtil.getTime(mTAlarmB.getRepeatAlarmTime());
                    String alarmTimeFormat = dateFormat+" "+hourMinute;
                    int alarmTime = (int) (DateUtil.getTimeMillis(alarmTimeFormat,"yyyy-MM-dd HH:mm")/1000/60*60);
                    
                    //将begin_time到stop_time之外的闹记排除
                    if(alarmTimeFormat.compareTo(mTAlarmB.getBeginTime())>=0 &&
                            alarmTimeFormat.compareTo(mTAlarmB.getStopTime())<=0 )
                    {
                        // A C row is unique per id and alarm_time, so running this again for the
                        // same date inserts nothing new, and count only counts rows that were
                        // actually inserted.
                        selection = "id=? and alarm_time=?";
                        String[] selectionArgs1 = {mTAlarmB.getId().toString(),String.valueOf(alarmTime)};
                        List<TAlarmC> alarmCs = TAlarmCDAO.getInstance(context).
                                getList(selection, selectionArgs1, null, null, null, null);
                        //如果不存在id和alarm_time相同的at call
                        if(alarmCs.isEmpty())
                        {
                            TAlarmC mTAlarmC = new TAlarmC();
                            mTAlarmC.setId(mTAlarmB.getId());
                            mTAlarmC.setAlarmTime(alarmTime);
                            mTAlarmC.setMode(mTAlarmB.getMode());
                            mTAlarmC.setVoice(mTAlarmB.getVoice());
                            mTAlarmC.setTxt(mTAlarmB.getTxt());
                            mTAlarmC.setAttachVoice(mTAlarmB.getAttachVoice());
                            mTAlarmC.setAttachVoiceTime(mTAlarmB.getAttachVoiceTime());
                            mTAlarmC.setAttachPic(mTAlarmB.getAttachPic());
                            mTAlarmC.setState(0);
                            mTAlarmC.setFromUid(mTAlarmB.getFromUid());
                            mTAlarmC.setType(mTAlarmB.getType());
                            mTAlarmC.setAlarmTimeFormat(alarmTimeFormat);
                            mTAlarmC.setExtend("");
                            
                            // Entries more than 10 minutes ahead at generation time get 600 s of
                            // warning, and the rest get 0. Example: an 08:30 alarm generated at
                            // 00:00 is 510 minutes ahead, so checkTimeAlarm fires it at 08:20.
                            // Generated at 08:25 it is 5 minutes ahead and fires at 08:30.
                            int nowMinutes =(int)(System.currentTimeMillis()/1000/60);
                            int alarmMinutes = alarmTime/60;
                            if((alarmMinutes-nowMinutes)>10)
                            {
                                mTAlarmC.setBeforehand(600);
                            }
                            else
                            {
                                mTAlarmC.setBeforehand(0);
                            }
                            TAlarmCDAO.getInstance(context).insert(mTAlarmC);
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }
    
    /**
     * 根据键寄表取出当天闹记并设置内存时间表
     */
    public void setTodayAlarmTimeSet()
    {
        // The shared list is cleared and refilled in place with today's rows between 00:00 and
        // 23:59. It must run after alarmBToAlarmC for newly generated rows to appear.
        String nowDate = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
        List<TAlarmC> mTAlarmCs = TAlarmCDAO.getInstance(context).
                getDateList(nowDate+" 00:00", nowDate+" 23:59");
        ServiceForBroadcast.todayAlarmCs.clear();
        ServiceForBroadcast.todayAlarmCs.addAll(mTAlarmCs);
    }
}
