/*
 * Logs an account in against the server's user/login.php endpoint and, on success, saves the
 * returned profile through UserLoginInfoSPUtil. login is synchronous and blocks until
 * OkHttpUtil.post returns. The request carries two form fields. info is the Base64 of a JSON
 * object holding the account. sign is an MD5 over that JSON joined with the MD5 of the password.
 * The outcome is reported as one of the HANDLER_ int codes.
 */
package com.lantelor.bbcall.user;

import android.content.Context;
import android.util.Base64;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.http.OkHttpUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginRunnable {

    private Context mContext;
    private String acc;
    private String pwd;
    private final String INFO = "info";
    private final String SIGN = "sign";

    /**
     * Result codes. login returns 1 on success, -1 for errno 107, 2 for errno 106, -2 for I/O
     * errors or unparsed replies, and -99 for empty input.
     */
    public static final int HANDLER_NOT_INTERNET = 0;
    public static final int HANDLER_LOGIN_SUC = 1;
    public static final int HANDLER_LOGIN_FAILURE = -1;
    public static final int HANDLER_SERVER_EXCEPTION = -2;
    public static final int HANDLER_PARAMS_EMPTY = -99;
    public static final int HANDLER_JSONEXCEPTION = -100;

    public static final int HANDLER_LOGIN_REGISTER = 2;

    public UserLoginRunnable(Context mContext, String acc, String pwd) {
        this.mContext = mContext;
        this.acc = acc;
        this.pwd = pwd;
    }


    public int login() {
        // An empty account or password returns before any request is built.
        if(acc.equals("") || pwd.equals("")) {
            return HANDLER_PARAMS_EMPTY;
        }

        List<String> paramsList = null;
        try {
            paramsList = getParams();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        int rst;
        String response = null;
        try {

            Map<String, String> rawParams = new HashMap<String, String>();
            // Index 0 is info and index 1 is sign, the order in which getParams adds them.
            rawParams.put(INFO, paramsList.get(0));
            rawParams.put(SIGN, paramsList.get(1));
            String url = Constant.getBaseUrl_18080() + "itf/user/login.php";


            response = OkHttpUtil.post(url, rawParams);
            // An IOException from the post is mapped to HANDLER_SERVER_EXCEPTION in the catch
            // below.
            rst = response(response);

        } catch (IOException e) {
            e.printStackTrace();
            rst =  HANDLER_SERVER_EXCEPTION;
        }
        return rst;
    }


    private List<String> getParams() throws JSONException, NoSuchAlgorithmException, UnsupportedEncodingException {
        List<String> list = new ArrayList<String>();
        JSONObject jsonInfo = new JSONObject();
        jsonInfo.put("acc", acc);

        // With Base64.DEFAULT, line breaks are inserted and a trailing newline is added, and these
        // become part of the info value.
        String info = Base64.encodeToString(jsonInfo.toString().getBytes(), Base64.DEFAULT);
        String pwdMD5 = getMD5(pwd);
        // For account "a", signStr is {"acc":"a"}&<32-char MD5 of the password>, and sign is the
        // MD5 of that whole string.
        String signStr = jsonInfo.toString() + "&" + pwdMD5;
        String sign = getMD5(signStr);

        list.add(info);
        list.add(sign);

        return list;
    }

    /**
     * Returns 32 lowercase hex characters. A byte of 0x0A gets a leading zero and becomes "0a",
     * because toHexString alone would give "a".
     */
    public String getMD5(String val) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");

        byte m[] = null;
        try {
            m = md5.digest(val.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder hex = new StringBuilder(m.length * 2);
        for (byte b : m) {
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    private int response(String responseString) {
        int rst = HANDLER_SERVER_EXCEPTION;
        // A null or empty reply, a JSON error, or an errno other than 0, 106 or 107 all leave the
        // result at -2.
        if(null != responseString && !responseString.equals("")) {
            try {
                JSONObject jObject = new JSONObject(responseString);
                int errCode = jObject.getInt("errno");
                if(errCode == 0) {
                    Integer uid = jObject.getInt("uid");
                    String nickName = jObject.getString("nickname");
                    Integer coin = jObject.getInt("coin");
                    String ssid = jObject.getString("ssid");
                    // Stored as "" when the field is absent, so a value from an earlier login is
                    // overwritten.
                    String db_updatetime = "";
                    if(jObject.has("db_updatetime")) {
                        db_updatetime = jObject.getString("db_updatetime");
                    }


                    UserLoginInfoSPUtil loginInfo = new UserLoginInfoSPUtil(mContext);
                    loginInfo.setAcc(acc);
                    // The account and password are stored exactly as passed to the constructor,
                    // and the logout flag is reset to 0.
                    loginInfo.setPwd(pwd);
                    loginInfo.setUid(uid);
                    loginInfo.setNickName(nickName);
                    loginInfo.setCoin(coin);
                    loginInfo.setLogout(0);
                    loginInfo.setSSID(ssid);
                    loginInfo.setDBUpdatetime(db_updatetime);

                    rst = HANDLER_LOGIN_SUC;
                }else if(106 == errCode) {
                    rst = HANDLER_LOGIN_REGISTER;
                }else if(107 == errCode) {
                    rst = HANDLER_LOGIN_FAILURE;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return rst;
    }

}
