/*
 * Starts a Wi-Fi scan, waits for the system scan-results broadcast, and then rebuilds the
 * near-wifi table and the state column of wifi alarms from the results. startScan records the scan
 * time and registers a receiver whose callback posts a message to the handler, so saveScanResults
 * runs on the handler's thread with the type carried in arg1. Type 0 refreshes the tables and
 * notifies the listener; type 1 also collects the wifi alarms whose in-range status changed and
 * broadcasts them for the alarm alert. mWifiManager is set in startScan and is read when the
 * handler runs.
 */
package com.lantelor.bbcall.wifi;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lantelor.bbcall.alarm.Alarm;
import com.lantelor.bbcall.db.bean.NearWifi;
import com.lantelor.bbcall.db.dao.NearWifiDao;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.LogFileUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 扫描wifi
 */
public class ScanNearWifi {
	private Context context;

	/**
	 * Message code posted from the receiver callback and matched in handleMessage.
	 */
	private final int WIFI_SCAN_RESULT = 1;

	/**
	 * Assigned in startScan; saveScanResults is reached only through the message posted after a
	 * scan that startScan began.
	 */
	private WifiManager mWifiManager = null;

	/**
	 * 回调监听类
	 */
	public interface OnScanCompleteListener {
		/**
		 * Receives 1 after a type 0 scan has updated the tables; it is not called for type 1 or
		 * when the scan returned no results.
		 */
		public void onResult(int resultCode);
	}

	private OnScanCompleteListener onScanCompleteListener = null;

	public ScanNearWifi(Context context) {
		this.context = context;
	}

