/*
 * Holds the string keys for a message record's fields, such as sender and receiver uid and
 * nickname, type, timing, send state, text, picture and voice attachments, repeat schedule, secret
 * and detail.
 */
package com.lantelor.bbcall.util;

public class CallMsg {
	/**
	 * These keys are public static and not final, so any code can reassign one and every reader
	 * will then see the new key.
	 */
	public static String FROM_UID = "fromUid";
	public static String FROM_NICKNAME = "fromNickname";
	public static String TO_UID = "toUid";
	public static String TO_NICKNAME = "toNickname";
	public static String TYPE = "type";
	public static String CREATE_TIME = "createTime";
	public static String STATE = "state";
	public static String SEND_STATE = "sendState";
	public static String SEND_TYPE = "sendType";
	public static String MSG_ID = "msgId";
	public static String TITLE = "title";
	public static String CALLS = "calls";
	public static String DATE_FORMAT = "dateFormat";
	public static String TXT = "txt";
	public static String ATTACH_PIC = "attach_pic";
	public static String ATTACH_VOICE = "attach_voice";
	public static String ATTACH_VOICE_TIME = "attach_voice_time";
	public static String MODE = "mode";
	public static String REPEAT = "repeat";
	public static String WEEK = "week";
	public static String STOP_TIME = "stoptime";
	public static String SSID = "ssid";
	public static String DESC = "desc";
	public static String WAY = "way";
	public static String SECRET = "secret";
	public static String DETAIL = "detail";

}
