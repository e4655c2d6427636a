/*
 * Looks up contact names on the phone and SIM card, and turns the current user's friends from the
 * local database into JSON for the web page. getFriendsFromServer first pushes that local list to
 * the page under code 4008. It then starts an HttpAsync request whose callback is
 * MainActivity.instance. Friends are chosen by the uid stored in the login preferences.
 */
package com.lantelor.bbcall.js.api;

import android.content.Context;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.phonecontact.PhoneContact;
import com.lantelor.bbcall.phonecontact.PhoneContactDao;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.UIHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactAPI implements IContactAPI {
	
	private Context mContext;
	
	public ContactAPI(Context context) {
		mContext = context;
	}
	
	/**
	 * Phone contacts are searched before SIM contacts, and the first trimmed number match wins, so
	 * ' 123 ' matches a contact stored as '123'. Null is returned when neither list holds the
	 * number.
	 */
	public String getFriendRemark(String phonenumber) {
		List<PhoneContact> pcList = PhoneContactDao.getInstance().getPhoneContacts(mContext);
		List<PhoneContact> ssList = PhoneContactDao.getInstance().getSIMContacts(mContext);
		String remark = null;
		for (PhoneContact pc : pcList) {
			if (phonenumber.trim().equals(pc.getPhonenumber().trim())) {
				remark = pc.getName().trim();
				break;
			}
		}
		if (remark == null) {
			for (PhoneContact ss : ssList) {
				if (phonenumber.trim().equals(ss.getPhonenumber().trim())) {
					remark = ss.getName().trim();
					break;
				}
			}
		}
		return remark;
	}
	
	
	public void getFriendsFromServer() {
		JSONArray fArray = getFriendsFromLocal();
		if (MainActivity.webView != null) {
			// 发送给html联系人
			if (fArray.length() > 0) {
				// An empty local list sends nothing under 4008.
				MainActivity.createJson("4008", fArray);
			}
		}
		
		// 检测网络是否可用,并更新联系人
		if (CheckNetStateUtil.getNetState(mContext) == CheckNetStateUtil.NO_INTERNET_STATE) {// 网络不可用
			// Without network no request is started, so the page only ever gets the local list.
			UIHelper.showNotInternet(mContext);
			return;
		} else {
			HttpAsync httpAsync = new HttpAsync(mContext);
			httpAsync.addOnHttpCallBackListener(MainActivity.instance);
			httpAsync.executeOnExecutor(HttpAsync.executorService, String
					.valueOf(HttpAsync.FRIENDS_PHP));
		}
	}
	
	/**
	 * 从本地数据库获取联系人
	 */
	public JSONArray getFriendsFromLocal() {
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		String selection = "uid=?";
		String[] selectionArgs = new String[] { String.valueOf(userInfo.getUid()) };
		List<Friend> fList = FriendDao.getInstance(mContext).getFriends(selection, selectionArgs, null);
		JSONArray jArray = new JSONArray();
		for (Friend f : fList) {
			JSONObject json = new JSONObject();
			try {
				json.put("fid", f.getFid());
				json.put("flag", f.getFlag());
				json.put("nickname", f.getNickname());
				json.put("birthday", f.getBirthday());
				json.put("faccount", f.getFaccount());
				String remark;
				// The display name falls back in order: remark, then trimmed nickname, then
				// account. For example, remark '' and nickname ' Tom ' give 'Tom'. A remark of
				// only spaces counts as empty.
				if (f.getRemark() == null || f.getRemark().trim().equals("")) {
					if(f.getNickname() == null || f.getNickname().trim().equals("")){
						remark = f.getFaccount();
					}else{
						remark = f.getNickname().trim();
					}
				} else {
					remark = f.getRemark();
				}
				json.put("remark", remark);
				jArray.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON error ends the loop, so the returned array holds only the friends built
				// before it.
				break;
			}
		}
		return jArray;
	}
	
}
