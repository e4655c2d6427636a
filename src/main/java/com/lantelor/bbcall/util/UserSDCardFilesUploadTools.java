/*
 * Uploads a logged-in user's files from the SD card to the server: the database whenever its sync
 * timestamp allows it, and, on Wi-Fi only, the avatar and any attachments not yet sent. Every
 * transfer goes through upload, which signs the request with UserInfoTool.getParams and saves the
 * server's returned updatetime in slot 0 of the per-user config read by UserInfoConfTool. Slot 1
 * of that config flags whether the avatar still needs sending, and the upload log file remembers
 * which attachments have gone, so repeated runs skip work that is already done.
 */
package com.lantelor.bbcall.util;

import android.content.Context;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.http.OkHttpUtil;
import com.lantelor.bbcall.user.UserInfoConfTool;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSDCardFilesUploadTools {

    private Context mContext;
    private final String PARAM_INFO = "info";
    private final String PARAM_SIGN = "sign";

    private static UserSDCardFilesUploadTools instance = null;

    /**
     * The first caller's context fixes the instance; contexts passed on later calls are ignored.
     */
    public static UserSDCardFilesUploadTools getInstance(Context mContext) {
        if (instance == null) {
            instance = new UserSDCardFilesUploadTools(mContext);
        }
        return instance;
    }

    private UserSDCardFilesUploadTools(Context mContext) {
        // Keeping only the application context stops this long-lived singleton from holding on to
        // an Activity.
        this.mContext = mContext.getApplicationContext();
    }

    /**
     * Any exception from the upload chain is printed and swallowed here, so a failed run ends
     * quietly and nothing retries it.
     */
    public void run() {
        try {
            SharedPreferencesUtil spUtil = new SharedPreferencesUtil(mContext);
            uploadFiles(spUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadFiles(SharedPreferencesUtil spUtil) throws NoSuchAlgorithmException, JSONException, IOException {
        String path = SDCardPathUtil.getExistSDCardPath();
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
        Integer uid = userInfo.getUid();
        // If there is no SD card, or the uid has been reset to 0 by resetUserInfo, there is
        // nothing to upload.
        if (path == null || uid == 0) return;

        uploadDB(path, userInfo, spUtil);

        // 网络状态为2时才上传头像和附件
        if (CheckNetStateUtil.WIFI_STATE == CheckNetStateUtil.getNetState(mContext)) {
            uploadUserLogo(path, userInfo);
            uploadAttachment(path, userInfo);
        }
    }

    private void uploadDB(String path, UserLoginInfoSPUtil userInfo, SharedPreferencesUtil spUtil) throws NoSuchAlgorithmException, JSONException, IOException {
        int uid = userInfo.getUid();
        String db_path = path + "/bbcall/" + uid + "/";
        String dbname = uid + ".db";
        File fdb = new File(db_path + dbname);
        if (fdb.exists()) { //检测本地db更新时间和服务器的是否一致
            // A stored update time that is null or the all-zero timestamp goes straight to upload.
            // Otherwise the database is sent only when the stored time matches configs[0], the
            // time the server last returned. An empty configs[0] sends nothing.
            if (userInfo.getDBUpdatetime() != null && !userInfo.getDBUpdatetime().equals("0000-00-00 00:00:00")) {
                String[] configs = UserInfoConfTool.rfile(uid);
                if (!configs[0].equals("")) {
                    String lastDBUpdatetime = configs[0];
                    if (lastDBUpdatetime.equals(userInfo.getDBUpdatetime())) { //如果一致则直接上传db
                        upload(db_path, uid, dbname, "db"); //上传文件
                    }
                }
            } else { //如果时间戳为初始则直接上传db
                upload(db_path, uid, dbname, "db");
            }
        }
    }

    private void uploadUserLogo(String path, UserLoginInfoSPUtil userInfo) throws NoSuchAlgorithmException, JSONException, IOException {
        int uid = userInfo.getUid();
        String logo_path = path + "/bbcall/" + uid + "/logo/";
        String logo_name = uid + "logo.jpg";
        File flogo = new File(logo_path + logo_name);
        if (flogo.exists()) {
            String[] configs = UserInfoConfTool.rfile(uid);
            // An empty value or "1" in configs[1] means the avatar still has to be sent. After a
            // successful upload it is set to "0", so later runs skip it.
            if (configs[1].equals("") || configs[1].equals("1")) {
                if (1 == upload(logo_path, uid, logo_name, "logo")) {
                    configs[1] = "0";
                    UserInfoConfTool.wfileCover(uid, configs);
                }
            }
        } else { //检测logo文件是否存在，不存在则拷贝默认
            logo_path = path + "/bbcall/web/res/imgs/";
            File flogo1 = new File(logo_path + logo_name);
            // The && chain runs left to right, so the bundled default image is uploaded first and
            // only then copied into the user's logo folder. configs[1] becomes "0" only when both
            // steps succeed; for example, uid 42 looks for 42logo.jpg here.
            if (flogo1.exists() && (1 == upload(logo_path, uid, logo_name, "logo")) && UserInfoTool.getInstance().copyLogo(path, logo_name, uid)) {
                String[] configs = UserInfoConfTool.rfile(uid);
                configs[1] = "0";
                UserInfoConfTool.wfileCover(uid, configs);
            }
        }
    }

    private void uploadAttachment(String path, UserLoginInfoSPUtil userInfo) throws NoSuchAlgorithmException, JSONException, IOException {
        int uid = userInfo.getUid();
        String attach_path = path + "/bbcall/" + uid + "/attachment/";
        File dirFile = new File(attach_path);
        if (dirFile.exists()) {
            ArrayList<String> uploadedFilenames = LogFileUtil.rfile(LogFileUtil.FILE_UPLOAD_LOG);
            File[] flist = dirFile.listFiles();
            for (File file : flist) {
                if (!file.isDirectory()) {
                    // Names already in the upload log are skipped, and each successful upload
                    // appends its name to the log, so a file is sent once even across runs.
                    if (!uploadedFilenames.contains(file.getName())) {
                        String filename = file.getName();
                        if (1 == upload(attach_path, uid, filename, "attachment")) {
                            LogFileUtil.wfileAdditional(LogFileUtil.FILE_UPLOAD_LOG, filename);
                        }
                    }
                    // The 200 ms pause follows every regular file, including files skipped as
                    // already uploaded.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private Integer upload(String filePath, Integer uid, String filename, String type) throws NoSuchAlgorithmException, JSONException, IOException {
        int statusCode = 0;
        if (filePath == null || filename == null) {
            return statusCode;
        }
        File fDir = new File(filePath);
        // A missing folder is created. If creating it fails, the method returns 0 without
        // contacting the server.
        if (fDir != null && !fDir.exists() && !fDir.mkdirs()) return statusCode;

        final String request_path = Constant.getBaseUrl_80() + "itf/user/put.php";
        List<String> params = UserInfoTool.getInstance().getParams();
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put(PARAM_INFO, params.get(0));
        rawParams.put(PARAM_SIGN, params.get(1));
        rawParams.put("type",type);
        String responseText = OkHttpUtil.upload(request_path,rawParams,filePath,filename);
        if (responseText != null && !responseText.equals("")) {
            try {
                JSONObject json = new JSONObject(responseText);
                // Only errno 0 counts as success and returns 1. Any other value, an empty response
                // or unparsable JSON returns 0.
                if (json.getInt("errno") == 0) {
                    if (json.has("updatetime")) {
                        String updatetime = json.getString("updatetime");
                        String[] configs = UserInfoConfTool.rfile(uid);
                        // The timestamp saved here is what uploadDB compares with the stored
                        // update time on the next run.
                        configs[0] = updatetime;
                        UserInfoConfTool.wfileCover(uid, configs);
                    }
                    statusCode = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return statusCode;
    }
}
