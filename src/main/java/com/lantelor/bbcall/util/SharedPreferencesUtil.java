/*
 * Wraps one SharedPreferences file, "sharedPreferencesUtil", behind typed getter and setter pairs
 * for app flags, counters and timestamps. Each getter reads its key with a fixed default, and that
 * default applies until the key is first written, so a fresh install sees only defaults. Each
 * setter opens a new Editor, stores one value and commits synchronously before returning. The
 * button-sound getter also consults DateUtil, so its result can differ from the stored value.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.content.SharedPreferences;

/** * SharedPreferences工具类 * */
public class SharedPreferencesUtil {

    /**
     * Fetched once in the constructor; every accessor reads and writes through this instance.
     */
    private SharedPreferences sp;// SharedPreferences对象
    /**
     * Scratch field that each setter overwrites with a fresh Editor before putting its single
     * value, so no pending edits carry over from one setter to the next.
     */
    private SharedPreferences.Editor editor;// SharedPreferences.Editor对象

    /**
     * 手机扫描附近wifi时间
     */
    private final String SCAN_NEAR_WIFI_TIME = "scanNearWifiTime";

    /**
     * 手机智能切换备用闹钟0至备用闹钟1的时间
     */
    private final String UPDATE_ALARMB_TO_ALARMC_TIME = "updateAlarmBToAlarmCTime";

    /**
     * 网站列表
     */
    private final String WEB_LIST = "weblist";

    /**
     * web首次启动显示提示语指引图
     */
    private final String IS_SHOW_GUIDE_IMG = "isShowGuideImg";

    /**
     * Key for the boolean read by hasDynamicRed and written by setDynamicRed, defaulting to false.
     */
    private final String HAS_DYNAMIC_RED = "hasDynamicRed";

    /**
     * 按钮声音开关
     */
    private final String BUTTON_SOUND = "buttonSound";

    /**
     * 收到动态的消息数量
     */
    private final String RECV_DYNAMIC_NUMBER = "recvDynamicNumber";

    /**
     * 收到申请添加好友的消息数量
     */
    private final String RECV_APPLY_FRIEND_NUMBER = "";

    /**
     * 是否刷新当天单次闹钟
     */
    private final String IS_REFRESH_TODAY_TIME_ALARM = "isRefreshTodayTimeAlarm";

    /**
     * 是否刷新wifi定位型闹钟
     */
    private final String IS_REFRESH_WIFI_ALARM = "isRefreshWifiAlarm";

    /**
     * 是否上传网站列表和网站浏览时间
     */
    private final String IS_UPLOAD_WEB_LIST = "isUploadWebList";

    /**
     * The three first-run keys below each default to true until their setter stores false.
     */
    private final String IS_FIRST_RUN_APP = "isFirstRunApp";

    private final String IS_FIRST_RUN_LOGIN = "isFirstRunLogin";

    private final String IS_FIRST_FORGET_PWD = "isFirstForgetPwd";

    /**
     * 仅在WIFI网络下同步数据（附件上传）的开关
     */
    private final String WIFI_SYNC_DATA_SWITCH = "wifiSyncDataSwitch";

    /**
     * 上次上传SD卡用户文件的时间（毫秒）
     */
    private final String UPLOAD_FILES_DATE_TIME = "uploadFilesDateTime";


    /**
     * 构造方法
     *
     * @param mContext Context对象
     */
    public SharedPreferencesUtil(Context mContext) {
        // MODE_MULTI_PROCESS makes the framework check the file for changes by other processes
        // when it is fetched here, so an instance built later sees writes made elsewhere.
        sp = mContext.getSharedPreferences("sharedPreferencesUtil", Context.MODE_MULTI_PROCESS);
    }


    /**
     * 返回 手机扫描附近wifi时间 变量
     *
     * @return 手机扫描附近wifi时间
     */
    public long getScanNearWifiTime() {
        // Returns 0 until a scan time has been stored.
        return sp.getLong(SCAN_NEAR_WIFI_TIME, 0);
    }

    /**
     * 设置 手机扫描附近wifi时间变量值
     *
     * @param scanNearWifiTime 手机扫描附近wifi时间
     */
    public void setScanNearWifiTime(Long scanNearWifiTime) {
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // ignored.
        editor = sp.edit();
        // The parameter is a boxed Long, so passing null throws NullPointerException when it is
        // unboxed for putLong.
        editor.putLong(SCAN_NEAR_WIFI_TIME, scanNearWifiTime);
        editor.commit();
    }


    /**
     * 返回 手机智能切换备用闹钟0至备用闹钟1的时间 变量
     * @return 手机智能切换备用闹钟0至备用闹钟1的更新时间
     */
    public String getUpdateAlarmBToAlarmCTime() {
        // Returns an empty string until a time has been stored; the text is kept in whatever
        // format the caller passed to the setter.
        return sp.getString(UPDATE_ALARMB_TO_ALARMC_TIME, "");
    }

    /**
     * 设置 手机智能切换备用闹钟0至备用闹钟1的时间变量值
     * @param date 手机智能切换备用闹钟0至备用闹钟1的更新时间
     */
    public void setUpdateAlarmBToAlarmCTime(String date) {
        editor = sp.edit();
        editor.putString(UPDATE_ALARMB_TO_ALARMC_TIME, date);
        editor.commit();
    }


    public String getWeblist() {
        return sp.getString(WEB_LIST, "");
    }

    public void setWeblist(String  weblist) {
        editor = sp.edit();
        editor.putString(WEB_LIST, weblist);
        editor.commit();
    }


