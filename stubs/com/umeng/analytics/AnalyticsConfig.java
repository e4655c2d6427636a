// Stand-in for the Umeng analytics SDK (closed analytics service): records nothing.
package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's settings (a closed analytics service): nothing is logged
 * or sent, so there is nothing to encrypt.
 */
public class AnalyticsConfig {

    public static void enableEncrypt(boolean encrypt) {
    }
}
