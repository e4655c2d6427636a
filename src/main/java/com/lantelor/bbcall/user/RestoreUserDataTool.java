/*
 * Decides whether the logged-in user's local database must be fetched from the server, and
 * downloads it behind a progress dialog when needed. isRestoreData takes the uid from
 * UserLoginInfoSPUtil and makes sure the per-user folder and its attachment and logo subfolders
 * exist on the SD card. It then checks the database file and the first line of config.txt (read
 * through UserInfoConfTool.rfile) against the update time saved at login. downloadDB starts an
 * HttpAsync task with this object as its listener. onHttpCallBackResult closes the dialog and, for
 * result codes 1, -1 or -1000, hands control back to the hosting screen through jump.
 */
package com.lantelor.bbcall.user;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.SDCardPathUtil;
import com.lantelor.bbcall.util.UIHelper;

import java.io.File;

/**
 * @description 检查是否需要下载用户数据
 */
public class RestoreUserDataTool implements HttpAsync.OnHttpCallBackListener{

    private Activity mContext;
    /**
     * Created in downloadDB and dismissed in onHttpCallBackResult, so the callback relies on
     * downloadDB having run first.
     */
    private ProgressDialog pd = null;


    public RestoreUserDataTool(Activity mContext) {
        this.mContext = mContext;
    }


    /**
     * A uid of 0 or a missing SD card gives false. For uid 42 with no file at
     * <sd>/bbcall/42/42.db, the result is true. When the file exists, the result is true if the
     * first config line is empty, all zeros, or differs from the time stored at login.
     */
    public boolean isRestoreData() {
        boolean restore = false;
        UserLoginInfoSPUtil ul = new UserLoginInfoSPUtil(mContext);
        int uid = ul.getUid();
        if(uid != 0) {
            String path = SDCardPathUtil.getExistSDCardPath();
            if(path != null) {
                String dbPath = path + "/bbcall/" + uid;
                File dbDirFile = new File(dbPath);
                // The folders are created as a side effect even when the result ends up false.
                if (!dbDirFile.exists()){
                    dbDirFile.mkdirs();
                }

                String attachmentDir = dbPath + "/attachment";
                File attachmentDirFile = new File(attachmentDir);
                if(!attachmentDirFile.exists()) {
                    attachmentDirFile.mkdirs();
                }

                String logoDir = dbPath + "/logo";
                File logoDirFile = new File(logoDir);
                if(!logoDirFile.exists()) {
                    logoDirFile.mkdirs();
                }

                String dbfilename = dbPath + "/" + uid + ".db";
                File dbFile = new File(dbfilename);
                if(!dbFile.exists()){
                    restore = true;
                }else{
                    String[] configs = UserInfoConfTool.rfile(uid);
                    // rfile pads unread lines with "", so an empty first entry also covers a
                    // missing or empty config.txt.
                    if(configs[0].equals("") || configs[0].equals("0000-00-00 00:00:00")) {
                        restore = true;
                    }else{
                        String lastDBUpdatetime = configs[0];

                        if(!lastDBUpdatetime.equals(ul.getDBUpdatetime())) {
                            restore = true;
                        }
                    }
                }
            }
        }

        return restore;
    }


    public void downloadDB() {
        // The dialog is shown before the network check, so the offline branch has to dismiss it
        // straight away.
        pd = ProgressDialog.show(mContext, mContext.getResources().getString(R.string.login_tip), mContext.getResources().getString(R.string.download_db_msg));

        if(CheckNetStateUtil.getNetState(mContext) == CheckNetStateUtil.NO_INTERNET_STATE) {
            pd.dismiss();
            UIHelper.showNotInternet(mContext);
        }else {
            HttpAsync httpAsync = new HttpAsync(mContext);
            httpAsync.addOnHttpCallBackListener(this);
            // The action code is passed as a string, and the callback parses obj[0] back into an
            // int to recognise it.
            httpAsync.executeOnExecutor(HttpAsync.executorService, String.valueOf(HttpAsync.DOWNLOAD_DB));
        }
    }



    /**
     * LoginActivity continues its post-login flow. MainActivity reloads only when its static
     * webView is set. Any other Activity gets no follow-up.
     */
    private void jump() {
        if(mContext instanceof LoginActivity) {
            ((LoginActivity) mContext).loginSuccessJump();
        }else if(mContext instanceof MainActivity) {
            if(MainActivity.webView != null) {
                MainActivity.reload();
            }
        }
    }
    @Override
    public void onHttpCallBackResult(Object... obj) {
        // obj[0] holds the action code and obj[1] the result code, both as strings. Results other
        // than 1, -1 and -1000 only close the dialog.
        int type = Integer.parseInt((String)obj[0]);

        if(HttpAsync.DOWNLOAD_DB == type) {
            pd.dismiss();
            int rst = Integer.parseInt((String) obj[1]);
            if(rst == 1) {
                jump();
            }else if(rst == -1) {
                jump();
            }else if(rst == -1000) {
                jump();
            }
        }

    }
}
