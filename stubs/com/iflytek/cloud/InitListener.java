// Stand-in for the iFlytek speech SDK (closed speech service): the spoken text comes from the system property bbcall.speech.
package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK (a closed speech service): told when a recognizer is ready
 * (code 0).
 */
public interface InitListener {

    void onInit(int code);
}
