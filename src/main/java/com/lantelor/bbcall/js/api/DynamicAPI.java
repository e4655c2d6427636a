/*
 * Builds web-socket commands that send or share an alarm message and hands them to
 * WebSocketTools.webSocketService. It also edits the state stored in a saved dynamic and pushes
 * the current user's dynamics, or refresh signals, to the web page through MainActivity. A message
 * is parsed and given a default msgId only when dynamicId is 0 or less; otherwise it is forwarded
 * as given. Nothing is sent when the socket service is null, and errors are only logged.
 */
package com.lantelor.bbcall.js.api;

import android.content.Context;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.db.bean.Dynamic;
import com.lantelor.bbcall.db.dao.DynamicDao;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CallMsg;
import com.lantelor.bbcall.wsocket.WebSocketConfig;
import com.lantelor.bbcall.wsocket.WebSocketTools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供动态信息的查询、删改、发送等
 */
public class DynamicAPI implements IDynamicAPI {
	
	private Context mContext;

	public DynamicAPI(Context context) {
		this.mContext = context;
	}

	/**
	 * Command 2 carries the message as a JSON string inside arg, not as a nested object. Every
	 * failure is only logged: bad JSON, a missing TO_UID array, or a null socket service. The
	 * caller is never told. With a dynamicId > 0 the message may be empty: WSConnectionUtil then
	 * sends the stored one.
	 */
	@Override
	public void sendAlarmMsg(String message, Integer dynamicId) {
		try {
			// A null dynamicId throws on unboxing here and is swallowed by the catch below, so
			// nothing is sent.
			if (dynamicId <= 0) {
				JSONObject msgJson = new JSONObject(message);
				// 补充消息id
				if(!msgJson.has("msgId"))	msgJson.put("msgId", 0);

				// 缺少接收者列表时抛出异常，不发送
				msgJson.getJSONArray(CallMsg.TO_UID);
				message = msgJson.toString();
			}

			// 构建命令
			JSONObject json = new JSONObject();
			json.put("com", WebSocketConfig.SEND_SEND_ALARM);
			JSONObject arg = new JSONObject();
			arg.put("message", message);
			arg.put("dynamicId", dynamicId);
			json.put("arg", arg);
			// 传给服务端发送
			if (WebSocketTools.webSocketService != null) {
				WebSocketTools.webSocketService.onText(json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void shareAlarmMsg(String message, Integer dynamicId) {
		try {
			// Unlike sendAlarmMsg, no TO_UID check is made here, so a share without a recipient
			// list is still sent.
			if (dynamicId <= 0) {
				JSONObject msgJson = new JSONObject(message);
				// 补充消息id
				if(!msgJson.has("msgId"))	msgJson.put("msgId", 0);
				message = msgJson.toString();
			}
			
			// 构建命令
			JSONObject json = new JSONObject();
			json.put("com", WebSocketConfig.SEND_SHARE_ALARM);
			JSONObject arg = new JSONObject();
			arg.put("message", message);
			arg.put("dynamicId", dynamicId);
			json.put("arg", arg);
			// 传给服务端发送
			if (WebSocketTools.webSocketService != null) {
				WebSocketTools.webSocketService.onText(json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void getDynamicList() {
		// The list reaches the page through command 500 instead of being returned.
		sendDynamicMsgToHtml();
	}

	/**
	 * Returns 1 only when the stored message parses and the update changes at least one row. A
	 * missing id, bad JSON or zero rows give 0. Only the STATE field is replaced, and the other
	 * fields of the stored JSON stay.
	 */
	@Override
	public int editState(Integer id, Integer state) {
		Dynamic dynamic = DynamicDao.getInstance(mContext).findById(id);
		if(dynamic != null){
			String message = dynamic.getMessage();
			try {
				JSONObject json = new JSONObject(message);
				json.put(CallMsg.STATE, state);
				long ret = DynamicDao.getInstance(mContext).updateMessage(id, json.toString());
				if(ret > 0){
					return 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	private JSONArray filterFriends(JSONArray toUids){
		return null;
	}
	
	// 通知html刷新动态
	public static void getDynamics(){
		// Page notices go out only while MainActivity.webView exists; otherwise these calls do
		// nothing.
		if (MainActivity.webView != null) {
			MainActivity.createJson("6000", "1");
		}
	}
	
	// 通知客户端电话时间已提醒
	public static void callTimeAlarmDynamic(){
		if (MainActivity.webView != null) {
			MainActivity.createJson("6000", "1");
		}
	}
	
	// 通知客户端联系人已通话
	public static void callWifiAlarmDynamic(){
		if (MainActivity.webView != null) {
			// Uses the argument '3' where the other two notices use '1' with the same code 6000.
			MainActivity.createJson("6000", "3");
		}
	}
	
	// 给HTML发送动态信息
	private static void sendDynamicMsgToHtml() {
		UserLoginInfoSPUtil userInfoSPUtil = new UserLoginInfoSPUtil(AppContext.getInstance());
		int uid = userInfoSPUtil.getUid();
		// With no logged-in uid nothing is sent, not even an empty list.
		if (uid == 0)
			return;
		JSONArray jArray = new JSONArray();
		// 从本地数据库获取该用户的动态数据（按时间倒排)
		String selection = null, orderBy = "createTime DESC";
		String[] selectionArgs = null;
		// All stored dynamics are read newest first, and the loop keeps only those whose uid is
		// the current user's.
		List<Dynamic> dynamics = DynamicDao.getInstance(AppContext.getInstance())
				.get(selection, selectionArgs, null, null, orderBy);
		if (dynamics != null && !dynamics.isEmpty()) {
			for (Dynamic mDynamic : dynamics) {
				if(uid == mDynamic.getUid()){
					try {
						JSONObject msgJson = new JSONObject(mDynamic.getMessage());
						msgJson.put("id", mDynamic.getId());
						jArray.put(msgJson);
					} catch (JSONException e) {
						// A row with bad JSON is skipped while the rest are still sent.
						e.printStackTrace();
					}
				}
			}
		}

		// 构建命令 500
		try {
			JSONObject rObj = new JSONObject();
			// An empty array is still sent when the user has no dynamics.
			rObj.put("com", "500");
			rObj.put("arg", jArray);
			MainActivity.msgToHtml(rObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
