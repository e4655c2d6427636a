/*
 * Wraps the speech SDK's dictation recognizer to turn spoken Mandarin into text and report it
 * through a Handler. startListen opens a session, and the recognizer listener adds recognized
 * words to txt over successive result callbacks. When a result marks the last segment, the full
 * text is posted with arg1 -9999 and the session stops. One specific error code is posted instead,
 * with that code in arg1.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceToTxt {

    private Context context;
    private SpeechRecognizer mIat;
    private Handler handler;

    public VoiceToTxt(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        String appid = "appid=YOUR_IFLYTEK_APPID";
        SpeechUtility.createUtility(context, appid);
        // mInitListener and mRecoListener are declared further down, but instance field
        // initializers run before the constructor body, so both are already set here.
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        //设置听写参数
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin ");
    }

    /**
     * 初始化监听。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {}
    };

    private String txt = "";
    /**
     * 听写监听器。
     */
    private RecognizerListener mRecoListener = new RecognizerListener() {
        //听写结果回调接口 (返回Json 格式结果)
        public void onResult(RecognizerResult results, boolean isLast) {
            try {
                JSONObject rObj = new JSONObject(results.getResultString());
                // Only the first candidate in each "cw" array is used. For a "ws" array of two
                // entries whose first words are 你 and 好, txt grows by "你好".
                JSONArray jarray = new JSONArray(rObj.getString("ws"));
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject obj = new JSONObject(jarray.getString(i));
                    JSONArray array = new JSONArray(obj.getString("cw"));
                    JSONObject r = new JSONObject(array.getString(0));
                    txt += r.getString("w");
                }
                // The end of the utterance comes from the result's own "ls" flag. Until that flag
                // is true, text from successive callbacks keeps building up in txt.
                boolean ls = rObj.getBoolean("ls");
                if(ls){
                    if (handler != null) {
                        Message message = Message.obtain();
                        message.arg1 = -9999;
                        message.obj = txt;
                        handler.sendMessage(message);
                    }
                    txt = "";
                    mIat.stopListening();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //会话发生错误回调接口
        public void onError(SpeechError error) {
            error.getPlainDescription(true);
            // Only error code 10118 reaches the handler; every other error is dropped.
            if (error.getErrorCode() == 10118 && handler != null) {
                Message message = Message.obtain();
                message.arg1 = error.getErrorCode();
                message.obj = error.getErrorDescription();
                handler.sendMessage(message);
            }
        }
        //开始录音
        public void onBeginOfSpeech() {}
        //音量变化
        public void onVolumeChanged(int volume) {}
        //结束录音
        public void onEndOfSpeech() {}
        //扩展用接口
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
    };

    public void startListen() {
        if (null != mIat) {
            if (mIat.isListening()) { //关闭前一个
                mIat.stopListening();
            }
            // Clearing txt discards partial text from a session that stopped before its last
            // result, so that text cannot prefix the new one.
            txt = "";
            mIat.startListening(mRecoListener);
        }
    }

    public void stopListen() {
        if (null != mIat) {
            mIat.stopListening();
        }
    }
}
