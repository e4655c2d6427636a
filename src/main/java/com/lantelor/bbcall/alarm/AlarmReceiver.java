/*
 * Handles the app's alarm broadcasts and turns an alert into saved records, ringing UI or a
 * notification. For the alert action it splits the delivered list: time alarms become TAlarmC
 * records saved by AlarmAlertLogicRunnable, and Wi-Fi alarms mark their TWifiAlarm row as fired
 * today. If AlarmKlaxon is already running, the alarms are added to the open full-screen page.
 * Otherwise an ongoing notification is posted; tapping it opens AlarmAlert, and its full-screen
 * intent opens AlarmAlertFullScreen. The cancel_snooze action opens MainActivity, and alarm_killed
 * is ignored.
 */
package com.lantelor.bbcall.alarm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TAlarmC;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.LogFileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
    public void onReceive(final Context context, final Intent intent) {
		if ("com.lantelor.bbcall.alarm.alarm_killed".equals(intent.getAction())) {
			// 闹钟被关闭，不做处理
		} else if ("com.lantelor.bbcall.alarm.cancel_snooze".equals(intent.getAction())) {
			Intent i = new Intent(context, MainActivity.class);
			
			// Starting an activity from a receiver context needs a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
			return;
		} else if ("com.lantelor.bbcall.alarm.alert".equals(intent.getAction())) {
			// Minute-precision timestamp used only to prefix log entries.
			final String nowday = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm");
			LogFileUtil.wfileAdditional(LogFileUtil.ALARM_RECEIVER, nowday + " AlarmReceiver.");
			
			// 首先，取出“闹钟”对象
			final Bundle bundle = intent.getExtras();
			if(bundle == null) return;
			
			//1.获取传递闹钟对象信息
			final ArrayList<Alarm> alarms = bundle.getParcelableArrayList("intent.extra.alarm");
			LogFileUtil.wfileAdditional(LogFileUtil.ALARM_RECEIVER, nowday + " alarms count:" + (alarms == null ? 0 : alarms.size()));
			// An empty or missing list ends here, after its count of 0 has been logged.
			if(alarms == null || alarms.isEmpty()) return;

			//2.保存要提示的历史数据
			ArrayList<TAlarmC> alarmCList = new ArrayList<TAlarmC>();
			//时间闹钟1，Wifi闹钟2
			int type = Alarm.TIME_ALARM;
			// Titles of all alarms are joined with 、, so "A" becomes "A、B".
			String title = "";
			String contentText = "";
			
			// type ends up as the kind of the last recognised alarm: for [time, Wi-Fi] it is
			// Wi-Fi, so the notification shows contentText instead of the date.
			for (Alarm alarm : alarms) {
				if(Alarm.TIME_ALARM == alarm.getTimeOrWifiAlarmType().intValue()) {
					type = Alarm.TIME_ALARM;
					
					if(title.equals("")) 
						title = alarm.getTxt();
					else
						title += "、" + alarm.getTxt();
					
					TAlarmC mTAlarmC = new TAlarmC();
					mTAlarmC.setId(alarm.getId());
					mTAlarmC.setAlarmTime(alarm.getAlarmTime());
					mTAlarmC.setMode(alarm.getMode());
					mTAlarmC.setVoice(alarm.getVoice());
					mTAlarmC.setTxt(alarm.getTxt());
					mTAlarmC.setAttachPic(alarm.getAttachPic());
					mTAlarmC.setAttachVoice(alarm.getAttachVoice());
					mTAlarmC.setAttachVoiceTime(alarm.getAttachVoiceTime());
					mTAlarmC.setState(alarm.getState());
					mTAlarmC.setFromUid(alarm.getFromUid());
					// The birthday type field fills TAlarmC's type.
					mTAlarmC.setType(alarm.getBirthdayYype());
					mTAlarmC.setAlarmTimeFormat(alarm.getAlarmTimeFormat());
					mTAlarmC.setBeforehand(alarm.getBeforehand());
					mTAlarmC.setExtend(alarm.getExtend());
					alarmCList.add(mTAlarmC);
				} else if(Alarm.WIFI_ALARM == alarm.getTimeOrWifiAlarmType().intValue()) {
					type = Alarm.WIFI_ALARM;
					
					if(title.equals("")) 
						title = alarm.getTxt();
					else
						title += "、" + alarm.getTxt();
					
					// Only the first Wi-Fi alarm supplies the SSID line; way 1 appends
					// R.string.in, and any other value appends R.string.out.
					if(contentText.equals("")) {
						contentText = alarm.getSsid();
						if(1 == alarm.getWay().intValue())
							contentText += " " + context.getResources().getString(R.string.in);
						else
							contentText += " " + context.getResources().getString(R.string.out);
					}
					
					//修改Wifi定位信息当前状态，下次状态
					String whereAlarm = "id=?";
					String[] whereAlarmArguments = {alarm.getId().toString()};
					
					// flag 0 and today's date in yyyy-MM-dd form record the Wi-Fi alarm as fired
					// for the day.
					ContentValues valuesWifiAlarmDefend = new ContentValues(2);
					valuesWifiAlarmDefend.put("flag", 0);
					valuesWifiAlarmDefend.put("wifi_alarmed_time", DateUtil.getDateFormat(new Date(), "yyyy-MM-dd"));
					TWifiAlarmDAO.getInstance(context).update(valuesWifiAlarmDefend, whereAlarm, whereAlarmArguments);
				}
			}

			// Only time alarms are saved; the runnable is built on the receiver's thread, so its
			// handler posts back there.
			if(!alarmCList.isEmpty()) {
				AlarmAlertLogicRunnable mAlarmAlertLogicRunnable = new AlarmAlertLogicRunnable(context, alarmCList);
				mAlarmAlertLogicRunnable.start();
			}

			//3.检查AlarmKlaxon服务是否已经开启，如果已经开启，则在AlarmAlertFullScreen页面中更新数据
			boolean isAlarmKlaxon = false;
	        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        // Running services are matched by AlarmKlaxon's fully qualified class name.
	        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
	        Iterator<ActivityManager.RunningServiceInfo> l = services.iterator();
	        while (l.hasNext()) {
	            ActivityManager.RunningServiceInfo si = l.next();
	            if ("com.lantelor.bbcall.alarm.AlarmKlaxon".equals(si.service.getClassName())) {
	            	isAlarmKlaxon = true;
	                break;
	            }
	        }
	        
	        if(isAlarmKlaxon) {
	        	// If the service is ringing but no full-screen page instance exists, the new
	        	// alarms are not shown and no notification is posted.
	        	if(AlarmAlertFullScreen.instance != null)
					AlarmAlertFullScreen.instance.addAlarms(alarms);
				
				return;
	        }

	        //4.闹钟没在运行闹钟服务，发送通知栏
	        NotificationManager nm = getNotificationManager(context);
			// The first alarm's id serves as the notification id, so an earlier notification for
			// it is removed before reposting.
			nm.cancel(alarms.get(0).getId());
			
			long now = System.currentTimeMillis();
			
			// 从广播接收器中启动另一个意图为了显示闹钟信息
			Intent pending = new Intent(context, AlarmAlert.class);
			Bundle pendingBundle = new Bundle();
			pendingBundle.putParcelableArrayList("intent.extra.alarm", alarms);
			pending.putExtras(pendingBundle);
			// The request code is the first alarm's id; FLAG_CANCEL_CURRENT drops an older
			// PendingIntent with that code, so the new extras are used.
			PendingIntent pendingNotify = PendingIntent.getActivity(context, alarms.get(0).getId(), pending, PendingIntent.FLAG_CANCEL_CURRENT);
			
			NotificationCompat.Builder b = new NotificationCompat.Builder(context);
			b.setSmallIcon(R.drawable.notification)
			.setWhen(0)
			.setContentTitle(title)
			.setContentIntent(pendingNotify);
			
			// Time alarms show the current date and time; Wi-Fi alarms show the SSID line.
			if(Alarm.TIME_ALARM == type) {
				String date = DateUtil.getDateFormat(new Date(), "yyyy年MM月dd日 HH:mm");
				b.setContentText(date);
			} else {
				b.setContentText(contentText);
			}
			
			Notification n = b.build();
	        // An ongoing notification cannot be swiped away; the lights use the default pattern.
	        n.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
	        n.defaults |= Notification.DEFAULT_LIGHTS;
	        
	        // 显示闹钟全屏
	        Intent alarmAlert = new Intent(context, AlarmAlertFullScreen.class);
	        Bundle bundles = new Bundle();
			bundles.putParcelableArrayList("intent.extra.alarm", alarms);
	        alarmAlert.putExtras(bundles);
			alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
			                      Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	        // The low 32 bits of the current time serve as the request code, so alerts at
	        // different moments get separate full-screen PendingIntents.
	        n.fullScreenIntent = PendingIntent.getActivity(context, (int) now, alarmAlert, PendingIntent.FLAG_CANCEL_CURRENT);
			// 显示通知额外的信息
			nm.notify(alarms.get(0).getId(), n);
		}
	}
	
	private NotificationManager getNotificationManager(Context context) {
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
