// Stand-in for the Umeng share SDK (closed sharing and sign-in service): shares nowhere.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng share SDK's settings (a closed sharing service): no single-sign-on
 * handler is ever registered, so none is found for a request code.
 */
public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
