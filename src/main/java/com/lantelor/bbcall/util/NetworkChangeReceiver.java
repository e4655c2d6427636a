/*
 * On each network broadcast, checks CheckNetStateUtil.getNetState and, for GPRS_STATE or
 * WIFI_STATE, starts an HttpAsync login whose callbacks go to MainActivity.instance, then calls
 * WebSocketTools.sendMainActivityRunningStatus with -1.
 */
package com.lantelor.bbcall.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.wsocket.WebSocketTools;

/**
 * 网络状态改变接收器
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int netState = CheckNetStateUtil.getNetState(context);
		// Only GPRS_STATE and WIFI_STATE start a new login with the stored account and
		// password.
		if(CheckNetStateUtil.GPRS_STATE == netState || CheckNetStateUtil.WIFI_STATE == netState){
			UserLoginInfoSPUtil loginInfo = new UserLoginInfoSPUtil(context);
			HttpAsync async = new HttpAsync(context);
			//设置登录活动监听
			async.addOnHttpCallBackListener(MainActivity.instance);
			// All parameters are strings: the LOGIN_PHP request code, account, password and "1".
			async.executeOnExecutor(HttpAsync.executorService,
				String.valueOf(HttpAsync.LOGIN_PHP),
				loginInfo.getAcc(),
				loginInfo.getPwd(),
				String.valueOf(1));
			WebSocketTools.sendMainActivityRunningStatus(-1);
		}
	}

}
