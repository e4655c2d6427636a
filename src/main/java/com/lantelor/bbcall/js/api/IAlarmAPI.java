package com.lantelor.bbcall.js.api;

import java.util.List;

import org.json.JSONArray;

/**
 * Integer parameters are boxed, so a caller can pass null where a primitive would forbid it.
 */
public interface IAlarmAPI {
	
	/** 添加闹钟*/
	int  addAlarm(String name, String time, Integer weekFlags,
			Integer type,  String remark, String sound,
			String ringtone, Integer volume,
			String fids, String toUids, String createTime,
			Integer status);

	boolean enableAlarm(Integer id, String createTime);
	boolean disableAlarm(Integer id, String createTime);
	
	boolean addAlarms(JSONArray alarmsArr);
	
	boolean delete(Integer id);
	
	/**
	 * Unlike delete(id), this overload also carries a modify time and status.
	 */
	boolean delete(Integer id, String modifyTime, Integer status);
	
	List<String> getMonthTasks(String month);
	
	JSONArray getAlarmList(String createTime);
	
	JSONArray getAlarmDetail(Integer id, String modifyTime);


	/**
	 * Returns a boxed Integer, so the result may be null.
	 */
	Integer updateAlarm(
			Integer id, Integer weekFlags, String name, String time,
			String remark, Integer type,
			Integer volume, String sound, String ringtone,
			String modifyTime, Integer status, 
			String fids,  String userName, String userHead,  Integer state);
	
}
