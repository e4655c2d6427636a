package com.lantelor.bbcall.js.api;

public interface IDynamicAPI {
	
	/**
	 * 功能:获取动态列表信息
	 */
	void getDynamicList();
	
	/**
	 * 功能: 发送闹钟动态信息
	 * @param alarmId : 闹钟id
	 * @param toUserId : 接收动态对象用户
	 */
	void sendAlarmMsg(String alarmId, Integer toUserId);
	
	/**
	 * 功能: 分享闹钟动态信息
	 *	@param alarmId 闹钟id
	 *	@param dynamicId 动态id 
	 */
	void shareAlarmMsg(String alarmId, Integer dynamicId);
	
	/**
	 * Unlike the other methods here, editState returns an int code.
	 */
	int editState(Integer dynamicId, Integer state);
}
