// Stand-in for the Umeng share SDK (closed sharing and sign-in service): shares nowhere.
package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the Umeng share SDK's single-sign-on handler (a closed sign-in service): takes the
 * answer of a platform's sign-in screen.
 */
public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
