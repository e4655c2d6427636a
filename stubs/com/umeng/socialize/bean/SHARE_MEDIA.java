// Stand-in for the Umeng share SDK (closed sharing and sign-in service): shares nowhere.
package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK (a closed sharing service): the platforms the app shares to.
 */
public enum SHARE_MEDIA {
    QZONE, SINA, WEIXIN_CIRCLE
}
