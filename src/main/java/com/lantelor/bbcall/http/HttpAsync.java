/*
 * Runs the app's account, download and upload network jobs off the main thread. A caller executes
 * the task with a type code string as the first parameter, and doInBackground dispatches on it to
 * one private job. Each job reports through publishProgress rather than through the return value,
 * which is null. Progress arrives on the main thread in onProgressUpdate and is handed to every
 * registered OnHttpCallBackListener, with the type code string first and job-specific results
 * after it. The jobs share the stored login info, chiefly the uid, which picks SD card folders and
 * request fields.
 */
package com.lantelor.bbcall.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.alarm.AlarmSynToSerThread;
import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.user.FriendsService;
import com.lantelor.bbcall.user.UserInfoConfTool;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.user.UserLoginRunnable;
import com.lantelor.bbcall.util.AttachFileDownloadTools;
import com.lantelor.bbcall.util.ChannelUtil;
import com.lantelor.bbcall.util.HttpResponseStringTool;
import com.lantelor.bbcall.util.SDCardPathUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.UserIconUploadDownloadTools;
import com.lantelor.bbcall.util.UserSDCardFilesUploadTools;
import com.lantelor.bbcall.wsocket.WebSocketConfig;
import com.lantelor.bbcall.wsocket.WebSocketTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http传输线程
 *
 */
public class HttpAsync extends AsyncTask<String, Object, String> {

    /**
     * Not read inside this class; it holds the platform's parallel pool, which a caller can pass
     * to executeOnExecutor so several of these tasks run at once.
     */
    public static Executor executorService = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * Type codes go in params[0] as strings, so String.valueOf(LOGIN_PHP) is "1". The same string
     * comes back as values[0] of every progress update, so listeners can tell which job is
     * reporting.
     */
    public static final int FIRST_RUN = 0;//第一次运行
    public static final int LOGIN_PHP = 1;//登陆php接口
    public static final int REGISTER_PHP = 2;//注册接口
    public static final int FRIENDS_PHP = 3;//获取朋友接口
    public static final int DOWNLOAD_ATTACH_PIC_PHP = 5;//下载附件图片
    public static final int DOWNLOAD_ATTACH_VOICE_PHP = 6;//下载附件语音
    public static final int LOGOUT_PHP = 7;//注销登陆
    public static final int DOWNLOAD_DB = 8;//下载数据库
    public static final int DOWNLOAD_FRIEND_LOGO = 9;//下载好友头像
    public static final int SEND_CHECK_CODE_PHP = 10;//发送手机验证码
    public static final int RESETPWD_PHP = 11;//通过手机找回密码
    public static final int WEBVIEW_HTTP = 12;//发送第三方http到服务端
    public static final int LOGIN_SUC_REPORT = 13;//登陆成功 上报到服务器
    /**
     * Used to build the preference, friend, download and upload helpers, and kept for the task's
     * whole lifetime.
     */
    private Context mContext;

