/*
 * Keeps process-wide static state that links the UI to the websocket service.
 * startWebSocketService starts WSCService if it is not already running and then binds to it. When
 * the binding completes, the connection callback stores the remote interface, registers an AIDL
 * callback and reports run status 1. Results pushed through that callback are wrapped in a Message
 * and posted to a Handler. handleTask then fans them out on the Handler's thread, either to the
 * registered WebSocketListener list or to static UI and API helpers.
 */
package com.lantelor.bbcall.wsocket;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.aidl.WebsocketComCallback;
import com.lantelor.bbcall.aidl.WebsocketComImpl;
import com.lantelor.bbcall.js.api.DynamicAPI;
import com.lantelor.bbcall.util.ExplicitIntentUtil;
import com.lantelor.bbcall.util.UIHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用全局变量供websocket使用
 */

public class WebSocketTools {

    /**
     * Null until onServiceConnected runs; sendMainActivityRunningStatus does nothing while it is
     * null, so a status sent before binding completes is dropped.
     */
    public static WebsocketComImpl webSocketService = null;
    /**
     * Runs when the service calls over binder, usually on a binder thread, so it only forwards com
     * as msg.what and arg as msg.obj to mHandler instead of touching listeners directly.
     */
    public static WebsocketComCallback.Stub websocketComCallback = new WebsocketComCallback.Stub() {
        @Override
        public void onResult(int com, String arg) throws RemoteException {
            Message msg = new Message();
            msg.what = com;
            msg.obj = arg;
            mHandler.sendMessage(msg);
        }
    };

    public static ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            webSocketService = WebsocketComImpl.Stub.asInterface(service);
            try {
                // The callback is registered before status 1 is sent; a RemoteException from
                // either call is only printed, and webSocketService stays set.
                webSocketService.registerCallback(websocketComCallback);
                sendMainActivityRunningStatus(1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, and
     * handleMessage runs on that thread.
     */
    private static Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be the String set in onResult; any other object would throw
            // ClassCastException here.
            int com = msg.what;
            String arg = (String) msg.obj;
            handleTask(com,arg);
        }
    };

    public interface WebSocketListener{
        public void onFriendListener(String arg);
        public void onSendOrShareAlarmListener(String arg);
    }

    /**
     * An unsynchronised ArrayList touched by addActivity, removeActivity and handleTask, so calls
     * from a thread other than mHandler's would race with dispatch.
     */
    private static ArrayList<WebSocketListener> list = new ArrayList<WebSocketListener>();

    /**
     * 启动长连接
     * @param mContext
     */
    public static void startWebSocketService(Context mContext){
        boolean isWebSocketServiceRunning = false;
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo service:manager.getRunningServices(Integer.MAX_VALUE)) {
            // The flag only decides whether startService is called; binding happens either way.
            if ("com.lantelor.bbcall.wsocket.WSCService".equals(service.service.getClassName()) ) {
                isWebSocketServiceRunning = true;
            }
        }
        Intent implicitIntent = new Intent(mContext, WSCService.class);
        Intent eintent = ExplicitIntentUtil.getExplicitIntent(mContext, implicitIntent);
        // If ExplicitIntentUtil returns null, the original intent is bound without startService,
        // so the service lives only while it is bound under BIND_AUTO_CREATE.
        if(eintent != null){
            Intent expIntent = new Intent(eintent);
            if(!isWebSocketServiceRunning){
                mContext.startService(expIntent);
            }
            mContext.bindService(expIntent, conn, Context.BIND_AUTO_CREATE);
        }else{
            mContext.bindService(implicitIntent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    public static void sendMainActivityRunningStatus(int status){
        if(webSocketService != null){
            try {
                JSONObject mJsonObject = new JSONObject();
                // With status 1 this builds {"com":2000,"arg":{"status":1}} and passes it as text
                // to onText.
                mJsonObject.put("com",WebSocketConfig.MAIN_ACTIVITY_RUN_STATUS);//通讯号
                //设置参数
                JSONObject arg = new JSONObject();
                arg.put("status", status);
                mJsonObject.put("arg", arg);
                webSocketService.onText(mJsonObject.toString());// 发到websocketservice中
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 去mainActivity处理报文的业务，或者去显示新好友
     * @param com
     * @param arg
     */
    protected static void handleTask(int com,String arg) {
        // Codes without a case, such as CALL_GETDYNAMIC_LIST (1000), are ignored.
        switch (com) {
            case WebSocketConfig.CALL_SEND_ALARM:// 收到报警消息
            case WebSocketConfig.CALL_SHARE_ALARM:// 收到共享报警消息
                // Listeners are called in registration order, and each receives the same raw arg
                // string.
                for(int i = 0 ;i<list.size();i++){
                    list.get(i).onSendOrShareAlarmListener(arg);
                }
                break;
            case WebSocketConfig.CALL_ADD_FRIEND://收到被加好友报文
            case WebSocketConfig.CALL_ADD_FRIEND_RESPONSE://收到被加好友响应报文
            case WebSocketConfig.CALL_ADD_FRIEND_RECV://收到被加好友报文
            case WebSocketConfig.CALL_ADD_FRIEND_RESPONSE_RECV://收到被加好友响应报文
            case WebSocketConfig.CALL_DELETE_FRIEND://收到被删除好友报文
            case WebSocketConfig.CALL_DELETE_FRIEND_RECV://收到被删除好友报文
            case WebSocketConfig.CALL_SETRECVCALL://收到下载设置报文
                for(int i = 0 ;i<list.size();i++){
                    list.get(i).onFriendListener(arg);
                }
                break;
            case WebSocketConfig.CALL_TIME_ALARM_DYNAMIC:
                DynamicAPI.callTimeAlarmDynamic();
                break;
            case WebSocketConfig.CALL_WIFI_ALARM_DYNAMIC:
                DynamicAPI.callWifiAlarmDynamic();
                break;
            case WebSocketConfig.CALL_GETOUT:
                // The getout dialog needs a live MainActivity; without one the event is dropped.
                if(MainActivity.instance != null){
                    UIHelper.showGetoutDlg(MainActivity.instance);
                }
                break;
        }
    }



    public static void addActivity(WebSocketListener mWebSocketListener){
        if(mWebSocketListener != null){
            // Null is ignored; a listener added twice is stored twice and gets every event twice,
            // and one removeActivity call removes only the first copy.
            list.add(mWebSocketListener);
        }
    }

    public static void removeActivity(WebSocketListener mWebSocketListener){
        if(mWebSocketListener != null){
            list.remove(mWebSocketListener);
        }
    }
}
