/*
 * Sends friend add, accept, delete and receive-switch commands as {com, arg} JSON over
 * WebSocketTools.webSocketService. Each request is dropped without notice when that service is
 * null. The paired OnCompleteListener methods and the Recv methods turn server error codes and
 * incoming friend events into toasts and page notices through MainActivity. Page codes used are
 * 4001 for add results, 4002 for an incoming request, 4005 for accept, and 4006 for delete and for
 * the receive switch. A successful delete also removes a local alarm tied to that friend.
 */
package com.lantelor.bbcall.js.api;

import android.content.Context;
import android.os.RemoteException;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.UIHelper;
import com.lantelor.bbcall.wsocket.WebSocketConfig;
import com.lantelor.bbcall.wsocket.WebSocketTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendAPI {
	public static void addFriend(final Context mContext, String accf, final String remark) {
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		int uid = userInfo.getUid();
		// No command is sent without a logged-in uid or with an empty account. A null accf throws
		// here, outside the try.
		if (uid == 0 || accf.equals("")) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("com", WebSocketConfig.SEND_ADD_FRIEND);
			JSONObject arg = new JSONObject();
			arg.put("accf", accf);
			arg.put("remark", remark);
			json.put("arg", arg);
			// 传给服务端发送
			if (WebSocketTools.webSocketService != null) {
				WebSocketTools.webSocketService.onText(json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addFriendOnCompleteListener(final Context mContext,
			final int error) {
		// Maps the server error code to a page result: 0 sends '1', 142 sends '2', and any other
		// code sends '0'.
		if (error == 0) { // 添加好友成功
			if (MainActivity.webView != null) {
				// 发送给html
				MainActivity.createJson("4001", "1");
			}
		} else if (142 == error) { // 好友已存在
			if (MainActivity.webView != null) {
				MainActivity.createJson("4001", "2");
			}
		} else { // 添加好友失败
			if (MainActivity.webView != null) {
				MainActivity.createJson("4001", "0");
			}
		}
	}

	public static void addFriendResponse(final Context mContext, int uid, int fid,
			final int resptype) {
		// Returns early only when both ids are 0; a request with a single zero id is still sent.
		if (uid == 0 && fid == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("com", WebSocketConfig.SEND_ADD_FRIEND_RESPONSE);
			JSONObject arg = new JSONObject();
			arg.put("type", "add_friend_response");
			arg.put("uid", uid);
			arg.put("fid", fid);
			arg.put("resptype", resptype);
			json.put("arg", arg);
			// 传给服务端发送
			if (WebSocketTools.webSocketService != null) {
				WebSocketTools.webSocketService.onText(json.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public static void addFriendResponseOnCompleteListener(final Context mContext,
			final int error) {
		if (error == 0) { // 同意添加好友的通知成功
			// On failure only a toast is shown and the page gets no notice.
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.accept_success));
			if (MainActivity.webView != null) {
				MainActivity.createJson("4005", "1");
			}
		} else {
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.accept_failed));
		}

	}

	// fid：对方id，uid：自身id
	public static void addFriendRecv(final Context mContext, String type, int uid, int fid) {
		// 显示联系人红点
		MainActivity.showFriendRed();
		// The red dot is shown even when no web view exists.
		if (MainActivity.webView != null) {
			// 给html发送
			MainActivity.createJson("4002", "");
		}
	}

	public static void addFriendResponseRecv(final Context mContext, String type,
			final int fid, final int resptype) {
		if (MainActivity.webView != null) {
			MainActivity.createJson("4005", "1");
		}
	}

	public static void deleteFriend(final Context mContext, int uid, int fid) {
		if (uid == 0 && fid == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("com", WebSocketConfig.SEND_DELETE_FRIEND);
			JSONObject arg = new JSONObject();
			arg.put("type", "delete_friend");
			arg.put("uid", uid);
			arg.put("fid", fid);
			json.put("arg", arg);
			// 传给服务端发送
			if (WebSocketTools.webSocketService != null) {
				WebSocketTools.webSocketService.onText(json.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	// fid：对方id
	public static void deleteFriendOnCompleteListener(final Context mContext,
			final int error, final int fid) {
		if (error == 0) {
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.delete_success));
			if (MainActivity.webView != null) {
				MainActivity.createJson("4006", "1");
			}
		} else {
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.delete_failed));
		}

		// Cleanup runs only on success with a nonzero fid. The friend row is looked up by the
		// stored uid and fid, and if it is already gone locally, no alarm is removed. Otherwise
		// the first type-1 alarm whose from_uid equals that friend's fid is deleted through
		// AlarmAPI.
		if (error == 0 && fid != 0) {
			// 删除本地与该好友的提醒
			UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
			Integer uid = userInfo.getUid();
			String selection = "uid=? and fid=?";
			String[] selectionArgs = new String[] { uid.toString(), String.valueOf(fid) };
			List<Friend> fList = FriendDao.getInstance(mContext)
					.getFriends(selection, selectionArgs, null);
			if (fList.size() > 0) {
				Friend mFriend = fList.get(0);
				// 删除好友的提醒
				AlarmAPI alarmAPIs = new AlarmAPI(mContext);
				selection = "type=? and from_uid=?";
				// Both the type and from_uid are matched as strings, and getFid already yields a
				// String.
				selectionArgs = new String[] { "1", mFriend.getFid() };
				List<TAlarmB> aBList = TAlarmBDAO.getInstance(mContext).getList(selection,
						selectionArgs, null, null, null, null);
				if (aBList.size() > 0) {
					TAlarmB mAlarmB = aBList.get(0);
					alarmAPIs.delete(mAlarmB.getId());
				}
			}
		}
	}

	// fid：对方id，uid：自身id
	public static void deleteFriendRecv(final Context mContext, int uid, int fid) {
		if (MainActivity.webView != null) {
			MainActivity.createJson("4006", "1");
		}
	}

	/**
	 * 设置好友接收开关 String fid:好友id Integer set:设置为1，否则为0
	 */
	public static void setrecvcall(final Context mContext, String fid, Integer set) {
		// fid and set are forwarded as given; set is not checked to be 0 or 1.
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		int uid = userInfo.getUid();
		if (uid == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("com", WebSocketConfig.SEND_SETRECVCALL);
			JSONObject arg = new JSONObject();
			arg.put("fid", fid);
			arg.put("set", set);
			json.put("arg", arg);
			// 传给服务端发送
			if (WebSocketTools.webSocketService != null) {
				WebSocketTools.webSocketService.onText(json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当暂停接收好友提醒返回成功，修改html状态
	 */
	public static void setrecvcallOnCompleteListener(final Context mContext, int errno,
			String errMsg) {
		if (errno == 0) { // 修改成功
			if (MainActivity.webView != null) {
				// Uses the same 4006 with '1' as a successful delete.
				MainActivity.createJson("4006", "1");
			}
		} else { // 修改失败
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.operation_failure));
		}
	}
}
