/*
 * Holds account helpers used across the app: it copies files between SD card paths with NIO
 * channels, logs the user out by wiping the stored login and redirecting to the login screen, and
 * builds the signed "info"/"sign" request pair from the stored account and password. getParams
 * relies on getMD5 both for the password digest and for the signature. After resetUserInfo has
 * cleared the password, getParams returns an empty list.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.util.Base64;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.alarm.ServiceForBroadcastTools;
import com.lantelor.bbcall.user.LoginActivity;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTool {

    private static UserInfoTool instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static UserInfoTool getInstance() {
        if (instance == null) {
            instance = new UserInfoTool();
        }
        return instance;
    }

    /**
     * Copies the default image named logo_name from the web image folder into the user's logo
     * folder; for example, uid 42 gives <sdpath>/bbcall/42/logo/<logo_name>. It returns false when
     * the source is missing, or when opening the target or transferring fails, because those
     * IOExceptions are caught. The target folder must already exist, since FileOutputStream does
     * not create parent directories.
     */
    public boolean copyLogo(String sdpath, String logo_name, int uid) throws IOException {
        File dbf = new File(sdpath + "/bbcall/web/res/imgs/" + logo_name);
        File dbb = new File(sdpath + "/bbcall/" + uid + "/logo/" + logo_name); // 目标文件
        if (!dbf.exists()) return false;
        FileChannel in = new FileInputStream(dbf).getChannel();
        FileChannel out = null;
        try {
            out = new FileOutputStream(dbb).getChannel();
            in.transferTo(0, in.size(), out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return false;
    }

    /**
     * Unlike copyLogo, a failure to open either stream is thrown to the caller. Only errors during
     * the transfer itself are printed and swallowed, and a missing source simply returns.
     */
    public void copy(String srcPath, String dirPath) throws IOException {
        File dbf = new File(srcPath);
        if (!dbf.exists()) return;
        File dbb = new File(dirPath); // 目标文件
        FileChannel in = new FileInputStream(dbf).getChannel();
        FileChannel out = new FileOutputStream(dbb).getChannel();
        try {
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public void handlerLogout(Context context) {
        resetUserInfo(context);

        // The command is sent only when a service connection is held. Any failure is caught, so
        // the jump to the login screen still happens.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("com", 4);
            if(ServiceForBroadcastTools.iService != null) {
                ServiceForBroadcastTools.iService.onCommunicate(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        UIHelper.jump(context, LoginActivity.class);
        MainActivity.createJson("99", "");
    }

    /**
     * Setting the uid to 0 makes UserSDCardFilesUploadTools.uploadFiles skip all uploads, and the
     * empty password makes getParams return an empty list.
     */
    public void resetUserInfo(Context context) {
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        userInfo.setLogout(1);
        userInfo.setPwd("");
        userInfo.setSSID("");
        userInfo.setNickName("");
        userInfo.setCoin(0);
        userInfo.setUid(0);

        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context);
        spUtil.setRefreshTodayTimeAlarm(1);
        spUtil.setRefreshWifiAlarm(1);
    }

    public List<String> getParams() throws JSONException, NoSuchAlgorithmException, UnsupportedEncodingException {
        List<String> list = new ArrayList<String>();
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(AppContext.getInstance());
        String acc = userInfo.getAcc();
        String pwd = userInfo.getPwd();
        // With no account or no password the list stays empty, so callers that read indexes 0 and
        // 1 need a logged-in user.
        if (acc.equals("") || pwd.equals("")) {
            return list;
        }

        JSONObject jsonInfo = new JSONObject();
        jsonInfo.put("acc", acc);
        String info = Base64.encodeToString(jsonInfo.toString().getBytes(), Base64.DEFAULT);
        String pwdMD5 = getMD5(pwd);
        // The signature is the MD5 of the plain JSON text, an ampersand and the hex MD5 of the
        // password, while info carries the same JSON Base64-encoded. Base64.DEFAULT also adds line
        // breaks, including a trailing newline.
        String signStr = jsonInfo.toString() + "&" + pwdMD5;
        String sign = getMD5(signStr);

        list.add(info);
        list.add(sign);

        return list;
    }

    public String getMD5(String val) throws NoSuchAlgorithmException {
        byte[] m = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            m = md5.digest(val.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder hex = new StringBuilder(m.length * 2);
        for (byte b : m) {
            // Pads small bytes so each byte yields exactly two hex characters. Byte 0x0A becomes
            // "0a" rather than "a", and byte -1 masks to 255 and becomes "ff", so a 16-byte MD5
            // digest gives 32 characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
