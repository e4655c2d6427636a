/*
 * Shows a full-screen alert over the lock screen for a batch of alarms received as a parcelled
 * list, and starts the sound service for them. It offers three exits: open the app with the alarm
 * data, dismiss, or delay by ten minutes. Each exit first pushes a refresh command to the main
 * page and may update or delete the alarm rows; it then cancels the notification, stops the sound
 * service and finishes. If nothing is pressed, a timer snoozes after 59 seconds and turns the
 * alert into a status-bar notification. Broadcasts can also snooze, dismiss or report the alarm as
 * killed.
 */
package com.lantelor.bbcall.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TAlarmCDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.ExplicitIntentUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.StatusBarTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmAlertFullScreen extends Activity {

	protected static final String SCREEN_OFF = "screen_off";
	/**
	 * Set in onCreate and cleared in onDestroy; setTitle, jumpChatMainActivity and snooze read
	 * resources and DAOs through it, so they need the screen alive.
	 */
	public static AlarmAlertFullScreen instance = null;

	/**
	 * Index 0 decides the notification id, the refresh command and the killed-alarm match. The
	 * list is null only after an empty start or after onDestroy.
	 */
	protected ArrayList<Alarm> mAlarms = null;
	private Timer timer = null;
	private final int ALARM_TIME = 59000;

	private final String TAG = AlarmAlertFullScreen.class.getSimpleName();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		instance = this;

		final Bundle data = getIntent().getExtras();
		if (data != null) {
			mAlarms = data.getParcelableArrayList("intent.extra.alarm");
		}
		// An empty list finishes at once, before the receiver is registered; onDestroy relies on
		// mAlarms being null in that case to skip unregistering.
		if (mAlarms == null || mAlarms.isEmpty()) {
			mAlarms = null;
			finish();
			return;
		}

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// When the SCREEN_OFF extra is true, the screen is neither switched on nor kept on, but
		// the window still shows over the keyguard.
		if (!(getIntent().getBooleanExtra(SCREEN_OFF, false))) {
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}
		playAlarmSound();
		updateLayout();

		final IntentFilter filter = new IntentFilter(
				"com.lantelor.bbcall.alarm.alarm_killed");
		filter.addAction("com.lantelor.bbcall.alarm.ALARM_SNOOZE");
		filter.addAction("com.lantelor.bbcall.alarm.ALARM_DISMISS");
		registerReceiver(mReceiver, filter);
		
		timeTask();
	}

	/**
	 * Hands the same list to the service behind the alert action through an explicit intent;
	 * dismiss and snooze stop that service with a matching intent.
	 */
	private void playAlarmSound() {
		Intent playAlarm = new Intent("com.lantelor.bbcall.alarm.alert");
        Bundle playAlarmData = new Bundle();
        playAlarmData.putParcelableArrayList("intent.extra.alarm", mAlarms);
        playAlarm.putExtras(playAlarmData);
        Intent eintent = new Intent(ExplicitIntentUtil.getExplicitIntent(this, playAlarm));
		startService(eintent);
	}
	
	/**
	 * The TimerTask runs on a timer thread, so it only posts message 1, and the Handler does the
	 * UI work on the main thread. The first tick comes after 59 s, and the handler cancels the
	 * timer on that first message.
	 */
	private void timeTask() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Message message = new Message();      
	            message.what = 1;      
	            mHandler.sendMessage(message);
			}
		}, ALARM_TIME, 10000);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {   
            switch (msg.what) {    
            case 1:   
                // timer is non-null until onDestroy clears it, so a message handled after the
                // screen is gone does not snooze.
                if(timer != null) {
                	timer.cancel();
                	snooze();
                }
                break;    
            }    
        }    
 }; 

	/**
	 * Builds one line per alarm, using the prefix rule of beforehand for time alarms and the SSID
	 * for Wi-Fi alarms; other types add nothing. For example, ssid Home with txt Hi gives "Home
	 * Hi".
	 */
	private void setTitle() {
		// Set alert title
		TextView title = (TextView) findViewById(R.id.alertTitle);
		String txt = "";
		for (Alarm alarm : mAlarms) {
			if(Alarm.TIME_ALARM == alarm.getTimeOrWifiAlarmType()) { // 时间闹钟
				String leadTxt = "";
				if(alarm.getBeforehand() == 0) {
					
				}else if(alarm.getBeforehand() > 0) {
					leadTxt = instance.getResources().getString(
							R.string.ten_minis_later);
				} else {
					leadTxt = instance.getResources().getString(R.string.yanchinaozhong) + ": ";
				}
				
				txt += leadTxt + alarm.getTxt() + "\n";
			}else if(Alarm.WIFI_ALARM == alarm.getTimeOrWifiAlarmType()) { // wifi闹钟
				txt += alarm.getSsid() + " " + alarm.getTxt() + "\n";
			}
		}
		title.setText(txt);
	}

	/**
	 * Every button calls refreshPage first. Snooze also opens the app with the alarm data, snooze
	 * and dismiss delete the rows, and yanshi delays time alarms instead of deleting them.
	 */
	@SuppressLint("InflateParams")
	private void updateLayout() {
		StatusBarTool.setStatusBarBg(this);
		LayoutInflater inflater = LayoutInflater.from(this);

		setContentView(inflater.inflate(R.layout.alarm_alert, null));

		/* Set the snooze button */
		Button snooze = (Button) findViewById(R.id.snooze);
		snooze.requestFocus();
		snooze.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 刷新页面
				refreshPage();
				
				// 进入主页面或聊天页面
				Intent mainIntent = jumpChatMainActivity();
				startActivity(mainIntent);
				
				// 根据闹钟数据删除记录
				deleteFromAlarmBOrAlarmC();
				
				dismiss(false);
			}
		});

		View dismissbtn = findViewById(R.id.dismiss);
		dismissbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 刷新页面
				refreshPage();
				
				// 根据闹钟数据删除记录
				deleteFromAlarmBOrAlarmC();
				
				dismiss(false);
			}
		});

		View yanshi = findViewById(R.id.yanshi);
		yanshi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 刷新页面
				refreshPage();
				
				// 延时10分钟
				delayAlarm();
				dismiss(false);
			}
		});

		// Set title
		setTitle();

		TextView tv_date = (TextView) findViewById(R.id.alarm_alert_tv_date);
		tv_date.setText(DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm"));
	}

	/**
	 * Targets MainActivity when it is not running and ChatMainActivity otherwise. The extras hold
	 * a "com" command with its "arg" JSON, both taken from the first alarm (2000 for a time alarm,
	 * 3000 otherwise). They also hold an "alarmAlert" array with one object per alarm, all sharing
	 * one createTime. Returns null for an empty list or when any step throws.
	 */
	private Intent jumpChatMainActivity() {
		Intent mainIntent;
		if (!MainActivity.isRunning) {
			mainIntent = new Intent(this, MainActivity.class);
		} else {
			mainIntent = new Intent(this, ChatMainActivity.class);
		}
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		if(null == mAlarms || mAlarms.isEmpty()) {
			return null;
		}
		try {
			Bundle data = new Bundle();
			JSONArray jArray = new JSONArray();
			boolean first = false;
			
			// 固定创建时间
			String nowDateTime = DateUtil.addTime(new Date(), 30L, "yyyy-MM-dd HH:mm");
			for (Alarm alarm : mAlarms) {
				int type = alarm.getTimeOrWifiAlarmType();
				
				if(!first) {
					first = true;
					if(Alarm.TIME_ALARM == type) {
						data.putString("com", "2000");
						JSONObject args = new JSONObject();
						args.put("id", 0);
						args.put("dateFormat", nowDateTime);
						args.put("type", 1);
						data.putString("arg", args.toString());
					}else {
						data.putString("com", "3000");
						JSONObject args = new JSONObject();
						args.put("ssid", "");
						args.put("way", "");
						args.put("txt", "");
						args.put("type", 1);
						data.putString("arg", args.toString());
					}
				}
				
				JSONObject json = new JSONObject();
				json.put("alarm_type", type);
				json.put("createTime",nowDateTime);
				if(Alarm.TIME_ALARM == type) {
					json.put("alarmTime", alarm.getAlarmTimeFormat());
					
					String selection = "id=?";
					// repeat and nWeek come from the TAlarmB row with this id; without such a row
					// they are 0 and empty.
					String[] selectionArgs = new String[]{ alarm.getId().toString() };
					List<TAlarmB> list = TAlarmBDAO.getInstance(instance).
							getList(selection, 
									selectionArgs, 
									null, null, null, null);
					
					if(list.size() > 0) {
						json.put("repeat", list.get(0).getRepeat());
						// nWeek is the fifth space-separated token, so "a b c d e" gives "e".
						// Fewer tokens throw, and the method then returns null.
						json.put("nWeek", list.get(0).getRepeatAlarmTime().split(" ")[4]);
					}else {
						json.put("repeat", 0);
						json.put("nWeek", "");
					}
				}else {
					json.put("alarmTime",nowDateTime);
					json.put("repeat",alarm.getRepeat());
					json.put("nWeek", "");
				}
				
				json.put("txt", alarm.getTxt());
				json.put("ssid", alarm.getSsid());
				json.put("way", alarm.getWay());
				json.put("attach_pic", alarm.getAttachPic());
				json.put("attach_voice", alarm.getAttachVoice());
				json.put("attach_voice_time", 0);
				
				jArray.put(json);
			}

			data.putString("alarmAlert", jArray.toString());
			mainIntent.putExtras(data);
			return mainIntent;
		}catch(Exception e) {
			return null;
		}
	}
	
	// refresh alarm alarmAlert page
	private void refreshPage() {
		// Only when MainActivity resolves and its webView exists, sends 2001 for a time alarm or
		// 3001 for a Wi-Fi alarm, judged by the first alarm only.
		Intent intent = new Intent();
		intent.setClassName("com.lantelor.bbcall", "com.lantelor.bbcall.activity.MainActivity");
		if (getPackageManager().resolveActivity(intent, 0) == null) {
			// 说明系统中不存在这个activity
		} else { // 存在这个activity
			if(null == MainActivity.webView) {
				// alertPage is not exists
			}else {
				Alarm alarm = mAlarms.get(0);
				Integer type = alarm.getTimeOrWifiAlarmType();
				if(Alarm.TIME_ALARM == type) {
					MainActivity.createJson("2001", "");
				}else if(Alarm.WIFI_ALARM == type) {
					MainActivity.createJson("3001", "");
				}
			}
		}
	}

	private void snooze() {
		// A disabled snooze button means a plain dismiss. Otherwise a notification is posted under
		// the first alarm's id, replacing the one cancelled just before.
		if (!findViewById(R.id.snooze).isEnabled()) {
			dismiss(false);
		} else {
			final NotificationManager nm = getNotificationManager();

			// dismiss current alarm
			nm.cancel(mAlarms.get(0).getId());
			
			String title = "";
			String wifiContent ="";
			// For Wi-Fi, the notification text is the SSID plus the in or out string, chosen by
			// way being 1 or not.
			int type = mAlarms.get(0).getTimeOrWifiAlarmType();
			// wifi
			if(Alarm.WIFI_ALARM == type) {
				if(wifiContent.equals("")) {
					wifiContent+= mAlarms.get(0).getSsid();
					if(1 == mAlarms.get(0).getWay()) {
						wifiContent += " "+instance.getResources().getString(R.string.in);
					}else {
						wifiContent += " "+instance.getResources().getString(R.string.out);
					}
				}
			}
			
			// Joins the texts with "、", so A and B give "A、B".
			for(Alarm alarm : mAlarms) {
				if(title.equals("")) {
					title = alarm.getTxt();
				}else {
					title += "、" + alarm.getTxt();
				}
			}
			
			Intent intent = jumpChatMainActivity();
			// FLAG_CANCEL_CURRENT with the alarm id as request code replaces any earlier
			// PendingIntent for that id, so the notification carries this batch's extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, mAlarms.get(0).getId(),
					intent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			
			
			builder.setSmallIcon(R.drawable.notification).setWhen(0).setContentTitle(title)
			.setContentIntent(pendingIntent);
			// time
			if(Alarm.TIME_ALARM == type) {
				String text = DateUtil.getDateFormat(new Date(), "yyyy年MM月dd日 HH:mm");
				builder.setContentText(text);
			}else { // wifi
				builder.setContentText(wifiContent);
			}

			Notification n = builder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
			nm.notify(mAlarms.get(0).getId(), n);
			
			// stop sound
			Intent i1 = new Intent("com.lantelor.bbcall.alarm.alert");
			Intent eintent1 = new Intent(ExplicitIntentUtil.getExplicitIntent(this, i1));
			stopService(eintent1);
			finish();
		}
	}

	/**
	 * 延期
	 */
	private void delayAlarm() {
			// For each time alarm, lowers beforehand by 600 in the TAlarmC row keyed by id and
			// alarmTime; 0 becomes -600, which selects the delayed prefix in setTitle. The refresh
			// flag is set only when a row changed, and Wi-Fi alarms are untouched.
			for (Alarm alarm : mAlarms) {
				if(Alarm.TIME_ALARM == alarm.getTimeOrWifiAlarmType()) { // 时间闹钟
					int beforehand = alarm.getBeforehand();
					
					// 更新alarmC的beforehand 延时10分钟
					String whereClause = "id=? and alarm_time=?";
					String[] whereArgs = new String[] { alarm.getId().toString() , alarm.getAlarmTime().toString()};
					
					ContentValues values = new ContentValues(1);
					values.put("beforehand", beforehand - 600);
					if(TAlarmCDAO.getInstance(this)
							.update(values, whereClause, whereArgs) > 0) {
						SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
						// 刷新当日时间闹钟
						spUtil.setRefreshTodayTimeAlarm(1);
					}
				}
			}
	}

	/**
	 * 从本地db删除
	 */
	private void deleteFromAlarmBOrAlarmC() {
		// Time alarms only: the TAlarmB row is deleted only when its repeat is 0, so repeating
		// alarms keep their schedule. The TAlarmC row for this id and alarmTime is deleted in
		// every case.
		for (Alarm alarm : mAlarms) {
			if(Alarm.TIME_ALARM == alarm.getTimeOrWifiAlarmType()) { // 时间闹钟
				// 删除记录定时任务
				String whereClause = "id=? and repeat=?";
				String[] whereArgs = new String[] { alarm.getId().toString() , "0"};
				TAlarmBDAO.getInstance(this).delete(whereClause, whereArgs);
				
				// 删除记录定时任务明细
				whereClause = "id=? and alarm_time=?";
				String[] whereArgs1 = new String[] { alarm.getId().toString() , alarm.getAlarmTime().toString()};
				TAlarmCDAO.getInstance(this).delete(whereClause, whereArgs1);
			}
		}
	}
	
	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Dismiss the alarm.
	 */
	private void dismiss(boolean killed) {
		// killed is true only from the alarm_killed broadcast; the notification and sound service
		// are then left alone and the screen just finishes.
		if (!killed) {
			// Unless the service reported the alarm as killed, clear the
			// notification and stop the service.
			final NotificationManager nm = getNotificationManager();
			nm.cancel(mAlarms.get(0).getId());

			final Intent i = new Intent("com.lantelor.bbcall.alarm.alert");
			Intent eintent = new Intent(ExplicitIntentUtil.getExplicitIntent(this, i));
			stopService(eintent);
		}
		finish();
	}

	/**
	 * Redraws the title from mAlarms only; the new intent's extras are not read here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Unregisters only when mAlarms is non-null, matching the early return in onCreate that skips
	 * registration.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAlarms != null) {
			unregisterReceiver(mReceiver);
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		mAlarms = null;
		instance = null;
	}

	/**
	 * Volume, camera and focus keys are consumed here so the system does not act on them while the
	 * alert shows.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	// Suppress back key
	public void onBackPressed() {
	};

	/**
	 * Does nothing when the screen holds no list or obj is null; otherwise it appends the alarms
	 * and rebuilds the title.
	 */
	public void addAlarms(ArrayList<Alarm> obj) {
		if (null == mAlarms || null == obj) {

		} else {
			mAlarms.addAll(obj);
			setTitle();
		}
	}

	// Suppress all keys
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Snooze and dismiss act directly. The other registered action, alarm_killed, calls
	 * dismiss(true) only when both lists start with the same id, for example 7 here and 7 in the
	 * broadcast.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.lantelor.bbcall.alarm.ALARM_SNOOZE")) {
				snooze();
			} else if(action.equals("com.lantelor.bbcall.alarm.ALARM_DISMISS")) {
				dismiss(false);
			} else {
				ArrayList<Alarm> alarms = intent.getExtras().getParcelableArrayList("intent.extra.alarm");
				if (alarms != null && !alarms.isEmpty()) {
					if(mAlarms.get(0).getId().intValue() == alarms.get(0).getId().intValue()) {
						dismiss(true);
					}
				}
			}
		}

	};

	/**
	 * 判断app是前台还是后台
	 */
	public boolean isRunning(Context context, String packageName) {
		 // Returns true if any of up to 100 running tasks has a top or base activity from the
		 // fixed package name.
		 String MY_PKG_NAME = "com.lantelor.bbcall";

		// 获取当前正在运行的任务
		List<ActivityManager.RunningTaskInfo> list = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(100);

		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				return true;
			}
		}
		return false;
	}
}
