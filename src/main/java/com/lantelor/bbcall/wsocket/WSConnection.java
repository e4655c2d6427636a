/*
 * Keeps one WebSocket client open for the app and turns each server message into local work.
 * connection() opens the socket, re-opens it whenever it closes (unless disconnectWSC set the
 * manual flag) and starts a fixed-rate ping timer. Outgoing data goes either straight out through
 * sendMSGTOServer or through a lazily created Net queue via addTask. Every incoming text frame
 * goes to receiveMsg, which routes it in three ways: send results go back to the Net queue,
 * account and friend events go to the caller's Handler as WebSocketConfig codes, and alarm,
 * friend-request and push payloads go to the database, the alarm APIs and system notifications
 * through the private recvHandler. State kept across calls is the socket, the two connection
 * flags, the ping timer and two reused notification builders.
 */
package com.lantelor.bbcall.wsocket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.alarm.ServiceForBroadcast;
import com.lantelor.bbcall.db.bean.Dynamic;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.bean.PushMsg;
import com.lantelor.bbcall.db.dao.DynamicDao;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.db.dao.PushMsgDao;
import com.lantelor.bbcall.js.api.AlarmAPI;
import com.lantelor.bbcall.js.api.WifiAPI;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CallMsg;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.UserInfoTool;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built with a Context, used for resources, the DAOs, preferences and notifications, and a Handler
 * that gets every WebSocketConfig CALL_* message. One instance owns one socket.
 */
public class WSConnection {
    private final String TAG = "ws";
    /**
     * Created on the first connection() call and reused for every later connect. It is never set
     * back to null.
     */
    private WebSocketConnection wsc = null;


    private Context context;
    private Handler handler;
    /**
     * Reused by every pushDynamic call. Each build is posted under notification id 4, so the new
     * one replaces the old one and does not stack. friendBuilder works the same way for id 3.
     */
    private NotificationCompat.Builder dynamciBuilder = null;
    private NotificationCompat.Builder friendBuilder = null;

    /**
     * Created on the first addTask call. Until then receiveMsg skips the letter_with_sign task
     * lookup.
     */
    private Net net = null;

    /**
     * 状态
     */
    public boolean isConnectioning = false;

    /**
     * Set by disconnectWSC and cleared by connection(). onClose reads it to tell a requested close
     * from a dropped connection.
     */
    private boolean isManualDisconnect = false;

    /**
     * These three resource strings are read once in the constructor and reused as notification
     * titles and tickers.
     */
    private String receive_friend_clock = null;
    private String receive_friend_notification_msg = null;
    private String friend_request = null;


    /**
     * WS协议发送方法工具类
     */
    public WSConnectionUtil mWSConnectionUtil = null;

    /**
     * Creates WSConnectionUtil and passes this instance to it. receiveMsg, handlerTimeOut and
     * saveDynamic call it to send the login, history, ping and delete frames.
     */
    public WSConnection(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        receive_friend_clock = context.getResources().getString(
                R.string.receive_friend_clock);
        receive_friend_notification_msg = context.getResources().getString(
                R.string.receive_friend_notification_msg);
        friend_request = context.getResources().getString(
                R.string.friend_request);
        mWSConnectionUtil = new WSConnectionUtil(context, this);

    }

    /**
     * 启动websocket
     */
    public void connection() {
        // Cleared first so that any close after this call reconnects automatically again, even if
        // disconnectWSC was called before.
        isManualDisconnect = false;
        if (wsc == null) {
            wsc = new WebSocketConnection();
        }

        // This guard keeps a second connect from starting while one is pending or open.
        // isConnectioning stays true after onOpen. Only onClose, a failed connect or disconnectWSC
        // reset it.
        if (!isConnectioning && !wsc.isConnected()) {
            try {
                isConnectioning = true;
                wsc.connect(Constant.getWebSocketUrl(), new WebSocketConnectionHandler() {

                    // 服务器连接成功
                    @Override
                    public void onOpen() {
                        /**
                         * 连接成功，登录一下。
                         */
                        mWSConnectionUtil.loginWebsocket();

                    }

                    // 服务器断开连接
                    @Override
                    public void onClose(int code, String reason) {
                        super.onClose(code, reason);
                        // Reset before the reconnect below, so the nested connection() call gets
                        // past the guard.
                        isConnectioning = false;
                        int nNetState = CheckNetStateUtil.getNetState(context);
                        // Reconnects at once, but only when CheckNetStateUtil reports a non-zero
                        // state and disconnectWSC was not called. Otherwise the socket stays closed
                        // until something else calls connection().
                        if (nNetState != CheckNetStateUtil.NO_INTERNET_STATE && !isManualDisconnect) {
                            connection();
                        }
                    }

                    // 收到网络数据
                    @Override
                    public void onTextMessage(String payload) {
                        // Only text frames are handled. Each one is parsed as a JSON object by
                        // receiveMsg.
                        receiveMsg(payload);
                    }
                });
            } catch (WebSocketException e) {
                e.printStackTrace();
                // Reset on failure so that a later connection() call can try again.
                isConnectioning = false;
            }
        }
        // Runs whether or not a connect was started. Repeat calls are harmless, because
        // startPingWebsocketTimer only creates a timer when none exists.
        startPingWebsocketTimer();
    }