	/**
	 *开始扫描
	 * 
	 * @param type
	 */
	public void startScan(final int type) {
		// 记录扫描wifi时间
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
		// type selects the log wording and the work in saveScanResults: 0 for a plain refresh and
		// 1 for alarm checking. Other values still rebuild the near-wifi table but skip both
		// branches and write no log lines.
		sharedPreferencesUtil.setScanNearWifiTime(System.currentTimeMillis());

		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WiFiScanReceiver wiFiScanReceiver = new WiFiScanReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The callback only forwards type in a Message, so the database work runs in handleMessage
		// rather than inside the receiver.
		wiFiScanReceiver.setWiFiScanListener(new WiFiScanReceiver.WiFiScanListener() {

			@Override
			public void scanResultsAvailable() {
				String nowday = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
				
				if (1 == type) {
					LogFileUtil.wfileAdditional(LogFileUtil.SCAN_WIFI_LOG,  nowday + " TimeTickBroadcastForService scanResultsAvailable.");
				} else if (type == 0) {
					LogFileUtil.wfileAdditional(LogFileUtil.SCAN_WIFI_LOG, nowday + " getNearWifi scanResultsAvailable.");
				}

				Message msg = new Message();
				msg.what = WIFI_SCAN_RESULT;
				msg.arg1 = type;
				handler.sendMessage(msg);
			}
		});
		context.registerReceiver(wiFiScanReceiver, filter);
		// Results arrive later through the registered receiver; the log line below records only
		// that the scan was requested.
		mWifiManager.startScan();

		String nowday = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (1 == type) {
			LogFileUtil.wfileAdditional(LogFileUtil.SCAN_WIFI_LOG, nowday + " TimeTickBroadcastForService start scan wifi.");
		} else if (type == 0) {
			LogFileUtil.wfileAdditional(LogFileUtil.SCAN_WIFI_LOG, nowday + " getNearWifi start scan wifi.");
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs this object, and that thread needs one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WIFI_SCAN_RESULT: {
				int type = msg.arg1;
				saveScanResults(type);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 保存扫描到wifi列表
	 * 
	 * @param type
	 */
	private void saveScanResults(int type) {
		// The near-wifi table is cleared before the results are read, so a null or empty scan
		// leaves it empty, skips both type branches and logs an empty in_str.
		NearWifiDao.getInstance(context).deleteAll();
		String in_str = "";
		List<ScanResult> result = mWifiManager.getScanResults();
		if (result != null && !result.isEmpty()) {
			UserLoginInfoSPUtil userLoginInfoSPUtil = new UserLoginInfoSPUtil(context);
			userLoginInfoSPUtil.getUid();
			for (ScanResult scanResult : result) {
				// Networks with an empty SSID are skipped; a network gets attention 1 when any
				// wifi alarm for that SSID has secret "0".
				if (!scanResult.SSID.equals("")) {
					NearWifi nearWifi = new NearWifi();
					nearWifi.setSsid(scanResult.SSID);

					String selection = "ssid=? and secret=?";
					String[] selectionArgs = { scanResult.SSID, "0"};
					List<TWifiAlarm> list = TWifiAlarmDAO.getInstance(context).getList(selection, selectionArgs, null, null, null, null);
					if (list != null && list.size() > 0) {
						nearWifi.setIsAttention(1);
					} else {
						nearWifi.setIsAttention(0);
					}

					if (NearWifiDao.getInstance(context).insert(nearWifi) > 0) {
					}

					// SSID中的双引号需转义后再拼入SQL
					if (in_str.equals("")) {
						// Builds a SQL list such as ("Home","Cafe"); an SSID seen twice appears
						// twice, which does not change the IN or NOT IN result.
						in_str = "(\"" + scanResult.SSID.replace("\"", "\"\"") + "\"";
					} else {
						in_str += ",\"" + scanResult.SSID.replace("\"", "\"\"") + "\"";
					}
				}
			}
			if (in_str.equals("")) {
				// When every SSID was empty, the list becomes ("") so the IN and NOT IN clauses
				// stay valid SQL.
				in_str = "(\"\")";
			} else {
				in_str += ")";
			}
			
			if(type == 0) {
				updateState(TWifiAlarmDAO.getInstance(context), in_str);
				if (onScanCompleteListener != null) {
					onScanCompleteListener.onResult(1);
				}
			} else if (1 == type) {
				
				// Entering alarms have flag 1 and way 1, an SSID now in range, a non-empty txt,
				// and a state still 0 from the previous update, meaning they were out of range
				// then.
				String selection = "flag=?" 
                        + " and " + "way=?"
                        + " and " + "state=?"
                        + " and (" + "ssid" + " in " + in_str + ")"
                        + " and " + "txt"+"<>?";
                String[] selectionArgs = {1 + "", 1 + "", 0 + "", ""};
                String orderBy = "ssid" + " ASC";
                
                List<TWifiAlarm> wifiInAlarms = TWifiAlarmDAO.getInstance(context).getList(selection, selectionArgs, null, null, orderBy, null);
                
                // Leaving alarms have way -1, an SSID no longer in range, and a state still 1,
                // meaning they were in range at the previous update.
                selection = "flag=?" 
                        + " and " + "way=?"
                        + " and " + "state=?"
                        + " and (" + "ssid" + " not in " + in_str + ")"
                        + " and " + "txt"+"<>?";
                String[] selectionArgs1 = {1 + "", -1 + "", 1 + "", ""};
                List<TWifiAlarm> wifiOutAlarms = TWifiAlarmDAO.getInstance(context).getList(selection, selectionArgs1, null, null, orderBy, null);
                
                ArrayList<TWifiAlarm> wifiAlarms = new ArrayList<TWifiAlarm>();
                wifiAlarms.addAll(wifiInAlarms);
                wifiAlarms.addAll(wifiOutAlarms);
				
				// Must run after both queries, which read the state left by the previous scan;
				// running it first would set in-range alarms to 1 and the others to 0, leaving
				// both lists empty.
				updateState(TWifiAlarmDAO.getInstance(context), in_str);
				if(wifiAlarms != null && !wifiAlarms.isEmpty()) {
					ArrayList<Alarm> alarms = new ArrayList<Alarm>();
					for (TWifiAlarm wifiAlarm : wifiAlarms) {
						Alarm alarm = new Alarm();
						alarm.setId(wifiAlarm.getId());
						alarm.setSsid(wifiAlarm.getSsid());
						alarm.setDesc(wifiAlarm.getDesc());
						alarm.setFlag(wifiAlarm.getFlag());
						alarm.setWifiAlarmedTime(wifiAlarm.getWifiAlarmedTime());
						alarm.setRepeat(wifiAlarm.getRepeat());
						alarm.setWay(wifiAlarm.getWay());
						alarm.setCreateTime(wifiAlarm.getCreateTime());
						alarm.setMode(wifiAlarm.getMode());
						alarm.setVoice(wifiAlarm.getVoice());
						alarm.setTxt(wifiAlarm.getTxt());
						alarm.setAttachPic(wifiAlarm.getAttachPic());
						alarm.setAttachVoice(wifiAlarm.getAttachVoice());
						alarm.setAttachVoiceTime(wifiAlarm.getAttachVoiceTime());
						alarm.setExtend(wifiAlarm.getExtend());
						alarm.setTimeOrWifiAlarmType(Alarm.WIFI_ALARM);
						alarm.setFromUid(wifiAlarm.getFromUid());
						alarm.setState(wifiAlarm.getState());
						alarm.setAlarmTime(0);
						// Overwrites the state copied just above, so every broadcast alarm carries
						// state 0 and alarm time 0.
						alarm.setState(0);
						alarm.setBirthdayYype(0);
						alarm.setAlarmTimeFormat(wifiAlarm.getWifiAlarmedTime());
						alarm.setBeforehand(0);
						alarms.add(alarm);
					}
					if(alarms != null && !alarms.isEmpty()) {
						Intent intent = new Intent("com.lantelor.bbcall.alarm.alert");
						Bundle data = new Bundle();
						data.putParcelableArrayList("intent.extra.alarm", alarms);
						intent.putExtras(data);
						// Lets the broadcast reach receivers in apps that are in the stopped
						// state.
						intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						context.sendBroadcast(intent);
					}
				}
			}
		}
		String nowday = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (1 == type) {
			LogFileUtil.wfileAdditional(LogFileUtil.SCAN_WIFI_LOG, nowday + " TimeTickBroadcastForService end scan wifi. wifi list:" + in_str);
		} else if (type == 0) {
			LogFileUtil.wfileAdditional(LogFileUtil.SCAN_WIFI_LOG, nowday + " getNearWifi end scan wifi. wifi list" + in_str);
		}

	}
	
	/**
	 * 设置关注状态
	 * @param wifiAlarmDao
	 * @param in_str
	 */
	private void updateState(TWifiAlarmDAO wifiAlarmDao, String in_str) {
		// 关注
		ContentValues yesVal = new ContentValues(1);
		// Sets state 1 on alarms whose SSID is in the scanned list and 0 on all others. in_str is
		// joined straight into the where clause, so it has to be the parenthesized list built in
		// saveScanResults.
		yesVal.put("state", 1);
		String whereClause = "ssid" + " in " + in_str;// 附近热点alarm列表更新
		wifiAlarmDao.update(yesVal, whereClause, null);

		// 非关注
		ContentValues noVal = new ContentValues(1);
		noVal.put("state", 0);
		whereClause = "ssid" + " not in " + in_str;// 附近热点alarm列表更新
		wifiAlarmDao.update(noVal, whereClause, null);
	}

	/**
	 * Replaces any earlier listener; only type 0 scans call it.
	 */
	public void setOnScanCompleteListener(OnScanCompleteListener onScanCompleteListener) {
		this.onScanCompleteListener = onScanCompleteListener;
	}
}
