/*
 * Reports the install channel and device IMEI to the server, once per device. checkChannel needs a
 * storage path and a non-empty IMEI, and it calls request only when the CHANNEL_TXT log file has
 * no lines. request maps the UMENG_CHANNEL manifest meta-data to its index in UMENG.CHANNEL and
 * posts that index with the imei. On errno 0 it writes a line to CHANNEL_TXT, which makes later
 * checkChannel calls skip the request.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.http.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUtil {

	public static void checkChannel(Context context) {
		String path = SDCardPathUtil.getExistSDCardPath();
		if (path == null) {
			return;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			String imei = telephonyManager.getDeviceId();
			if (imei == null || imei.equals(""))
				return;

			ArrayList<String> al = LogFileUtil.rfile(LogFileUtil.CHANNEL_TXT);
			// A non-empty file means a previous request succeeded, so nothing is sent.
			if (al.isEmpty()) {
				request(context, imei);
			}
		}
	}

	private static void request(Context context, String imei) {
		// Index 0 is sent when the meta-data is missing, matches no entry, or the lookup throws.
		int channel = 0;
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String msg = info.metaData.getString("UMENG_CHANNEL");
			for (int i = 0; i < UMENG.CHANNEL.length; i++) {
				// Example: if the value matches the third entry after trimming, channel becomes 2.
				if (msg.trim().equals(UMENG.CHANNEL[i].trim())) {
					channel = i;
					break;
				}
			}
		} catch (Exception e) {
		}
		
		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("channel", String.valueOf(channel));
		rawParams.put("imei", imei);
		try {
			String url = Constant.getBaseUrl_18080() + "itf/apk_channel.php";
			// This is a blocking network call, and IOException from it is only logged.
			String response = OkHttpUtil.post(url, rawParams);  
			if (response != null && !response.equals("")) {
				try {
					JSONObject json;
					json = new JSONObject(response);
					int errno = json.getInt("errno");
					//处理接口返回的数据
					if (errno == 0) {
						// The stored line records Constant.CHANNEL and not the index that was
						// looked up.
						String txt = "channel=" + Constant.CHANNEL + ",imei="
								+ imei + "," + "response=1";
						LogFileUtil.wfileCover(LogFileUtil.CHANNEL_TXT, txt);
					}
				} catch (JSONException e) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
