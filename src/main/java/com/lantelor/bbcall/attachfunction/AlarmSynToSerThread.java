package com.lantelor.bbcall.attachfunction;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.db.bean.AlarmA;
import com.lantelor.bbcall.db.bean.AlarmD;
import com.lantelor.bbcall.db.dao.AlarmADao;
import com.lantelor.bbcall.db.dao.AlarmDDao;
import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时闹钟上传
 */
public class AlarmSynToSerThread {
	private Context mContext;
	
	public AlarmSynToSerThread(Context context){
		mContext = context;
	}
	
	public void start(){
		if(CheckNetStateUtil.getNetState(mContext) != 0){
			UserLoginInfoSPUtil userLoginInfoSPUtil = new UserLoginInfoSPUtil(mContext);
			Integer muid = userLoginInfoSPUtil.getUid(); // 登陆后用户id
			if(0 != muid){
				//先把闹钟上传到服务器
				AlarmADao alarmADao = new AlarmADao(mContext);
				String selection = "sid=? and creator=?";
				String selectionArgs[] = {"0", muid.toString()};
				List<AlarmA> alarmAs = alarmADao.getAlarmAList(selection, selectionArgs);
				if(!alarmAs.isEmpty()){
					for(AlarmA alarmA : alarmAs){
						AlarmASynToSer(alarmA);	
					}
				}
				
				//再把产生的通话历史记录上传到服务器
				AlarmDDao alarmDDao = new AlarmDDao(mContext);
				selection = "isSynServer=? and creator=?";
				selectionArgs = new String[] {"0", muid.toString()};
				List<AlarmD> alarmDs = alarmDDao.getAlarmDList(selection, selectionArgs);
				if(!alarmDs.isEmpty()){
					for(AlarmD alarmD : alarmDs){
						AlarmDSynToService(alarmD);
					}
				}
			}
		}
	}
	
	public void AlarmASynToSer(AlarmA alarmA){
		UserLoginInfoSPUtil userLoginInfoSPUtil = new UserLoginInfoSPUtil(mContext);
		Integer muid = userLoginInfoSPUtil.getUid(); // 登陆后用户id
		if(0 != muid){
			JSONObject infoJson = new JSONObject();
			try{
				infoJson.put("id", alarmA.getId());
				infoJson.put("sid", alarmA.getSid());
				infoJson.put("alarm_time", alarmA.getAlarmTime());
				infoJson.put("repeat", alarmA.getRepeat());
				infoJson.put("mode", alarmA.getMode());
				infoJson.put("voice", alarmA.getVoice());
				infoJson.put("txt", alarmA.getTxt());
				infoJson.put("attach_pic", alarmA.getAttachPic());
				infoJson.put("attach_voice", alarmA.getAttachVoice());
				infoJson.put("attach_voice_time", alarmA.getAttachVoiceTime());
				infoJson.put("creator", alarmA.getCreator());
				infoJson.put("createtime", alarmA.getCreateTime());
				infoJson.put("beginTime", alarmA.getBeginTime());
				infoJson.put("stoptime", alarmA.getStopTime());
				infoJson.put("fromUid", alarmA.getFromUid());
				infoJson.put("type", alarmA.getType());
				String info = Base64.encodeToString(infoJson.toString().getBytes(), Base64.DEFAULT);
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", muid.toString());
				params.put("ssid", userLoginInfoSPUtil.getSSID());
				params.put("info", info);
				String responseText = OkHttpUtil.post(Constant.getBaseUrl_18080() + "itf/call/record.php", params);
				if(responseText != null && !responseText.equals("")){
					try{
						JSONObject jObject = new JSONObject(responseText);
						int errCode = jObject.getInt("errno");
						if(errCode == 0){
							String sid = jObject.getString("sid");
							AlarmADao alarmADao = new AlarmADao(mContext);
							String whereClause = "id=?";
							String[] whereArgs = { alarmA.getId().toString() };
							ContentValues values = new ContentValues(2);
							values.put("sid", sid);
							values.put("isSynServer", 1);
							alarmADao.update(values, whereClause, whereArgs);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	protected void AlarmDSynToService(AlarmD alarmD){
		Integer muid = new UserLoginInfoSPUtil(mContext).getUid();
		if(0 != muid){
			JSONObject infoJson = new JSONObject();
			try{
				infoJson.put("id", alarmD.getId());
				infoJson.put("alarm_time", alarmD.getAlarm_time());
				infoJson.put("mode", alarmD.getMode());
				infoJson.put("voice", alarmD.getVoice());
				infoJson.put("txt", alarmD.getTxt());
				infoJson.put("attach_pic", alarmD.getAttach_pic());
				infoJson.put("attach_voice", alarmD.getAttach_voice());
				infoJson.put("attach_voice_time", alarmD.getAttachVoiceTime());
				infoJson.put("state", alarmD.getState());
				infoJson.put("creator", alarmD.getCreator());
				infoJson.put("fromUid", alarmD.getFromUid());
				infoJson.put("type", alarmD.getType());
				
				//把闹钟时间（分 时 日 月 年）转为时间格式 年-月-日 时:分:秒
				String alarmTime = alarmD.getAlarm_time();
				String[] alarmTimeArray = alarmTime.split(" ");
				//年
				String ringtime = alarmTimeArray[4]; 
				//月
				if (alarmTimeArray[3].length() < 2) {
					ringtime += "-0" + alarmTimeArray[3];
				} else {
					ringtime += "-" + alarmTimeArray[3];
				}
				//日
				if (alarmTimeArray[2].length() < 2) {
					ringtime += "-0" + alarmTimeArray[2];
				} else {
					ringtime += "-" + alarmTimeArray[2];
				}
				//时
				if (alarmTimeArray[1].length() < 2) {
					ringtime += " 0" + alarmTimeArray[1];
				} else {
					ringtime += " " + alarmTimeArray[1];
				}
				//分秒
				if (alarmTimeArray[0].length() < 2) {
					ringtime += ":0" + alarmTimeArray[0] + ":00";
				} else {
					ringtime += ":" + alarmTimeArray[0] + ":00";
				}
				
				String info = Base64.encodeToString(infoJson.toString().getBytes(), Base64.DEFAULT);
				String type = "";
				try {
					type = new String("其他".getBytes(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", muid.toString());
				params.put("type", type);
				params.put("ringtime", ringtime);
				params.put("info", info);
				
				String responseText = OkHttpUtil.post(Constant.getBaseUrl_18080() + "itf/call/record_his.php", params);
				if(responseText != null && !responseText.equals("")){
					try{
						JSONObject jObject = new JSONObject(responseText);
						int errCode = jObject.getInt("errno");
						if(errCode == 0){
							AlarmDDao alarmDDao = new AlarmDDao(mContext);
							String whereClause = "id=? and alarm_time=?";
							String[] whereArgs = new String[2];
							whereArgs[0] = alarmD.getId().toString();
							whereArgs[1] = alarmD.getAlarm_time();
							ContentValues values = new ContentValues(1);
							values.put("isSynServer", 1);
							alarmDDao.update(values, whereClause, whereArgs);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
}
