/*
 * Receiver for minute ticks and date changes, registered by ServiceForBroadcast, that runs the
 * alarm checks and refreshes the foreground notification each minute.
 */
package com.lantelor.bbcall.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantelor.bbcall.util.SharedPreferencesUtil;

public class TimeTickBroadcast extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// Each tick first applies refresh flags set elsewhere, where 1 means pending. Each flag is
		// reset to 0 once handled, so its refresh runs only once.
		if ( intent.getAction().equals( Intent.ACTION_TIME_TICK ) ) {
			spUtil = new SharedPreferencesUtil( context );
			
			//通过设置标志，通知service重新设置今天的时间闹铃
			if ( 1 == spUtil.isRefreshTodayTimeAlarm() ) {
				AlarmService.getInstance( context ).setTodayAlarmTimeSet();
				spUtil.setRefreshTodayTimeAlarm( 0 );
			}
			
			if ( 1 == spUtil.isRefreshWifiAlarm() ) {
				AlarmService.getInstance( context ).setHasWifiAlarm();
				spUtil.setRefreshWifiAlarm( 0 );
			}
			
			AlarmService.getInstance( context ).checkTimeAlarm(); //检查是否有时间闹铃
			// count is static and shared by every instance, so the wifi check and the previous-day
			// cleanup run on ticks 0, 3, 6 and so on, which is every third minute.
			if ( count % SCAN_WIFI_ALARM == 0 ) {
				AlarmService.getInstance( context ).checkWifiAlarm();  //检查是否有wifi设备闹铃
				AlarmService.getInstance( context ).yestodayRecordToNowday();//处理前一天的闹铃记录
			}
			count++;
			
			// Posts to the service's handler so that the notification's remaining-time text is
			// redrawn every minute.
			ServiceForBroadcast.startForegroundHandler.sendEmptyMessage( 0 );
		}
		
		if ( intent.getAction().equals( Intent.ACTION_DATE_CHANGED ) ) { //日期改变
			AlarmService.getInstance( context ).yestodayRecordToNowday();//处理前一天的闹铃记录
		}
	}	
	 
	private static int count = 0;
	private final int SCAN_WIFI_ALARM = 3;
	
	private SharedPreferencesUtil spUtil = null;
}
