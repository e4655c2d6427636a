/*
 * Defines shared constants for the websocket layer: JSON field keys, string message-type values
 * and integer command codes. Codes 0 to 10 name commands for the service. Codes 1000 to 1013 name
 * incoming events, which WebSocketTools.handleTask switches on, and 2000 carries the main
 * activity's run status.
 */
package com.lantelor.bbcall.wsocket;

/**
 * Every member is a public static final compile-time constant, so other classes compile its value
 * straight into their own code; after changing one, recompile every class that uses it.
 */
public class WebSocketConfig {

    /**
     * Field keys, used as names inside JSON objects rather than as values.
     */
    public static final String SID = "sid";
    public static final String TYPE = "type";
    public static final String MESSAGE = "message";

    // 消息类型类型
    public static final String LOGIN_TYPE = "login";
    /**
     * Type strings like these are values carried in a message, unlike the field keys above.
     */
    public static final String LETTER_TYPE = "letter_with_sign";




    /** service执行登录消息命令*/
    public static final int SEND_LOGIN = 0;

    /** service执行心跳*/
    public static final int PING_WEBSOCKET = 1;

    /** service执行发送报警消息*/
    public static final int SEND_SEND_ALARM = 2;

    /** service执行发送共享报警消息*/
    public static final int SEND_SHARE_ALARM = 3;

    /** service执行登出*/
    public static final int SEND_LOGOUT = 4;

    /** service执行得到最近消息的历史命令*/
    public static final int SEND_HISTORY = 5;

    /** service执行消息删除命令*/
    public static final int SEND_DELETE = 6;

    /** service 执行添加好友请求命令*/
    public static final int SEND_ADD_FRIEND = 7;

    /** service 执行添加好友请求回复命令*/
    public static final int SEND_ADD_FRIEND_RESPONSE = 8;

    /** service 执行删除好友命令*/
    public static final int SEND_DELETE_FRIEND = 9;

    /** service 下载是否接收好友的报文*/
    public static final int SEND_SETRECVCALL = 10;

    /** 接收到的报警动态*/
    public static final int CALL_GETDYNAMIC_LIST = 1000;
    /** 接收到的判断是否通话中的消息*/
    public static final int CALL_SEND_ALARM = 1002;
    /** 接收到的所有共享报警*/
    public static final int CALL_SHARE_ALARM = 1003;
    /** 接收到被加为好友请求*/
    public static final int CALL_ADD_FRIEND = 1004;
    /** 接收到被加好友回复响应*/
    public static final int CALL_ADD_FRIEND_RESPONSE = 1005;
    /** 接收到的添加好友*/
    public static final int CALL_ADD_FRIEND_RECV = 1006;
    /** 接收到的添加好友时回应的响应*/
    public static final int CALL_ADD_FRIEND_RESPONSE_RECV = 1007;
    /** 接收到的删除好友*/
    public static final int CALL_DELETE_FRIEND = 1008;
    /** 接收到的删除好友的响应*/
    public static final int CALL_DELETE_FRIEND_RECV = 1009;

    /** 是否接收定位报文*/
    public static final int CALL_SETRECVCALL = 1013;
    /** 接收到的系统动态*/
    public static final int CALL_TIME_ALARM_DYNAMIC = 1010;
    /** 接收到的wifi动态*/
    public static final int CALL_WIFI_ALARM_DYNAMIC = 1011;
    /** 接收到被人登录挤掉消息*/
    public static final int CALL_GETOUT = 1012;

    /**
     * Field keys for the request id and error details; ERRMSG is spelled "errMsg" in camel case
     * while the others are lower case, so the exact spelling matters when building or reading a
     * field.
     */
    public static final String REQUESTID = "requestid";
    public static final String ERRNO = "errno";
    public static final String ERRMSG = "errMsg";

    public static final String PING = "ping";
    public static final String DONE = "done";
    public static final String LOGOUT_TYPE = "logout";
    public static final String DELETE = "delete";

    /**
     * Friend actions come as a base type plus a _recv variant, matching the split in the CALL_
     * codes 1004 to 1009.
     */
    public static final String ADD_FRIEND_TYPE = "add_friend";
    public static final String ADD_FRIEND_RESPONSE_TYPE = "add_friend_response";
    public static final String ADD_FRIEND_RECV_TYPE = "add_friend_recv";
    public static final String ADD_FRIEND_RESPONSE_RECV_TYPE = "add_friend_response_recv";
    public static final String DELETE_FRIEND_TYPE = "delete_friend";
    public static final String DELETE_FRIEND_RECV_TYPE = "delete_friend_recv";
    public static final String GET_OUT = "getout";
    public static final String SETRECVCALL = "setrecvcall";

    /** 退出程序，向websocketservice告诉mainactivity运行的状态*/
    public static final int MAIN_ACTIVITY_RUN_STATUS = 2000;
}