    public HttpAsync(Context context) {
        this.mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // A non-numeric code throws NumberFormatException here, and a code no case matches does
        // nothing and publishes nothing.
        int type = Integer.parseInt(params[0]);
        switch (type) {
            case FIRST_RUN://第一次运行
                firstRun();
                break;
            case LOGIN_PHP://登陆
                // For a login the parameters are type, account, password and an auto-login flag,
                // as in "1", acc, pwd, "1"; the flag is echoed back to listeners untouched.
                String acc = params[1];
                String pwd = params[2];
                int isAutoLogin = Integer.parseInt(params[3]);
                login(acc, pwd, isAutoLogin);
                break;
            case REGISTER_PHP://注册接口
                String rgAcc = params[1];
                String rgPwd = params[2];
                register(rgAcc, rgPwd);
                break;
            case FRIENDS_PHP://获取朋友接口
                requestFriends();
                break;
            case DOWNLOAD_ATTACH_PIC_PHP:
                String dattach_pic = params[1];
                downloadAttachPic(dattach_pic);
                break;
            case DOWNLOAD_ATTACH_VOICE_PHP:
                String dattach_voice = params[1];
                downloadAttachVoice(dattach_voice);
                break;
            case LOGOUT_PHP:
                logout(Integer.parseInt(params[1]));
                break;
            case DOWNLOAD_DB:
                downloadDB();
                break;
            case DOWNLOAD_FRIEND_LOGO:
                downloadFriendLogo(params[1]);
                break;
            case SEND_CHECK_CODE_PHP:
                String telphone = params[1];
                sendCheckCodePhp(telphone);
                break;
            case RESETPWD_PHP:
                String phonenumber = params[1];
                String rePwd = params[2];
                String check = params[3];
                resetpwd(phonenumber, rePwd, check);
                break;
            case WEBVIEW_HTTP:
                String url = params[1];
                String get_or_post = params[2];
                String data = params[3];
                String callback = params[4];
                // WEBVIEW_HTTP needs six parameters: type, url, "get" or "post", the JSON body,
                // the callback name and an integer refresh flag.
                int isAsyncRefresh = Integer.parseInt(params[5]);
                webviewHttp(url, get_or_post, data, callback, isAsyncRefresh);
                break;
            case LOGIN_SUC_REPORT://登陆后的渠道、头像、闹钟记录与用户文件上报
                checkChannel();
                checkUserIconIsUpload();
                recordToServer();
                SDCardFilesUpload();
                break;
        }
        // Results travel only through publishProgress, so onPostExecute receives null.
        return null;
    }

    /**
     * 第一次运行，登陆并获取朋友
     */
    private void firstRun() {
        // Uses the account and password saved by an earlier login or register, and passes 1 as the
        // auto-login flag.
        UserLoginInfoSPUtil loginInfo = new UserLoginInfoSPUtil(mContext);
        String acc = loginInfo.getAcc();
        String pwd = loginInfo.getPwd();
        login(acc, pwd, 1);
        // These steps run one after another on this background thread; the friend request and the
        // uploads go ahead whatever code the login reported.
        requestFriends();
        checkChannel();
        checkUserIconIsUpload();
        recordToServer();
        //将没有上传到服务器的文件上传
        SDCardFilesUpload();
    }

    /**
     * 登陆
     */
    private void login(String acc, String pwd, int isTutoLogin) {
        UserLoginRunnable loginRun = new UserLoginRunnable(mContext, acc, pwd);
        // The result code is forwarded unchanged as values[1], followed by the auto-login flag as
        // values[2].
        int rst = loginRun.login();
        publishProgress(String.valueOf(LOGIN_PHP), String.valueOf(rst), String.valueOf(isTutoLogin));
    }

