/*
 * Android Service that owns the single WSConnection and relays between bound clients and it. A
 * client passes a JSON command to onText() on the WebsocketCom binder, which posts it to
 * mHandlerTask. handlerTask() then dispatches on the "com" field to WSConnectionUtil. Results flow
 * the other way: mHandler is passed into WSConnection, and every message it handles is broadcast
 * as what plus a string to all registered WebsocketComCallback clients. The connection is created
 * lazily by initWebSocket() only while a stored uid above zero exists, and a screen-on broadcast
 * triggers a ping.
 */
package com.lantelor.bbcall.wsocket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lantelor.bbcall.aidl.WebsocketComCallback;
import com.lantelor.bbcall.aidl.WebsocketComImpl;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WSCService extends Service {
    private RemoteCallbackList<WebsocketComCallback> mWebsocketComCallbacks = new RemoteCallbackList<WebsocketComCallback>();

    /**
     * msg.obj must be a String or null, since the cast throws otherwise. beginBroadcast()
     * snapshots the registered callbacks into N and must be paired with finishBroadcast(), or
     * later broadcasts on the list fail.
     */
    private Handler mHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            int N = mWebsocketComCallbacks.beginBroadcast();

            int what = msg.what;
            String rst = (String)(msg.obj);
            for (int i = 0; i < N; i++) {
                try {
                    WebsocketComCallback callback = mWebsocketComCallbacks
                            .getBroadcastItem(i);

                    if (callback != null) {
                        callback.onResult(what, rst);
                    }
                } catch (RemoteException e) {

                    // The RemoteCallbackList will take care of removing the
                    // dead listeners.
                    e.printStackTrace();
                }
            }
            mWebsocketComCallbacks.finishBroadcast();
        }
    };

    private WSConnection mWSConnection = null;

    /**
     * 任务
     */
    private Handler mHandlerTask = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Moves work from binder threads onto this handler's thread, so handlerTask() calls
            // run one at a time in arrival order.
            String data = (String)msg.obj;
            handlerTask(data);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder object, but all of them share this service's handler and
        // callback list.
        return new WebsocketCom();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both stored counters are reset to zero every time the service is created.
        initNotification(); //  初始化通知栏
        // With no logged-in user no connection is made here; handlerTask() and the screen-on
        // receiver call initWebSocket() again later.
        if (initWebSocket()) {
        }
        registerBroadcastReceiver();
    }


    /**
     *    初始化websocket
     */
    private boolean initWebSocket() {
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(this);
        Integer uid = userInfo.getUid();

        boolean ret = false;
        // Returns true whenever a user is logged in, even if the connection already existed, so
        // only one WSConnection is made per service instance.
        if (uid > 0) {
            if(mWSConnection == null) {
                mWSConnection = new WSConnection(this, mHandler);
                mWSConnection.connection();
            }
            ret = true;
        }
        return ret;
    }


    /**
     * 初始化通知栏
     */
    private void initNotification(){
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
        spUtil.setRecvDynamicNum(0);
        spUtil.setRecvApplyFriendNum(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcastReceiver();  //  注销广播
        if(mWSConnection != null) {
            if(mWSConnection != null) {
                mWSConnection.disconnectWSC();
            }
        }
        // kill() unregisters every callback and makes the list refuse later registrations.
        mWebsocketComCallbacks.kill();
    }

    /**
     * 任务处理
     *
     * @param data
     */
    public void handlerTask(String data) {

        try {
            JSONObject json = new JSONObject(data);
            int com = json.getInt("com");
            // Commands are dropped while no user is logged in, with one exception: a logout still
            // runs if a connection was made earlier. Example: stored uid 0, com SEND_LOGOUT and a
            // non-null mWSConnection skip this return and reach sendLogout with the uid taken from
            // arg.
            if(!initWebSocket() && (com != WebSocketConfig.SEND_LOGOUT || mWSConnection == null)){
                return;
            }
            switch(com){
                case WebSocketConfig.SEND_LOGIN:    //  登录
                    // The connection is started again before the login task is built.
                    mWSConnection.connection();
                    mWSConnection.mWSConnectionUtil.loginWebsocket();
                    break;
                // SEND_SHARE_ALARM has no body of its own and falls through, so both commands send
                // the same letter built from arg.
                case WebSocketConfig.SEND_SHARE_ALARM:    //  转发：与发送相同，以letter_with_sign发给消息的toUid
                case WebSocketConfig.SEND_SEND_ALARM:    //  发送通知短信
                    JSONObject arg = json.getJSONObject("arg");
                    mWSConnection.mWSConnectionUtil.sendAlarmMsg(arg);
                    break;
                case WebSocketConfig.SEND_LOGOUT:    //  登出
                    // The uid to log out comes from the command's arg, not from the stored login
                    // info.
                    Integer uid = json.getJSONObject("arg").getInt("uid");
                    mWSConnection.mWSConnectionUtil.sendLogout(uid);
                    break;
                case WebSocketConfig.SEND_ADD_FRIEND:    //  添加朋友
                    JSONObject arg2 = json.getJSONObject("arg");
                    mWSConnection.mWSConnectionUtil.sendAddFriend(arg2.getString("accf"), arg2.getString("remark"));
                    break;
                case WebSocketConfig.SEND_ADD_FRIEND_RESPONSE:    //  回复添加请求
                    JSONObject arg4 = json.getJSONObject("arg");
                    mWSConnection.mWSConnectionUtil.sendAddFriendResponse(arg4);
                    break;
                case WebSocketConfig.SEND_DELETE_FRIEND:    //  删除朋友
                    JSONObject arg3 = json.getJSONObject("arg");
                    mWSConnection.mWSConnectionUtil.sendDeleteFriend(arg3);
                    break;
                case WebSocketConfig.SEND_SETRECVCALL:    //  设置朋友的接收电话通知
                    JSONObject arg5 = json.getJSONObject("arg");
                    String fid = arg5.getString("fid");
                    Integer set = arg5.getInt("set");
                    mWSConnection.mWSConnectionUtil.sendSetrecvcall(fid, set);
                    break;
                case WebSocketConfig.MAIN_ACTIVITY_RUN_STATUS:    //  ping
                    mWSConnection.mWSConnectionUtil.sendPing();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key is only logged, and the command is dropped.
            e.printStackTrace();
        }
    }


    public class WebsocketCom extends WebsocketComImpl.Stub {
        @Override
        public String onText(String data) throws RemoteException {

            // Always returns null; the command runs later on the handler, and any result reaches
            // clients through the registered callbacks.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = data;
            mHandlerTask.sendMessage(msg);

            return null;
        }

        @Override
        public void registerCallback(WebsocketComCallback onWebsocketComCallback) throws RemoteException {
            if (mWebsocketComCallbacks != null) {
                mWebsocketComCallbacks.register(onWebsocketComCallback);
            }
        }

        @Override
        public void unregisterCallback(WebsocketComCallback onWebsocketComCallback) throws RemoteException {
            if (mWebsocketComCallbacks != null) {
                mWebsocketComCallbacks.unregister(onWebsocketComCallback);
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);
    }

    /**
     * 注销广播
     */
    private void unregisterBroadcastReceiver() {
        unregisterReceiver(mReceiver);
    }

    /**
     * On each screen-on broadcast a ping is queued if a user is logged in, creating the connection
     * first if needed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (initWebSocket()) {
                mWSConnection.mWSConnectionUtil.sendPing();
            }
        }
    };
}
