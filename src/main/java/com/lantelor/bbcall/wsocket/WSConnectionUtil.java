/*
 * Builds the JSON requests the client sends over the websocket and hands each one, wrapped in a
 * Task, to WSConnection.addTask(). Every builder here checks a uid first and returns without doing
 * anything when it is 0. It then gives the request a requestid of the form uid_n, with n being
 * System.nanoTime() modulo 100000000. The task's what and type name the command, and count and
 * try_times start at 0. Sending a letter is the heavy path: sendAlarmMsg() moves to a background
 * executor, which stores or reloads the letter as a Dynamic row and uploads local picture and
 * voice attachments over HTTP before queuing the signed letter. Storage and upload failures are
 * reported through WSConnection.handlerLetter() and no task is queued.
 */
package com.lantelor.bbcall.wsocket;

import android.content.Context;

import com.lantelor.bbcall.db.bean.Dynamic;
import com.lantelor.bbcall.db.dao.DynamicDao;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.AttachmentPutPhpTools;
import com.lantelor.bbcall.util.CallMsg;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.UserInfoTool;

import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSConnectionUtil {
    private Context context = null;
    private WSConnection mWSConnection = null;

    public WSConnectionUtil(Context context, WSConnection wsConnection) {
        this.context = context;
        this.mWSConnection = wsConnection;
    }

    /**
     *发送登录指令
     */
    public void loginWebsocket()  {
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        String acc = userInfo.getAcc();
        int uid = userInfo.getUid();

        if (uid == 0) {
            return;
        }

        String pwd = userInfo.getPwd();
        try {
            String pwdMD5 = UserInfoTool.getInstance().getMD5(pwd);
            // sign = MD5( acc + "&" + MD5( pwd ) )
            String signStr = acc + "&" + pwdMD5;
            String sign = UserInfoTool.getInstance().getMD5(signStr);

            // Example: uid 42 with nanoTime 1234567890123 keeps 67890123 and yields the requestid
            // "42_67890123". Net matches replies by this string in done(), and it is only as
            // distinct as the last eight digits of the nanosecond clock.
            long nanoTime = System.nanoTime() % 100000000;
            String requestid = String.valueOf(nanoTime);
            // uid_rannum
            requestid = uid + "_" + requestid;
            JSONObject params = new JSONObject();
            params.put("type", "login");
            params.put("requestid", requestid);
            params.put("account", acc);
            params.put("sign", sign);

            Task task = new Task();
            task.setRequestid(requestid);
            task.setWhat(WebSocketConfig.SEND_LOGIN);
            task.setType("login");
            task.setData(params.toString());
            // Net's beginSendTaskToServer() overwrites these to try 1 and count 0 when it first
            // sends the task.
            task.setCount(0);
            task.setTry_times(0);

            mWSConnection.addTask(task);

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable or a put fails, the error is only logged and no login task is
            // queued.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *发送退出登录指令
     */
    public void sendLogout(Integer uid) {
        // Checks the uid passed in, not the stored one, so a logout can still be built while the
        // stored uid is 0.
        if(uid == 0) {
            return;
        }
        try {

            JSONObject params = new JSONObject();
            params.put("type", "logout");
            params.put("uid", uid);

            long nanoTime = System.nanoTime() % 100000000;
            String requestid = String.valueOf(nanoTime);
            // uid_rannum
            requestid = uid + "_" + requestid;
            params.put("requestid", requestid);

            Task task = new Task();
            task.setRequestid(requestid);
            task.setWhat(WebSocketConfig.SEND_LOGOUT);
            task.setType("logout");
            task.setData(params.toString());
            task.setCount(0);
            task.setTry_times(0);

            mWSConnection.addTask(task);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *发送ping
     */
    public void sendPing() {
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        int uid = userInfo.getUid();

        if (uid == 0) {
            return;
        }

        //  有网络时才发送
        if (CheckNetStateUtil.getNetState(context) != CheckNetStateUtil.NO_INTERNET_STATE) {
            // This whole block is skipped while the device reports no internet, so no ping task is
            // queued then.
            try {
                JSONObject params = new JSONObject();
                params.put("type", "ping");
                params.put("uid", uid);

                // uid_rannum（Net只发送有requestid的任务）
                String requestid = uid + "_" + System.nanoTime() % 100000000;
                params.put("requestid", requestid);

                Task task = new Task();
                task.setRequestid(requestid);
                task.setWhat(WebSocketConfig.PING_WEBSOCKET);
                task.setType("ping");
                task.setData(params.toString());
                task.setCount(0);
                task.setTry_times(0);

                mWSConnection.addTask(task);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *发送短信通知信息
     */
    public void sendAlarmMsg(final JSONObject arg) {

        // Runs on the shared HttpAsync executor because sendAlarmMsgToFriends() does database
        // work, sleeps and uploads files, and the caller returns at once.
        HttpAsync.executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An arg without message or dynamicId is dropped without any log or failure
                    // report.
                    String message = arg.getString("message");
                    int dynamicId = arg.getInt("dynamicId");
                    sendAlarmMsgToFriends(message, dynamicId);
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 发送添加朋友
     */
    public void sendAddFriend(String accf, String remark) {

        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        int uid = userInfo.getUid();

        if (uid == 0) {
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("type", "add_friend");
            params.put("uid", uid);
            params.put("accf", accf);
            params.put("remark", remark);

            long nanoTime = System.nanoTime() % 100000000;
            String requestid = String.valueOf(nanoTime);
            // uid_rannum
            requestid = uid + "_" + requestid;
            params.put("requestid", requestid);

            Task task = new Task();
            task.setRequestid(requestid);
            task.setWhat(WebSocketConfig.SEND_ADD_FRIEND);
            task.setType("add_friend");
            task.setData(params.toString());
            task.setCount(0);
            task.setTry_times(0);

            mWSConnection.addTask(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送添加朋友回复信息
     *
     * @param arg
     */
    public void sendAddFriendResponse(JSONObject arg) {

        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        int uid = userInfo.getUid();

        if (uid == 0) {
            return;
        }
        try {
            long nanoTime = System.nanoTime() % 100000000;
            String requestid = String.valueOf(nanoTime);
            // uid_rannum
            requestid = uid + "_" + requestid;
            // arg is changed in place: the caller's object gains requestid, and its whole content
            // becomes the request body, since nothing else is added here.
            arg.put("requestid", requestid);

            Task task = new Task();
            task.setRequestid(requestid);
            task.setWhat(WebSocketConfig.SEND_ADD_FRIEND_RESPONSE);
            task.setType("add_friend_response");
            task.setData(arg.toString());
            task.setCount(0);
            task.setTry_times(0);

            mWSConnection.addTask(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as sendAddFriendResponse(): the caller's arg gains a requestid and
     * is sent as is, typed delete_friend.
     */
    public void sendDeleteFriend(JSONObject arg) {

        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        int uid = userInfo.getUid();

        if (uid == 0) {
            return;
        }
        try {
            long nanoTime = System.nanoTime() % 100000000;
            String requestid = String.valueOf(nanoTime);
            // uid_rannum
            requestid = uid + "_" + requestid;
            arg.put("requestid", requestid);

            Task task = new Task();
            task.setRequestid(requestid);
            task.setWhat(WebSocketConfig.SEND_DELETE_FRIEND);
            task.setType("delete_friend");
            task.setData(arg.toString());
            task.setCount(0);
            task.setTry_times(0);

            mWSConnection.addTask(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 	向该用户所有朋友发送动态
     *
     * @param message
     * @param dynamicId
     */
    private void sendAlarmMsgToFriends(String message, int dynamicId) {
        try {
            JSONObject msgJson;
            UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
            int fromUid = userInfo.getUid();
            // A dynamicId of 0 or less means a new letter that must be stored first; a positive id
            // resends a stored one. In both cases the message gets SEND_STATE 0 and SEND_TYPE
            // letter before any upload.
            if (dynamicId <= 0) { //  新的动态
                msgJson = new JSONObject(message);
                //  1.保存到数据库
                Dynamic dynamic = new Dynamic();
                dynamic.setCreateTime(msgJson.getString(CallMsg.CREATE_TIME));
                dynamic.setSid(0);
                dynamic.setUid(fromUid);
                msgJson.put(CallMsg.SEND_STATE, 0);	//  未发送
                msgJson.put(CallMsg.SEND_TYPE, "letter");   // 信件
                String msg = msgJson.toString();
                dynamic.setMessage(msg);
                // insert() returns the new row id, and from here on that id is what failure
                // reports and the task's remark carry.
                dynamicId = DynamicDao.getInstance(context).insert(dynamic);
                if (dynamicId <= 0) {   // 保存到sql失败
                    // 发送失败，显示重发按钮
                    mWSConnection.handlerLetter(WebSocketConfig.CALL_SEND_ALARM, null, dynamicId);
                    return;
                }
            }else{
                Dynamic dynamic = DynamicDao.getInstance(context).findById(dynamicId);
                if (dynamic == null) { // 读取失败
                    // 发送失败，显示重发按钮
                    mWSConnection.handlerLetter(WebSocketConfig.CALL_SEND_ALARM, null, dynamicId);
                    return;
                }
                String msg = dynamic.getMessage();
                // The stored text is parsed afresh, so its attachment values are checked again by
                // uploadAttach().
                msgJson = new JSONObject(msg);
                msgJson.put(CallMsg.SEND_STATE, 0);	//  未发送
                msgJson.put(CallMsg.SEND_TYPE, "letter");   // 信件
            }
            //  2.使用Sql返回的id
            int type = msgJson.getInt(CallMsg.TYPE);    //  类型--语音or纯文本
            // Type 1 keeps attachments on each entry of the CALLS array, type 2 keeps them on the
            // message itself, and any other type is sent with no uploads.
            if (1 == type) {    // 语音   上传附件到HTTP服务器(包括语音、图片）
                JSONArray jArray = msgJson.getJSONArray(CallMsg.CALLS);
                for (int i = 0; i < jArray.length(); i++) {
                    // getJSONObject returns the element held in the array, so the stop time and
                    // URL edits below appear in msgJson.toString() later.
                    JSONObject callsJson = jArray.getJSONObject(i);
                    if (!callsJson.has(CallMsg.STOP_TIME)) {	//  放入结束时间（接口后台要求，否则影响转发计算结果）
                        // Only entries without a stop time get the fixed value; existing ones are
                        // left alone.
                        callsJson.put(CallMsg.STOP_TIME, "2099-12-31 23:59");
                    }
                    // The first failed upload aborts the whole letter. uploadAttach() has already
                    // reported it, and later entries are not processed.
                    if (!uploadAttach(dynamicId, msgJson, callsJson)) {
                        return;
                    }
                }
            } else if (2 == type) {	//  纯文本    上传附件到HTTP服务器(包括语音、图片）
                if (!uploadAttach(dynamicId, msgJson, msgJson)) {
                    return;
                }
            }
            //  3.获取朋友列表
            JSONArray toUid = msgJson.getJSONArray("toUid");
            // 4.发送到服务器
            JSONObject params = new JSONObject();
            String acc = userInfo.getAcc();
            String pwd = userInfo.getPwd();
            String pwdMD5 = UserInfoTool.getInstance().getMD5(pwd);
            // sign = MD5( acc + "&" + MD5( pwd ) )
            String signStr = acc + "&" + pwdMD5;
            String sign = UserInfoTool.getInstance().getMD5(signStr);

            params.put("sign", sign);
            params.put("type", "letter_with_sign");
            params.put("from", acc);
            // toUid was read with getJSONArray, so a message without a toUid array ends in the
            // logged JSONException and no task is queued.
            params.put("to", toUid);
            // The message goes in as a string, not a nested object, and by now holds the uploaded
            // URLs in place of local paths.
            params.put("message", msgJson.toString());

            long nanoTime = System.nanoTime() % 100000000;
            String requestid = String.valueOf(nanoTime);
            // uid_rannum
            requestid = fromUid + "_" + requestid;
            params.put("requestid", requestid);

            Task task = new Task();
            task.setRequestid(requestid);
            task.setWhat(WebSocketConfig.SEND_SEND_ALARM);
            task.setType("letter_with_sign");
            task.setData(params.toString());
            // remark holds the Dynamic row id as text, which ties this task back to the stored
            // letter.
            task.setRemark(String.valueOf(dynamicId));
            task.setCount(0);
            task.setTry_times(0);

            mWSConnection.addTask(task);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     *  删除最近一条留言
     * @param sid
     */
    public void sendDelete(String sid) {
        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        int uid = userInfo.getUid();
        if (uid == 0) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("type", "delete");
            params.put("uid", uid);
            // sid must be a decimal integer string: Integer.valueOf throws NumberFormatException
            // otherwise, and the JSONException handler below does not catch that.
            params.put("sid", Integer.valueOf(sid));

            long nanoTime = System.nanoTime() % 100000000;
            String requestid = String.valueOf(nanoTime);
            // uid_rannum
            requestid = uid + "_" + requestid;
            params.put("requestid", requestid);

            Task task = new Task();
            task.setRequestid(requestid);
            task.setWhat(WebSocketConfig.SEND_DELETE);
            task.setType("delete");
            task.setData(params.toString());
            task.setCount(0);
            task.setTry_times(0);

            mWSConnection.addTask(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *  查询朋友信件Sinbox
     */
    public void sendHistory() {

        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        int uid = userInfo.getUid();

        if (uid == 0) {   // 未登录失败
            return;
        }

        JSONObject params = new JSONObject();
        try{
            params.put("type", "history");    //  查询历史信件请求
            params.put("uid", uid);

            long nanoTime = System.nanoTime() % 100000000;
            String requestid = String.valueOf(nanoTime);
            // uid_rannum
            requestid = uid + "_" + requestid;
            params.put("requestid", requestid);

            Task task = new Task();
            task.setRequestid(requestid);
            task.setWhat(WebSocketConfig.SEND_HISTORY);
            task.setType("history");
            task.setData(params.toString());
            task.setCount(0);
            task.setTry_times(0);

            mWSConnection.addTask(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *    设置朋友的接收电话通知
     *
     * @param fid
     * @param set
     */
    public void sendSetrecvcall(String fid, Integer set) {

        UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
        int uid = userInfo.getUid();

        if (uid == 0) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("type", "setrecvcall");
            params.put("uid", uid);
            params.put("fid", fid);
            params.put("set", set);


            long nanoTime = System.nanoTime() % 100000000;
            String requestid = String.valueOf(nanoTime);
            // uid_rannum
            requestid = uid + "_" + requestid;
            params.put("requestid", requestid);

            Task task = new Task();
            task.setRequestid(requestid);
            task.setWhat(WebSocketConfig.SEND_SETRECVCALL);
            task.setType("setrecvcall");
            task.setData(params.toString());
            task.setCount(0);
            task.setTry_times(0);

            mWSConnection.addTask(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *  上传语音和图片附件
     *
     * @param dynamicId
     * @param msgJson
     * @param callsJson
     * @return
     * @throws JSONException
     */
    private boolean uploadAttach(int dynamicId, JSONObject msgJson, JSONObject callsJson) throws JSONException {
        // A missing key leaves the value empty, which skips that upload. A value containing http
        // counts as already uploaded and is skipped too, so resending a letter does not upload the
        // same file again.
        String attach_pic = "";
        String attach_voice = "";
        if (callsJson.has(CallMsg.ATTACH_PIC)) {
            attach_pic = callsJson.getString(CallMsg.ATTACH_PIC);
        }
        if (callsJson.has(CallMsg.ATTACH_VOICE)) {
            attach_voice = callsJson.getString(CallMsg.ATTACH_VOICE);
        }
//			发送到HTTP服务器
        if (!attach_pic.equals("")
                && !attach_pic.contains("http")) {
            //  多次尝试上传
            int try_times = 3;
            try {
                // A single 100 ms pause comes first; after it, up to three uploadFile() calls run
                // back to back until one returns a URL.
                Thread.sleep(100); // 0.1秒
                AttachmentPutPhpTools uploadTools = new AttachmentPutPhpTools(context, attach_pic);
                String attach_pic_url = null;
                for (int i = 0; i < try_times; i++) {
                    attach_pic_url = uploadTools.uploadFile();
                    if (attach_pic_url != null) {
                        break;
                    }
                }
                if (attach_pic_url == null) { //  上传失败
                    // 发送失败，显示重发按钮
                    msgJson.put(CallMsg.SEND_STATE, -1);
                    // On failure the whole message is marked SEND_STATE -1 and reported with its
                    // text and dynamicId. Returning false stops the caller before the letter is
                    // queued.
                    mWSConnection.handlerLetter(WebSocketConfig.CALL_SEND_ALARM, msgJson.toString(), dynamicId);
                    return false;
                }
                // The local path is replaced by the returned URL in the object that held it.
                callsJson.put(CallMsg.ATTACH_PIC, attach_pic_url);
            } catch (InterruptedException e) {
                // If the sleep is interrupted, the picture is neither uploaded nor reported as
                // failed, and the method goes on to the voice attachment.
                e.printStackTrace();
            }
        }
        // Voice is handled only after the picture succeeded or was skipped, and follows the same
        // steps as the picture branch.
        if (!attach_voice.equals("")
                && !attach_voice.contains("http")) {

            int try_times = 3;
            try {
                Thread.sleep(100);// 0.1秒
                AttachmentPutPhpTools uploadTools = new AttachmentPutPhpTools(context, attach_voice);
                String attach_voice_url = null;
                for (int j = 0; j < try_times; j++) {
                    attach_voice_url = uploadTools.uploadFile();
                    if (attach_voice_url != null) {
                        break;
                    }
                }
                if (attach_voice_url == null) { // 上传失败
                    // 发送失败，显示重发按钮
                    msgJson.put(CallMsg.SEND_STATE, -1);
                    mWSConnection.handlerLetter(WebSocketConfig.CALL_SEND_ALARM, msgJson.toString(), dynamicId);
                    return false;
                }
                callsJson.put(CallMsg.ATTACH_VOICE, attach_voice_url);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
