/*
 * Serves a page-facing API for Wi-Fi alarms stored in the local database. It reads and writes
 * TWifiAlarm rows through TWifiAlarmDAO, keeps the attention value of the nearby-Wi-Fi table in
 * step, and sends the nearby list to the page through MainActivity.msgToHtml. A followed ssid is
 * stored as a pair of rows that differ only in way: 1 for entering and -1 for leaving. Each row is
 * either non-secret (secret 0) or secret (secret 1). Most successful edits and deletes set the
 * refresh flag in SharedPreferencesUtil so the alarm screen reloads, while getNearWifi answers
 * through notifyHtml instead of its return value.
 */
package com.lantelor.bbcall.js.api;

import android.content.ContentValues;
import android.content.Context;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.bean.NearWifi;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.db.dao.NearWifiDao;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.UIHelper;
import com.lantelor.bbcall.wifi.ScanNearWifi;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiAPI implements IWifiAPI {
	private Context mContext;
	/**
	 * Values of the secret column. Queries pass them as strings, so "1" selects secret rows and
	 * "0" selects ordinary ones.
	 */
	private final Integer SECRET = 1;// 秘密闹钟
	private final Integer NOT_SECRET = 0;// 非秘密闹钟
	
	public WifiAPI(Context context) {
		mContext = context;
	}

	@Override
	public JSONArray getNearWifi() {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
		long curTimes = System.currentTimeMillis();
		// A stored scan time of 0 means no scan has happened yet. Otherwise a scan from the last
		// 60000 ms is reused: a scan 30 s ago gives 30000 <= 60000, so the current table is pushed
		// at once without scanning.
		if (0 != sp.getScanNearWifiTime()&&curTimes - sp.getScanNearWifiTime() <= (60 * 1000)) {//扫描一分钟内有效
			notifyHtml();
		} else {
			ScanNearWifi receiver = new ScanNearWifi(mContext);
			// The listener ignores the result code, so the page is refreshed from the table after
			// each completed scan, whatever its outcome.
			receiver.setOnScanCompleteListener(new ScanNearWifi.OnScanCompleteListener() {
				@Override
				public void onResult(int result) {
					notifyHtml();
				}
			});
			receiver.startScan(0);// 扫描无线热点
		}
		// The list reaches the page only through notifyHtml, so callers get null here on both
		// branches.
		return null;
	}

	@Override
	public int attentionWifi(String ssid) {
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		
		String selection = "ssid=? and secret=?";
		String[] selectionArgs = { ssid,NOT_SECRET.toString() };
		List<TWifiAlarm> wifiAlamList = TWifiAlarmDAO.getInstance(mContext)
				.getList(selection, selectionArgs, null, null, null, null);
		if (wifiAlamList.size() > 0) {// 已经在闹钟表中则返回失败
			return 0;
		} else {
			// The entering row (way 1) and the leaving row (way -1) built below differ only in
			// way. Both have mode 3, state 1 and the logged-in user as sender.
			TWifiAlarm iObj = new TWifiAlarm();// 进wifi
			iObj.setSsid(ssid);
			iObj.setDesc("");
			iObj.setTxt("");
			iObj.setAttachPic("");
			iObj.setAttachVoice("");
			iObj.setAttachVoiceTime(0);
			iObj.setMode(3);
			iObj.setVoice("");
			iObj.setFlag(0);
			iObj.setWifiAlarmedTime("");
			iObj.setRepeat(0);
			iObj.setWay(1);
			iObj.setState(1);
			iObj.setCreateTime(DateUtil.getDateFormat(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			iObj.setFromUid(userInfo.getUid());
			iObj.setSecret(NOT_SECRET);
			iObj.setSecretTitle("");
			iObj.setSecretDetail("");
			iObj.setExtend("");
			
			TWifiAlarm oObj = new TWifiAlarm();// 出wifi
			oObj.setSsid(ssid);
			oObj.setDesc("");
			oObj.setTxt("");
			oObj.setAttachPic("");
			oObj.setAttachVoice("");
			oObj.setAttachVoiceTime(0);
			oObj.setMode(3);
			oObj.setVoice("");
			oObj.setFlag(0);
			oObj.setWifiAlarmedTime("");
			oObj.setRepeat(0);
			oObj.setWay(-1);
			oObj.setState(1);
			oObj.setCreateTime(DateUtil.getDateFormat(new Date(),
					"yyyy-MM-dd HH:mm:ss"));
			oObj.setFromUid(userInfo.getUid());
			oObj.setSecret(NOT_SECRET);
			oObj.setSecretTitle("");
			oObj.setSecretDetail("");
			oObj.setExtend("");
			
			// 插入WifiAlarm表中
			if (TWifiAlarmDAO.getInstance(mContext).insert(iObj) > 0&&
					TWifiAlarmDAO.getInstance(mContext).insert(oObj) > 0) {
				// The leaving row is inserted only if the entering row's insert returned a
				// positive value, because && short-circuits. Attention is updated only after both
				// inserts succeed.
				if (NearWifiDao.getInstance(mContext).updateAttention(ssid,
						1) > 0) {
					return 1;
				} else {
					return -1;
				}
			} else {
				return -1;// 关注失败
			}
		}
	}

	/**
	 * Lists every non-secret row ordered by ssid, so each followed ssid appears twice, once per
	 * way. A JSONException drops only that row. fromRemark costs one friend query per row.
	 */
	@Override
	public JSONArray getWifiAlarms() {//获取闹钟列表
		JSONArray jArray = new JSONArray();
		
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		Integer uid = userInfo.getUid();
		String selection = "secret=?";
		String[] selectionArgs = { NOT_SECRET.toString() };
		String orderBy = "ssid ASC";
		
		List<TWifiAlarm> wfifAlarms = TWifiAlarmDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, orderBy, null);
		
		if (wfifAlarms != null && !wfifAlarms.isEmpty()) {
			for (TWifiAlarm wfifAlarm : wfifAlarms) {
				try {
					JSONObject jsonObject = new JSONObject();//wifi标签属性
					jsonObject.put("id", wfifAlarm.getId());
					jsonObject.put("ssid", wfifAlarm.getSsid());
					jsonObject.put("desc", wfifAlarm.getDesc());
					jsonObject.put("txt", wfifAlarm.getTxt());
					jsonObject.put("way", wfifAlarm.getWay());
					jsonObject.put("flag", wfifAlarm.getFlag());
					jsonObject.put("from_uid", wfifAlarm.getFromUid());
					jsonObject.put("fromRemark", getFriendRemark(wfifAlarm.getFromUid()));//显示闹钟来源备注名称
					jArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jArray;
	}

	/**
	 * Returns an array holding at most one object, or an empty array when no row has that id.
	 * wifiAlarmId must be non-null because toString turns it into the query argument. Unlike the
	 * list, the object also carries attachments, mode and repeat.
	 */
	@Override
	public JSONArray getWifiAlarmDetail(Integer wifiAlarmId) {//闹钟详细信息
		JSONArray jArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();

		String selection = "id=?";
		String[] selectionArgs = { wifiAlarmId.toString() };
		List<TWifiAlarm> wfifAlarmList = TWifiAlarmDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, null, null);
		
		if (wfifAlarmList != null && !wfifAlarmList.isEmpty()) {
			TWifiAlarm wfifAlarm = wfifAlarmList.get(0);
			try {
				jsonObject.put("id", wfifAlarm.getId());
				jsonObject.put("ssid", wfifAlarm.getSsid());
				jsonObject.put("desc", wfifAlarm.getDesc());
				jsonObject.put("txt", wfifAlarm.getTxt());
				jsonObject.put("attach_pic", wfifAlarm.getAttachPic());
				jsonObject.put("attach_voice", wfifAlarm.getAttachVoice());
				jsonObject.put("attach_voice_time",wfifAlarm.getAttachVoiceTime());
				jsonObject.put("mode", wfifAlarm.getMode());
				jsonObject.put("repeat", wfifAlarm.getRepeat());
				jsonObject.put("way", wfifAlarm.getWay());
				jsonObject.put("flag", wfifAlarm.getFlag());
				jsonObject.put("from_uid", wfifAlarm.getFromUid());
				jsonObject.put("fromRemark", getFriendRemark(wfifAlarm.getFromUid()));//显示闹钟来源备注名称
				jArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jArray;
	}

	/**
	 * Renames both rows of a non-secret pair at once, because the match uses ssid and secret but
	 * not way. Returns 1 when at least one row changed and 0 otherwise, for example for an ssid
	 * with no ordinary alarm. It does not raise the refresh flag.
	 */
	@Override
	public int editDesc(String ssid, String desc) {//编辑闹钟别名
		String selection = "ssid=? and secret=?";
		String[] selectionArgs = { ssid,NOT_SECRET.toString() };
		ContentValues values = new ContentValues(1);
		values.put("desc", desc);
		if (TWifiAlarmDAO.getInstance(mContext).update(values, selection,
				selectionArgs) > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Changes one row by its id. The refresh flag is raised only when the update touched a row, so
	 * a missing id returns 0 and leaves the screen unchanged.
	 */
	@Override
	public int editFlag(Integer id, Integer flag) {
		String selection = "id=?";
		String[] selectionArgs = { id.toString() };
		ContentValues values = new ContentValues(1);
		values.put("flag", flag);
		if (TWifiAlarmDAO.getInstance(mContext).update(values, selection,
				selectionArgs) > 0) {
			SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
			sp.setRefreshWifiAlarm(1);// 刷新闹钟界面
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Updates or creates one side of a pair. way must be non-null, since it is converted with
	 * toString for the lookup and compared through intValue when creating. A null secret is
	 * treated as an ordinary alarm.
	 */
	@Override
	public int editWifiAlarm(String ssid, String desc, String txt, String attach_pic, String attach_voice,
			Integer attach_voice_time, Integer mode, Integer repeat, Integer way, Integer flag, Integer fromUid,
			Integer secret, String secretTitle, String secretDetail) {
		if (secret == null) {
			secret = NOT_SECRET;
		}

		UserLoginInfoSPUtil userIngo = new UserLoginInfoSPUtil(mContext);
		// This uid becomes the sender whenever fromUid is null, on both the update and the create
		// path.
		Integer uid = userIngo.getUid();

		String keyStr = "ssid=? and way=? and secret=?";
		// If a row with the same ssid, way and secret exists, only that row is updated with the
		// non-null arguments. Otherwise a new in/out pair is created.
		String[] valueStr = { ssid, way.toString(),secret.toString() };
		
		//第一步,查询已有闹钟
		List<TWifiAlarm> wifiAlamList = TWifiAlarmDAO.getInstance(mContext).getList(keyStr, valueStr, null, null, null, null);
		// When several rows share ssid, way and secret, only the first returned row is edited.
		TWifiAlarm wifiAlarm = null;
		if (wifiAlamList != null && !wifiAlamList.isEmpty()) {
			wifiAlarm = wifiAlamList.get(0);
		}
		
		if (wifiAlarm != null) {// 修改wifiAlarm
			if (ssid != null) {
				wifiAlarm.setSsid(ssid);
			}
			if (desc != null) {
				wifiAlarm.setDesc(desc);
			}
			if (txt != null) {
				wifiAlarm.setTxt(txt);
			}
			if (attach_pic != null) {
				wifiAlarm.setAttachPic(attach_pic);
			}
			if (attach_voice != null) {
				wifiAlarm.setAttachVoice(attach_voice);
			}
			if (attach_voice_time != null) {
				wifiAlarm.setAttachVoiceTime(attach_voice_time);
			}
			if (mode != null) {
				wifiAlarm.setMode(mode);
			}
			if (flag != null) {
				wifiAlarm.setFlag(flag);
			}
			if (repeat != null) {
				wifiAlarm.setRepeat(repeat);
			}
			if (way != null) {
				wifiAlarm.setWay(way);
			}
			// A null fromUid does not keep the stored sender; it is replaced by the logged-in
			// user's uid.
			if (fromUid != null) {
				wifiAlarm.setFromUid(fromUid);
			} else {
				wifiAlarm.setFromUid(uid);
			}
			if (secret != null) {
				wifiAlarm.setSecret(secret);
			}
			if (secretTitle != null) {
				wifiAlarm.setSecretTitle(secretTitle);
			}
			if (secretDetail != null) {
				wifiAlarm.setSecretDetail(secretDetail);
			}
			// Each edit clears the alarmed time and stamps the create time with the current time,
			// formatted yyyy-MM-dd HH:mm:ss.
			wifiAlarm.setWifiAlarmedTime("");
			wifiAlarm.setCreateTime(DateUtil.getDateFormat(new Date(),
					"yyyy-MM-dd HH:mm:ss"));

			String selection = "ssid=?";
			String[] selectionArgs = { ssid };
			List<NearWifi> list = NearWifiDao.getInstance(mContext).getList(
					selection, selectionArgs);// 查询“附近wifi表”
			// State records whether the ssid is in the nearby-Wi-Fi table right now: absent gives
			// 0, present gives 1.
			if (list.isEmpty()) {
				wifiAlarm.setState(0);
			} else {
				wifiAlarm.setState(1);
			}
			if (TWifiAlarmDAO.getInstance(mContext).update(wifiAlarm) > 0) {
				// 设置闹钟状态刷新
				SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
				sp.setRefreshWifiAlarm(1);// 刷新闹钟界面
				return 1;// 修改成功
			} else {
				return 0;// 修改失败
			}
		} else {// 新建wifiAlarm
			// No row matched, so a full pair is created. Missing text fields become "",
			// attach_voice_time becomes 0, mode 3 and repeat 0, and desc falls back to the ssid.
			// flag is stored as passed.
			TWifiAlarm iObj = new TWifiAlarm();
			iObj.setSsid(ssid);
			if (desc == null) {// 没有desc用ssid替代
				desc = ssid;
			}
			iObj.setDesc(desc);
			
			if (txt == null) {
				txt = "";
			}
			
			if (attach_pic == null) {
				attach_pic = "";
			}
			iObj.setAttachPic(attach_pic);
			
			if (attach_voice == null) {
				attach_voice = "";
			}
			iObj.setAttachVoice(attach_voice);
			
			if (attach_voice_time == null) {
				attach_voice_time = 0;
			}
			iObj.setAttachVoiceTime(attach_voice_time);
			
			if (mode == null) {
				mode = 3;
			}
			iObj.setMode(mode);
			iObj.setVoice("");
			iObj.setFlag(flag);
			iObj.setWifiAlarmedTime("");
			if (repeat == null) {
				repeat = 0;
			}
			iObj.setRepeat(repeat);
			iObj.setWay(1);
			// A new entering row starts at state 0 and the leaving row at state 1, without
			// consulting the nearby table.
			iObj.setState(0);
			iObj.setCreateTime(DateUtil.getDateFormat(new Date(),"yyyy-MM-dd HH:mm:ss"));
			iObj.setSecret(secret);
			if (secretTitle == null) {
				secretTitle = "";
			}
			iObj.setSecretTitle(secretTitle);
			if (secretDetail == null) {
				secretDetail = "";
			}
			iObj.setSecretDetail(secretDetail);
			
			if (fromUid != null) {
				iObj.setFromUid(fromUid);
			} else {
				iObj.setFromUid(uid);
			}
			
			// Text and attachments stay only on the row whose way matches the argument, and the
			// other row gets blanks. For example, way -1 with txt "bye" gives this entering row
			// txt "" and no attachments, while the leaving row keeps "bye".
			if (1 == way.intValue()) {// 进wifi
				iObj.setTxt(txt);
			} else {
				iObj.setTxt("");
				iObj.setAttachPic("");
				iObj.setAttachVoice("");
				iObj.setAttachVoiceTime(0);
			}
			
			TWifiAlarm oObj = new TWifiAlarm();
			oObj.setSsid(ssid);
			oObj.setDesc(desc);
			// The leaving row copies the attachments first; they are cleared again below unless
			// way is -1.
			oObj.setAttachPic(attach_pic);
			oObj.setAttachVoice(attach_voice);
			oObj.setAttachVoiceTime(attach_voice_time);
			oObj.setMode(mode);
			oObj.setVoice("");
			oObj.setFlag(flag);
			oObj.setWifiAlarmedTime("");
			oObj.setRepeat(repeat);
			oObj.setWay(-1);
			oObj.setState(1);
			oObj.setCreateTime(DateUtil.getDateFormat(new Date(),"yyyy-MM-dd HH:mm:ss"));
			if (fromUid != null) {
				oObj.setFromUid(fromUid);
			} else {
				oObj.setFromUid(uid);
			}
			oObj.setSecret(secret);
			oObj.setSecretTitle(secretTitle);
			oObj.setSecretDetail(secretDetail);
			if (-1 == way.intValue()) {// 出wifi
				oObj.setTxt(txt);
			} else {
				oObj.setTxt("");
				oObj.setAttachPic("");
				oObj.setAttachVoice("");
				oObj.setAttachVoiceTime(0);
			}
			oObj.setExtend("");

			// 插入WifiAlarm表中
			if (TWifiAlarmDAO.getInstance(mContext).insert(iObj) > 0&&
					TWifiAlarmDAO.getInstance(mContext).insert(oObj) > 0) {
				// Unlike attentionWifi, this ignores the attention update's result, and creating a
				// pair does not raise the refresh flag.
				NearWifiDao.getInstance(mContext).updateAttention(ssid,
						1);
				return 1;
			} else {
				return 0;// 关注失败
			}
		}
	}

	/**
	 * Deletes every row of the ssid that has the given secret value, covering both ways; secret
	 * must be non-null. Deleting a secret pair leaves attention at 1 while an ordinary pair
	 * remains. Deleting the ordinary pair resets attention to 0.
	 */
	@Override
	public int deleteWifiAlarm(String ssid,Integer secret) {
		String selection = "ssid=? and secret=?";
		String[] selectionArgs = { ssid,secret.toString() };
		if (TWifiAlarmDAO.getInstance(mContext).delete(selection, selectionArgs) > 0) {
			// The same selection is reused with secret forced to 0, because attention follows
			// ordinary alarms only.
			String[] remainArgs = { ssid, NOT_SECRET.toString() };
			List<TWifiAlarm> remain = TWifiAlarmDAO.getInstance(mContext).getList(selection, remainArgs, null, null, null, null);
			if (remain == null || remain.isEmpty()) {
				NearWifiDao.getInstance(mContext).updateAttention(ssid,
						0);
			}
			// 设置闹钟状态刷新
			SharedPreferencesUtil sp = new SharedPreferencesUtil(mContext);
			sp.setRefreshWifiAlarm(1);// 刷新闹钟界面
			return 1;
		} else {
			return 0;
		}
	}

	// 查询数据库附近的wifi列表
	private JSONArray getNearWifis() {
		// Builds the nearby list from the stored table, not from a live scan, with one alarm-table
		// query per ssid.
		JSONArray jArray = new JSONArray();
		
		List<NearWifi> nearWifis = NearWifiDao.getInstance(mContext).getList(null,null);
		
		if (nearWifis != null && !nearWifis.isEmpty()) {
			for (NearWifi nearWifi : nearWifis) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("id", nearWifi.getId());
					jsonObject.put("ssid", nearWifi.getSsid());
					
					String selection = "ssid=? and secret=?";
					// isAttention is 1 when a non-secret alarm row follows this ssid.
					String[] selectionArgs = {nearWifi.getSsid(),NOT_SECRET.toString()};
					
					List<TWifiAlarm> wifiAlams =  TWifiAlarmDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, null, null);
					if (wifiAlams != null&&wifiAlams.size()>0) {
						jsonObject.put("isAttention", 1);// 是否关注
					}else {
						jsonObject.put("isAttention", 0);// 是否关注
					}
					jArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSONException here ends the loop and returns only the entries built so
					// far. The alarm lists instead skip just the failing row.
					return jArray;
				}
			}
		}
		return jArray;
	}

	private void notifyHtml() {
		// The message has the form {"com":"401","arg":[{id, ssid, isAttention}, ...]} and is
		// passed to MainActivity.msgToHtml as a string.
		JSONArray jArray = getNearWifis();
		JSONObject rObj = new JSONObject();
		try {
			rObj.put("com", "401");
			rObj.put("arg", jArray);
			// 通知页面更新界面，展示最新Wi-Fi
			MainActivity.msgToHtml(rObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void downloadAttach(TWifiAlarm wifiAlarm) {
		if (CheckNetStateUtil.getNetState(mContext) == CheckNetStateUtil.NO_INTERNET_STATE) {
			UIHelper.showNotInternet(mContext);
			return;
		} else {
			if (wifiAlarm.getAttachPic() != null
					&& wifiAlarm.getAttachPic().contains("http")) {
				HttpAsync async_attach_pic = new HttpAsync(
						mContext);
				async_attach_pic.executeOnExecutor(HttpAsync.executorService,
						String.valueOf(HttpAsync.DOWNLOAD_ATTACH_PIC_PHP), wifiAlarm.getAttachPic());
			}
			if (wifiAlarm.getAttachVoice() != null
					&& wifiAlarm.getAttachVoice().contains("http")) {
				HttpAsync async_attach_voice = new HttpAsync(
						mContext);
				async_attach_voice.executeOnExecutor(HttpAsync.executorService,
						String.valueOf(HttpAsync.DOWNLOAD_ATTACH_VOICE_PHP), wifiAlarm.getAttachVoice());
			}
		}
	}

	/**
	 * Lists secret rows ordered by ssid, including title and detail. It omits from_uid and
	 * fromRemark, so no friend lookups are made.
	 */
	@Override
	public JSONArray getSecretWifiAlarms() {
		JSONArray jArray = new JSONArray();
		
		String selection = "secret=?";
		String[] selectionArgs = {SECRET.toString()};
		String orderBy = "ssid ASC";
		
		List<TWifiAlarm> wfifAlarms = TWifiAlarmDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, orderBy, null);

		if (wfifAlarms != null && !wfifAlarms.isEmpty()) {
			for (TWifiAlarm wfifAlarm : wfifAlarms) {
				try {
					JSONObject jsonObject = new JSONObject();// wifi标签属性
					jsonObject.put("id", wfifAlarm.getId());
					jsonObject.put("ssid", wfifAlarm.getSsid());
					jsonObject.put("desc", wfifAlarm.getDesc());
					jsonObject.put("txt", wfifAlarm.getTxt());
					jsonObject.put("way", wfifAlarm.getWay());
					jsonObject.put("flag", wfifAlarm.getFlag());
					jsonObject.put("secret", wfifAlarm.getSecret());
					jsonObject.put("secret_title", wfifAlarm.getSecretTitle());
					jsonObject.put("secret_detail", wfifAlarm.getSecretDetail());
					jArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jArray;
	}

	/**
	 * 获取好友备注名称(备注>昵称),获取失败显示默认的好友名称
	 */
	private String getFriendRemark(Integer fid) {
		// Looks up the friend row that the logged-in user holds for this fid, so fid must be
		// non-null. The string resource is used only when the result is still null, so an empty
		// nickname is returned as "".
		String remark = null;
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		String selection2 = "uid=? and fid=?";
		String[] selectionArgs2 = { String.valueOf(userInfo.getUid()),fid.toString() };
		List<Friend> friendsList = FriendDao.getInstance(mContext).getFriends(selection2, selectionArgs2, null);
		if (friendsList.size() > 0) {
			remark = friendsList.get(0).getRemark();
			if (remark==null||remark.equals("")) {
				remark = friendsList.get(0).getNickname();
			}
		}
		if (remark==null) {
			remark =mContext.getResources().getString(R.string.friend);
		}
		return remark;
	}
}
