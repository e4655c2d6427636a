// Stand-in for the iFlytek speech SDK (closed speech service): the spoken text comes from the system property bbcall.speech.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek speech recognizer (a closed speech service). There is no microphone
 * or recognition here: the spoken input is taken as text from the Java system property
 * bbcall.speech when listening starts. startListening answers, on the main looper, with that text
 * as one last result in the service's JSON form, or with error 10118 (no speech) when the
 * property is empty or unset.
 */
public class SpeechRecognizer {

    public static final String SPEECH_PROPERTY = "bbcall.speech";
    public static final int ERROR_NO_SPEECH = 10118;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public synchronized boolean isListening() {
        return listener != null;
    }

    public synchronized int startListening(final RecognizerListener recognizerListener) {
        listener = recognizerListener;
        final String speech = System.getProperty(SPEECH_PROPERTY, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(recognizerListener)) {
                    return;
                }
                recognizerListener.onBeginOfSpeech();
                recognizerListener.onEndOfSpeech();
                if (speech.isEmpty()) {
                    stopListening();
                    recognizerListener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
                } else {
                    recognizerListener.onResult(new RecognizerResult(toResultJson(speech)), true);
                    stopListening();
                }
            }
        });
        return 0;
    }

    public synchronized void stopListening() {
        listener = null;
    }

    private synchronized boolean isCurrent(RecognizerListener recognizerListener) {
        return listener == recognizerListener;
    }

    private static String toResultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject segment = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(segment)).put("ls", true).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
