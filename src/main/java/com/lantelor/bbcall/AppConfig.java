/*
 * Shared constants: numeric result codes, the name of a response error field, names of local
 * preference stores, storage paths and file suffixes, an alarm lead time, a default far-future
 * stop date-time, and server endpoint paths. The endpoint paths are relative and carry no leading
 * slash.
 */
package com.lantelor.bbcall;

public class AppConfig {

    /**
     * SUCCESS and FAILURE are the plain outcomes; JSONEXCEPTION and SERVER_EXCEPTION use distinct
     * larger negative values so a caller can tell a parse failure from a server failure.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = -1;
    public static final int JSONEXCEPTION = -1001;
    public static final int SERVER_EXCEPTION = -1000;

    /**
     * Key name "errno", under which a numeric error code is looked up.
     */
    public static final String ERR_NO = "errno";


    /**  用于登录后保存登录信息  **/
    //用于服务器广播
    public static final String SERVICE_FOR_BROADCAST = "com.lantelor.bbcall.serviceForBroadcast";

    // sharedPreferences 存放在本地的数据
    public static final String USER_LOGIN_INFO_SHARED_PREFERENCES = "userLoginInfo";             // 本地文件数据名
    /**
     * The three names that follow label separate preference stores, so data saved under one is not
     * visible under another.
     */
    public static final String HTTP_RESPONSE_STRING_TOOL = "httpResponseStringTool";             // 本地文件响应字符串名
    public static final String SHARED_PREFERENCES_UTIL = "sharedPreferencesUtil";             // 本地文件普通数据名
    public static final String ALL_ACCOUNT = "registeredAllAcount";

    //头像
    public static final String LOGO = "logo";
    public static final String ATTACHMENT = "attachment";
    /**
     * Both paths begin and end with a slash, so they are appended directly to an SD card root path
     * and a file name is appended after them.
     */
    public static final String SD_ROOT = "/bbcall/";
    /**
     * GetLogoActivity writes logos with this same folder as a literal string, so changing only
     * this constant does not move where logos are saved.
     */
    public static final String USER_LOGO_PATH = "/bbcall/web/res/imgs/";


    public static final String JPEG = ".jpg";
    public static final String PNG = ".png";
    public static final String SUFFIX_DB = ".db";  // 本地数据库后缀
    public static final String AMR = ".amr";

    //提前闹钟分钟数
    public static final int BEFORE_ALARM_MINUTE = 10;


    /**
     * The literal follows the pattern "yyyy-MM-dd HH:mm".
     */
    public static final String STOP_DATE_TIME = "2099-12-31 23:59";//默认关闭日期时间

    /**用于向服务器发出请求 start**/
    // 检测  后台APK更新
    public static final String CHECK_VERSION = "check_version.php";
    // 用户  后台APK下载
    public static final String DOWNLOAD_PHP = "download.php";



    // 用户 注册
    public static final String REGISTER_URL = "itf/user/register.php";
    //用户 登陆
    public static final String LOGIN_URL = "itf/user/login.php";
    // 用户 注销
    public static final String LOGOUT_URL = "itf/user/logout.php";
    //用户 重置密码
    public static final String RESETPWD_PHP = "itf/user/resetpwd.php";
    // 用户 更新
    public static final String PUT_PHP = "itf/user/put.php";
    // 用户 查询 获取
    public static final String GET_PHP = "itf/user/get.php";
    // 发送 校验码
    public static final String SEND_CHECK_CODE_PHP = "itf/send_check_code.php";
    // 是否为所有帐号
    public static final String IS_ALL_ACCOUNT = "itf/user/is_all_account.php";
    // 确认  删除 好友
    public static final String CONFRIM_DELETE_FRIEND = "itf/user/confirm_delete_friend.php";
    // 朋友
    public static final String FRIENDS_PHP = "itf/user/friends.php";
    // 通讯录 电话号码list
    public static final String PUT_PHONENUMBERS_PHP = "itf/user/put_phonenumbers.php";


    // 通话 记录
    public static final String CALL_RECORD_PHP = "itf/call/record.php";
    // 通话 历史记录
    public static final String CALL_RECORD_HIS_PHP = "itf/call/record_his.php";
    //  APK 渠道
    public static final String APK_CHANNEL = "itf/apk_channel.php";


    // 附件   上传
    public static final String ATTACHMENT_PUT_PHP = "itf/attachment/put.php";
    // 附件   下载
    public static final String ATTACHMENT_GET_PHP = "itf/attachment/get.php";


    /**
     * Relative path of a text file under the web folder rather than a script.
     */
    public static final String WEB_FLIST_TXT = "web/web_flist.txt";
    /**用于向服务器发出请求 end**/
}
