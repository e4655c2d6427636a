package com.lantelor.bbcall.js.api;

import org.json.JSONArray;

public interface IWifiAPI {
	
	/** 修改wifi描述
	 * 	@param wifiId wifi别名
	 * 	@param desc 描述
	 * */
	int editDesc(String wifiId,String desc);
	/** 修改wifi标志位
	 * 	@param wifiId wifi别名
	 * 	@param flag 标志位 1 提供型“A” 2 一般型”B” 3 需求型”C”  4 案内型”D”
	 * */
	int editFlag(Integer wifiId,Integer flag);
	
	/** 获取附近的wifi */
	JSONArray getNearWifi();
	

	/**
	 * wifiId is a String here but an Integer in editFlag.
	 */
	int deleteWifiAlarm(String wifiId,Integer alarmId);
	
	/** 关注wifi */
	int attentionWifi(String wifiId);
	
	JSONArray  getWifiAlarms();

	JSONArray getSecretWifiAlarms();
	


	/**
	 * alarmId is a String here, while getWifiAlarmDetail takes an Integer.
	 */
	int editWifiAlarm(String alarmId,String name,String time,String remark,
						String sound,Integer weekflags,Integer type,
						Integer volume,Integer status,Integer extra1,
						Integer extra2,Integer extra3,String extra4,
						String extra5);


	
	JSONArray getWifiAlarmDetail(Integer alarmId);
}
