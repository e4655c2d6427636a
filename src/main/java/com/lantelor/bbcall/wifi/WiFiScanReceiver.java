package com.lantelor.bbcall.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * @ClassName: WiFiScanReceiver
 * @Description: wifi扫描结果广播接收者，扫描结果可用时通知监听者
 */
public class WiFiScanReceiver extends BroadcastReceiver {

	/**
	 * 扫描结果回调
	 */
	public interface WiFiScanListener {
		public void scanResultsAvailable();
	}

	private WiFiScanListener mWiFiScanListener = null;

	public void setWiFiScanListener(WiFiScanListener listener) {
		this.mWiFiScanListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
			// 每次扫描注册一个新的接收者(ScanNearWifi.startScan)，收到这次结果后注销自己
			try {
				context.unregisterReceiver(this);
			} catch (IllegalArgumentException e) {
			}
			if (mWiFiScanListener != null) {
				mWiFiScanListener.scanResultsAvailable();
			}
		}
	}
}
