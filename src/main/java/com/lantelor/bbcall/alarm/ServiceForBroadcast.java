/*
 * Long-running service that prepares today's alarms, listens for minute-tick, date-change and
 * alarm broadcasts, and keeps an ongoing foreground notification showing the next upcoming alarm.
 * State is shared through static fields. instance, set in onCreate, is read by the static
 * setNextAlarmB and startForeground, which store the nearest future alarm in nextAlarmB and
 * alarmTime and then display it. Those two run from onStartCommand, from the AIDL binder when a
 * client sends the foreground command, and once a minute through startForegroundHandler.
 */
package com.lantelor.bbcall.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.aidl.CommunicateImpl;
import com.lantelor.bbcall.aidl.ICallback;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TAlarmC;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.ExplicitIntentUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * ServiceForBroadcast 本服务用于 监听 广播，要长期运行
 */
public class ServiceForBroadcast extends Service {
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind returns a new Communicate binder, but all of them share this service's single
		// callback list.
		return new Communicate();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}
	
	private void init(){
		// Set first, because setNextAlarmB and startForeground dereference instance.
		instance = this;

		String nowDate = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd");
		// Today's date, as yyyy-MM-dd, is handed to AlarmService before the receivers below are
		// registered, so ticks only start arriving after today's alarm data has been prepared.
		AlarmService.getInstance(this).alarmBToAlarmC(nowDate);
		AlarmService.getInstance(this).setTodayAlarmTimeSet();
		AlarmService.getInstance(this).setHasWifiAlarm();

		registerTimeTickBroadcast();
		registerAlarmReceiver();
	}
	
	@Override
	public void onDestroy() {
		// Receivers and callbacks are released first. The service is then started again through an
		// explicit intent built from its own action, so destroying it leads to a restart.
		destroy();
		super.onDestroy();
		Intent mIntent = new Intent(); 
		mIntent.setAction("com.lantelor.bbcall.serviceForBroadcast");
		Intent eintent = new Intent ( ExplicitIntentUtil.getExplicitIntent(ServiceForBroadcast.this, mIntent ) );
		startService(eintent);
	}

	public void destroy(){
		stopForeground(true);

		if ( timeTickReceiver != null )
			unregisterReceiver ( timeTickReceiver );

		if ( alarmReceiver != null )
			unregisterReceiver ( alarmReceiver );

		mCallbacks.kill();
	}
	
	@Override 
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// The next alarm is recomputed before the notification is built, so each start request
		// shows the current title and time.
		setNextAlarmB();
		startForeground();
		//修改启动状态，这样在意外杀掉后会重启
		return super.onStartCommand( intent, Service.START_STICKY, startId );
	}
	
	private TimeTickBroadcast timeTickReceiver = null;
	private AlarmReceiver alarmReceiver = null;
	/*注册广播*/
	private void registerTimeTickBroadcast(){
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK is only delivered to receivers registered in code, which is why
		// registration happens here.
		filter.addAction( Intent.ACTION_TIME_TICK );
		filter.addAction( Intent.ACTION_DATE_CHANGED );

		filter.setPriority( 1000 );

		timeTickReceiver = new TimeTickBroadcast();
		registerReceiver ( timeTickReceiver, filter );
	}

	/*注册广播*/
	private void registerAlarmReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction( "com.lantelor.bbcall.alarm.alarm_killed" );
		filter.addAction( "com.lantelor.bbcall.alarm.cancel_snooze" );
		filter.addAction( "com.lantelor.bbcall.alarm.alert" );

		alarmReceiver = new AlarmReceiver();
		registerReceiver ( alarmReceiver, filter );
	}

	/**
	 * 通过Service实现调用AIDL接口实现服务绑定
	 */
	public class Communicate extends CommunicateImpl.Stub {

		@Override
		public String onCommunicate( String message ) throws RemoteException {
			// Only command START_FOREGROUND (4) does anything. Other commands (for example -1, sent on connect) and
			// unparsable messages are ignored, and the result is always null.
			try{
				JSONObject obj = new JSONObject ( message );
				int command = obj.getInt( "com" );

				switch( command ){
					//通知前台刷新自己
					case Alarms.START_FOREGROUND:
						setNextAlarmB();
						// onCommunicate runs on a binder thread, so the notification rebuild is
						// posted to startForegroundHandler instead of being called directly.
						startForegroundHandler.sendEmptyMessage(0);
						break;
				}

			}catch ( Exception e ) {}

			return null;
		}

		@Override
		public void registerCallback( ICallback cb ) throws RemoteException {
			if ( cb != null )  mCallbacks.register(cb);
		}

		@Override
		public void unregisterCallback(ICallback cb) throws RemoteException {
			if ( cb != null ) mCallbacks.unregister(cb);
		}  
	}

	/**
	 * A static Handler bound to the looper of the thread that initializes the class. Any message,
	 * whatever its what value, rebuilds the foreground notification.
	 */
	public static Handler startForegroundHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			startForeground();
		}
	};
	
	/**
	 * Needs instance to be set. The notification always has id -1, so each call replaces the
	 * previous notification instead of adding one, and no alarm's notification (its id) is replaced.
	 */
	public static synchronized void startForeground ( ){
		String defaultTitle = instance.getResources().getString( R.string.today_is_today );
		String title = defaultTitle;
		if ( nextAlarmB != null ) {
			if ( checkLeftTime() )  setNextAlarmB();
			if ( nextAlarmB != null )  title = nextAlarmB.getTxt();
		}
		Intent intent = new Intent( instance, MainActivity.class );  
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		
		PendingIntent pendingIntent = PendingIntent.getActivity( instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder( instance );
		builder.setSmallIcon( R.drawable.notification ).setWhen( 0 ).setContentIntent( pendingIntent );
		
		// An empty alarmTime means setNextAlarmB found no future alarm, so only the default title
		// is shown.
		if ( alarmTime.equals( "" ) ){
			builder.setContentTitle ( defaultTitle ).setContentText( "" );
		}else {
			String strAlarmTime = DateUtil.getDateFormat( alarmTime, "yyyy-MM-dd HH:mm", "MM\u6708dd\u65e5 HH:mm" );
			String lefttimeDesc = DateUtil.getLeftTime( alarmTime );
			builder.setContentTitle( title ).setContentText( strAlarmTime + "            " + lefttimeDesc );
		}

		Notification n = builder.build();
		//显示指示灯，并且作为持续通知，不能滑动删除此通知
		n.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
		n.defaults |= Notification.DEFAULT_LIGHTS;
		//设置前台运行
		instance.startForeground( -1, n );
		
	}
	
	/**
	 * Returns true when there is no next alarm or its minute is not later than the current minute,
	 * telling startForeground to recompute. Both times are cut to the start of their minute
	 * (millis / 1000 / 60 * 60), so an alarm due in the current minute gives a difference of 0 and
	 * counts as passed.
	 */
	private static boolean checkLeftTime(){
		boolean result = true;
		if ( nextAlarmB != null ) {
			long currentTime = System.currentTimeMillis();
			int currentTimeMinute = (int)(currentTime / 1000 / 60 * 60 );
				
			long timeMillis = DateUtil.getTimeMillis( alarmTime, "yyyy-MM-dd HH:mm" );
			int alarmTimeMinute = ( int )( timeMillis / 1000 / 60 * 60 );
			
			result = alarmTimeMinute - currentTimeMinute > 0  ? false : true;
		}
		
		return result;
	}
	
	public static ServiceForBroadcast instance = null;
	private static String alarmTime = "";
	/*是否有wifi设备闹铃,false当前无wifi设备闹铃;true当前有wifi设备闹铃*/
	public static boolean hasWifiAlarm = false; 
	/*存放今天的所有闹铃    包括时间闹铃和wifi设备闹铃*/
	public static List<TAlarmC> todayAlarmCs = new ArrayList<TAlarmC>(); 
	private static TAlarmB nextAlarmB = null;
	/**
	 * Takes each TAlarmB, gets its next ring time from Alarms as a yyyy-MM-dd HH:mm string, and
	 * keeps the earliest time strictly after the current minute. The format is fixed-width and
	 * zero-padded, so compareTo orders these strings by time: with candidates at 08:30 and 08:05
	 * later today, 08:05 wins. Null times and times equal to now are skipped, and on a tie the
	 * first alarm found stays.
	 */
	public static synchronized void setNextAlarmB(){
		// Both fields are reset first, so with an empty list or no future alarm they stay empty,
		// which startForeground reads as no alarm.
		alarmTime = "";
		nextAlarmB = null;
		String nowDateTime = DateUtil.getDateFormat( new Date(), "yyyy-MM-dd HH:mm" );
		
		TAlarmBDAO tAlarmBDAO = TAlarmBDAO.getInstance( instance );
		List<TAlarmB> list = tAlarmBDAO.getList( null, null, null, null, null, null);
		if ( list != null && list.size() > 0 ) {
			for ( TAlarmB tAlarmB : list ){
				String time = Alarms.getNextAlarmTime( 
						tAlarmB.getRepeatAlarmTime(), tAlarmB.getRepeat(), 
						tAlarmB.getBeginTime(), tAlarmB.getStopTime(), 
						DateUtil.getTime( tAlarmB.getRepeatAlarmTime() )  );
				
				if ( time != null && time.compareTo( nowDateTime ) > 0 ){
					if ( alarmTime.equals( "" ) ) {
						alarmTime = time;
						nextAlarmB = tAlarmB;
					}else {
						if ( time.compareTo( alarmTime ) < 0 ){
							alarmTime = time;
							nextAlarmB = tAlarmB;
						}
					}
				}
			}
		}
	}

	private RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// beginBroadcast returns the client count N and must be paired with finishBroadcast.
			// Counting i down from N makes N-i run from 0 to N-1. A client that fails only prints
			// its exception, and the remaining clients are still notified.
			for ( int i = mCallbacks.beginBroadcast(), N = i; i > 0; i-- ){
				int what = msg.what;
				String rst = (String) msg.obj;
				try {
					mCallbacks.getBroadcastItem( N-i ).showResult( what, rst );
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mCallbacks.finishBroadcast();
			super.handleMessage( msg );
		}
	};
}
