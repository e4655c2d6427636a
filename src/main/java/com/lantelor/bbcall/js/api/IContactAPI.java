package com.lantelor.bbcall.js.api;

import org.json.JSONArray;

/**
 * The server fetch is void, so only the local read hands back data.
 */
public interface IContactAPI {
	
	/**
	 * 功能:从服务器获取好友信息
	 */
	void getFriendsFromServer();

	/**
	 * 功能:从本地获取好友信息
	 */
	JSONArray getFriendsFromLocal();
	
	
	/**
	 * 功能:获取好友备注名称
	 * @param
	 * phonenumber the friend's phone number
	 */
	String getFriendRemark(String phonenumber);
}
