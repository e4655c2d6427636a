package com.lantelor.bbcall.js.api;

import org.json.JSONArray;

public interface IWifiAPI {
	
	/** 修改wifi描述
	 * 	@param ssid wifi别名
	 * 	@param desc 描述
	 * */
	int editDesc(String ssid,String desc);
	/** 修改wifi标志位
	 * 	@param id the wifi alarm's row id
	 * 	@param flag 标志位 1 提供型“A” 2 一般型”B” 3 需求型”C”  4 案内型”D”
	 * */
	int editFlag(Integer id,Integer flag);
	
	/** 获取附近的wifi */
	JSONArray getNearWifi();
	

	int deleteWifiAlarm(String ssid,Integer secret);
	
	/** 关注wifi */
	int attentionWifi(String ssid);
	
	JSONArray  getWifiAlarms();

	JSONArray getSecretWifiAlarms();
	


	int editWifiAlarm(String ssid,String desc,String txt,String attach_pic,
						String attach_voice,Integer attach_voice_time,Integer mode,
						Integer repeat,Integer way,Integer flag,
						Integer fromUid,Integer secret,String secretTitle,
						String secretDetail);


	
	JSONArray getWifiAlarmDetail(Integer wifiAlarmId);
}
