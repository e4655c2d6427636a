/*
 * Keeps the logged-in account's state in the SharedPreferences file "userLoginInfo", with a getter
 * and a setter per key. Each setter opens a fresh editor and uses commit, which writes
 * synchronously, so the value is stored by the time the call returns. Getters fall back to "" for
 * strings and 0 for ints. RestoreUserDataTool reads a uid of 0 as no logged-in user. Several
 * instances may be created one after another by different classes, and they all read and write the
 * same file.
 */
package com.lantelor.bbcall.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @description 账号信息，采用SharedPreferences来存放
 */
public class UserLoginInfoSPUtil {


    public static final String ACC = "acc";
    public static final String PWD = "pwd";
    public static final String UID = "uid";
    public static final String NICK_NAME = "nickname";
    public static final String COIN = "coin";
    public static final String IS_LOGOUT = "isLogout";
    public static final String SESSION_ID = "ssid";
    public static final String CHANGE_USER_LOGIN = "changeUserLogin";
    public static final String USER_ICON_UPLOAD_SUC = "userIconUploadSuc";
    public static final String DB_UPDATE_TIME = "db_updatetime";
    public static final String DB_FLAG = "db_flag";
    public static final String CHECK = "check";
    public static final String LOGIN_COUNT = "loginCount";

    private SharedPreferences sp;
    /**
     * Replaced on every setter call, so it carries no pending edits from one call to the next.
     */
    private SharedPreferences.Editor editor;

    public UserLoginInfoSPUtil(Context mContext) {
        // MODE_MULTI_PROCESS asks the framework to reload the file when another process has
        // changed it.
        sp = mContext.getSharedPreferences("userLoginInfo", Context.MODE_MULTI_PROCESS);
    }


    public String getAcc() {
        return sp.getString(ACC, "");
    }

    public void setAcc(String acc) {
        editor = sp.edit();
        editor.putString(ACC, acc);
        editor.commit();
    }

    public String getPwd() {
        return sp.getString(PWD, "");
    }

    public void setPwd(String pwd) {
        editor = sp.edit();
        editor.putString(PWD, pwd);
        editor.commit();
    }

    public int getUid() {
        // 0 is returned both when no uid was ever saved and when uid 0 was stored.
        return sp.getInt(UID, 0);
    }

    public void setUid(Integer uid) {
        editor = sp.edit();
        editor.putInt(UID, uid);
        editor.commit();
    }

    public String getNickName() {
        return sp.getString(NICK_NAME, "");
    }

    public void setNickName(String nickName) {
        editor = sp.edit();
        editor.putString(NICK_NAME, nickName);
        editor.commit();
    }

    public int getCoin() {
        return sp.getInt(COIN, 0);
    }

    public void setCoin(Integer coin) {
        editor = sp.edit();
        editor.putInt(COIN, coin);
        editor.commit();
    }

    /**
     * Stored as an int rather than a boolean; UserLoginRunnable resets it to 0 after a successful
     * login.
     */
    public int isLogout () {
        return sp.getInt(IS_LOGOUT, 0);
    }

    public void setLogout(Integer logout) {
        editor = sp.edit();
        editor.putInt(IS_LOGOUT, logout);
        editor.commit();
    }

    public String getSSID() {
        return sp.getString(SESSION_ID, "");
    }

    public void setSSID(String ssid) {
        editor = sp.edit();
        editor.putString(SESSION_ID, ssid);
        editor.commit();
    }

    public int getUserIconUploadSuc() {
        return sp.getInt(USER_ICON_UPLOAD_SUC, 0);
    }

    public void setUserIconUploadSuc(int userIconUploadSuc) {
        editor = sp.edit();
        editor.putInt(USER_ICON_UPLOAD_SUC, userIconUploadSuc);
        editor.commit();
    }

    public String getDBUpdatetime() {
        // Holds the db_updatetime from the login response, or "" if the server sent none.
        // RestoreUserDataTool compares it with the first line of config.txt.
        return sp.getString(DB_UPDATE_TIME, "");
    }
    public void setDBUpdatetime(String dbUpdatetime) {
        editor = sp.edit();
        editor.putString(DB_UPDATE_TIME, dbUpdatetime);
        editor.commit();
    }

    public String getDBFlag() {
        return sp.getString(DB_FLAG, "");
    }

    public void setDBFlag(String dbFlag) {
        editor = sp.edit();
        editor.putString(DB_FLAG, dbFlag);
        editor.commit();
    }

    public void setLoginCount(int loginCount) {
        editor = sp.edit();
        editor.putInt(LOGIN_COUNT, loginCount);
        editor.commit();
    }
}