    // 手动手动关闭websocket
    public void disconnectWSC() {
        // Set before disconnect() so that the onClose callback sees a requested close and does not
        // reconnect.
        isManualDisconnect = true;
        if (wsc != null && wsc.isConnected()) {
            wsc.disconnect();
            // When the socket is not connected, isConnectioning is left as it was, and the ping
            // timer is still stopped below.
            isConnectioning = false;
        }
        stopPingWebsocketTimer();
    }

    /**
     * Non-null exactly while pings are scheduled. start and stop use null as the on/off state.
     */
    private Timer timer = null;
    /**
     * 180000 ms is three minutes between pings.
     */
    private int PERIOD = 180000;//发包周期（毫秒）

    // 启动 ping
    private void startPingWebsocketTimer() {
        if (timer == null) {
            timer = new Timer();
            // 设置定时器
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mWSConnectionUtil.sendPing();
                }
            }, 20, PERIOD);
        }
    }

    // 停止 ping
    private void stopPingWebsocketTimer() {
        if (timer != null) {
            // A cancelled java.util.Timer cannot take new tasks. Setting it to null makes the next
            // start build a fresh Timer.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Hands the task to Net, which gets this instance back. Results for queued tasks come in
     * through receiveMsg, which calls handlerResult or net.done.
     */
    public void addTask(Task task) {
        if (net == null) {
            net = new Net(context, this);
        }
        net.send(task);
    }

    /**
     * connection() only starts an asynchronous connect. Trace for a closed socket: connection()
     * begins connecting, then isConnected is false, so sendRawTextMessage returns false.
     * disconnectWSC then finds nothing connected and only stops the timer. The second connection()
     * sees isConnectioning true, skips connecting and restarts the timer. The payload is not kept
     * for a later resend here.
     */
    public void sendMSGTOServer(Task task) {
        this.connection();
        // A null task, or null or empty data, sends nothing, but the connection and ping timer are
        // still ensured.
        if (task != null && task.getData() != null && !task.getData().equals("")) {
            boolean result = this.sendRawTextMessage(task.getData());
            if (!result) {
                this.disconnectWSC();
                this.connection();
            }
        }
    }

    /**
     * 发送数据
     *
     * @param msg
     *            服务器连接成功 发送：{"type":"letter_with_sign",
     *            "body":{"touid":2,"senddate":"2014-10-14 16:33:41","content":
     *            "{\"msgtype\":\"text\",\"data\":{\"txt\":\"hello\",\"mode\":1,\"attach_pic\":\"111\",\"attach_voice\":\"22\"}}"
     *            }} 返回：{"type":"letter_with_sign",
     *            "errno":508,"errMsg":"token和uid不一致"} 返回：{"type":"letter_with_sign",
     *            "errno":505,"errMsg":"token不正确"} 返回：{"type":"letter_with_sign",
     *            "errno":0,"errMsg":"发送成功"}
     * @return
     */
    private boolean sendRawTextMessage(String msg) {
        // Returns false when there is no socket or it is not connected. Otherwise it returns
        // autobahn's own send result. The string is encoded with the platform default charset,
        // which is UTF-8 on Android.
        boolean bFlag = false;
        if (wsc != null && wsc.isConnected()) {
            bFlag = wsc.sendRawTextMessage(msg.getBytes());
        }
        return bFlag;
    }

    /**
     * 收到来自服务器的消息
     *
     * @param payload
     */
    protected void receiveMsg(String payload) {
        // The checks below are separate ifs, not else-ifs, so one payload can fire several of
        // them. For example, a letter_with_sign reply with errno 505 resolves the running task as
        // failed and also starts a new login.
        JSONObject json;
        boolean suc;
        try {
            json = new JSONObject(payload);
            if (json.has("type")
                    && json.getString("type")
                    .equals("letter_with_sign")) {
                // 发送留言的返回
                suc = false;
                // If errno is missing, suc stays false, so the reply counts as a failure.
                if (json.has("errno")) {
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        suc = true;
                    } else {
                        suc = false;
                    }
                }
                if (net != null) {
                    // Holds net's lock while scanning qRunning. Only the first running task of
                    // type letter_with_sign is resolved, so replies are matched by queue order,
                    // not by any id.
                    synchronized (net) {
                    for (int i = 0; i < net.qRunning.size(); i++) {
                        Task task = net.qRunning.get(i);
                        if (task.getType().equals("letter_with_sign")) {
                            this.handlerResult(suc, task);
                            break;
                        }
                    }
                    }
                }
            }
            // This applies to any message type. An errno of 505 anywhere triggers a fresh login.
            if (json.has("errno")) {
                int errno = json.getInt("errno");
                if (505 == errno) {// token不正确，需要登录
                    mWSConnectionUtil.loginWebsocket();
                }
            }
            // Any message that has both type and uid is treated as a login reply and triggers a
            // history request.
            if (json.has("type") && json.has("uid")) {
                // 处理登录返回
                mWSConnectionUtil.sendHistory();
            }
            if (json.has("type")
                    && json.getString("type").equals(
                    "add_friend")) {
                // 处理添加好友类型的返回
                this.handlerAddFriend(payload);
            }
            if (json.has("type")
                    && json.getString("type").equals(
                    "add_friend_response")) {
                // 处理响应' 接受/拒绝 加好友类型的返回
                this.handlerAddfriendResponse(payload);
            }
            if (json.has("type")
                    && json.getString("type").equals(
                    "delete_friend")) {
                // 处理删除好友类型的返回
                this.handlerDeletefriend(payload);
            }

            // Messages with both message and sid are stored whatever their type. A JSONException
            // thrown inside saveDynamic skips all the checks that follow for this payload.
            if (json.has("message") && json.has("sid")) {// 系统推送的“提醒消息”
                this.saveDynamic(json);
            }

            if (json.has("type")
                    && json.getString("type").equals(
                    "add_friend_recv")) {
                // 收到加好友的提醒
                this.handlerAddFriendRecv(payload);
                // what 2 on recvHandler raises the friend-request notification after the raw
                // payload has gone to the outer handler.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = json;
                recvHandler.sendMessage(msg);
            }
            if (json.has("type")
                    && json.getString("type").equals("pushmsg")) {// 后台发送消息
                // what 3 on recvHandler leads to pushMsg, which may show a notification and store
                // the push.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = json;
                recvHandler.sendMessage(msg);
            }
            if (json.has("type")
                    && json.getString("type").equals(
                    "add_friend_response_recv")) {
                // 收到 接受/拒绝 加好友类型的返回
                this.handlerAddFriendResponseRecv(payload);
            }
            if (json.has("type")
                    && json.getString("type").equals(
                    "delete_friend_recv")) {
                // 收到删除好友的通知
                this.handlerDeletefriendRecv(payload);
            }
            if (json.has("type")
                    && json.getString("type").equals("setrecvcall")) {
                // 处理是否接收闹铃推送返回
                this.handlerSetrecvcall(payload);
            }
            if (json.has("type")
                    && json.getString("type").equals("getout")) {
                // 清理好友数据、 提示被踢下线
                this.handlerGetout(payload);
                // User info is reset first. disconnectWSC then sets the manual flag, so the close
                // that follows does not reconnect.
                UserInfoTool.getInstance().resetUserInfo(context);
                disconnectWSC();
            }
            // requestid is required. type "done" without it is ignored here.
            if (json.has("type") && json.has("requestid")
                    && json.getString("type").equals("done")) {
                // 通知网络队列 某条消息已处理完成(发送成功)
                suc = false;
                if (json.has("errno")) {
                    int errno = json.getInt("errno");
                    if (errno == 0) {
                        suc = true;
                    } else {
                        suc = false;
                    }
                }
                // Passes the server's request id and the success flag to the queue. A missing
                // errno counts as failure, as in the letter_with_sign branch.
                net.done(json.getString("requestid"), suc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles codes 1 to 3, which only this class uses, separately from the WebSocketConfig codes
     * sent to the outer handler. The default constructor binds it to the Looper of the thread that
     * builds this object, so notification and database work runs there.
     */
    private Handler recvHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Posted by saveDynamic after a new dynamic row is inserted.
                case 1:
                    JSONObject jsonPayload = (JSONObject) msg.obj;

                    pushDynamic(jsonPayload);
                    break;
                case 2:
                    pushHasFriend();
                    break;
                case 3:
                    /***
                     * {"type":"pushmsg","pushid":"11",
                     * "title":"标题","content":"内容","repeat":"1",
                     * "url":"http:\/\/www.baidu.com","msgid":"2"}
                     */

                    jsonPayload = (JSONObject) msg.obj;
                    pushMsg(jsonPayload);
                    break;
            }
        }
    };

    /***
     * 结合本地业务，做判断(收到消息)
     *
     * @param suc
     * @param task
     */
    public void handlerResult(boolean suc, Task task) {

        // Only SEND_SEND_ALARM is acted on. The task remark holds the dynamic id. The data's
        // "message" field is itself a JSON string, which gets sendState 1 or -1 added. Example:
        // data {"message":"{\"a\":1}"}, remark "12", suc true gives handlerLetter(CALL_SEND_ALARM,
        // "{\"a\":1,\"sendState\":1}", 12). Any exception, such as bad JSON or a non-numeric
        // remark, skips the update silently.
        switch (task.getWhat()) {
            case WebSocketConfig.SEND_SEND_ALARM:
                String dynamicId = task.getRemark();
                String data = task.getData();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String strJson = jsonObject.getString("message");
                    JSONObject msgJson = new JSONObject(strJson);
                    if (suc) {
                        msgJson.put("sendState", 1);
                    } else {
                        msgJson.put("sendState", -1);
                    }
                    this.handlerLetter(WebSocketConfig.CALL_SEND_ALARM, msgJson.toString(),
                            Integer.parseInt(dynamicId));
                } catch (Exception e) {

                }
                break;
            default:
                break;
        }

    }

    /***
     * 结合本地业务，做判断(超时)
     *
     * @param task
     */
    public void handlerTimeOut(Task task) {
        /**
         * 超时，登录一下。
         */
        mWSConnectionUtil.loginWebsocket();

        // A login has already been re-sent for every timed-out task. Task types not listed below
        // get nothing more.
        switch (task.getWhat()) {
            case WebSocketConfig.SEND_SEND_ALARM:
                String dynamicId = task.getRemark();
                String data = task.getData();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String strJson = jsonObject.getString("message");
                    JSONObject msgJson = new JSONObject(strJson);
                    // A timeout always marks the stored message as failed, the same as a server
                    // reply with non-zero errno.
                    msgJson.put("sendState", -1);
                    this.handlerLetter(WebSocketConfig.CALL_SEND_ALARM, msgJson.toString(),
                            Integer.parseInt(dynamicId));
                } catch (Exception e) {

                }

                break;
            case WebSocketConfig.SEND_ADD_FRIEND:
                // 处理添加好友类型
                JSONObject json = new JSONObject();
                // The synthetic payload copies the server reply shape with errno -1, so listeners
                // parse a timeout the same way as a failed reply.
                try {
                    json.put("type", "add_friend");
                    json.put("errno", -1);
                    this.handlerAddFriend(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WebSocketConfig.SEND_ADD_FRIEND_RESPONSE:
                // 处理响应' 接受/拒绝 加好友类型
                json = new JSONObject();
                try {
                    json.put("type", "add_friend_response");
                    json.put("errno", -1);
                    this.handlerAddFriend(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WebSocketConfig.SEND_DELETE_FRIEND:
                // 处理删除好友类型
                json = new JSONObject();
                try {
                    json.put("type", "delete_friend");
                    json.put("errno", -1);
                    this.handlerAddFriend(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case WebSocketConfig.SEND_SETRECVCALL:
                // 是否接收闹铃提醒
                json = new JSONObject();
                try {
                    // Unlike the friend cases, this payload also carries an empty errMsg.
                    json.put("type", "setrecvcall");
                    json.put("errno", -1);
                    json.put("errMsg", "");
                    this.handlerSetrecvcall(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /************************************************************************/
    /* 推送给handler的方法                                                   */
    /**
     * 给handler推送消息
     *
     * @param what
     * @param message
     * @param dynamicId
     */
    public void handlerLetter(int what, String message, int dynamicId) {
        // 修改留言状态
        try {
            // A dynamicId of zero or less skips the database update, but the handler is still
            // told.
            if (dynamicId > 0) {
                DynamicDao.getInstance(context).updateMessage(dynamicId,
                        message);
            }

            Message msg = new Message();
            msg.what = what;
            JSONObject json = new JSONObject();
            json.put("message", message);
            json.put("dynamicId", dynamicId);
            // Here obj is a JSON string with message and dynamicId. The other forwarding methods
            // put the raw payload string in obj.
            msg.obj = json.toString();
            // Queued like the other handler methods, so the callbacks are broadcast on the
            // handler's thread only.
            handler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给handler推送消息
     *
     * @param message
     */
    private void handlerAddFriend(String message) {
        // Each of these forwarding methods passes the payload string through unparsed, under one
        // WebSocketConfig code, and adds nothing else.
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_ADD_FRIEND;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 给handler推送消息
     *
     * @param message
     */
    private void handlerAddfriendResponse(String message) {
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_ADD_FRIEND_RESPONSE;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 给handler推送消息
     *
     * @param message
     */
    private void handlerDeletefriend(String message) {
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_DELETE_FRIEND;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 给handler推送消息
     *
     * @param message
     */
    private void handlerAddFriendRecv(String message) {
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_ADD_FRIEND_RECV;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 给handler推送消息
     *
     * @param message
     */
    private void handlerAddFriendResponseRecv(String message) {
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_ADD_FRIEND_RESPONSE_RECV;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 给handler推送消息
     *
     * @param message
     */
    private void handlerDeletefriendRecv(String message) {
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_DELETE_FRIEND_RECV;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 给handler推送消息
     *
     * @param message
     */
    private void handlerSetrecvcall(String message) {
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_SETRECVCALL;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 给handler推送消息
     *
     * @param message
     */
    private void handlerGetout(String message) {
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_GETOUT;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * 给handler推送时间闹铃到通知已看模块的消息
     */
    private void callTimeAlarmDynamic() {
        // Carries no obj. The code alone tells the receiver that a time alarm was added.
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_TIME_ALARM_DYNAMIC;
        handler.sendMessage(msg);
    }

    /**
     * 给handler推送WiFi闹铃到通知已看模块的消息
     */
    private void callWifiAlarmDynamic() {
        Message msg = new Message();
        msg.what = WebSocketConfig.CALL_WIFI_ALARM_DYNAMIC;
        handler.sendMessage(msg);
    }

    private void pushDynamic(JSONObject json) {
        // Used as both the PendingIntent request code and the notification id. Together with
        // FLAG_UPDATE_CURRENT, each new dynamic updates one notification and does not add another.
        int requestCode = 4;

        NotificationManager nm = getNotificationManager();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle data = new Bundle();
        // pushType tells MainActivity which kind of notification opened it: 1 here, 2 for friend
        // requests, 3 for server pushes.
        data.putInt("pushType", 1);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (dynamciBuilder == null) {
            dynamciBuilder = new NotificationCompat.Builder(context);
        }

        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this.context);
        // The unseen count is kept in SharedPreferences and raised by one per notification. With
        // two stored, the title becomes the resource text followed by "(3)".
        int num = spUtil.getRecvDynamicNum();
        num += 1;
        spUtil.setRecvDynamicNum(num);

        dynamciBuilder.setSmallIcon(R.drawable.notification);
        dynamciBuilder.setWhen(System.currentTimeMillis());
        dynamciBuilder.setContentTitle(receive_friend_clock + "(" + num + ")");
        dynamciBuilder.setContentText("");
        dynamciBuilder.setTicker(receive_friend_notification_msg);
        dynamciBuilder.setDefaults(Notification.DEFAULT_ALL);
        dynamciBuilder.setContentIntent(pendingIntent);

        Notification n = dynamciBuilder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_ONGOING_EVENT;
        nm.notify(requestCode, n);
    }

    private void pushHasFriend() {

        NotificationManager nm = getNotificationManager();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle data = new Bundle();
        data.putInt("pushType", 2);
        intent.putExtras(data);
        // Uses request code 1000 with FLAG_ONE_SHOT, and the notification is posted under id 3.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1000,
                intent, PendingIntent.FLAG_ONE_SHOT);
        if (friendBuilder == null) {
            friendBuilder = new NotificationCompat.Builder(context);
        }

        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this.context);

        int num = spUtil.getRecvApplyFriendNum();
        num += 1;
        spUtil.setRecvApplyFriendNum(num);

        friendBuilder.setSmallIcon(R.drawable.icon);
        friendBuilder.setWhen(System.currentTimeMillis());
        friendBuilder.setContentTitle(friend_request + "(" + num + ")");
        friendBuilder.setContentText("");
        friendBuilder.setTicker(friend_request + "!");
        friendBuilder.setDefaults(Notification.DEFAULT_ALL);
        friendBuilder.setContentIntent(pendingIntent);

        Notification n = friendBuilder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS
                | Notification.FLAG_ONGOING_EVENT;
        nm.notify(3, n);
    }

    /**
     * 处理服务推送的消息
     *
     * @param json
     */
    protected void pushMsg(JSONObject json) {
        int pushId = 0;
        String title = "";
        String content = "";
        String url = "";
        int msgId = 0;

        // Defaults if a field is missing: pushId 0, repeat 1 hour, empty strings, msgId 0.
        int repeat = 1;
        // One try covers all the fields. A bad value stops parsing, and the fields after it keep
        // their defaults.
        try {
            if (json.has("pushid")) {
                pushId = json.getInt("pushid");
            }
            if (json.has("title")) {
                title = json.getString("title");
            }
            if (json.has("content")) {
                content = json.getString("content");
            }
            if (json.has("repeat")) {
                repeat = json.getInt("repeat");
            }
            if (json.has("url")) {
                url = json.getString("url");
            }
            if (json.has("msgid")) {
                msgId = json.getInt("msgid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String selection = "pushId=?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(pushId);

        List<PushMsg> list = PushMsgDao.getInstance(context).getPushMsgList(
                selection, selectionArgs);

        boolean isNotification = false;
        PushMsg pushMsg = null;
        // A pushId never stored before always notifies. A stored one notifies again only after
        // repeat hours from its stored pushTime. Example: stored 10:00:00 and repeat 2 notify at
        // or after 12:00:00. repeat is taken from the incoming message, not from the stored row.
        if (list == null || list.size() <= 0) {
            isNotification = true;
        } else {
            pushMsg = list.get(0);
            String pushTime = pushMsg.getPushTime();

            long nPushTime = DateUtil.getTimeMillis(pushTime,
                    "yyyy-MM-dd HH:mm:ss");
            long currTime = System.currentTimeMillis();
            if (currTime >= nPushTime + repeat * 60 * 60 * 1000) {
                isNotification = true;
            }
        }

        if (isNotification) {

            NotificationManager nm = getNotificationManager();
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle data = new Bundle();
            data.putInt("pushType", 3);
            data.putString("url", url);
            data.putInt("msgId", msgId);
            intent.putExtras(data);
            // pushId is the request code and the notification id. Pushes with different ids show
            // separately, and the same id replaces the earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);

            builder.setSmallIcon(R.drawable.icon);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setTicker(title);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setContentIntent(pendingIntent);

            Notification n = builder.build();
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            nm.notify(pushId, n);

            // Reusing the stored row keeps its database id, which picks update over insert below.
            // pushTime is reset to now, which restarts the repeat window.
            if (pushMsg == null) {
                pushMsg = new PushMsg();
            }
            pushMsg.setPushId(pushId);
            pushMsg.setTitle(title);
            pushMsg.setContent(content);
            pushMsg.setPushTime(DateUtil.getDateFormat(new Date(),
                    "yyyy-MM-dd HH:mm:ss"));
            pushMsg.setRepeat(repeat);
            pushMsg.setUrl(url);
            pushMsg.setMsgId(msgId);
            /************** 保存到数据库 **************/
            if (pushMsg.getId() != null && pushMsg.getId() > 0) {
                ContentValues values = new ContentValues(7);
                values.put("pushId", pushMsg.getPushId());
                values.put("title", pushMsg.getTitle());
                values.put("content", pushMsg.getContent());
                values.put("pushTime", pushMsg.getPushTime());
                values.put("repeat", pushMsg.getRepeat());
                values.put("url", pushMsg.getUrl());
                values.put("msgId", pushMsg.getMsgId());
                String whereClause = "id=?";
                String[] whereArgs = new String[1];
                whereArgs[0] = String.valueOf(pushMsg.getId());
                PushMsgDao.getInstance(context).update(values, whereClause,
                        whereArgs);
            } else {
                PushMsgDao.getInstance(context).insert(pushMsg);
            }
        }
    }

    /**
     * 获取系统通知栏的管理器
     *
     * @return
     */
    private NotificationManager getNotificationManager() {
        return (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void saveDynamic(JSONObject json) throws JSONException {
        String sid = json.getString("sid");
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        int uid = userInfo.getUid();

        // A sid that is already stored is ignored, so a message the server sends again is not
        // processed twice.
        boolean isExist = DynamicDao.getInstance(context).isExistDynamic(
                Integer.parseInt(sid));

        if (!isExist) {
            String message = json.getString("message");

            Dynamic dynamic = new Dynamic();
            JSONObject msgJson = new JSONObject(message);
            dynamic.setSid(Integer.parseInt(sid));
            dynamic.setUid(uid);
            dynamic.setMessage(msgJson.toString());
            String createTime = msgJson.getString("createTime");
            dynamic.setCreateTime(createTime);

            // The row is inserted only when addAlarm succeeds. The server delete and the
            // notification follow only a successful insert (id > 0), so a failed insert leaves the
            // message on the server.
            if (this.addAlarm(msgJson)) {
                int id = DynamicDao.getInstance(context).insert(dynamic);
                if (id > 0) {
                    SharedPreferencesUtil sp = new SharedPreferencesUtil(
                            context);
                    // Sets the preference that marks new dynamics as unseen.
                    sp.setDynamicRed(true);
                    // 确认收到该条信息，服务器删除
                    mWSConnectionUtil.sendDelete(sid);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = json;
                    recvHandler.sendMessage(msg);
                }
            }

        }
    }

    /**
     * Type 1 carries a CALLS array of timed alarms. Type 2 carries one Wi-Fi alarm in top-level
     * fields. Any other type adds nothing but still returns true. Any exception, including a
     * failed parseInt, returns false, so saveDynamic does not store the message.
     */
    private boolean addAlarm(JSONObject msgJson) {
        try {
            String type = msgJson.getString(CallMsg.TYPE);
            int iType = Integer.parseInt(type);
            String txt = "";
            String attachPic = "";
            String attachVoice = "";
            String fromNickname = "";
            String fromUid = "";
            Friend friend;

            if (1 == iType) {
                String dateFormat = "";
                String mode = "";
                String repeat = "";
                String week = "";
                String stopDatetime = "2099-12-31 23:59";
                Integer isBirthtype = 0;
                int attachVoiceTime = 0;
                /***
                 *
				 [{"dateFormat":"2015-01-26 18:51:00",
				 "txt":"food-插入的第一条闹铃",
				 "attach_pic":"",
				 "attach_voice":"",
				 "mode":"3",
				 "repeat":"0",
				 "week":"",
				 "stopDatetime":"2099-12-31 23:59" ,
				 "attach_voice_time":"6"}
                 */

                fromUid = msgJson.getString(CallMsg.FROM_UID);
                JSONArray jArray = msgJson.getJSONArray(CallMsg.CALLS);

                // 先判断是不是好友里的，能不能加入。
                friend = this.getFriendRemark(fromUid);
                // The sender must be a stored friend of the current user whose flag is neither 10
                // nor 12. Otherwise nothing is added and the message is not saved.
                if (null == friend
                        || 10 == friend.getFlag()
                        || 12 == friend
                        .getFlag()) {
                    return false;
                }

                fromNickname = msgJson.getString(CallMsg.FROM_NICKNAME);

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject item = jArray.getJSONObject(i);
                    dateFormat = item.getString(CallMsg.DATE_FORMAT);
                    txt = item.getString(CallMsg.TXT);
                    // Per-item defaults: mode is "3" when absent but "0" when present and empty.
                    // repeat and week become "0" when absent or empty. stopDatetime falls back to
                    // 2099-12-31 23:59.
                    mode = "3";
                    if (item.has(CallMsg.MODE)) {
                        mode = item.getString(CallMsg.MODE);
                        if (mode.equals("")) {
                            mode = "0";
                        }
                    }

                    repeat = "0";
                    if (item.has(CallMsg.REPEAT)) {
                        repeat = item.getString(CallMsg.REPEAT);
                        if (repeat.equals("")) {
                            repeat = "0";
                        }
                    }

                    week = "0";
                    if (item.has(CallMsg.WEEK)) {
                        week = item.getString(CallMsg.WEEK);
                        if (week.equals("")) {
                            week = "0";
                        }
                    }
                    attachPic = "";
                    if (item.has(CallMsg.ATTACH_PIC)) {
                        attachPic = item.getString(CallMsg.ATTACH_PIC);
                    }

                    attachVoice = "";
                    if (item.has(CallMsg.ATTACH_VOICE)) {
                        attachVoice = item.getString(CallMsg.ATTACH_VOICE);
                    }

                    attachVoiceTime = 0;
                    if (item.has(CallMsg.ATTACH_VOICE_TIME)) {
                        String strAttachVoiceTime = item.getString(CallMsg.ATTACH_VOICE_TIME);
                        if (strAttachVoiceTime.equals("")) {
                            strAttachVoiceTime = "0";
                        }
                        // An empty voice time counts as 0. A non-numeric one throws, which ends
                        // the loop and makes addAlarm return false, even if earlier items were
                        // already added.
                        attachVoiceTime = Integer.parseInt(strAttachVoiceTime);
                    }
                    stopDatetime = "2099-12-31 23:59";
                    if (item.has(CallMsg.STOP_TIME)) {
                        stopDatetime = item.getString(CallMsg.STOP_TIME);
                        if (stopDatetime.equals("")) {
                            stopDatetime = "2099-12-31 23:59";
                        }
                    }

                    AlarmAPI alarmAPI = new AlarmAPI(context);
                    alarmAPI.addAlarm(dateFormat, txt, Integer
                            .parseInt(mode), Integer.parseInt(repeat),
                            week, attachPic, attachVoice,
                            attachVoiceTime, stopDatetime, fromUid,
                            fromNickname, isBirthtype);
                    // The next alarm is rescheduled, and one CALL_TIME_ALARM_DYNAMIC is sent after
                    // each item, so three items give three messages.
                    ServiceForBroadcast.setNextAlarmB();
                    this.callTimeAlarmDynamic();
                }
            } else if (2 == iType) {
                /***
                 * [{"type":"2","dateFormat":"2015-01-04 10:50",
                 * "txt":"wifi-插入的第一条闹铃","attach_pic":"","attach_voice":"","status":"0",
                 * "mode":"3","repeat":"0","way":"1",
                 * "stopDatetime":"2099-12-31 23:59","wid":"7" ,
                 * "attach_voice_time":"55","isAllowShake":"0",
                 * "ssid":"ExampleWifi", "desc":"AP信号描述，可以根据它判断当前Wifi状况"}]
                 */

                fromUid = msgJson.getString(CallMsg.FROM_UID);
                // 先判断是不是好友里的，能不能加入。
                friend = this.getFriendRemark(fromUid);
                if (null == friend
                        || 10 == friend.getFlag()
                        || 12 == friend
                        .getFlag()) {
                    return false;
                }

                fromNickname = msgJson.getString(CallMsg.FROM_NICKNAME);
                String ssid = msgJson.getString(CallMsg.SSID);
                String desc = msgJson.getString(CallMsg.DESC);
                txt = msgJson.getString(CallMsg.TXT);
                attachPic = "";
                if (msgJson.has(CallMsg.ATTACH_PIC)) {
                    attachPic = msgJson.getString(CallMsg.ATTACH_PIC);
                }

                attachVoice = "";
                if (msgJson.has(CallMsg.ATTACH_VOICE)) {
                    attachVoice = msgJson.getString(CallMsg.ATTACH_VOICE);
                }

                // Unlike type 1, these values are not normalised when empty. An empty string
                // reaching parseInt below throws, and addAlarm returns false.
                String attachVoiceTime = "0";
                if (msgJson.has(CallMsg.ATTACH_VOICE_TIME)) {
                    attachVoiceTime = msgJson.getString(CallMsg.ATTACH_VOICE_TIME);
                }

                String mode = "3";
                if (msgJson.has(CallMsg.MODE)) {
                    mode = msgJson.getString(CallMsg.MODE);
                }

                String repeat = "0";
                if (msgJson.has(CallMsg.REPEAT)) {
                    repeat = msgJson.getString(CallMsg.REPEAT);
                }

                String way = msgJson.getString(CallMsg.WAY);

                String secret = "0";
                String title = "";
                String detail = "";
                if (msgJson.has(CallMsg.SECRET)) {
                    secret = msgJson.getString(CallMsg.SECRET);
                }
                if (msgJson.has(CallMsg.TITLE)) {
                    title = msgJson.getString(CallMsg.TITLE);
                }
                if (msgJson.has(CallMsg.DETAIL)) {
                    detail = msgJson.getString(CallMsg.DETAIL);
                }

                WifiAPI wifiAPI = new WifiAPI(context);
                wifiAPI.editWifiAlarm(ssid, desc, txt, attachPic,
                        attachVoice, Integer.parseInt(attachVoiceTime),
                        Integer.parseInt(mode), Integer
                                .parseInt(repeat), Integer.parseInt(way), 1,
                        Integer.parseInt(fromUid), Integer.parseInt(secret),
                        title, detail);
                // secret 0 reports a Wi-Fi alarm and 1 a time alarm. Any other value sends neither
                // message, but addAlarm still returns true.
                int sc = Integer.parseInt(secret);
                if (sc == 0) {
                    this.callWifiAlarmDynamic();
                } else if (1 == sc) {
                    this.callTimeAlarmDynamic();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * 根据好友ID获取本地的Friend。这里主要是确认是否存在，以及获取好友是否拒收强制闹铃。
     *
     * @param fid
     * @return
     */
    private Friend getFriendRemark(String fid) {
        Friend friend = null;
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        // Matches the logged-in user's uid and the given friend id. The first match is returned,
        // or null when there is none.
        String selection = "uid=? and fid=?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(userInfo.getUid());
        selectionArgs[1] = fid;
        List<Friend> list = FriendDao.getInstance(context).getFriends(
                selection, selectionArgs, null);
        if (list.size() > 0) {
            friend = list.get(0);
        }
        return friend;
    }

}
