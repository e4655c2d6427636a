/*
 * Logs the user out. With no network it only shows a notice. Otherwise it sends a LOGOUT_PHP
 * request with the stored uid, sends a JSON logout command to the socket service, and then runs
 * the local logout handling.
 */
package com.lantelor.bbcall.js.api;

import android.app.Activity;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.UIHelper;
import com.lantelor.bbcall.util.UserInfoTool;
import com.lantelor.bbcall.wsocket.WebSocketConfig;
import com.lantelor.bbcall.wsocket.WebSocketTools;

import org.json.JSONObject;

public class UserAPI implements IUserAPI {

	@Override
	public void logout(Activity mContext) {
		
		// 判断网络
		if (CheckNetStateUtil.getNetState(mContext) == CheckNetStateUtil.NO_INTERNET_STATE) { // not network
			UIHelper.showNotInternet(mContext);
		} else {

			// 从本地获取个人信息		
			UserLoginInfoSPUtil userLoginInfoSPUtil = new UserLoginInfoSPUtil(mContext);

			HttpAsync httpAsync = new HttpAsync(mContext);
			// Results of the logout request are delivered to MainActivity.instance, not to the
			// given activity.
			httpAsync.addOnHttpCallBackListener(MainActivity.instance);

			// begin request
			httpAsync.executeOnExecutor(HttpAsync.executorService,
					String.valueOf(HttpAsync.LOGOUT_PHP), String.valueOf(userLoginInfoSPUtil.getUid()));

			// 通知socket服务注销
			try {
				JSONObject sMsg = new JSONObject();
				sMsg.put("com", WebSocketConfig.SEND_LOGOUT); // 注销
				JSONObject arg = new JSONObject();
				arg.put("uid", userLoginInfoSPUtil.getUid()); // 自己的uid
				sMsg.put("arg", arg);
				// When no socket service exists, the command is skipped without notice. Local
				// logout below still runs because it sits outside the try.
				if (WebSocketTools.webSocketService != null) {
					WebSocketTools.webSocketService.onText(sMsg.toString());
				}
		 	} catch (Exception e) {
				e.printStackTrace();
			} 
			// The HTTP request is asynchronous, so local logout runs without waiting for the
			// server's answer.
			UserInfoTool.getInstance().handlerLogout(mContext);
		}
	}

}
