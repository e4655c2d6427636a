/*
 * Turns send and share results into user feedback on the thread of one shared Handler.
 * onSendOrShareAlarmListener parses a result and posts a message. Its what is 0 for a letter or 1
 * for a share, and its arg1 is 1 for success or 0 for failure. Its obj map carries the context,
 * the raw message string and dynamicId. The handler shows a toast on success or a retry dialog on
 * failure, and the dialog resends through a new DynamicAPI. what 2 marks the dynamics red dot and
 * notifies the page with 4003.
 */
package com.lantelor.bbcall.js.api;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.util.CallMsg;
import com.lantelor.bbcall.util.SoundPoolTool;
import com.lantelor.bbcall.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供给客户端的动态信息相关的UI处理
 *
 */
public class DynamicAPIHandler {

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that first
	 * initializes the class. That thread must have a looper, and the dialogs shown here need it to
	 * be the main thread.
	 */
	public static Handler showUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //发送提醒
			case 1:	//分享提醒
				int arg1 = msg.arg1;
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				Context mContext = (Context) map.get("context");
				String message = (String) map.get("message");
				// The map must hold an Integer under dynamicId, since it is unboxed here; every
				// message posted in this class puts one.
				int dynamicId = (Integer) map.get("dynamicId");
				// Any arg1 other than 0 or 1 does nothing.
				if(arg1 == 0){	//发送失败,提示重新发送
					repeatSendCallsToFriend(mContext, message, dynamicId, msg.what == 1);
				}else if(1 == arg1){ //发送成功
					UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.send_success));
				}
				break;
			case 2:	//更新动态红点
				MainActivity.showDynamicRed();
				if (MainActivity.webView != null) {
					MainActivity.createJson("4003", "");
				}
				break;
			}
		}
	};
	// 显示动态红点 
	private static void showDynamicRed(){
		// Posting what 2 runs the red dot update and page notice on the handler's thread, not the
		// caller's.
		Message msg = new Message();
		msg.what = 2;
		showUIHandler.sendMessage(msg);
	}
	
	// SEND_ALARM 监听
	public static void onSendOrShareAlarmListener(Context mContext, String jsonTxt) {
		try {
			JSONObject json = new JSONObject(jsonTxt);
			String message = json.getString("message");
			// message is itself a JSON string and is parsed a second time. The unparsed string
			// goes into the map, so a retry resends exactly the text received.
			JSONObject jsonMsg = new JSONObject(message);
			int dynamicId = json.getInt("dynamicId");
			// Any sendState other than 1 or -1, or a sendType other than letter or share, posts
			// nothing. A missing key throws and is only logged.
			if (1 == jsonMsg.getInt("sendState")) { // 发送成功
				if (jsonMsg.getString("sendType").equals("letter")) { // 好友发送成功
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = 1;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("context", mContext);
					map.put("message", message);
					map.put("dynamicId", dynamicId);
					msg.obj = map;
					showUIHandler.sendMessage(msg);
				} else if (jsonMsg.getString("sendType").equals("share")) { // 分享成功
					Map<String, Object> map = new HashMap<String, Object>();
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = 1;
					map.put("context", mContext);
					map.put("message", message);
					map.put("dynamicId", dynamicId);
					msg.obj = map;
					showUIHandler.sendMessage(msg);
				}
				// 按键声音
				if (mContext instanceof ChatMainActivity) {
					ChatMainActivity cContext = (ChatMainActivity) mContext;
					if (cContext != null && cContext.spUtil != null && cContext.spUtil.isButtonSound()) {
						SoundPoolTool.playAdd();
					}
				}

			} else if (-1 == jsonMsg.getInt("sendState")) { // 发送失败
				if (jsonMsg.getString("sendType").equals("letter")) { // 好友发送失败
					
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = 0;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("context", mContext);
					map.put("message", message);
					map.put("dynamicId", dynamicId);
					msg.obj = map;
					showUIHandler.sendMessage(msg);
				} else if (jsonMsg.getString("sendType").equals("share")) { // 分享失败
					Map<String, Object> map = new HashMap<String, Object>();
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = 0;
					map.put("context", mContext);
					map.put("message", message);
					map.put("dynamicId", dynamicId);
					msg.obj = map;
					showUIHandler.sendMessage(msg);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提示重复发送呼叫给好友; a failed share is sent again as a share
	 */
	private static void repeatSendCallsToFriend(final Context mContext, final String message, final int dynamicId, final boolean share) {
		View diaView = View.inflate(mContext, R.layout.upgrade_dlg, null);
		TextView tv_title = (TextView) diaView.findViewById(R.id.upgrade_dlg_tv_title);
		TextView tv_tips_msg = (TextView) diaView.findViewById(R.id.upgrade_dlg_tv_msg);
		Button btn_confirm = (Button) diaView.findViewById(R.id.upgrade_dlg_btn_confirm);
		Button btn_cancel = (Button) diaView.findViewById(R.id.upgrade_dlg_btn_cancel);
		tv_title.setText(mContext.getResources().getString(R.string.prompt));
		btn_confirm.setText(mContext.getResources().getString(R.string.repeat_send));
		btn_cancel.setText(mContext.getResources().getString(R.string.cancel));
		// The dialog text is built from the failed message itself.
		tv_tips_msg.setText(getTipsMSG(mContext, message));
		
		final Dialog dialog = new Dialog(mContext, R.style.dialog_style_trans);
		dialog.setContentView(diaView);
		// Because the dialog is cancelable, the back key closes it without a resend, just like the
		// cancel button.
		dialog.setCancelable(true);
		dialog.show();
		
		btn_confirm.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the resend starts.
				dialog.dismiss();
				DynamicAPI dynamicAPI = new DynamicAPI(mContext);
				if (share) {
					dynamicAPI.shareAlarmMsg(message, dynamicId);
				} else {
					dynamicAPI.sendAlarmMsg(message, dynamicId);
				}
			}
		});
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 获取发送失败的提示文字
	private static String getTipsMSG(Context mContext, String message) {
		try {
			String msg = "";
			JSONObject jsonMsg = new JSONObject(message);
			// For TYPE 1 the text is the TXT of the first CALLS entry, and for TYPE 2 it is the
			// top-level TXT. Any other type, or an empty CALLS array, gives an empty string. For
			// example, TYPE 2 with TXT 'Meeting' gives 'Meeting' followed by the send_failed_meet
			// string.
			if (1 == jsonMsg.getInt(CallMsg.TYPE)) {
				JSONArray items = jsonMsg.getJSONArray(CallMsg.CALLS);
				if (items != null && items.length() > 0) {
					JSONObject item = items.getJSONObject(0);
					msg = item.getString(CallMsg.TXT) + mContext.getResources().getString(R.string.send_failed_meet);
				}
			} else if (2 == jsonMsg.getInt(CallMsg.TYPE)) {
				msg = jsonMsg.getString(CallMsg.TXT) + mContext.getResources().getString(R.string.send_failed_meet);
			}
			return msg;
		} catch (JSONException e) {
			// A parse error also yields an empty string, so the dialog shows no message text.
			e.printStackTrace();
		}
		return "";
	}
	
}
