/*
 * Keeps one WebSocket connection to the server for the stored user and relays messages between it,
 * the local database and bound clients. Bound clients send JSON commands to handlerTask, which
 * builds outgoing frames and passes them to sendWebSocketMsg. When the socket is closed, that
 * method connects, logs in on open, and sends the pending frame only after the server's login
 * reply reaches receiveMsg. Incoming frames become Dynamic rows and alarms, raise notifications
 * through recvHandler, and reach registered callbacks through mHandler as a numeric code plus a
 * string. A close starts at most maxPingWS ping reconnects; countPingWS is shared by close
 * handling, login replies, command 2000 and destruction.
 */
package com.lantelor.bbcall.wsocket;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.aidl.WebsocketComCallback;
import com.lantelor.bbcall.aidl.WebsocketComImpl;
import com.lantelor.bbcall.db.bean.Dynamic;
import com.lantelor.bbcall.db.dao.DynamicDao;
import com.lantelor.bbcall.js.api.AlarmAPI;
import com.lantelor.bbcall.js.api.WifiAPI;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.AttachFileUploadTools;
import com.lantelor.bbcall.util.CallMsg;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketService extends Service {

	/**
	 * The single connection object. initWebSocket or sendWebSocketMsg creates it when null, and
	 * nothing here sets it back to null, so every reconnect reuses this instance.
	 */
	private WebSocketConnection wsc = null;
	/**
	 * Each builder is kept and reused, so a repeated notify with the same id replaces the earlier
	 * notification and shows the new count.
	 */
	private NotificationCompat.Builder dynamciBuilder = null;
	private NotificationCompat.Builder friendBuilder = null;

	/**
	 * Counts reconnect pings sent after closes. A positive login reply for a login or ping
	 * connection, or command 2000, resets it to 0; destory sets it to maxPingWS. With max 3,
	 * closes with no successful login in between move it 0→1→2→3, and the fourth close sends
	 * nothing.
	 */
	private int countPingWS = 0;
	private int maxPingWS = 3;

	private final String TAG = "ws";

	/**
	 * Remote clients registered through the binder; mHandler broadcasts every result to them, and
	 * destory kills the list.
	 */
	private RemoteCallbackList<WebsocketComCallback> mWebsocketComCallbacks = new RemoteCallbackList<WebsocketComCallback>();

	@Override
	public void onCreate() {
		super.onCreate();

		init();
	}

	private void init() {
		// Both notification counters restart at zero whenever the service is created, so the first
		// title after that shows (1).
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
		spUtil.setRecvDynamicNum(0);
		spUtil.setRecvApplyFriendNum(0);

		initWebSocket();
	}

	/**
	 * Synchronized on the service together with sendWebSocketMsg. It connects only when the stored
	 * uid is positive and the socket is not connected. Type 0 with no payload means the new
	 * connection only logs in and then asks for history.
	 */
	private synchronized void initWebSocket() {
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);
		Integer uid = userInfo.getUid();
		if (uid > 0) {
			if (wsc == null) {
				wsc = new WebSocketConnection();
			}
			if (!wsc.isConnected()) {
				sendWebSocketMsg(0, null, null);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new stub, but every stub works on this service's shared connection and
		// callback list.
		return new WebsocketCom();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		destory();

		super.onDestroy();
	}

	private void destory() {
		// Raising the counter to its limit before disconnecting means onClosePingWebSocket sends
		// no ping if a close is reported afterwards.
		countPingWS = maxPingWS;
		disconnectWSC();

		mWebsocketComCallbacks.kill();
	}

	private void disconnectWSC() {
		if ((wsc != null) && wsc.isConnected()) {
			wsc.disconnect();
		}
	}

	/**
	 * onText runs the command on the calling binder thread and always returns null; results reach
	 * clients only through registered callbacks.
	 */
	public class WebsocketCom extends WebsocketComImpl.Stub {

		@Override
		public String onText(String data) throws RemoteException {
			handlerTask(data);
			return null;
		}

		@Override
		public void registerCallback(WebsocketComCallback onWebsocketComCallback)
				throws RemoteException {
			if (mWebsocketComCallbacks != null) {
				mWebsocketComCallbacks.register(onWebsocketComCallback);
			}
		}

		@Override
		public void unregisterCallback(
				WebsocketComCallback onWebsocketComCallback)
				throws RemoteException {
			if (mWebsocketComCallbacks != null) {
				mWebsocketComCallbacks.unregister(onWebsocketComCallback);
			}
		}
	}

	/**
	 * Expects an integer "com" and, for most commands, an "arg" object, e.g.
	 * {"com":7,"arg":{"accf":"x"}} leads to sendAddFriend("x"). Unknown com values are ignored. A
	 * parse error or a missing key is printed and the command is dropped.
	 */
	public void handlerTask(String data) {
		try {
			JSONObject json = new JSONObject(data);
			int com = json.getInt("com");
			switch (com) {
			// 用户登录逻辑：
			case 0:
				sendWebSocketMsg(0, null, null);
				break;
			// 发送警报：
			case 2:
				JSONObject arg = json.getJSONObject("arg");
				sendAlarmMsg(arg);
				break;
			// 分享警报：
			case 3:
				JSONObject arg3 = json.getJSONObject("arg");
				shareAlarmMsg(arg3);
				break;
			// 注销功能：
			case 4:
				sendLogout();
				break;
			// 发送添加好友:
			case 7:
				JSONObject argAccf = json.getJSONObject("arg");
				String accf = argAccf.getString("accf");
				sendAddFriend(accf);
				break;
			// 发送添加好友的响应：
			case 8:
				JSONObject arg8 = json.getJSONObject("arg");
				sendAddFriendResponse(arg8);
				break;

			// 发送好友删除好友消息：
			case 9:
				JSONObject arg9 = json.getJSONObject("arg");
				sendDeleteFriend(arg9);
				break;
			// 重新连接：
			case 2000:
				// The returned object is discarded, but a missing "arg" still throws here and
				// skips the reconnect.
				json.getJSONObject("arg");
				// Zeroing the counter allows ping reconnects again after earlier closes used them
				// up.
				countPingWS = 0;
				initWebSocket();
				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送到WebSocketServer
	 * 
	 * @param type
	 *            消息的发送类型
	 * @param sendMsg
	 *            发送的消息，为null表示登录验证。
	 */
	private synchronized void sendWebSocketMsg(final Integer type, final String sendMsg,
			final Object[] params) {
		if (wsc == null) {
			wsc = new WebSocketConnection();
		}
		// While disconnected, the handler's closures capture type, sendMsg and params, so this
		// connection remembers which frame to send once login succeeds. The caller gets no result
		// back.
		if (!wsc.isConnected()) {
			try {
				wsc.connect(Constant.getWebSocketUrl(),
						new WebSocketConnectionHandler() {

							@Override
							public void onOpen() {
								// Opening only sends the login frame; the pending frame waits for
								// the server's login reply in receiveMsg.
								sendMsg(0, null);
							}

							@Override
							public void onClose(int code, String reason) {
								super.onClose(code, reason);
								// Reports failure of a pending letter, share or add-friend
								// request. Other types close silently.
								onCloseWebSocket(type, reason, sendMsg, params);

								// The ping reconnect runs only when CheckNetStateUtil.getNetState
								// returns non-zero.
								if (CheckNetStateUtil
										.getNetState(WebSocketService.this) != 0) {
									onClosePingWebSocket();
								}
							}

							@Override
							public void onTextMessage(String payload) {
								// Every frame on this connection is passed with the type captured
								// when it was opened, so the type's pending action runs on any
								// login reply the connection receives.
								receiveMsg(type, payload, sendMsg, params);
							}
						});
			} catch (WebSocketException e) {
				e.printStackTrace();
				// A failed connect is reported like a close, but no ping reconnect follows.
				onCloseWebSocket(type, "WebSocketException", sendMsg, params);
			}

		} else {
			// Already connected: the frame is sent at once, with no login step.
			sendMsg(type, sendMsg, params);
		}
	}

	// 注销
	private void sendLogout() {
		// Sends directly rather than through sendWebSocketMsg, so while disconnected the logout
		// frame is not sent; the local reset below still happens.
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);
		Integer uid = userInfo.getUid();
		if (uid != 0) {
			try {
				JSONObject params = new JSONObject();
				params.put("type", "logout");
				params.put("uid", uid);

				sendRawTextMessage(params.toString());

				// The local login data is cleared whatever the send returned, and the socket stays
				// open.
				resetUserInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送添加好友消息。
	 * 
	 * @param accf
	 */
	private void sendAddFriend(String accf) {
		// Goes through sendWebSocketMsg with type 7, so a closed socket is reconnected and logged
		// in first. A close during that attempt reports errno -1 through callAddfriend.
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);
		int uid = userInfo.getUid();
		if (uid != 0) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", "add_friend");
				json.put("uid", uid);
				json.put("accf", accf);
				sendWebSocketMsg(7, json.toString(), null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 发送添加好友的响应消息。
	 * 
	 * @param arg
	 */
	private void sendAddFriendResponse(final JSONObject arg) {
		// The client's arg object is forwarded unchanged as the frame, with no uid check.
		sendWebSocketMsg(8, arg.toString(), null);
	}

	/**
	 * 发送删除好友消息。
	 * 
	 * @param arg
	 */
	private void sendDeleteFriend(final JSONObject arg) {
		sendWebSocketMsg(9, arg.toString(), null);
	}

	/**
	 * 发送警报到好友,arg包含message和dynamicId
	 * 
	 * @param arg
	 */
	private void sendAlarmMsg(final JSONObject arg) {
		// Runs on a new thread because sending may involve database access and attachment uploads.
		// A missing "message" or "dynamicId" is swallowed, so no result reaches clients.
		new Thread() {
			@Override
			public void run() {
				try {
					String message = arg.getString("message");
					int dynamicId = arg.getInt("dynamicId");
					sendAlarmMsgToFriends(message, dynamicId);
				} catch (JSONException e) {
				}
			}
		}.start();
	}

	/**
	 * 发送警报到好友
	 * 
	 * @param message
	 * @param dynamicId数据库中的dynamicId
	 *            ，为0表示没有存储在数据库中。
	 */
	private void sendAlarmMsgToFriends(String message, int dynamicId) {
		// A dynamicId of 0 or less stores the message as a new Dynamic row first; a positive id
		// reloads the stored message. Attachments are then uploaded and the letter is sent as type
		// 2. Each outcome is reported with code 1002, and sendResultToMainActivity also writes the
		// message back to the row.
		JSONObject msgJson = null;
		try {
			int fromUid = new UserLoginInfoSPUtil(WebSocketService.this)
					.getUid();

			if (dynamicId <= 0) {
				msgJson = new JSONObject(message);
				DynamicDao dynamicDao = new DynamicDao(WebSocketService.this);
				Dynamic dynamic = new Dynamic();
				dynamic.setCreateTime(msgJson.getString(CallMsg.CREATE_TIME));
				dynamic.setSid(0);
				dynamic.setUid(fromUid);
				// SEND_STATE starts at 0 in the stored row until a later result rewrites the
				// message.
				msgJson.put(CallMsg.SEND_STATE, 0);
				msgJson.put(CallMsg.SEND_TYPE, "letter");
				dynamic.setMessage(msgJson.toString());
				dynamicId = dynamicDao.insert(dynamic);

				// Insert failed: clients get code 1002 with a null message and the non-positive
				// id, so no row update is attempted.
				if (dynamicId <= 0) {
					// 保存动态到数据库错误
					sendResultToMainActivity(1002, null, dynamicId);
					return;
				}
			} else {
				DynamicDao dynamicDao = new DynamicDao(WebSocketService.this);
				Dynamic dynamic = dynamicDao.findById(dynamicId);
				if (dynamic == null) {
					// 查找数据库中的动态错误。
					sendResultToMainActivity(1002, null, dynamicId);
					return;
				}
				String msg = dynamic.getMessage();
				msgJson = new JSONObject(msg);
				msgJson.put(CallMsg.SEND_STATE, 0);
				msgJson.put(CallMsg.SEND_TYPE, "letter");
			}

			// Type 1 keeps attachments on each entry of the CALLS array; type 2 keeps them at the
			// top level. Any other type uploads nothing and goes straight to sending.
			int type = msgJson.getInt(CallMsg.TYPE);
			if (1 == type) {
				JSONArray jArray = msgJson.getJSONArray(CallMsg.CALLS);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json = jArray.getJSONObject(i);
					if (!json.has(CallMsg.STOP_TIME)) {
						// A missing stop time gets the fixed default before upload, so it appears
						// in the stored and sent message.
						json.put(CallMsg.STOP_TIME, "2099-12-31 23:59");
					}
					// uploadAttach rewrites the entry in place, replacing local attachments with
					// URLs, and sets SEND_STATE to -1 on failure. With three entries and a failed
					// upload on the second, the loop stops and the third entry is never uploaded.
					uploadAttach(dynamicId, msgJson, json, 1);
					if (msgJson.getInt(CallMsg.SEND_STATE) == -1) {
						break;
					}
				}
			} else if (2 == type) {
				uploadAttach(dynamicId, msgJson, msgJson, 2);
			}
			// uploadAttach has already reported this failure, so nothing is sent.
			if (msgJson.getInt(CallMsg.SEND_STATE) == -1) {
				return;
			}

			// "toUid" must be a JSON array; if it is missing, the catch below reports the letter
			// with state -1.
			JSONArray toUid = msgJson.getJSONArray("toUid");

			JSONObject json = new JSONObject();
			json.put("type", "letter");
			json.put("from", fromUid);
			json.put("to", toUid);
			json.put("message", msgJson.toString());

			// The final message and id travel as strings; onSendAlarmToFriends and
			// onCloseWebSocket cast them back and parse the id.
			Object[] params = { msgJson.toString(), String.valueOf(dynamicId) };
			sendWebSocketMsg(2, json.toString(), params);

		} catch (JSONException e) {
			e.printStackTrace();
			// A null msgJson means parsing the message itself failed, so no result is reported.
			if (msgJson != null) {
				try {
					msgJson.put(CallMsg.SEND_STATE, -1);
					sendResultToMainActivity(1002, msgJson.toString(), dynamicId);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 发送分享警报到好友,arg包含message和dynamicId
	 * 
	 * @param arg
	 */
	private void shareAlarmMsg(final JSONObject arg) {
		// Same threading and silent JSON handling as sendAlarmMsg, for shares.
		new Thread() {
			@Override
			public void run() {
				try {
					String message = arg.getString("message");
					int dynamicId = arg.getInt("dynamicId");
					shareAlarmMsgToFriends(message, dynamicId);
				} catch (JSONException e) {
				}
			}
		}.start();
	}

	/**
	 * 发送分享警报到好友
	 * 
	 * @param message
	 * @param dynamicId数据库中的dynamicId
	 *            ，为0表示没有存储在数据库中。
	 */
	protected void shareAlarmMsgToFriends(String message, int dynamicId) {
		// Follows sendAlarmMsgToFriends, except that SEND_TYPE is "share", each call entry gets a
		// default alarmId of 0, no "toUid" is sent, the frame type is "share", results use code
		// 1003 and the send type is 3.
		JSONObject msgJson = null;
		try {
			int fromUid = new UserLoginInfoSPUtil(WebSocketService.this)
					.getUid();

			if (dynamicId <= 0) {
				msgJson = new JSONObject(message);
				DynamicDao dynamicDao = new DynamicDao(WebSocketService.this);
				Dynamic dynamic = new Dynamic();
				dynamic.setSid(0);
				dynamic.setUid(fromUid);
				dynamic.setCreateTime(msgJson.getString(CallMsg.CREATE_TIME));
				msgJson.put(CallMsg.SEND_STATE, 0);
				msgJson.put(CallMsg.SEND_TYPE, "share");
				dynamic.setMessage(msgJson.toString());

				dynamicId = dynamicDao.insert(dynamic);
				if (dynamicId <= 0) {
					// 保存动态到数据库错误
					sendResultToMainActivity(1003, null, dynamicId);
					return;
				}
			} else {
				DynamicDao dynamicDao = new DynamicDao(WebSocketService.this);
				Dynamic dynamic = dynamicDao.findById(dynamicId);
				if (dynamic == null) {
					// 查找数据库中的动态错误。
					sendResultToMainActivity(1003, null, dynamicId);
					return;
				}
				String msg = dynamic.getMessage();
				msgJson = new JSONObject(msg);
				msgJson.put(CallMsg.SEND_STATE, 0);
				msgJson.put(CallMsg.SEND_TYPE, "share");
			}

			int type = msgJson.getInt(CallMsg.TYPE);
			if (1 == type) {
				JSONArray jArray = msgJson.getJSONArray(CallMsg.CALLS);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json = jArray.getJSONObject(i);
					if (!json.has("alarmId")) {
						json.put("alarmId", 0);
					}
					if (!json.has(CallMsg.STOP_TIME)) {
						json.put(CallMsg.STOP_TIME, "2099-12-31 23:59");
					}
					// Upload failures found here are reported by uploadAttach under its own code.
					uploadAttach(dynamicId, msgJson, json, 1);
					if (msgJson.getInt(CallMsg.SEND_STATE) == -1) {
						break;
					}
				}
			} else if (2 == type) {
				uploadAttach(dynamicId, msgJson, msgJson, 2);
			}
			if (msgJson.getInt(CallMsg.SEND_STATE) == -1) {
				return;
			}

			JSONObject json = new JSONObject();
			json.put("type", "share");
			json.put("from", fromUid);
			json.put("message", msgJson.toString());

			Object[] params = { msgJson.toString(), String.valueOf(dynamicId) };
			sendWebSocketMsg(3, json.toString(), params);

		} catch (JSONException e) {
			e.printStackTrace();
			if (msgJson != null) {

				try {
					msgJson.put(CallMsg.SEND_STATE, -1);
					sendResultToMainActivity(1003, msgJson.toString(), dynamicId);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		}
	}

	/**
	 * A non-empty value with no "http" substring is uploaded through AttachFileUploadTools (second
	 * argument 1 for a picture, 2 for voice) and replaced by the returned URL. A value that
	 * already contains "http" is left alone, so a resend does not upload it again. A null URL sets
	 * SEND_STATE -1 on msgJson and reports code 1002 whichever caller is running.
	 */
	private void uploadAttach(int dynamicId, JSONObject msgJson,
			JSONObject callJson, int alarm_type) throws JSONException {

		String attach_pic = "";
		String attach_voice = "";

		if (callJson.has(CallMsg.ATTACH_PIC)) {
			attach_pic = callJson.getString(CallMsg.ATTACH_PIC);
		}
		if (callJson.has(CallMsg.ATTACH_VOICE)) {
			attach_voice = callJson.getString(CallMsg.ATTACH_VOICE);
		}

		// The picture goes first; a failed picture upload returns before the voice attachment is
		// tried.
		if (!attach_pic.equals("") && !attach_pic.contains("http")) {
			AttachFileUploadTools uploadTools = new AttachFileUploadTools(
					WebSocketService.this, alarm_type, 1, attach_pic);
			String attach_pic_url = uploadTools.uploadFile();
			if (attach_pic_url == null) {
				msgJson.put(CallMsg.SEND_STATE, -1);
				sendResultToMainActivity(1002, msgJson.toString(), dynamicId);
				return;
			}

			callJson.put(CallMsg.ATTACH_PIC, attach_pic_url);
		}

		if (!attach_voice.equals("") && !attach_voice.contains("http")) {
			AttachFileUploadTools uploadTools = new AttachFileUploadTools(
					WebSocketService.this, alarm_type, 2, attach_voice);
			String attach_voice_url = uploadTools.uploadFile();
			if (attach_voice_url == null) {
				msgJson.put(CallMsg.SEND_STATE, -1);
				sendResultToMainActivity(1002, msgJson.toString(), dynamicId);
				return;
			}

			callJson.put(CallMsg.ATTACH_VOICE, attach_voice_url);
		}
	}

	/**
	 * 
	 * @param what
	 * @param message
	 * @param dynamicId数据中dynamic的ID
	 */
	private void sendResultToMainActivity(int what, String message,
			int dynamicId) {
		// A positive id gets its stored message updated before clients hear the result. Clients
		// receive {"message","dynamicId"} under the given code; with a null message,
		// JSONObject.put leaves the "message" key out.
		try {
			if (dynamicId > 0) {
				DynamicDao dynamicDao = new DynamicDao(WebSocketService.this);
				dynamicDao.updateMessage(dynamicId, message);
			}
			Message msg = new Message();
			msg.what = what;
			JSONObject json = new JSONObject();
			json.put("message", message);
			json.put("dynamicId", dynamicId);
			msg.obj = json.toString();
			// mHandler uses the looper of the thread that built the service, so the broadcast runs
			// there even when a worker thread calls this method.
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false without sending when there is no open connection; otherwise it returns the
	 * library's result for the frame bytes, encoded with the platform default charset.
	 */
	public boolean sendRawTextMessage(String msg) {
		boolean res = false;
		if (wsc != null && wsc.isConnected()) {
			res = wsc.sendRawTextMessage(msg.getBytes());
		}
		return res;
	}

	// 消息类型
	private static final int TYPE_LOGIN = 0;
	/**
	 * Codes 0, 2, 3, 7, 8 and 9 match the com values handlerTask sends on; 1, 5 and 6 are used
	 * only inside the service for ping, history and delete.
	 */
	private static final int TYPE_PING = 1;
	private static final int TYPE_LETTER = 2;
	private static final int TYPE_SHARE_LETTER = 3;
	private static final int TYPE_HISTORY = 5;
	private static final int TYPE_DELETE = 6;
	private static final int TYPE_ADD_FRIEND = 7;
	private static final int TYPE_ADD_FRIEND_RES = 8;
	private static final int TYPE_DEL_FRIEND = 9;

	// 信息类型做判断后再发送信息
	private void sendMsg(int type, String sendMsg, Object... params) {
		// An unknown type sends nothing. For type 0 the sendMsg argument is ignored and a login
		// frame is built instead.
		switch (type) {
		case TYPE_LOGIN:
			onLoginWebsocket();
			break;
		case TYPE_PING:
			onSendPing(sendMsg);
			break;
		case TYPE_LETTER:
			onSendAlarmToFriends(sendMsg, params);
			break;
		case TYPE_SHARE_LETTER:
			onShareAlarmToFriends(sendMsg, params);
			break;
		case TYPE_HISTORY:
			onSendHistory(sendMsg);
			break;
		case TYPE_DELETE:
			onSendDelete(sendMsg);
			break;
		case TYPE_ADD_FRIEND:
			onSendAddFriend(sendMsg);
			break;
		case TYPE_ADD_FRIEND_RES:
			onSendAddFriendResponse(sendMsg);
			break;
		case TYPE_DEL_FRIEND:
			onSendDeleteFriend(sendMsg);
			break;
		}
	}

	/**
	 * 登录服务器
	 */
	private void onLoginWebsocket() {

		// Does nothing when no uid is stored. The password itself is never sent: sign =
		// MD5(account + "&" + MD5(password)), both as lowercase hex. A null account becomes "null"
		// through String.valueOf.
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);
		String acc = userInfo.getAcc();
		int uid = userInfo.getUid();
		if (uid == 0) {
			return;
		}

		String pwd = userInfo.getPwd();
		try {
			String pwdMD5 = getMD5(pwd);

			StringBuilder signStr = new StringBuilder(String.valueOf(acc));
			signStr.append("&");
			signStr.append(pwdMD5);

			String sign = getMD5(signStr.toString());

			JSONObject params = new JSONObject();
			params.put("type", "login");
			params.put("account", acc);
			params.put("sign", sign);

			sendRawTextMessage(params.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onSendPing(String sendMsg) {
		sendRawTextMessage(sendMsg);
	}

	private void onSendDelete(String sendMsg) {
		sendRawTextMessage(sendMsg);
	}

	private void onSendHistory(String sendMsg) {
		sendRawTextMessage(sendMsg);
	}

	private void onSendAddFriend(String sendMsg) {
		sendRawTextMessage(sendMsg);
	}

	/**
	 * 回应,同意添加好友。
	 * 
	 * @param sendMsg
	 */
	private void onSendAddFriendResponse(String sendMsg) {
		sendRawTextMessage(sendMsg);
	}

	/**
	 * 发送删除好友。
	 * 
	 * @param sendMsg
	 */
	private void onSendDeleteFriend(String sendMsg) {
		sendRawTextMessage(sendMsg);
	}

	/**
	 * 发送信件到好友
	 * 
	 * @param objects
	 */
	private void onSendAlarmToFriends(String sendMsg, Object... objects) {
		// objects[0] holds the final message string and objects[1] the id string. sendState
		// becomes 1 if the frame was handed to the open connection and -1 otherwise; no server
		// acknowledgement is awaited. The result goes out as code 1002.
		try {
			boolean rst = sendRawTextMessage(sendMsg);
			String strJson = (String) objects[0];
			String dynamicId = (String) objects[1];
			JSONObject msgJson = new JSONObject(strJson);
			if(rst){
				msgJson.put("sendState", 1);
			}else{
				msgJson.put("sendState", -1);
			}
			sendResultToMainActivity(1002, msgJson.toString(),
					Integer.parseInt(dynamicId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送分享信件到好友
	 * 
	 * @param objects
	 */
	private void onShareAlarmToFriends(String sendMsg, Object... objects) {
		// Same as onSendAlarmToFriends but reports code 1003.
		try {
			boolean rst = sendRawTextMessage(sendMsg);
			String strJson = (String) objects[0];
			String dynamicId = (String) objects[1];
			JSONObject msgJson = new JSONObject(strJson);
			if(rst){
				msgJson.put("sendState", 1);
			}else{
				msgJson.put("sendState", -1);
			}
			sendResultToMainActivity(1003, msgJson.toString(),
					Integer.parseInt(dynamicId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces 32 lowercase hex characters for the 16 digest bytes.
	 */
	private static String getMD5(String val) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] m = null;
		try {
			m = md5.digest(val.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder hex = new StringBuilder(m.length * 2);
		for (byte b : m) {
			// Masking with 0xFF turns a negative byte such as -1 into "ff" instead of a
			// sign-extended value. Values below 0x10, such as 0x0a, get a leading zero so they
			// become "0a" and every byte takes two digits.
			if ((b & 0xFF) < 0x10)
				hex.append("0");

			hex.append(Integer.toHexString((b & 0xFF)));
		}

		return hex.toString();
	}

	// 发送ping验证
	private void sendPing() {
		// When closed, sendWebSocketMsg reconnects and logs in. A login reply for type 1 then
		// resets the counter and requests history, and the ping frame itself is not sent. Does
		// nothing when no uid is stored.
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);

		int uid = userInfo.getUid();
		if (uid != 0) {
			try {
				JSONObject json = new JSONObject();
				json.put("type", "ping");
				json.put("uid", uid);

				sendWebSocketMsg(TYPE_PING, json.toString(), null);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void onClosePingWebSocket() {

		// Only maxPingWS pings are allowed until a login reply or command 2000 zeroes the counter.
		if (countPingWS < maxPingWS) {
			sendPing();
			countPingWS++;
		}

	}

	/**
	 * saveDynamic has already passed sid through Integer.parseInt, so Integer.valueOf receives a
	 * numeric string.
	 */
	private void sendDelete(String sid) {
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);
		int uid = userInfo.getUid();
		if (uid != 0) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", "delete");
				json.put("uid", uid);
				json.put("sid", Integer.valueOf(sid));
				sendWebSocketMsg(TYPE_DELETE, json.toString(), null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sent after each positive login reply on a login or ping connection. Replies that carry
	 * "message" and "sid" are handled by saveDynamic in receiveMsg.
	 */
	private void sendHistory() {
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);

		int uid = userInfo.getUid();
		if (uid != 0) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", "history");
				json.put("uid", uid);
				sendWebSocketMsg(TYPE_HISTORY, json.toString(), null);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void receiveMsg(Integer type, String payload, String sendMsg,
			Object[] params) {
		try {
			// Each check below runs on its own, so one frame may match several branches. A parse
			// error stops the rest of the checks for that frame.
			JSONObject json = new JSONObject(payload);
			if (json.has("type") && json.has("uid")) {
				String sType = json.getString("type");
				int uid = json.getInt("uid");
				// Only a login reply with a positive uid completes the action held for this
				// connection's captured type.
				if (uid > 0 && sType.equals("login")) {
					if (TYPE_LOGIN == type || TYPE_PING == type) {
						countPingWS = 0;
						sendHistory();
					}
					if (TYPE_DELETE == type) {
						onSendDelete(sendMsg);
					}
					if (TYPE_ADD_FRIEND == type) {
						onSendAddFriend(sendMsg);
					}
					if (TYPE_LETTER == type) {
						onSendAlarmToFriends(sendMsg, params);
					}
					if (TYPE_SHARE_LETTER == type) {
						onShareAlarmToFriends(sendMsg, params);
					}
					if (TYPE_ADD_FRIEND_RES == type) {
						onSendAddFriendResponse(sendMsg);
					}
					if (TYPE_DEL_FRIEND == type) {
						onSendDeleteFriend(sendMsg);
					}

				}
			}
			// 接收闹钟消息到数据库
			if (json.has("message") && json.has("sid")) {

				// The notification is still posted when saveDynamic skips an existing sid, but not
				// when it throws.
				saveDynamic(json);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = json;
				recvHandler.sendMessage(msg);

			}

			// 添加好友收到：
			if (json.has("type") && json.getString("type").equals("add_friend")) {
				// This and the following type checks forward the raw payload to clients, each
				// under its own code.
				callAddfriend(payload);
			}

			// 发送添加好友的响应消息收到：
			if (json.has("type")
					&& json.getString("type").equals("add_friend_response")) {
				callAddfriendResponse(payload);
			}

			// 添加好友收到的确认：
			if (json.has("type")
					&& json.getString("type").equals("add_friend_recv")) {
				callAddFriendRecv(payload);

				Message msg = new Message();
				msg.what = 2;
				msg.obj = json;
				recvHandler.sendMessage(msg);

			}

			// 发送添加好友的响应消息后收到的确认：
			if (json.has("type")
					&& json.getString("type").equals("add_friend_response_recv")) {
				callAddFriendResponseRecv(payload);

			}

			// 发送删除好友后收到：
			if (json.has("type")
					&& json.getString("type").equals("delete_friend")) {
				callDeletefriend(payload);
			}

			// 发送的删除好友通知收到
			if (json.has("type")
					&& json.getString("type").equals("delete_friend_recv")) {
				callDeletefriendRecv(payload);
			}
			
			// 发送的注销
			if (json.has("type")
					&& json.getString("type").equals("getout")) {
				// Clients are told first, then the stored uid is cleared and the socket is closed.
				// A resulting close may still count a ping attempt, but sendPing does nothing once
				// the uid is 0.
				callGetout(payload);
				
				//重置用户信息:
				resetUserInfo();
				
				// 停止WebSocket
				disconnectWSC();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler recvHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonPayload = (JSONObject) msg.obj;
			switch (msg.what) {
			case 1:
				// 显示闹钟通知
				pushDynamic(jsonPayload);
				break;
			case 2:
				// 显示有新朋友申请
				pushHasFriend();
				break;

			}
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// beginBroadcast must be paired with finishBroadcast. A RemoteException from one
			// client is printed and the loop moves on to the next. Codes 1010 and 1011 carry no
			// object, so clients receive null.
			int count = mWebsocketComCallbacks.beginBroadcast();

			int what = msg.what;
			final String rst = (String) msg.obj;

			for (int i = 0; i < count; i++) {
				try {
					WebsocketComCallback onWebsocketComCallback = mWebsocketComCallbacks
							.getBroadcastItem(i);
					if (onWebsocketComCallback != null)
						onWebsocketComCallback.onResult(what, rst);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mWebsocketComCallbacks.finishBroadcast();
		}
	};

	/**
	 * 保存动态数据到数据库。同时判断动态的消息类型。
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void saveDynamic(JSONObject json) throws JSONException {
		// 保存动态数据到数据库。
		String sid = json.getString("sid");

		// A sid that is already stored is skipped. Otherwise the alarm is added first, and the row
		// is inserted only if that succeeds. After a successful insert, the red-dot flag is set
		// and a delete for that sid is sent to the server. A message whose alarm fails is neither
		// stored nor deleted, so it can arrive again.
		int uid = new UserLoginInfoSPUtil(this).getUid();
		DynamicDao dynamicDao = new DynamicDao(this);
		if (!dynamicDao.isExistDynamic(Integer.parseInt(sid))) {
			String message = json.getString("message");
			Dynamic dynamic = new Dynamic();
			JSONObject msgJson = new JSONObject(message);
			dynamic.setSid(Integer.parseInt(sid));
			dynamic.setUid(uid);
			dynamic.setMessage(msgJson.toString());
			String createTime = msgJson.getString("createTime");
			dynamic.setCreateTime(createTime);
			if (addAlarm(msgJson)) {
				if (dynamicDao.insert(dynamic) > 0) {
					SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
							this);
					spUtil.setDynamicRed(true);

					sendDelete(sid);
				}
			}
		}
	}

	/**
	 * 保存闹钟到闹钟表
	 * 
	 * @param msgJson
	 *            动态的消息体。
	 * @return
	 */
	private boolean addAlarm(JSONObject msgJson) {
		// Type 1 adds one AlarmAPI alarm per CALLS entry and posts code 1010 after each. Type 2
		// stores one wifi alarm and posts 1011 when secret is 0 or 1010 when it is 1. Any
		// exception returns false, but alarms added for earlier entries remain: with three entries
		// where the third lacks TXT, two alarms exist and saveDynamic stores nothing.
		boolean added = false;
		try {
			String type = msgJson.getString(CallMsg.TYPE);
			// 闹钟为1，wifi闹钟为2
			if (1 == Integer.parseInt(type)) {

				String fromUid = msgJson.getString(CallMsg.FROM_UID);

				JSONArray jArray = msgJson.getJSONArray(CallMsg.CALLS);

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject item = jArray.getJSONObject(i);
					String dateFormat = item.getString(CallMsg.DATE_FORMAT);
					String txt = item.getString(CallMsg.TXT);
					// Optional fields get defaults here; each value later goes through
					// Integer.parseInt, and a non-numeric one ends in the catch with false.
					String mode = "3";
					if (item.has(CallMsg.MODE)) {
						mode = item.getString(CallMsg.MODE);
					}
					String repeat = "0";
					if (item.has(CallMsg.REPEAT)) {
						repeat = item.getString(CallMsg.REPEAT);
					}
					String week = "0";
					if (item.has(CallMsg.WEEK)) {
						week = item.getString(CallMsg.WEEK);
					}

					String attachPic = "";
					if (item.has(CallMsg.ATTACH_PIC)) {
						attachPic = item.getString(CallMsg.ATTACH_PIC);
					}
					String attachVoice = "";
					if (item.has(CallMsg.ATTACH_VOICE)) {
						attachVoice = item.getString(CallMsg.ATTACH_VOICE);
					}
					String attachVoiceTime = "0";
					if (item.has(CallMsg.ATTACH_VOICE_TIME)) {
						attachVoiceTime = item.getString(CallMsg.ATTACH_VOICE_TIME);
					}
					String stopDatetime = "2099-12-31 23:59";
					if (item.has(CallMsg.STOP_TIME)) {
						stopDatetime = item.getString(CallMsg.STOP_TIME);
					}

					Integer isBirthtype = 0;
					AlarmAPI alarmAPI = new AlarmAPI(this);
					alarmAPI.addAlarm(dateFormat, txt,
							Integer.parseInt(mode), Integer.parseInt(repeat),
							week, attachPic, attachVoice,
							Integer.parseInt(attachVoiceTime), stopDatetime,
							fromUid, isBirthtype);

					callTimeAlarmDynamic();
				}

			} else if (2 == Integer.parseInt(type)) {

				String fromUid = msgJson.getString(CallMsg.FROM_UID);

				String ssid = msgJson.getString(CallMsg.SSID);
				String desc = msgJson.getString(CallMsg.DESC);
				String txt = msgJson.getString(CallMsg.TXT);
				String attach_pic = "";
				if (msgJson.has(CallMsg.ATTACH_PIC)) {
					attach_pic = msgJson.getString(CallMsg.ATTACH_PIC);
				}
				String attach_voice = "";
				if (msgJson.has(CallMsg.ATTACH_VOICE)) {
					attach_voice = msgJson.getString(CallMsg.ATTACH_VOICE);
				}
				String attach_voice_time = "0";
				if (msgJson.has(CallMsg.ATTACH_VOICE_TIME)) {
					attach_voice_time = msgJson.getString(CallMsg.ATTACH_VOICE_TIME);
				}

				String mode = "3";
				if (msgJson.has(CallMsg.MODE)) {
					mode = msgJson.getString(CallMsg.MODE);
				}
				String repeat = "0";
				if (msgJson.has(CallMsg.REPEAT)) {
					repeat = msgJson.getString(CallMsg.REPEAT);
				}
				String way = msgJson.getString(CallMsg.WAY);
				String secret = "0";
				String title = "";
				String detail = "";

				if (msgJson.has(CallMsg.SECRET)) {
					secret = msgJson.getString(CallMsg.SECRET);
				}
				if (msgJson.has(CallMsg.TITLE)) {
					title = msgJson.getString(CallMsg.TITLE);
				}
				if (msgJson.has(CallMsg.DETAIL)) {
					detail = msgJson.getString(CallMsg.DETAIL);
				}

				WifiAPI wifiAPI = new WifiAPI(this);

				wifiAPI.editWifiAlarm(ssid, desc, txt, attach_pic,
						attach_voice, Integer.parseInt(attach_voice_time),
						Integer.parseInt(mode), Integer.parseInt(repeat),
						Integer.parseInt(way), 1, fromUid,
						Integer.parseInt(secret), title, detail);

				int sc = Integer.parseInt(secret);

				if (sc == 0) {
					callWifiAlarmDynamic();
				} else if (1 == sc) {
					callTimeAlarmDynamic();
				}

			}
			// Reached for any type value, including one that matches neither branch, so such a
			// message is still stored.
			added = true;
		} catch (Exception e) {
			// 解析或保存失败时返回false
		}

		return added;
	}

	/**
	 * Increments the stored counter and shows it in the title, e.g. a stored 2 becomes 3.
	 * Notification id 4 and PendingIntent request code 4 with FLAG_UPDATE_CURRENT mean each call
	 * replaces the previous notification and its pushType 1 extras.
	 */
	private void pushDynamic(JSONObject json) {

		NotificationManager nm = getNotificationManager();
		final Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle data = new Bundle();
		data.putInt("pushType", 1);
		intent.putExtras(data);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 4, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (dynamciBuilder == null) {
			dynamciBuilder = new NotificationCompat.Builder(this);
		}

		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
		int num = spUtil.getRecvDynamicNum();
		num += 1;
		spUtil.setRecvDynamicNum(num);

		dynamciBuilder.setSmallIcon(R.drawable.notification);
		dynamciBuilder.setWhen(System.currentTimeMillis());
		dynamciBuilder.setContentTitle("来自好友的闹钟(" + num + ")");
		dynamciBuilder.setContentText("");
		dynamciBuilder.setTicker("亲！您的好友给您发送了一条闹钟！");
		dynamciBuilder.setDefaults(Notification.DEFAULT_ALL);
		dynamciBuilder.setContentIntent(pendingIntent);

		Notification n = dynamciBuilder.build();
		// These flags are ORed onto those set by build(), keeping the defaults.
		n.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_SHOW_LIGHTS;
		nm.notify(4, n);
	}

	/**
	 * Uses its own counter and notification id 3. The PendingIntent uses request code 1000 with
	 * FLAG_ONE_SHOT, so it can be sent only once, and opens MainActivity with pushType 2.
	 */
	private void pushHasFriend() {

		NotificationManager nm = getNotificationManager();
		final Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle data = new Bundle();
		data.putInt("pushType", 2);
		intent.putExtras(data);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000,
				intent, PendingIntent.FLAG_ONE_SHOT);
		if (friendBuilder == null) {
			friendBuilder = new NotificationCompat.Builder(this);
		}

		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
		int num = spUtil.getRecvApplyFriendNum();
		num += 1;
		spUtil.setRecvApplyFriendNum(num);

		friendBuilder.setSmallIcon(R.drawable.icon);
		friendBuilder.setWhen(System.currentTimeMillis());
		friendBuilder.setContentTitle("亲！您有新的好友申请(" + num + ")");
		friendBuilder.setContentText("");
		friendBuilder.setTicker("亲！您有新的好友申请！");
		friendBuilder.setDefaults(Notification.DEFAULT_ALL);
		friendBuilder.setContentIntent(pendingIntent);

		Notification n = friendBuilder.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_SHOW_LIGHTS;
		nm.notify(3, n);

	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void onCloseWebSocket(Integer type, String reason, String sendMsg,
			Object[] params) {
		// Only types 2, 3 and 7 produce a failure report. Letters and shares rewrite "sendState"
		// to -1 and report codes 1002 and 1003; an add-friend gets a built reply with errno -1
		// under code 1004. Any exception while building the report is swallowed.
		switch (type) {
		case TYPE_LETTER:
			try {
				String strJson = (String) params[0];
				String dynamicId = (String) params[1];
				JSONObject msgJson = new JSONObject(strJson);
				
				msgJson.put("sendState", -1);
		
				sendResultToMainActivity(1002, msgJson.toString(),
						Integer.parseInt(dynamicId));
			} catch (Exception e) {

			}
			break;
		case TYPE_SHARE_LETTER:
			try {
				String strJson = (String) params[0];
				String dynamicId = (String) params[1];
				JSONObject msgJson = new JSONObject(strJson);
				msgJson.put("sendState", -1);
				sendResultToMainActivity(1003, msgJson.toString(),
						Integer.parseInt(dynamicId));
			} catch (Exception e) {

			}
			break;
		case TYPE_ADD_FRIEND:
			try {
				JSONObject msgJson = new JSONObject();
				msgJson.put("type", "add_friend");
				msgJson.put("errno", -1);
				msgJson.put("errMsg", "websocket onclose.");
				callAddfriend(msgJson.toString());
			} catch (Exception e) {

			}
			break;
		}
	}

	/**
	 * Posts code 1010 with no payload; callWifiAlarmDynamic does the same with 1011.
	 */
	private void callTimeAlarmDynamic() {
		Message msg = new Message();
		msg.what = 1010;
		mHandler.sendMessage(msg);
	}

	private void callWifiAlarmDynamic() {
		Message msg = new Message();
		msg.what = 1011;
		mHandler.sendMessage(msg);
	}

	/**
	 * Passes the raw frame text to clients under code 1004. The methods below follow the same
	 * pattern with codes 1005 to 1009 and 1012.
	 */
	private void callAddfriend(String message) {
		Message msg = new Message();
		msg.what = 1004;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	private void callAddfriendResponse(String message) {
		Message msg = new Message();
		msg.what = 1005;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	private void callAddFriendRecv(String message) {
		Message msg = new Message();
		msg.what = 1006;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	private void callAddFriendResponseRecv(String message) {
		Message msg = new Message();
		msg.what = 1007;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	private void callDeletefriend(String message) {
		Message msg = new Message();
		msg.what = 1008;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	private void callDeletefriendRecv(String message) {
		Message msg = new Message();
		msg.what = 1009;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	private void callGetout(String message) {
		Message msg = new Message();
		msg.what = 1012;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Marks the user as logged out and clears the stored password, profile fields and uid, but not
	 * the account. With uid 0, onLoginWebsocket and the ping, delete, history and add-friend
	 * helpers do nothing, and initWebSocket skips connecting. It then sets both alarm refresh
	 * flags to 1.
	 */
	private void resetUserInfo() {

		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);

		userInfo.setLogout(1);

		userInfo.setPwd("");
		userInfo.setSSID("");
		userInfo.setLoginCount(0);
		userInfo.setNickName("");
		userInfo.setCoin(0);
		userInfo.setUid(0);

		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
		spUtil.setRefreshTodayTimeAlarm(1);
		spUtil.setRefreshWifiAlarm(1);
	}

}
