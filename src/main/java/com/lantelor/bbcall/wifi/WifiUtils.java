/*
 * Lazily creates one shared holder of the system WifiManager, through which callers start a scan
 * and read the latest results.
 */
package com.lantelor.bbcall.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtils {

	private static WifiUtils mWifiUtils = null;
	public static final int WIFI_SCAN_RESULT = 1;
	public WifiManager mWifiManager;

	private WifiUtils(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The first Context passed decides the WifiManager; later calls return the same instance and
	 * ignore their argument.
	 */
	public static WifiUtils getInstance(Context context) {
		if (mWifiUtils == null) {
			mWifiUtils = new WifiUtils(context);
		}
		return mWifiUtils;
	}

	public void startScan() {
		this.mWifiManager.startScan();
	}

	public List<ScanResult> getWifiList() {
		return this.mWifiManager.getScanResults();
	}
}
