package com.lantelor.bbcall.attachfunction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.wsocket.WebSocketTools;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = CheckNetStateUtil.getNetState(context);
		if (1 == state || 2 == state) {
			UserLoginInfoSPUtil userLoginInfoSPUtil = new UserLoginInfoSPUtil(
					context);
			HttpAsync httpAsync = new HttpAsync(context);
			httpAsync.addOnHttpCallBackListener(MainActivity.instance);
			// 网络恢复后自动重新登录
			httpAsync.executeOnExecutor(HttpAsync.executorService, String
					.valueOf(1), userLoginInfoSPUtil
					.getAcc(), userLoginInfoSPUtil.getPwd(), String
					.valueOf(1));
			WebSocketTools.sendMainActivityRunningStatus(-1);
		}
	}
}
