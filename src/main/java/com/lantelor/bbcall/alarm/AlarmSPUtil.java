/*
 * Keeps the day's alarms in the "todayAlarms" shared preferences file under three keys: a set of
 * alarm times stored as Set.toString text, a JSON array of alarm objects, and an int flag.
 * getAlarmC, deleteAlarmC and addAlarmCs read the JSON through getTodayAlarmsVal and parse it. The
 * latter two rebuild the whole array and write it back through setTodayAlarmsVal. An empty string
 * is the stored form of "no alarms", so both writers store "" instead of an empty array.
 */
package com.lantelor.bbcall.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantelor.bbcall.db.bean.AlarmC;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong>Summary:</strong><br>
 * <dl>
 * <dt><strong>todayAlarmsKey:</strong>
 * <dd>当天的闹铃以JSON字符串的形式手动存取</dd>
 * </dt>
 * <dt><strong>hasWifiAlarm:</strong>
 * <dd>是否存在WIFI闹铃的标识</dd>
 * </dt>
 * </dl>
 */

public class AlarmSPUtil {

	private final String Alarm_TIME_SET = "alarmTimeSet";
	private final String TODAY_ALARMS_KEY = "todayAlarmsKey";
	private final String HAS_WIFI_ALARM = "hasWifiAlarm";
	private SharedPreferences sp;
	/**
	 * Each setter replaces this with a fresh editor before writing and commits at once, so no edit
	 * from one call is carried into another.
	 */
	private SharedPreferences.Editor editor;

