/*
 * Declares the alarm operations that the web layer calls. They add alarms singly or as a JSON
 * array, enable, disable, update or delete them by id, and read month tasks, lists and details for
 * a date string.
 */
package com.lantelor.bbcall.js.api;

import java.util.List;

import org.json.JSONArray;

public interface IAlarmAPI {
	
	/** 添加闹钟*/
	int  addAlarm(String dateFormat, String msg, Integer mode,
			Integer repeat,  String week, String attachPic,
			String attachVoice, Integer attachVoiceTime,
			String stopDatetime, String fromUid, String fromRemark,
			Integer type);

	/**
	 * Enable and disable share one signature and report success as a boolean.
	 */
	boolean enableAlarm(Integer id, String dateFormat);
	boolean disableAlarm(Integer id, String dateFormat);
	
	boolean addAlarms(JSONArray alarmsArr);
	
	boolean delete(Integer id);
	
	/**
	 * Unlike delete(id), this overload also carries the occurrence's date and a type.
	 */
	boolean delete(Integer id, String dateFormat, Integer type);
	
	List<String> getMonthTasks(String dateFormat);
	
	JSONArray getAlarmList(String dateFormat);
	
	JSONArray getAlarmDetail(Integer id, String dateFormat);


	Integer updateAlarm(
			Integer id, Integer editType, String createTime, String newDateFormat,
			String msg, Integer mode,
			Integer repeat, String week, String attachPic,
			String attachVoice, Integer attachVoiceTime, 
			String stopDatetime,  String fromUid, String fromRemark,  Integer type);
	
}
