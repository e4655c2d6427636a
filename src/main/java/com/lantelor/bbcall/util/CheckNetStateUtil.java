/*
 * Classifies connectivity as Wi-Fi, mobile or none by checking each network's state.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 获得网络状态
 */
public class CheckNetStateUtil {
	public static final int NO_INTERNET_STATE = 0;
	public static final int GPRS_STATE = 1;
	public static final int WIFI_STATE = 2;

	/**
	 * A connected Wi-Fi network is reported even when mobile is also connected. States such as
	 * CONNECTING count as no internet, as does a missing ConnectivityManager.
	 */
	public static int getNetState(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			// 检查wifi
			NetworkInfo wifiInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
				NetworkInfo.State wifi = wifiInfo.getState();
				if (wifi != null) {
					if (wifi == NetworkInfo.State.CONNECTED) {
						return WIFI_STATE;
					}
				}
			}
			// 检查Gprs网络
			NetworkInfo gprsInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (gprsInfo != null) {
				NetworkInfo.State gprs = gprsInfo.getState();
				if (gprs != null) {
					if (gprs == NetworkInfo.State.CONNECTED) {
						return GPRS_STATE;
					}
				}
			}
		}
		return NO_INTERNET_STATE;
	}
}