	public AlarmSPUtil(Context mContext) {
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
		// changed it.
		sp = mContext.getSharedPreferences("todayAlarms",Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * 获取当天所有闹铃的时间集合
	 * @return Set<String> 当天闹铃时间集合("6:30","7:30","8:30")，没有存储时返回null
	 */
	public Set<String> getAlarmTimeSet(){
		String strAlarmTime = sp.getString(Alarm_TIME_SET, "");
		Set<String> set = new HashSet<String>();
		// Reverses the Set.toString form written by setAlarmTimeSet: "[6:30, 7:30]" loses its
		// brackets and splits into "6:30" and " 7:30", and trimming gives {"6:30","7:30"}. Blank
		// pieces are dropped, and a time containing a comma or bracket would not survive the round
		// trip.
		if(!strAlarmTime.equals("")){
			String[] arrAlarmTime = strAlarmTime.replace("[", "").replace("]", "").split(",");
			for (String alarmTime : arrAlarmTime) {
				if(!alarmTime.trim().equals("")){
					set.add(alarmTime.trim());
				}
			}
			return set;
		}
		// Null only when nothing was ever stored; a stored empty set "[]" gives an empty set
		// instead.
		return null;
	}
	
	/**
	 * 设置当天的闹铃时间集合
	 * 
	 * @param alarmTimeSet
	 */
	public void setAlarmTimeSet(Set<String> alarmTimeSet){
		editor=sp.edit();
		// Saves the set's toString text, which getAlarmTimeSet parses back; a null set throws here
		// before anything is written.
		editor.putString(Alarm_TIME_SET, alarmTimeSet.toString());
		editor.commit();
	}
	
	/**
	 * 返回存储的闹铃实体json字符串，没有时返回空字符串
	 * @return
	 */
	public String getTodayAlarmsVal(){
			return sp.getString(TODAY_ALARMS_KEY, "");
	}
	
	/**
	 * 设置闹铃json字符串
	 * @param todayAlarmsVal
	 */
	public void setTodayAlarmsVal(String todayAlarmsVal){
		editor=sp.edit();
		editor.putString(TODAY_ALARMS_KEY, todayAlarmsVal);
		editor.commit();
	}
	
	/**
	 * 获取当前是否存在WIFI闹铃
	 * return -1 为没有<br>
	 */
	public int hasWifiAlarm(){
		return sp.getInt(HAS_WIFI_ALARM, -1);
	}
	
	/**
	 * 设置wifi闹铃标识
	 */
	public void setWifiAlarm(int hasWifiAlarm){
		editor=sp.edit();
		editor.putInt(HAS_WIFI_ALARM, hasWifiAlarm);
		editor.commit();
	}
	
	/**
	 * 通过参数获取符合条件的闹铃实体对象
	 * 不传入参数将获取全部闹铃
	 * @param params
	 * 		params的长度应当和values的长度一致
	 * 		params数据应该和json中的键名对应
	 * 		<strong>如果不需要参数判断,可传入null</strong>
	 * @param values
	 * 		values的长度应当和params的长度一致,不能缺少(<strong>params为null或长度为0则可以为默认值</strong>)
	 * @return
	 * 		返回一个闹铃实体的ArrayList集合
	 */
	public List<AlarmC> getAlarmC(String[] params,String[] values){
		List<AlarmC> alarmCs = new ArrayList<AlarmC>();
		String jsonString = getTodayAlarmsVal();
		if(!jsonString.equals("")){
			JSONArray jArray;
			try {
				jArray = new JSONArray(jsonString);
				for (int i=0;i<jArray.length();i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					//注意这里如果json对象中不存在外面参数的属性，则会触发异常
						if(params!=null){
							// Keeps an alarm only if, for every j, the string at key params[j]
							// equals values[j]. For example, params {"state"} with values {"1"}
							// keeps objects whose "state" is "1"; numbers must be given as strings
							// because addAlarmCs stores them with toString.
							if(params.length>0){
								boolean b =true;
								for (int j =0;j<params.length;j++) {
									String val =jsonObject.getString(params[j]);
									if(!val.equals(values[j])){
										//不符合条件直接false并跳出循环
										b=false;
										break;
									}
								}
								//不符合条件跳过该闹铃
								if(!b)continue;
							}
						}
							AlarmC alarmC = new AlarmC();
							// Keys read with getString must be present, or the JSONException ends
							// the whole scan. The Integer fields are parsed back from the strings
							// that addAlarmCs wrote.
							alarmC.setId(Integer.valueOf(jsonObject.getString("id")));
							alarmC.setAlarmb_alarm_time(jsonObject.getString("alarmb_alarm_time"));
							alarmC.setReal_alarm_time(jsonObject.getString("alarm_time"));
							alarmC.setMode(Integer.valueOf(jsonObject.getString("mode")));
							// optString with a null fallback covers the keys that addAlarmCs
							// leaves out when a value is null.
							alarmC.setVoice(jsonObject.optString("voice", null));
							alarmC.setTxt(jsonObject.optString("txt", null));
							alarmC.setAttach_voice(jsonObject.optString("attach_voice", null));
							alarmC.setAttachVoiceTime(Integer.valueOf(jsonObject.getString("attach_voice_time")));
							alarmC.setAttach_pic(jsonObject.optString("attach_pic", null));
							alarmC.setState(Integer.valueOf(jsonObject.getString("state")));
							alarmC.setSnoozeAlarmTime(jsonObject.optString("snooze_alarm_time", null));
							alarmC.setMaxAlarmCount(Integer.valueOf(jsonObject.getString("max_alarm_count")));
							alarmC.setIsSynServer(Integer.valueOf(jsonObject.getString("isSynServer")));
							alarmC.setCreator(   jsonObject.optString("creator", null));
							alarmC.setRemark(   jsonObject.optString("remark", null));
							alarmCs.add(alarmC);
				}
			} catch (JSONException e) {
				// On a parse or missing-key error the method still returns the alarms collected
				// before it.
				e.printStackTrace();
			}
		}
		return alarmCs; 
	}
	
	
	/**
	 * 根据ID和时间参数删除对应JSON对象
	 * @param alarmCIS 必须参数
	 * @param alarmb_alarm_time 必须参数
	 */
	public void deleteAlarmC(String alarmCIS,String alarmb_alarm_time){
		String jsonString = getTodayAlarmsVal();
		if(!jsonString.equals("")){
			JSONArray jArray;
			try {
				jArray = new JSONArray(jsonString);
				JSONArray saveJArray = new JSONArray();
				for (int i=0;i<jArray.length();i++) {
					JSONObject jsonObject = jArray.getJSONObject(i);
					//注意这里如果json对象中不存在外面参数的属性，则会触发异常
						String mAlarmCIS =jsonObject.getString("id");
						String mAlarmb_alarm_time =jsonObject.getString("alarmb_alarm_time");
						// Drops every object whose id and alarmb_alarm_time both match, so
						// duplicates stored by addAlarmCs go together.
						if(!(mAlarmCIS.equals(alarmCIS)&&mAlarmb_alarm_time.equals(alarmb_alarm_time))){
							//保留不匹配的JSON对象
							saveJArray.put(jsonObject);
						}
				}
				if(saveJArray.length()<1){
					//当没有剩余闹铃时清空闹铃
					setTodayAlarmsVal("");
    	    	}else{
    	    		setTodayAlarmsVal(saveJArray.toString());
    	    	}
					
			} catch (JSONException e) {
				// The stored value is written only after the whole array is rebuilt, so an error
				// leaves it unchanged.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 将一组闹铃追加到已存储的闹铃中
	 * @param alarmCs
	 */
	public void addAlarmCs(ArrayList<AlarmC> alarmCs) {
		try {
			JSONArray jArray;
			String jsonString = getTodayAlarmsVal();
			// Starts from an empty array when nothing is stored; a stored value that fails to
			// parse throws, and nothing is written.
			if(jsonString.equals("")){
				jArray = new JSONArray();
			}else{
				jArray = new JSONArray(jsonString);
			}
			for (AlarmC alarmC : alarmCs) {
				JSONObject jsonObject =new JSONObject();
				// Integer fields go in as strings so that getAlarmC can read them with getString
				// and Integer.valueOf.
				jsonObject.put("id", alarmC.getId().toString());
				jsonObject.put("alarmb_alarm_time",alarmC.getAlarmb_alarm_time());
				jsonObject.put("alarm_time", alarmC.getReal_alarm_time());
				jsonObject.put("mode", alarmC.getMode().toString());
				
				// org.json drops a key whose value is null, which is why getAlarmC reads these
				// fields with optString.
				jsonObject.put("voice", alarmC.getVoice());
				
				jsonObject.put("txt", alarmC.getTxt());
				jsonObject.put("attach_voice", alarmC.getAttach_voice());
				jsonObject.put("attach_voice_time", alarmC.getAttachVoiceTime().toString());
				jsonObject.put("attach_pic", alarmC.getAttach_pic());
				jsonObject.put("state", alarmC.getState().toString());
				jsonObject.put("snooze_alarm_time", alarmC.getSnoozeAlarmTime());
				jsonObject.put("max_alarm_count", alarmC.getMaxAlarmCount().toString());
				jsonObject.put("isSynServer", alarmC.getIsSynServer().toString());


				jsonObject.put("creator", alarmC.getCreator());
				jsonObject.put("remark", alarmC.getRemark());
				// Appended with no check for an existing id and time, so adding the same alarm
				// twice stores it twice.
				jArray.put(jsonObject);
			}
			// Reached only when the stored array and alarmCs are both empty.
			if(jArray.length()<1){
				//当没有闹铃时清空闹铃
				setTodayAlarmsVal("");
	    	}else{
	    		setTodayAlarmsVal(jArray.toString());
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
