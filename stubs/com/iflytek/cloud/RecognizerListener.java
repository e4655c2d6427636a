// Stand-in for the iFlytek speech SDK (closed speech service): the spoken text comes from the system property bbcall.speech.
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek speech SDK (a closed speech service): the callbacks of one listening
 * session of a SpeechRecognizer.
 */
public interface RecognizerListener {

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    void onBeginOfSpeech();

    void onVolumeChanged(int volume);

    void onEndOfSpeech();

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
