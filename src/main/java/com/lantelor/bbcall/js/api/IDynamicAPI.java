package com.lantelor.bbcall.js.api;

public interface IDynamicAPI {
	
	/**
	 * 功能:获取动态列表信息
	 */
	void getDynamicList();
	
	/**
	 * 功能: 发送闹钟动态信息
	 * @param message : the dynamic's message, as JSON text
	 * @param dynamicId : 动态id
	 */
	void sendAlarmMsg(String message, Integer dynamicId);
	
	/**
	 * 功能: 分享闹钟动态信息
	 *	@param message the dynamic's message, as JSON text
	 *	@param dynamicId 动态id 
	 */
	void shareAlarmMsg(String message, Integer dynamicId);
	
	/**
	 * Unlike the other methods here, editState returns an int code.
	 */
	int editState(Integer dynamicId, Integer state);
}
