/*
 * Carries friend-related server messages onto a Handler thread and acts on them there.
 * onFriendListener puts the Context and the JSON text into a map and sends it to mHandler.
 * handleMessage parses the text, picks a FriendAPI callback by the "type" field, and passes along
 * the values that field's branch reads. After every message, whatever its type and even if parsing
 * failed, it starts an HttpAsync FRIENDS_PHP request when the network is up, and the result goes
 * to MainActivity.instance.
 */
package com.lantelor.bbcall.js.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.util.CheckNetStateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendAPIHandler {
	
	public FriendAPIHandler(){
	}
	/**
	 * A Message carries only one obj, so both arguments go into one map. handleMessage reads them
	 * back under the keys "context" and "jsonTxt", so the keys here and there must match.
	 */
	public static void onFriendListener(Context mContext, String jsonTxt){
		Map<String, Object> map= new HashMap<String, Object>();
		map.put("context", mContext);
		map.put("jsonTxt", jsonTxt);
		Message msg= new Message();
		msg.obj= map;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that initializes
	 * this class, and every message is handled on that thread.
	 */
	public static Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg){
			//处理UI
			@SuppressWarnings("unchecked")
			Map<String, Object> map= (Map<String, Object>) msg.obj;
			Context mContext= (Context) map.get("context");
			String jsonTxt= (String) map.get("jsonTxt");
			
			// A missing key or non-JSON text throws here and skips every branch; the request below
			// still goes. Unknown types are ignored.
			try{
			JSONObject responseObj= new JSONObject(jsonTxt);
			
			if(responseObj.getString("type").equals(("add_friend"))){
				/*发送添加申请之后 ，服务器返回的结果*/
				int errno= responseObj.getInt("errno");//错误号
				FriendAPI.addFriendOnCompleteListener(mContext, errno);
			}else if(responseObj.getString("type").equals("add_friend_response")){
				/*处理添加申请之后，服务器返回的结果*/
				int errno= responseObj.getInt("errno");
				FriendAPI.addFriendResponseOnCompleteListener(mContext, errno);
			}else if(responseObj.getString("type").equals("add_friend_recv")){
				/*好友收到添加申请*/				
				int uid= responseObj.getInt("uid");
				int fid= responseObj.getInt("fid");
				// The type string is passed on as a literal, together with both ids.
				FriendAPI.addFriendRecv(mContext, "add_friend_recv", uid, fid);
				
			}else if(responseObj.getString("type").equals("add_friend_response_recv")){
				/*好友申请的回复：服务器主动推送的消息*/
				int fid= responseObj.getInt("fid");
				int resptype= responseObj.getInt("resptype");
				FriendAPI.addFriendResponseRecv(mContext, "add_friend_response_recv", fid, resptype);
			}else if(responseObj.getString("type").equals("delete_friend")){
				/*客户端申请删除对方 ： 服务器最后回复的消息*/				
				int errno= responseObj.getInt("errno");
				// Defaults to 0 when the reply has no "fid", so the listener still runs instead of
				// the lookup throwing.
				int fid= 0;
				if(responseObj.has("fid")){
					fid= responseObj.getInt("fid");
				}
				FriendAPI.deleteFriendOnCompleteListener(mContext, errno, fid);
			}else if(responseObj.getString("type").equals("delete_friend_recv")){
				/*对方被删除:服务器主动推送消息*/
				
				int uid= responseObj.getInt("uid");
				int fid= responseObj.getInt("fid");
				FriendAPI.deleteFriendRecv(mContext, uid, fid);
				
			} else if (responseObj.getString("type").equals("setrecvcall")) {  // 修改好友名称备注
				int errno= responseObj.getInt("errno");
				// getString throws when "errMsg" is absent, so a reply with only "errno" never
				// reaches the listener.
				String errMsg= responseObj.getString("errMsg");
				FriendAPI.setrecvcallOnCompleteListener(mContext, errno, errMsg);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
			// 在应答处理之后：删除好友时先按本地朋友列表删除其提醒，刷新的列表不会先把该好友删掉
			// 有网络时发起请求类型3
			if(CheckNetStateUtil.getNetState(mContext)!=CheckNetStateUtil.NO_INTERNET_STATE){
			    HttpAsync httpAsync= new HttpAsync(mContext);
			    httpAsync.addOnHttpCallBackListener(MainActivity.instance);
			    httpAsync.executeOnExecutor(HttpAsync.executorService, String.valueOf(HttpAsync.FRIENDS_PHP));			
			}
			
		};
	};
}
