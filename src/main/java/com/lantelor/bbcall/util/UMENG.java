/*
 * Holds Umeng analytics event ids and a static page timer. statisticsEventDuration reports the
 * milliseconds since the previous call, since intEventDuration or since class loading. It reports
 * them under the event id stored at that earlier point, then starts timing the new id.
 * intEventDuration resets both values without reporting, and addAlarmCoun sends a count event
 * carrying a msgId attribute.
 */
package com.lantelor.bbcall.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * <p>
 * 友盟统计相关工具类
 * </p>
 */
public class UMENG {
	/**
	 * 手机APP KEY
	 */
	public static String APP_KEY = "YOUR_UMENG_APP_KEY";

	/**
	 * 渠道变量数组
	 */
	public static String[] CHANNEL = { "workers","yingyongbao", "baidu",
			"jiuyi", "anzuoshichang", "qihu360", "wandoujia", "xiaomi",
			"meizu", "oppo", "lianxiang", "huawei", "anzhi", "yingyonghui",
			"uc", "taobaozhushou", "pp", "sogou", "jifeng", "liantong",
			"mumayi", "kuchuan", "dianxin", "youyi", "yiyonghui", "suning",
			"anzhuo3g", "mogu", "wangyi", "nduo", "szlaoliu", "vivo" };

	/**
	 * 一级页面(初始化主界面)
	 */
	public static String MAIN_PAGE = "main_page";

	/**
	 * 二级添加闹钟页面(点击添加闹钟按钮统计)
	 */
	public static String ADD_ALARM_PAGE = "add_alarm_page";

	/**
	 * 点击我闹按钮
	 */
	public static String CLICK_WONAO = "click_wonao";

	/**
	 * 点击我圈按钮
	 */
	public static String CLICK_WOQUAN = "click_woquan";

	/**
	 * 点击我WIFI按钮
	 */
	public static String CLICK_WOWIFI = "click_wowifi";

	/**
	 * 点击我游按钮
	 */
	public static String CLICK_WOYOU = "click_woyou";

	/**
	 * 点击添加打呼按钮的总次数
	 */
	public static String CLICK_ADDCALL = "click_addcall";

	/**
	 * 异常错误
	 */
	public static String EXCEPTION_ERROR = "exception_error";

	/**
	 * 我闹用时
	 */
	public static String DURATION_WONAO = "duration_wonao";

	/**
	 * 我圈用时
	 */
	public static String DURATION_WOQUAN = "duration_woquan";

	/**
	 * 我WIFI用时
	 */
	public static String DURATION_WOWIFI = "duration_wowifi";

	/**
	 * 我游用时
	 */
	public static String DURATION_WOYOU = "duration_woyou";

	/**
	 * 添加打呼用时
	 */
	public static String DURATION_ADDCALL = "duration_addcall";

	/**
	 * 统计我圈闹钟的数量
	 */
	public static String COUNT_WOQUAN_ALARM = "count_woquan_alarm";
	
	/**
	 * Attribute key under which addAlarmCoun passes the alarm's msgId.
	 */
	public static String MSGID = "msgId";

	public static String COUNT = "count";
	
	/**
	 * begintime临时储存变量值
	 */
	private static long event_begintime = System.currentTimeMillis();
	
	/**
	 * EVENT_ID临时储存变量值
	 */
	private static String LAST_EVENT_ID = UMENG.DURATION_WONAO;

	/**
	 * 统计页面时间的方法
	 * @param mContext 表示子类中的上下文对象
	 * @param event_id 时长统计，需要多加入一个参数，String event_id：输入要统计的某个事件的id
	 */
	public static void statisticsEventDuration(Context mContext, String event_id){

		//LAST_EVENT_ID作为统计每个页面时间的关键词是继承上一页面的
		long event_endtime = System.currentTimeMillis();
		// Elapsed milliseconds are cast to int, so a gap above Integer.MAX_VALUE ms (about 24.8
		// days) wraps to a wrong value.
		int duration = (int) (event_endtime - event_begintime);
		
		// Time is charged to the previous id, not the new one. For example, after
		// intEventDuration(DURATION_WONAO, 1000), a call at 4000 with DURATION_WOQUAN sends 3000
		// under duration_wonao and starts timing duration_woquan. Gaps of 50 ms or less, or an
		// empty previous id, send nothing.
		if(duration > 50 && !LAST_EVENT_ID.equals("")){
			MobclickAgent.onEventValue(mContext, LAST_EVENT_ID, null, duration);
		}
		
		// Both fields advance even when nothing was sent, so the next call measures from now.
		event_begintime = event_endtime;
		LAST_EVENT_ID = event_id;
        
	}
	
	/**
	 * 重新初始化EVENT_ID和BEGIN_TIME变量值
	 * @param event_id 指定某个页面，不继承上一页面
	 * @param begintime 表示该页面的开始时间
	 */
	public static void intEventDuration(String event_id, long begintime){
		
		// Discards any time accumulated for the previous id.
		LAST_EVENT_ID = event_id;
		event_begintime = begintime;
	}
	
	/**
	 * 添加统计事件的总次数
	 * @param mContext 表示子类中的上下文对象
	 * @param msgId 表示具体闹钟对象
	 */
	public static void addAlarmCoun(Context mContext,String msgId){
		
		// Each call records one count_woquan_alarm event tagged with this msgId.
		HashMap<String, String> map= new HashMap<String, String>();
        map.put(MSGID, msgId);
        MobclickAgent.onEvent(mContext, UMENG.COUNT_WOQUAN_ALARM, map);
	}

}
