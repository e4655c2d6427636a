// Stand-in for the iFlytek speech SDK (closed speech service): the spoken text comes from the system property bbcall.speech.
package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK (a closed speech service): there is no service to sign in
 * to, so the app id is not used.
 */
public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