    private void register(String acc, String pwd) {
        //将账号密码验证码合成json
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("acc", acc);
            jObject.put("pwd", pwd);
            // The three fields are packed into one JSON object and sent Base64-encoded as the
            // single form field "info".
            jObject.put("check", "1234");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT inserts line breaks into long output, so the server gets the encoded text
        // with those breaks.
        String infoStr = Base64.encodeToString(jObject.toString().getBytes(), Base64.DEFAULT);
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("info", infoStr);
        try {
            String responseString = OkHttpUtil.post(Constant.getBaseUrl_18080() + "itf/user/register.php", rawParams);
            // Listener codes here: 1 on errno 0, -1 on any other errno, -1001 on an empty or
            // unparseable body, and -1000 on an IOException.
            if (responseString != null && !responseString.equals("")) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errCode = json.getInt("errno");
                    if (errCode == 0) {//注册成功
                        UserLoginInfoSPUtil sp = new UserLoginInfoSPUtil(mContext);
                        // The saved values are trimmed, while the encoded request carried them as
                        // given.
                        sp.setAcc(acc.trim());
                        sp.setPwd(pwd.trim());
                        // If the reply has no "uid", getInt throws after acc and pwd are already
                        // saved, and listeners get -1001 instead of 1.
                        sp.setUid(json.getInt("uid"));
                        publishProgress(String.valueOf(REGISTER_PHP), String.valueOf(1));
                    } else {//注册失败
                        publishProgress(String.valueOf(REGISTER_PHP), String.valueOf(-1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(REGISTER_PHP), String.valueOf(-1001));
                }
            } else {
                publishProgress(String.valueOf(REGISTER_PHP), String.valueOf(-1001));
            }
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(REGISTER_PHP), String.valueOf(-1000));
        }


    }

    /**
     * 从服务端请求朋友信息
     */
    private void requestFriends() {
        FriendsService fService = new FriendsService(mContext);
        int rst = fService.requestFriends();
        // values[1] is whatever code FriendsService.requestFriends returned.
        publishProgress(String.valueOf(FRIENDS_PHP), String.valueOf(rst));
    }

    /**
     * 检查渠道号
     */
    private void checkChannel() {
        ChannelUtil.checkChannel(mContext);
    }

    /**
     * 检测用户logo是否上传
     */
    private void checkUserIconIsUpload() {
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
        int uid = userInfo.getUid();
        // Upload happens only with a logged-in uid (non-zero) and when the stored icon flag equals
        // 1. With uid 42 the file sent is "42logo.png" from the shared imgs folder.
        if (uid != 0) {
            if (1 == userInfo.getUserIconUploadSuc()) {
                UserIconUploadDownloadTools uploadIcon = new UserIconUploadDownloadTools(mContext);
                uploadIcon.uploadFileNotThread(
                        SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/res/imgs/",
                        uid,
                        uid + "logo.png"
                );
            }
        }
    }

    /**
     * 发送记录到服务端
     */
    private void recordToServer() {
        // Nothing is published for this step, so listeners do not learn how the alarm sync ended.
        AlarmSynToSerThread.getInstance(mContext).start();
    }

    /**
     * 将没有上传到服务器的文件上传
     */
    private void SDCardFilesUpload() {
        // Invoked as a plain call, so it finishes within this thread before the next step or the
        // end of the task.
        UserSDCardFilesUploadTools.getInstance(mContext).run();
    }

    /**
     * 下载附件图片
     * @param attach_pic 附件图片url
     */
    private void downloadAttachPic(String attach_pic) {
        // Skips empty strings and any text without "http". Only the part after the last '='
        // becomes the local file name, so ".../get.php?fn=a.jpg" maps to "a.jpg". A URL with no
        // '=' gives lastIndexOf -1, and the whole URL is used as the name.
        if (!attach_pic.equals("") && attach_pic.contains("http")) {
            String path = SDCardPathUtil.getExistSDCardPath();
            if (path != null) {
                UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
                String attach_pic_path = "/bbcall/" + userInfo.getUid() + "/attachment/";
                String filepath = path + attach_pic_path;
                String filename = attach_pic.substring(attach_pic.lastIndexOf("=") + 1);
                File f = new File(filepath + filename);
                // Downloads only when /bbcall/<uid>/attachment/<name> is missing, so repeated
                // calls for the same attachment cost no network; no progress is published either
                // way.
                if (!f.exists()) {
                    AttachFileDownloadTools attachDownload = new AttachFileDownloadTools(mContext);
                    attachDownload.downloadPic(attach_pic);
                }
            }
        }
    }

    /**
     * 下载附件语音
     * @param attach_voice 附件语音url
     */
    private void downloadAttachVoice(String attach_voice) {
        // Same checks and name rule as the picture path, with the audio downloader in place of the
        // picture one.
        if (!attach_voice.equals("") && attach_voice.contains("http")) {
            String path = SDCardPathUtil.getExistSDCardPath();
            if (path != null) {
                UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
                String attach_voice_path = "/bbcall/" + userInfo.getUid() + "/attachment/";
                String filepath = path + attach_voice_path;
                String filename = attach_voice.substring(attach_voice.lastIndexOf("=") + 1);
                File f = new File(filepath + filename);
                if (!f.exists()) {
                    AttachFileDownloadTools attachDownload = new AttachFileDownloadTools(mContext);
                    attachDownload.downloadAudio(attach_voice);
                }
            }
        }
    }

    /**
     * 注销当前uid登陆
     * @param uid 调用者在清除登录信息前记下的uid
     */
    private void logout(int uid) {
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
        Map<String, String> rawParams = new HashMap<>();
        // The uid comes from the caller, since the stored uid is set to 0 further down.
        rawParams.put("uid", String.valueOf(uid));
        try {
            // The response body is ignored; any call that returns without IOException counts as a
            // successful logout.
            OkHttpUtil.post(Constant.getBaseUrl_18080() + "itf/user/logout.php", rawParams);
            // The stored account is kept while the password, SSID, nickname, counters and uid are
            // cleared. The uid of 0 is what downloadDB and checkUserIconIsUpload treat as logged
            // out.
            userInfo.setLogout(1);
            userInfo.setPwd("");
            userInfo.setSSID("");
            userInfo.setLoginCount(0);
            userInfo.setNickName("");
            userInfo.setCoin(0);
            userInfo.setUid(0);
            // Flags picked up elsewhere so the user database and the today and wifi alarms are
            // refreshed for the next user.
            SQLiteDatabaseTool.isChangeUserLogin = 1;
            SharedPreferencesUtil spUtil = new SharedPreferencesUtil(mContext);
            spUtil.setRefreshTodayTimeAlarm(1);
            spUtil.setRefreshWifiAlarm(1);
            //注销成功，向服务端发送注销信息
            try {
                // Builds {"com": SEND_LOGOUT, "arg": {"uid": uid}} for the socket; when no socket
                // service exists the message is skipped, and the logout still reports 1.
                JSONObject json = new JSONObject();
                json.put("com", WebSocketConfig.SEND_LOGOUT);
                JSONObject arg = new JSONObject();
                arg.put("uid", uid);
                json.put("arg", arg);
                if (null != WebSocketTools.webSocketService) {
                    WebSocketTools.webSocketService.onText(json.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            publishProgress(String.valueOf(LOGOUT_PHP), String.valueOf(1));
        } catch (IOException e) {
            e.printStackTrace();
            // On a network failure nothing local has been cleared yet, so the user stays logged in
            // and listeners get -1000.
            publishProgress(String.valueOf(LOGOUT_PHP), String.valueOf(-1000));
        }
    }

    /**
     * 下载数据库到SD卡中
     */
    private boolean downloadDB() {
        // The boolean result is not used by doInBackground; listeners learn the outcome from the
        // published 1 or -1.
        boolean result = false;
        String path = SDCardPathUtil.getExistSDCardPath();
        if (path == null) {
            publishProgress(String.valueOf(DOWNLOAD_DB), String.valueOf(-1));
            return result;
        } else {
            UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
            int uid = userInfo.getUid();
            if (uid == 0) {//未登陆当前uid
                publishProgress(String.valueOf(DOWNLOAD_DB), String.valueOf(-1));
                return result;
            }
            // For uid 42 this requests "itf/user/get.php?uid=42&target_id=42&fn=42.db" on the
            // port-80 base URL.
            String url = Constant.getBaseUrl_80() + "itf/user/get.php" +
                    "?" +
                    "uid=" + uid +//请求者
                    "&target_id=" + uid +
                    "&fn=" + uid + ".db";//与UserSDCardFilesUploadTools上传的文件名一致
            // For uid 42 and DB flag "x" the target is <sd>/bbcall/42/42x.db, overwriting any
            // existing copy.
            String saveFilePath = path + "/bbcall/" + uid + "/" + uid + userInfo.getDBFlag() + ".db";//UserDBHelper打开的文件
            try {
                // A null byte array makes write throw below, which is reported as -1.
                byte[] binaryData = OkHttpUtil.getByte(url);
                // 输出到本地文件
                File file = new File(saveFilePath);
                FileOutputStream fileOut = null;
                BufferedOutputStream bufOut = null;
                try {
                    fileOut = new FileOutputStream(file);
                    bufOut = new BufferedOutputStream(fileOut);
                    bufOut.write(binaryData);
                    // Success is published before the config update, so a failure there sends a
                    // second update with -1 after the 1.
                    publishProgress(String.valueOf(DOWNLOAD_DB), String.valueOf(1));
                    result = true;
                    //保存数据库更新时间
                    String[] configs = UserInfoConfTool.rfile(uid);
                    // Slot 0 of the per-uid config file holds the database update time, copied
                    // here from the stored login info.
                    configs[0] = userInfo.getDBUpdatetime();
                    UserInfoConfTool.wfileCover(uid, configs);
                } catch (Exception e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(DOWNLOAD_DB), String.valueOf(-1));
                    return false;
                } finally {
                    // The buffered stream is closed first so its buffered bytes are flushed into
                    // fileOut; closing only fileOut would leave the file incomplete.
                    if (bufOut != null) {
                        try {
                            bufOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOut != null) {
                        try {
                            fileOut.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                publishProgress(String.valueOf(DOWNLOAD_DB), String.valueOf(-1));
                return false;
            }
            return result;
        }
    }

    /**
     * 下载当前登陆的uid的朋友头像(同步执行)
     * @param strFid "id1,id2,..."，为"0"时下载全部朋友的头像
     */
    private void downloadFriendLogo(String strFid) {
        Integer[] fids;
        // "0" means every friend FriendsService lists for download; any other value is a comma
        // list, so "3, 7" becomes [3, 7] after trimming. A non-numeric id throws
        // NumberFormatException out of the task.
        if (strFid.equals("0")) {
            fids = new FriendsService(mContext).getDownloadFids();
        } else {
            String[] ids = strFid.split(",");
            fids = new Integer[ids.length];
            for (int i = 0; i < ids.length; i++) {
                fids[i] = Integer.valueOf(ids[i].trim());
            }
        }
        if (null != fids && fids.length > 0) {
            // One-element arrays are reused on each pass, so the download helper receives one
            // friend id and one file name per call.
            Integer[] mFids = new Integer[1];
            String[] filenames = new String[1];
            String filePath = null;
            String path = SDCardPathUtil.getExistSDCardPath();
            // Without an SD card path the method returns and publishes nothing.
            if (path == null) {
                return;
            } else {
                filePath = path + "/bbcall/web/res/imgs/";
            }
            UserIconUploadDownloadTools userLogoTools = new UserIconUploadDownloadTools(mContext);
            for (int i = 0; i < fids.length; i++) {
                mFids[0] = fids[i];
                filenames[0] = fids[i] + "logo.png";
                userLogoTools.downloadFileNotThread(filePath, mFids, filenames);
                // One update with 1 is sent per friend after its download call, whether or not
                // that download produced a file.
                publishProgress(String.valueOf(DOWNLOAD_FRIEND_LOGO), String.valueOf(1));
            }
        }
    }

    /**
     * 发送手机验证码(/itf/send_check_code.php)
     *
     * @param telphone 手机号
     */
    private void sendCheckCodePhp(String telphone) {
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("telphone", telphone);
        try {
            String responseString = OkHttpUtil.post(Constant.getBaseUrl_18080() + "itf/send_check_code.php", rawParams);
            // An empty or null body publishes nothing, so listeners waiting for this job get no
            // update at all.
            if (responseString != null && !responseString.equals("")) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errCode = json.getInt("errno");
                    if (errCode == 0) {//发送验证码成功
                        publishProgress(String.valueOf(SEND_CHECK_CODE_PHP), String.valueOf(1));
                    } else {//发送验证码失败
                        // On failure the server's errno is passed on as values[2], so the UI can
                        // show the specific reason.
                        publishProgress(String.valueOf(SEND_CHECK_CODE_PHP), String.valueOf(-1), String.valueOf(errCode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(SEND_CHECK_CODE_PHP), String.valueOf(-1001));
                }
            }
        } catch (IOException e) {
            // A network failure publishes -1000 without printing the stack trace.
            publishProgress(String.valueOf(SEND_CHECK_CODE_PHP), String.valueOf(-1000));
        }
    }

    /**
     * 通过手机验证码找回密码
     *
     * @param phonenumber 手机号
     * @param rePwd       新密码
     * @param check       验证码
     */
    private void resetpwd(String phonenumber, String rePwd, String check) {
        // The phone number is sent as the "acc" field, in the same Base64 "info" form that
        // register uses.
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("acc", phonenumber);
            jsonInfo.put("pwd", rePwd);
            jsonInfo.put("check", check);
        } catch (JSONException e) {
            e.printStackTrace();
            publishProgress(String.valueOf(RESETPWD_PHP), String.valueOf(-1001));
            return;
        }
        String info = Base64.encodeToString(jsonInfo.toString().getBytes(), Base64.DEFAULT);
        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("info", info);
        try {
            String responseString = OkHttpUtil.post(Constant.getBaseUrl_18080() + "itf/user/resetpwd.php", rawParams);
            // As with the check code, an empty body ends the job with no update; failures carry
            // errno as values[2].
            if (responseString != null && !responseString.equals("")) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    int errCode = json.getInt("errno");
                    if(errCode == 0){//通过手机验证码重置密码成功
                        publishProgress(String.valueOf(RESETPWD_PHP), String.valueOf(1));
                    }else{
                        publishProgress(String.valueOf(RESETPWD_PHP), String.valueOf(-1), String.valueOf(errCode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishProgress(String.valueOf(RESETPWD_PHP), String.valueOf(-1001));
                }
            }
        } catch (IOException e) {
            publishProgress(String.valueOf(RESETPWD_PHP), String.valueOf(-1000));
        }
    }

    /**
     * 发送第三方http请求
     *
     * @param url            命令url
     * @param get_or_post    get|post
     * @param data           post命令的请求数据
     * @param callback       回调的js函数
     * @param isAsyncRefresh 是否异步刷新
     */
    private void webviewHttp(String url, String get_or_post, String data, String callback, int isAsyncRefresh) {
        // The method string is compared case-sensitively, and any value other than "get" or "post"
        // makes the call publish nothing.
        if (get_or_post.equals("get") || get_or_post.equals("post")) {
            try {
                // For "post", data must be a JSON object; form turns it into form fields, and a
                // parse failure lands in the catch below.
                String responseString = get_or_post.equals("get") ? OkHttpUtil.get(url) : OkHttpUtil.post(url, form(data));
                if (responseString != null && !responseString.equals("")) {
                    HttpResponseStringTool hpst = new HttpResponseStringTool(mContext);
                    // Only a non-empty response is stored, keyed by its url.
                    hpst.setHttpResponseString(url, responseString);
                }
                // The response goes out as is, so a null or empty body reaches listeners
                // unchanged, in the order type, url, callback, body, refresh flag.
                publishProgress(String.valueOf(WEBVIEW_HTTP), url, callback, responseString, String.valueOf(isAsyncRefresh));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // On failure listeners still get the callback name, with an empty body, so the
                // page's callback can still be answered.
                publishProgress(String.valueOf(WEBVIEW_HTTP), url, callback, "", String.valueOf(isAsyncRefresh));
            }
        }
    }

    /**
     * post命令的请求数据（JSON对象）转为表单
     */
    private static Map<String, String> form(String data) throws JSONException {
        // Each top-level key of the JSON object becomes one form field whose value is read with
        // getString.
        JSONObject json = new JSONObject(data);
        Map<String, String> form = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.put(key, json.getString(key));
        }
        return form;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);

        for (OnHttpCallBackListener mOnHttpCallBackListener : set) {
            // A HashSet accepts one null entry, so nulls are skipped here before the call.
            if (null != mOnHttpCallBackListener)
                mOnHttpCallBackListener.onHttpCallBackResult(values);
        }
    }


    /**
     * Listeners added after an update is published do not receive that update, so register them
     * before execute. Adding the same listener twice keeps one entry, and calls reach the
     * listeners in no fixed order.
     */
    private Set<OnHttpCallBackListener> set = new HashSet<>();

    public void addOnHttpCallBackListener(OnHttpCallBackListener mOnHttpCallBackListener) {
        set.add(mOnHttpCallBackListener);
    }

    public interface OnHttpCallBackListener {
        /**
         * values[0] is the type code string, and the rest depend on the job that published it.
         */
        void onHttpCallBackResult(Object... values);
    }


}
