/*
 * Keeps one shared WebSocket connection to the push server, logs in over it and routes what the
 * server pushes. Calling webSocketLogin installs a listener and, through start, connects; when the
 * connection opens it sends a signed login, and the login reply stores the uid and asks for
 * offline history. Pushed messages that carry sid and message become Dynamic rows, are
 * deduplicated by sid and are sent to the HTML page as a full list. A "friend" push only shows a
 * red mark. Every other message goes to the single listener slot, which webSocketLogin replaces.
 */
package com.lantelor.bbcall.wsocket;

import android.content.Context;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.db.bean.Dynamic;
import com.lantelor.bbcall.db.dao.DynamicDao;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketUtil {
	
	private static final String TAG = "ws";
	/**
	 * The one connection shared by every method here; null until start runs, and null again after
	 * disConnected.
	 */
	private static WebSocketConnection wsc = null;
	/**
	 * Only one listener slot exists, so each setter call or webSocketLogin call replaces the
	 * previous listener.
	 */
	public static WebSocketConnectionListener mWebSocketConnectionListener = null;
	public static interface WebSocketConnectionListener{
		/**
		 * 登录连接成功回调
		 */
		public void onConnectionSuccess();
		/**
		 * WebSocket消息回调
		 * @param payload
		 */
		public void onReceiveMsg(String payload);
		/**
		 * 连接关闭回调
		 * @param code
		 * @param reason
		 */
		public void onClose(int code, String reason);
	}
	
	/**
	 * Does nothing when the shared connection is already open; otherwise it connects the existing
	 * object and reuses it.
	 */
	public static void start(final Context mContext) {
		
		if(wsc == null){
			wsc = new WebSocketConnection();
		}
		
		if (!wsc.isConnected()) {
			// Captured so that onClose can tell whether this connection is still the current one.
			final WebSocketConnection conn = wsc;
			try {
				wsc.connect("ws://push.example:18585",
						new WebSocketConnectionHandler() {
						@Override
						public void onOpen() {
							if(mWebSocketConnectionListener!=null) mWebSocketConnectionListener.onConnectionSuccess();
						}

						@Override
						public void onTextMessage(String payload) {
							try {
								JSONObject json = new JSONObject(payload);
								// The order of the checks sets priority: a payload with both sid
								// and message is saved as a dynamic even if it also has type
								// "friend". Only unmatched payloads reach the listener.
								if(json.has("message") && json.has("sid")){
									//新动态推送
									saveDynamic(json);
								}else if(json.has("type") && json.getString("type").equals("friend")){
									//有新的好友加入
									MainActivity.showFriendRed();
									if(MainActivity.webView!=null) MainActivity.createJson("4002",""); //通知html刷新好友列表
								}else{
									if(mWebSocketConnectionListener!=null) mWebSocketConnectionListener.onReceiveMsg(payload);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onRawTextMessage(byte[] payload) {

						}

						@Override
						public void onBinaryMessage(byte[] payload) {

						}

						@Override
						public void onClose(int code, String reason) {
							
							int netstate = CheckNetStateUtil.getNetState(mContext);
							// Reconnects only when a network is available and wsc is still this
							// connection; disConnected sets wsc to null, so a deliberate
							// disconnect does not log in again.
							if(netstate!=CheckNetStateUtil.NO_INTERNET_STATE && wsc==conn){								
								webSocketLogin(mContext);
							}
							
							// Runs after webSocketLogin may have replaced the listener, so on a
							// reconnect the call reaches the login listener, whose onClose is
							// empty.
							if(mWebSocketConnectionListener!=null) mWebSocketConnectionListener.onClose(code, reason);
						}
					});
			} catch (WebSocketException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * WebSocket是否已经连接
	 * @return
	 */
	public static boolean isConnected(){
		return (wsc!=null && wsc.isConnected());
	}
	
	/**
	 * 断开WebSocket连接
	 */
	public static void disConnected(){
		// wsc is cleared only when it was connected; an unconnected object is kept and reused by
		// the next start.
		if(wsc!=null && wsc.isConnected()){			
			wsc.disconnect();
			wsc = null;
		}
	}
	
	/**
	 * 发送WebSocket消息
	 * @param msg
	 * @return
	 */
	public static boolean sendMsg(String msg){
		// Returns false without sending when there is no open connection. The text goes out as raw
		// bytes in the platform default charset.
		return (wsc!=null && wsc.isConnected()) ? wsc.sendRawTextMessage(msg.getBytes()) : false;
	}
	
	/**
	 * 设置连接监听
	 * @param webSocketConnectionListener
	 */
	public static void setWebSocketConnectionListener(WebSocketConnectionListener webSocketConnectionListener){
		mWebSocketConnectionListener = webSocketConnectionListener;
	}
	
	/**
	 * 连接成功以后，发送登录信息
	 * @param mContext
	 * @return
	 */
	public static boolean sendLoginMsg(Context mContext) {
		
		boolean res = false;
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		String acc = userInfo.getAcc();
		// An empty account means no stored login, so nothing is sent and the result is false.
		if (acc.equals(""))
			return false;
		String pwd = userInfo.getPwd();
		try {
			String pwdMD5 = getMD5(pwd);
			// The signature is MD5(account + "&" + MD5(password)); for account "a" the input is
			// "a&" followed by the 32 hex digits of the password digest.
			String signStr = new StringBuilder(acc).append("&")
					.append(pwdMD5).toString();
			String sign = getMD5(signStr);
			JSONObject params = new JSONObject();
			params.put("type", "login");
			params.put("account", acc);
			params.put("sign", sign);
			res = sendMsg(params.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;

	}

	public static boolean sendLogout(Context mContext) {

		boolean res = false;
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		Integer uid = userInfo.getUid();
		// A uid of 0 is treated as not logged in.
		if (uid==0)
			return false;

		try {
			JSONObject params = new JSONObject();
			params.put("type", "logout");
			params.put("uid", uid);
			res = sendMsg(params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;

	}

	/**
	 * MD5摘要（十六进制小写）
	 *
	 * @param val
	 *            字符串
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	private static String getMD5(String val)
			throws NoSuchAlgorithmException {
		byte[] m = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			m = md5.digest(val.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Each byte gives two lowercase hex digits, and bytes below 0x10 get a leading zero (0x0A
		// gives "0a"), so the result is always 32 characters.
		StringBuilder hex = new StringBuilder(m.length * 2);
		for (byte b : m) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	
	protected static void saveDynamic(JSONObject json) throws JSONException{
		
		String sid = json.getString("sid");

		DynamicDao dynamicDao = DynamicDao.getInstance(AppContext.getInstance());
		
		//重复消息DB中存在则直接返回
		if(dynamicDao.isExistDynamic(Integer.parseInt(sid))) return;
		
		String message = json.getString("message");
		
		Dynamic mDynamic = new Dynamic();
		
		// The message field is itself a JSON string. It is parsed here, so a malformed one throws
		// JSONException before anything is inserted.
		JSONObject msgJson = new JSONObject(message);
		mDynamic.setSid(Integer.parseInt(sid));
		mDynamic.setMessage(msgJson.toString());
		String createTime = msgJson.getString("createTime");
		mDynamic.setCreateTime(createTime);
		
		Integer res = dynamicDao.insert(mDynamic);
		
		// A positive insert result counts as success. Only then is the page refreshed, the server
		// told to drop the offline copy and the red mark set and persisted.
		if (res>0) {
			//更新html界面
			sendDynamicMsgToHtml();
			
			//给服务器发送消息，删除该条离线消息
			sendDeleteHistoryBySid(sid);
			
			MainActivity.showDynamicRed();
			SharedPreferencesUtil mSpUtil = new SharedPreferencesUtil(AppContext.getInstance());
			mSpUtil.setDynamicRed(true);
			if(MainActivity.webView!=null) MainActivity.createJson("4003","");
		}
	}
	
	/**
	 * 发送删除离线消息给服务器
	 * @param sid
	 */
	private static void sendDeleteHistoryBySid(String sid){
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(AppContext.getInstance());
		Integer uid = userInfo.getUid();
		JSONObject json = new JSONObject();
		try {
			json.put("type", "delete");
			json.put("uid", uid);
			// Throws NumberFormatException if sid is not an integer; that exception is not a
			// JSONException and is not caught here.
			json.put("sid", Integer.valueOf(sid));
			sendMsg(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public static void sendDynamicMsgToHtml(){
		JSONArray jArray = new JSONArray();
		DynamicDao dynamicDao = DynamicDao.getInstance(AppContext.getInstance());
		// Rebuilds the whole list from the database, newest createTime first, rather than sending
		// only the new entry.
		List<Dynamic> dynamicList = dynamicDao.get(null,null,null,null,"createTime DESC");//createTime字段DESC排序
		if (dynamicList!=null && !dynamicList.isEmpty()) {
			for (Dynamic mDynamic : dynamicList) {
				JSONObject item = new JSONObject();
				try {
					item.put("id", mDynamic.getId());
					item.put("createTime",mDynamic.getCreateTime());
					// If any required field is missing, the exception skips only this item,
					// because jArray.put is the last step in the try block.
					JSONObject msgJson = new JSONObject(mDynamic.getMessage());
					item.put("fromUid", msgJson.getInt("fromUid"));
					item.put("fromNickname", msgJson.getString("fromNickname"));
					String sendType = msgJson.getString("sendType");
					// The toUid shape depends on sendType: "letter" carries arrays of recipients,
					// "share" a single int, and other types carry none.
					if(sendType.equals("letter")){
						item.put("toUid", msgJson.getJSONArray("toUid"));
						item.put("toNickname", msgJson.getJSONArray("toNickname"));
					}else if(sendType.equals("share")){
						item.put("toUid", msgJson.getInt("toUid"));
					}
					item.put("type", msgJson.getInt("type"));
					item.put("txt", msgJson.getString("txt"));
					item.put("attach_pic", msgJson.getString("attach_pic"));
					item.put("attach_voice", msgJson.getString("attach_voice"));
					item.put("attach_voice_time", msgJson.getString("attach_voice_time"));
					item.put("mode", msgJson.getInt("mode"));
					item.put("repeat", msgJson.getInt("repeat"));
					item.put("state", msgJson.getInt("state"));
					item.put("sendState", msgJson.getInt("sendState"));
					item.put("sendType", sendType);
					
					// Type 1 adds date fields and type 2 adds ssid, desc and way; other types get
					// neither.
					if(1==msgJson.getInt("type")){
						item.put("dateFormat", msgJson.getString("dateFormat"));
						item.put("week", msgJson.getString("week"));
					}else if(2==msgJson.getInt("type")){
						item.put("ssid", msgJson.getString("ssid"));
						item.put("desc", msgJson.getString("desc"));
						item.put("way", msgJson.getInt("way"));
					}
					item.put("sendState", msgJson.getInt("sendState"));
					jArray.put(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		//json规范{com:500, arg:jsonArray}
		try {
			// Sent even when the list is empty, so the page gets {com:"500", arg:[]} and can clear
			// its view.
			JSONObject rObj = new JSONObject();
			rObj.put("com", "500");
			rObj.put("arg", jArray);
			MainActivity.msgToHtml(rObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 服务器连接成功以后，初始化登录
	 */
	public static void webSocketLogin(final Context mContext) {
		
		// Replaces any current listener, so during login, pushes that are neither dynamics nor
		// friend notices come here.
		setWebSocketConnectionListener(new WebSocketConnectionListener() {
			
			@Override
			public void onReceiveMsg(String payload) {
				//接收登录结果
				try {
					if(payload!=null && !payload.equals("")){
						JSONObject json = new JSONObject(payload);
						if(json.has("errno")){
							if(json.getInt("errno")==0){
								// The listener is cleared only when the reply has a uid. A success
								// reply without a uid keeps it, and getHistory then uses whatever
								// uid is already stored.
								if(json.has("uid")){
									String uid = json.getString("uid");
									UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
									userInfo.setUid(Integer.parseInt(uid));
									//保存登录成功的UID
								
									//设为null,停止回调，不接收消息
									mWebSocketConnectionListener = null;
								}
								
								//初始化离线历史消息
								getHistory();
								
							}else if(505==json.getInt("errno")){
								sendLoginMsg(mContext);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onConnectionSuccess() {
				//WebSocketUtil SendLoginMsg
				sendLoginMsg(mContext);
			
			}
			
			@Override
			public void onClose(int code, String reason) {
				
			}			
		});
		
		// On an open connection the login goes out at once; otherwise start connects, and onOpen
		// triggers onConnectionSuccess, which sends it.
		if(isConnected()){
			sendLoginMsg(mContext);
		}else{
			start(mContext);
		}
	}
	
	private static void getHistory(){
		//发送获取历史未读记录
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(AppContext.getInstance());
		// Uses the uid that the login reply has just stored, so this must run after setUid.
		Integer uid = userInfo.getUid();
		JSONObject json = new JSONObject();
		try {
			json.put("type", "history");
			json.put("uid", uid);
			sendMsg(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}

}