    public boolean isShowGuideImg() {
        // Defaults to true, so the guide image is reported as shown until setShowGuideImg(false)
        // has been stored.
        return sp.getBoolean(IS_SHOW_GUIDE_IMG, true);
    }

    public void setShowGuideImg(boolean isShowGuideImg) {
        editor = sp.edit();
        editor.putBoolean(IS_SHOW_GUIDE_IMG, isShowGuideImg);
        editor.commit();
    }


    public boolean hasDynamicRed() {
        return sp.getBoolean(HAS_DYNAMIC_RED, false);
    }

    public void setDynamicRed(boolean hasDynamicRed) {
        editor = sp.edit();
        editor.putBoolean(HAS_DYNAMIC_RED, hasDynamicRed);
        editor.commit();
    }


    public boolean isButtonSound() {
        /** * 按钮声音开关 */
        boolean isButtonSound = sp.getBoolean(BUTTON_SOUND, true);
        // The stored switch, which defaults to true, only counts when DateUtil.isPlaySound()
        // allows sound; for example, a stored true with isPlaySound() false still returns false.
        if(!DateUtil.isPlaySound()){
            return false;
        }
        return isButtonSound;
    }

    public void setButtonSound(boolean isButtonSound) {
        editor = sp.edit();
        editor.putBoolean(BUTTON_SOUND, isButtonSound);
        editor.commit();
    }


    public int getRecvDynamicNum() {
        // Defaults to 0; the setter replaces the count rather than adding to it.
        return sp.getInt(RECV_DYNAMIC_NUMBER, 0);
    }

    public void setRecvDynamicNum(int recvDynamicNum) {
        editor = sp.edit();
        editor.putInt(RECV_DYNAMIC_NUMBER, recvDynamicNum);
        editor.commit();
    }

    public int getRecvApplyFriendNum() {
        return sp.getInt(RECV_APPLY_FRIEND_NUMBER, 0);
    }

    public void setRecvApplyFriendNum(int recvApplyFriendNum) {
        editor = sp.edit();
        editor.putInt(RECV_APPLY_FRIEND_NUMBER, recvApplyFriendNum);
        editor.commit();
    }


    public int isRefreshTodayTimeAlarm() {
        /***
         * 是否刷新当天单次闹钟，1表示需要刷新，0表示不需要刷新，初始默认1,
         */
        return sp.getInt(IS_REFRESH_TODAY_TIME_ALARM, 1);
    }

    /**
     * Stores whatever int it is given; the getter's 1 and 0 convention is not enforced here.
     */
    public void setRefreshTodayTimeAlarm(int isRefreshTodayTimeAlarm) {
        editor = sp.edit();
        editor.putInt(IS_REFRESH_TODAY_TIME_ALARM, isRefreshTodayTimeAlarm);
        editor.commit();
    }

    public int isRefreshWifiAlarm() {
        /***
         * 是否刷新wifi定位型闹钟，1表示需要刷新，0表示不需要刷新，初始默认1,
         */
        return sp.getInt(IS_REFRESH_WIFI_ALARM, 1);
    }

    public void setRefreshWifiAlarm(int isRefreshWifiAlarm) {
        editor = sp.edit();
        editor.putInt(IS_REFRESH_WIFI_ALARM, isRefreshWifiAlarm);
        editor.commit();
    }

    public int isUploadWebList() {
        /***
         * 是否上传网站列表和网站浏览时间，1表示需要上传，
         * 0表示不需要上传(没打开网站)，初始默认0
         */
        return sp.getInt(IS_UPLOAD_WEB_LIST, 0);
    }

    public void setUploadWebList(int isUploadWebList) {
        editor = sp.edit();
        editor.putInt(IS_UPLOAD_WEB_LIST, isUploadWebList);
        editor.commit();
    }

    public boolean isFirstRunApp() {
        return sp.getBoolean(IS_FIRST_RUN_APP, true);
    }

    public void setFirstRunApp(boolean isFirstRunApp) {
        editor = sp.edit();
        editor.putBoolean(IS_FIRST_RUN_APP, isFirstRunApp);
        editor.commit();
    }

    public boolean isFirstRunLogin() {
        return sp.getBoolean(IS_FIRST_RUN_LOGIN, true);
    }

    public void setFirstRunLogin(boolean isFirstRunLogin) {
        editor = sp.edit();
        editor.putBoolean(IS_FIRST_RUN_LOGIN, isFirstRunLogin);
        editor.commit();
    }

    public boolean isFirstForgetPwd() {
        return sp.getBoolean(IS_FIRST_FORGET_PWD, true);
    }

    public void setFirstForgetPwd(boolean isFirstForgetPwd) {
        editor = sp.edit();
        editor.putBoolean(IS_FIRST_FORGET_PWD, isFirstForgetPwd);
        editor.commit();
    }

    public int getWifiSyncDataSwtich() {
        /***
         * WIFI下同步数据开关，1表示打开，0表示关闭，初始默认1
         */
        return sp.getInt(WIFI_SYNC_DATA_SWITCH, 1);
    }

    public String getUploadFilesDateTime() {
        // 初始为"0"，调用方用Long.parseLong解析
        return sp.getString(UPLOAD_FILES_DATE_TIME, "0");
    }

    /**
     * Stores the millisecond time as text, and the getter returns it unchanged.
     */
    public void setUploadFilesDateTime(String uploadFilesDateTime) {
        editor = sp.edit();
        editor.putString(UPLOAD_FILES_DATE_TIME, uploadFilesDateTime);
        editor.commit();
    }
}
