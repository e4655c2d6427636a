// Stand-in for the Umeng share SDK (closed sharing and sign-in service): shares nowhere.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng share service (a closed sharing service): it holds the share content,
 * and a share reaches no platform; it is only logged.
 */
public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent = "";

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void directShare(Activity activity, SHARE_MEDIA platform) {
        Log.i("UMSocialService", "share to " + platform + " unavailable: " + shareContent);
    }
}
