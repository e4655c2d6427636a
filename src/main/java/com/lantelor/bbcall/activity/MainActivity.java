/*
 * Hosts the app's main H5 page in a WebView and bridges it to native alarm, WiFi, friend, audio,
 * voice, share and analytics features. The page calls android.msgFromHtml with a JSON text holding
 * "com" and "arg". JsObject hands that text to mHandler on the main thread, and handleMessage
 * dispatches on the com code. Replies go back through createJson, then msgToHtml, then string2Json
 * escaping, then a javascript:androidCallJs(...) URL. Static fields (webView, the tab views,
 * instance) let static helpers such as reload and the red-dot methods run from other classes, but
 * only after onCreate and init have set them. A bottom tab bar mirrors the page's sections and
 * reports switches to the page as com "100".
 */
package com.lantelor.bbcall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.start.MainInit;
import com.lantelor.bbcall.activity.start.UMSocialShare;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.friend.SelectFriendActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.js.api.AlarmAPI;
import com.lantelor.bbcall.js.api.AudioAPI;
import com.lantelor.bbcall.js.api.ContactAPI;
import com.lantelor.bbcall.js.api.DynamicAPI;
import com.lantelor.bbcall.js.api.DynamicAPIHandler;
import com.lantelor.bbcall.js.api.FriendAPI;
import com.lantelor.bbcall.js.api.FriendAPIHandler;
import com.lantelor.bbcall.js.api.UserAPI;
import com.lantelor.bbcall.js.api.WebViewHttpUrlAPI;
import com.lantelor.bbcall.js.api.WifiAPI;
import com.lantelor.bbcall.user.LoginActivity;
import com.lantelor.bbcall.user.RestoreUserDataTool;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.AudioUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.GetXmlInfo;
import com.lantelor.bbcall.util.HomeReceiver;
import com.lantelor.bbcall.util.HttpResponseStringTool;
import com.lantelor.bbcall.util.ShakeListener;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.ShellToH5Tool;
import com.lantelor.bbcall.util.SoundPoolTool;
import com.lantelor.bbcall.util.StatusBarTool;
import com.lantelor.bbcall.util.UIHelper;
import com.lantelor.bbcall.util.UMENG;
import com.lantelor.bbcall.util.UserGetLogoTools;
import com.lantelor.bbcall.util.VoiceToTxt;
import com.lantelor.bbcall.wsocket.WebSocketTools;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener, WebSocketTools.WebSocketListener, HttpAsync.OnHttpCallBackListener {
	/**
	 * Set true in onPageFinished and false in reload; onClick ignores every tab tap while it is
	 * false, so the bar does nothing until the H5 page has loaded.
	 */
	private static boolean isPageOk = false;//是否页面加载成功
	/**
	 * True from onCreate until onDestroy; public so other code can tell whether this screen is
	 * alive.
	 */
	public static boolean isRunning = false;//Activity是否处于运行的状态
	/**
	 * Gates every Log.v call tagged "print" in this class, including the text of each message sent
	 * to and from the page.
	 */
	private static boolean logflag = true;
	/**
	 * Unselected and selected tab text colours, loaded from resources in init. They are static so
	 * the static reload can reuse them, and they stay 0 until init runs.
	 */
	private static int menu_textcolornor = 0, menu_textcolorsel = 0;;//textView未选中颜色,textView选中颜色
	/**
	 * Assigned in onCreate to the most recently created instance.
	 */
	public static MainActivity instance = null;

	private LinearLayout center_btn;
	//下面菜单键
	public LinearLayout tab_btn0, tab_btn1, tab_btn2, tab_btn3;
	/**
	 * The selected state of these four images is the only record of which tab is current; onClick,
	 * intEventDuration, showFriendRed and showDynamicRed all read it. They are static so static
	 * methods can reach them, and stay null until init runs.
	 */
	private static ImageView imageView0, imageView1, imageView2, imageView3;
	private static TextView tv_wonao, tv_woquan, tv_wowifi, tv_woyou;
	//下面菜单键新增加的动态、朋友红点提示
	private static ImageView iv_dynamic_red;
	private static ImageView iv_friend_red;
	//防止菜单连续点击
	private boolean canJump = true;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			canJump = true;
		}
	};

	//加载H5页面，用来显示H5网页
	private ProgressBar pb;//进度条
	/**
	 * Static so the static msgToHtml can reach the page from anywhere; msgToHtml skips sending
	 * while it is null.
	 */
	public static WebView webView;//html

	//来自Android推送的数据
	public int pushType = 0;
	public String pushUrl = "";
	public int msgId = 0;

	//退出应用程序的延迟时间
	private long exitTime;

	private ShakeListener shake = null;//摇动手机监听类
	private SharedPreferencesUtil spUtil;//保存提示音设置sharedPreferences帮助类
	//友盟分享
	private UMSocialShare mUMSocialShare;
	//用户账号API
	private UserAPI userAPI;

	private VoiceToTxt vtt;//语音转文本功能
	private UserLoginInfoSPUtil userInfo;

	private AlarmAPI alarmAPI;//预设时钟API
	private WifiAPI wifiAPI;//WiFi闹钟API
	private ContactAPI contactAPI;//集合通讯录API
	private AudioAPI audioAPI;//音频录制播放
	//保存出示图片的API
	private UserGetLogoTools fileTool;
	//H5网络API
	private WebViewHttpUrlAPI httpApi;

	private MainInit mMainInit = null;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is the raw JSON text from the page; com first holds that text and is then
			// overwritten with the command code.
			String com = (String) msg.obj;
			String msgid = "";
			try {
				// The payload must have both "com" and "arg", or getString throws JSONException
				// and the message is dropped by the catch below. arg is read as text, and a nested
				// object becomes its JSON text, so many commands below parse arg again.
				JSONObject jObject = new JSONObject(com);
				com = jObject.getString("com");
				String arg = jObject.getString("arg");
				// msgid is optional and only command 121 uses it, for its analytics count.
				if (jObject.has("msgid")) {
					msgid = jObject.getString("msgid");
				}
				// Sent by the page when it wants to leave; exit only finishes on a second request
				// within 2 seconds.
				if (com.equals("-99")) {
					//安卓回退键,退出
					exit();
				} else if (com.equals("1")) {
					//获取当前网络状态
					createJson("1", CheckNetStateUtil.getNetState(MainActivity.this));
				} else if (com.equals("2")) {//登录
					UIHelper.jump(MainActivity.this, LoginActivity.class);
					overridePendingTransition(R.anim.slide_activity_in_from_bottom, 0);
				} else if (com.equals("99")) {//退出登录
					userAPI.logout(MainActivity.this);
				} else if (com.equals("100")) {//菜单切换
					// Routes through onClick via performClick, so the isPageOk and debounce gates
					// apply and the page gets a com "100" echo. An unknown page name does nothing.
					if (arg.equals("page0")) {
						tab_btn0.performClick();
					} else if (arg.equals("page1")) {
						tab_btn1.performClick();
					} else if (arg.equals("page2")) {
						tab_btn2.performClick();
					} else if (arg.equals("page3")) {
						tab_btn3.performClick();
					}

				} else if (com.equals("101")) {//获取预设闹钟列表
					JSONObject resObj = new JSONObject(arg);
					String dateFormat = resObj.getString("dateFormat");
					// The reply reuses the request code, so the page matches answers by com.
					JSONArray json = alarmAPI.getAlarmList(dateFormat);
					createJson(com, json);
				} else if (com.equals("103") || com.equals("104") || com.equals("105") || com.equals("106")) {
					JSONObject resObj = new JSONObject(arg);
					Integer id = Integer.parseInt(resObj.getString("id"));
					String dateFormat = resObj.getString("dateFormat");
					if (com.equals("103")) {//禁用预设闹钟
						alarmAPI.disableAlarm(id, dateFormat);
					} else if (com.equals("104")) {//取消禁用预设闹钟
						alarmAPI.enableAlarm(id, dateFormat);
					} else if (com.equals("105")) {//删除预设时钟数据
						alarmAPI.delete(id, dateFormat, 1);
					} else if (com.equals("106")) {//获取预设闹钟详细信息
						JSONArray jArray = alarmAPI.getAlarmDetail(id, dateFormat);
						createJson("106", jArray);
					}
				} else if (com.equals("107")) {//获取一个月内所有的任务
					JSONObject resObj = new JSONObject(arg);
					String dateFormat = resObj.getString("dateFormat");
					// The reply is a three-element array built from the first three list entries,
					// so the list must hold at least three items or get throws.
					List<String> res = alarmAPI.getMonthTasks(dateFormat);
					JSONArray resArray = new JSONArray();
					resArray.put(res.get(0));
					resArray.put(res.get(1));
					resArray.put(res.get(2));
					createJson("107", resArray);
				} else if (com.equals("109")) {//开始语音识别
					// Recognised text comes back through the handler given to VoiceToTxt in
					// onCreate, as com "6001".
					vtt.startListen();
				} else if (com.equals("110")) {//拍照
					// Commands 110 and 111 both open GetLogoActivity and differ only in the "com"
					// extra; the page's arg is passed through untouched.
					Intent intent = new Intent(MainActivity.this, GetLogoActivity.class);
					intent.putExtra("com", "110");
					intent.putExtra("arg", arg);
					startActivity(intent);
				} else if (com.equals("111")) {//从相册选取
					Intent intent = new Intent(MainActivity.this, GetLogoActivity.class);
					intent.putExtra("com", "111");
					intent.putExtra("arg", arg);
					startActivity(intent);
				} else if (com.equals("112")) {//开始录音  arg=test
					// The value returned by start is what the page sees on com "112".
					createJson("112", audioAPI.start(arg));
				} else if (com.equals("113")) {//结束录音
					createJson("113", audioAPI.stop());
				} else if (com.equals("114")) {//播放录音 arg=test
					// Command 114 can reply twice on "114": first with play's return value, then
					// with the result code whenever the listener reports one.
					createJson("114", audioAPI.play(arg, new AudioUtil.OnPlayCallBackListener() {
						@Override
						public void onResult(int result, String filename) {
							createJson("114", result);
						}
					}));
				} else if (com.equals("115")) {//此处不处理
				} else if (com.equals("116")) {//停止播放
					audioAPI.stopAudio();
				} else if (com.equals("119")) {//结束语音识别
					vtt.stopListen();
				} else if (com.equals("120")) {//播放提示音
					SoundPoolTool.play(arg);
				} else if (com.equals("121")) {//添加预设闹钟
					JSONArray callsArray = new JSONArray(arg);
					// arg must be a JSON array. A false result shows a different toast text. On
					// success, a non-empty msgid is also counted through UMENG.addAlarmCoun.
					boolean res = alarmAPI.addAlarms(callsArray);
					String resStr = "添加成功！";
					if (res == false) {
						resStr = "过去的时间追不回哦！";
					} else {
						if (!msgid.equals("")) {
							UMENG.addAlarmCoun(AppContext.getInstance(), msgid);
						}
					}
					Toast.makeText(AppContext.getInstance(), resStr, Toast.LENGTH_SHORT).show();
				} else if (com.equals("200")) {
					JSONObject resObj = new JSONObject(arg);
				} else if (com.equals("202")) {//id1,id2,id3
					// arg is a comma-separated id list, per the comment. Empty or null skips the
					// request, otherwise completion arrives in onHttpCallBackResult as
					// DOWNLOAD_FRIEND_LOGO and the page gets com "4010".
					String strFid = arg;
					if (null != strFid && !strFid.equals("")) {
						HttpAsync async = new HttpAsync(MainActivity.this);
						async.addOnHttpCallBackListener(MainActivity.this);
						async.executeOnExecutor(HttpAsync.executorService, String.valueOf(HttpAsync.DOWNLOAD_FRIEND_LOGO), strFid);
					}

				} else if (com.equals("301")) {
					// Opens arg as a link in the separate LinkWebview screen instead of this
					// WebView.
					Intent intent = new Intent(MainActivity.this, LinkWebview.class);
					intent.putExtra("link", arg);
					startActivity(intent);
				} else if (com.equals("400")) {//获取附近的WiFi闹钟
					JSONArray json = wifiAPI.getWifiAlarms();
					createJson("400", json);
				} else if (com.equals("401")) {//更新附近的WiFi闹钟
					wifiAPI.getNearWifi();
				} else if (com.equals("402")) {//更新关注列表
					wifiAPI.attentionWifi(arg);
				} else if (com.equals("403")) {//编辑WiFi描述信息
					JSONObject resObj = new JSONObject(arg);
					String ssid = resObj.getString("ssid");
					String desc = resObj.getString("desc");
					wifiAPI.editDesc(ssid, desc);
				} else if (com.equals("404")) {//编辑WiFi闹钟
					JSONObject resObj = new JSONObject(arg);
					Integer id = Integer.parseInt(resObj.getString("id"));
					String ssid = resObj.getString("ssid");
					String desc = resObj.getString("desc");
					String txt = resObj.getString("txt");
					String attach_pic = resObj.getString("attach_pic");
					String attach_voice = resObj.getString("attach_voice");
					// Empty strings from the page become null for attach_voice_time, mode and
					// repeat, and 1 for way and flag. Example: "mode":"" leaves mode null,
					// "way":"" leaves way 1. "secret" has no such default, so an empty value makes
					// parseInt throw.
					Integer attach_voice_time = null, mode = null, repeat = null, way = 1, flag = 1;
					String sattach_voice_time = resObj.getString("attach_voice_time");
					String smode = resObj.getString("mode");
					String srepeat = resObj.getString("repeat");
					String sway = resObj.getString("way");
					String sflag = "1";
					if (!sattach_voice_time.equals(""))
						attach_voice_time = Integer.parseInt(sattach_voice_time);
					if (!smode.equals(""))
						mode = Integer.parseInt(smode);
					if (!srepeat.equals(""))
						repeat = Integer.parseInt(srepeat);
					if (!sway.equals(""))
						way = Integer.parseInt(sway);
					if (!sflag.equals(""))
						flag = Integer.parseInt(sflag);
					Integer secret = Integer.parseInt(resObj.getString("secret"));
					String title = resObj.getString("title");
					String detail = resObj.getString("detail");
					wifiAPI.editWifiAlarm(ssid, desc, txt, attach_pic, attach_voice, attach_voice_time, mode, repeat, way, flag, null, secret, title, detail);
				} else if (com.equals("405")) {//删除WiFi闹钟
					JSONObject resObj = new JSONObject(arg);
					String ssid = resObj.getString("ssid");
					Integer secret = Integer.parseInt(resObj.getString("secret"));
					wifiAPI.deleteWifiAlarm(ssid, secret);
				} else if (com.equals("406")) {//wifi闹钟编辑时用
					JSONArray detail = wifiAPI.getWifiAlarmDetail(Integer.parseInt(arg));
					createJson("406", detail);
				} else if (com.equals("407")) {//编辑WiFi闹钟
					JSONObject resObj = new JSONObject(arg);
					Integer id = Integer.parseInt(resObj.getString("id"));
					String ssid = resObj.getString("ssid");
					String desc = resObj.getString("desc");
					String txt = resObj.getString("txt");
					String attach_pic = resObj.getString("attach_pic");
					String attach_voice = resObj.getString("attach_voice");
					// Same empty-string defaults as 404, but flag is read from the page, and
					// secret 0 with null title and detail are passed.
					Integer attach_voice_time = resObj.getString("attach_voice_time").equals("") ? null : Integer.parseInt(resObj.getString("attach_voice_time"));
					Integer mode = resObj.getString("mode").equals("") ? null : Integer.parseInt(resObj.getString("mode"));
					Integer repeat = resObj.getString("repeat").equals("") ? null : Integer.parseInt(resObj.getString("repeat"));
					Integer way = resObj.getString("way").equals("") ? 1 : Integer.parseInt(resObj.getString("way"));
					Integer flag = resObj.getString("flag").equals("") ? 1 : Integer.parseInt(resObj.getString("flag"));
					wifiAPI.editWifiAlarm(ssid, desc, txt, attach_pic, attach_voice, attach_voice_time, mode, repeat, way, flag, null, 0, null, null);
				} else if (com.equals("408")) {//wifi闹钟开关
					JSONObject resObj = new JSONObject(arg);
					Integer id = Integer.parseInt(resObj.getString("id"));
					Integer flag = Integer.parseInt(resObj.getString("flag"));
					wifiAPI.editFlag(id, flag);
				} else if (com.equals("500")) {//我的动态列表
					// dynamicAPI is declared further down with the other fields and is created in
					// onCreate.
					dynamicAPI.getDynamicList();
				} else if (com.equals("501")) {//分享闹钟动态消息
					dynamicAPI.sendAlarmMsg(arg, 0);
				} else if (com.equals("502")) {//编辑分享动态消息状态
					JSONObject resObj = new JSONObject(arg);
					Integer id = Integer.parseInt(resObj.getString("id"));
					Integer state = Integer.parseInt(resObj.getString("state"));
					dynamicAPI.editState(id, state);
				} else if (com.equals("503")) {//转发闹钟动态消息
					dynamicAPI.shareAlarmMsg(arg, 0);
				} else if (com.equals("506")) {//WiFi秘密基地
					JSONArray jArray = wifiAPI.getSecretWifiAlarms();
					createJson(com, jArray);
				} else if (com.equals("2000") || com.equals("3000") || com.equals("4000")) { // 打开聊天页
					Intent intent = new Intent(MainActivity.this, ChatMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("com", com);
					intent.putExtra("arg", arg);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_activity_in_from_bottom, 0);
				} else if (com.equals("4001")) {//添加朋友
					FriendAPI.addFriend(MainActivity.this, arg, "");
				} else if (com.equals("4004")) {//选择朋友
					// The picked friends come back through onActivityResult and reach the page as
					// com "4004".
					openFriendDlg(arg);
				} else if (com.equals("4005")) {//应答添加好友 {uid:id,fid:id}
					JSONObject resObj = new JSONObject(arg);
					Integer uid = Integer.parseInt(resObj.getString("uid"));
					Integer fid = Integer.parseInt(resObj.getString("fid"));
					FriendAPI.addFriendResponse(MainActivity.this, uid, fid, 1);
				} else if (com.equals("4006")) {//删除好友
					JSONObject resObj = new JSONObject(arg);
					Integer uid = Integer.parseInt(resObj.getString("uid"));
					Integer fid = Integer.parseInt(resObj.getString("fid"));
					FriendAPI.deleteFriend(MainActivity.this, uid, fid);
				} else if (com.equals("4007")) {//朋友列表
					// Without a connection it only shows a notice. Otherwise the FRIENDS_PHP
					// callback sends the local friend list as com "4008" and then chains a logo
					// download.
					if (CheckNetStateUtil.getNetState(MainActivity.this) == CheckNetStateUtil.NO_INTERNET_STATE) {
						UIHelper.showNotInternet(MainActivity.this);
					} else {
						HttpAsync async = new HttpAsync(MainActivity.this);
						async.addOnHttpCallBackListener(MainActivity.this);
						async.executeOnExecutor(HttpAsync.executorService, String.valueOf(HttpAsync.FRIENDS_PHP));
					}

				} else if (com.equals("4008")) {//线上获取朋友通讯录
					contactAPI.getFriendsFromServer();
				} else if (com.equals("4009")) {//是否接受呼叫 fid , flag
					JSONObject resObj = new JSONObject(arg);
					String fid = resObj.getString("fid");
					Integer flag = Integer.parseInt(resObj.getString("flag"));
					FriendAPI.setrecvcall(MainActivity.this, fid, flag);
				} else if (com.equals("5000")) {//更新按钮声音设置
					// A local SharedPreferencesUtil shadows the field. "0" turns button sound off,
					// and any other arg, not just "1", leaves it on.
					SharedPreferencesUtil spUtil = new SharedPreferencesUtil(MainActivity.this);
					boolean flag = true;
					if (arg.equals("0")) {
						flag = false;
					} else if (arg.equals("1")) {
						flag = true;
					}
					spUtil.setButtonSound(flag);
				} else if (com.equals("5001")) {//发送指定闹钟
					// Commands 5001 and 5002 take a bare numeric id and pass empty text, the
					// reverse of 501 and 503, which pass text and id 0.
					int id = Integer.parseInt(arg);
					dynamicAPI.sendAlarmMsg("", id);
				} else if (com.equals("5002")) {//转发指定闹钟
					int id = Integer.parseInt(arg);
					dynamicAPI.shareAlarmMsg("", id);
				} else if (com.equals("6001")) {//语音键入
					JSONObject resObj = new JSONObject(arg);
					String txt = resObj.getString("txt");
					String date = resObj.getString("date");
					String repeat = resObj.getString("repeat");
					// Recognised voice fields go to the chat screen's voiceRegularToText only
					// while that screen and helper exist; otherwise the message is silently
					// dropped. repeat must be numeric.
					if (ChatMainActivity.instance != null) {
						if (ChatMainActivity.instance.voiceRegularToText != null) {
							ChatMainActivity.instance.voiceRegularToText.setTxt(txt);
							ChatMainActivity.instance.voiceRegularToText.setDate(date);
							ChatMainActivity.instance.voiceRegularToText.setRepeat(Integer.parseInt(repeat), "");
							ChatMainActivity.instance.voiceRegularToText.actionResult();
						}
					}
				} else if (com.equals("7000")) {
					// arg "0", "1" or "2" picks the share target, and any other value is ignored.
					if (arg.equals("1")) {
						//分享到QQ空间
						mUMSocialShare.directShareQZone();
					} else if (arg.equals("2")) {
						//分享到微博
						mUMSocialShare.directShareSina();
					} else if (arg.equals("0")) {
						//朋友圈
						mUMSocialShare.directShareWeixinCircle();
					}
				} else if (com.equals("7001")) {//获取APP的版本号
					// Replies with the package versionName, or the fixed default text if the
					// lookup fails.
					String ver = getVersionName();
					createJson(com, ver);
				} else if (com.equals("7003")) {//检测是否首次运行
					mMainInit.checkIsFirstRunApp();
				} else if (com.equals("9999")) {
					JSONObject argObj = new JSONObject(arg);
					// arg must be a JSON object; it is passed with 0 to
					// WebViewHttpUrlAPI.httpRequest.
					httpApi.httpRequest(MainActivity.this, argObj, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		;
	};

	/**
	 * Receives from ShakeListener; arg1 == 1 is forwarded to the page as com "300" with arg
	 * "shake".
	 */
	private Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				JSONObject rObj = new JSONObject();
				try {
					rObj.put("com", "300");   //摇动手机
					rObj.put("arg", "shake");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msgToHtml(rObj.toString());
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTool.setStatusBarBg(this);
		// Constant.VERSION picks the full or simplified layout; both must contain every id that
		// init looks up, or findViewById returns null.
		if (Constant.VERSION == 0) {
			setContentView(R.layout.activity_main);
		} else {
			setContentView(R.layout.activity_main_simply);
		}
		// Set before init so static helpers work as soon as the views exist.
		instance = this;
		MainActivity.isRunning = true;

		spUtil = new SharedPreferencesUtil(this);
		mMainInit = new MainInit(this);
		// MainInit is driven through this activity's lifecycle: onCreate here, then onResume,
		// onPause, onDestroy, and pushJump from onNewIntent.
		mMainInit.onCreate();
		//友盟调试模式
		MobclickAgent.setDebugMode(true);
		//日志加密
		AnalyticsConfig.enableEncrypt(true);
		//更新在线参数
		MobclickAgent.updateOnlineConfig(this);
		//是否需要追踪每个页面的停留时间:为false时在需要追踪停留时间的页面进行手动统计
		MobclickAgent.openActivityDurationTrack(false);
		//初始化分享
		mUMSocialShare = new UMSocialShare(this);
		mUMSocialShare.init();
		//用户账号API
		userAPI = new UserAPI();
		//语音转文字功能，识别出的文字交给页面（6001，同聊天页的语音输入）
		vtt = new VoiceToTxt(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == -9999) {
					createJson("6001", msg.obj);
				}
			}
		});
		//保存/读取用户信息
		userInfo = new UserLoginInfoSPUtil(this);

		// Built for its constructor's effect; the object is not kept.
		new GetXmlInfo(this, "htmlXml");
		//预设时钟
		alarmAPI = new AlarmAPI(AppContext.getInstance());
		//通讯录
		contactAPI = new ContactAPI(AppContext.getInstance());
		//WiFi闹钟
		wifiAPI = new WifiAPI(AppContext.getInstance());
		//动态消息
		dynamicAPI = new DynamicAPI(AppContext.getInstance());
		// The listener only gets accelerometer events between onResume and onPause, where it is
		// registered and unregistered.
		shake = new ShakeListener(this, sHandler);
		//录音
		audioAPI = new AudioAPI();
		//动态显示头像
		fileTool = new UserGetLogoTools(this);
		//网络访问
		httpApi = new WebViewHttpUrlAPI();
		//-----------------------------------------------------------------//
		//初始化数据
		init();
		//-----------------------------------------------------------------//
		//注册HomeKey广播的监听
		HomeReceiver.registerHomeKeyReceiver(this);
	}

	/**
	 * 初始化界面以及按钮添加事件
	 */
	private void init() {
		center_btn = (LinearLayout) findViewById(R.id.center_btn);
		tab_btn0 = (LinearLayout) findViewById(R.id.tab_btn0);
		tab_btn1 = (LinearLayout) findViewById(R.id.tab_btn1);
		tab_btn2 = (LinearLayout) findViewById(R.id.tab_btn2);
		tab_btn3 = (LinearLayout) findViewById(R.id.tab_btn3);

		imageView0 = (ImageView) findViewById(R.id.imageView0);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);

		tv_wonao = (TextView) findViewById(R.id.tv_wonao);
		tv_woquan = (TextView) findViewById(R.id.tv_woquan);
		tv_wowifi = (TextView) findViewById(R.id.tv_wowifi);
		tv_woyou = (TextView) findViewById(R.id.tv_woyou);
		iv_dynamic_red = (ImageView) findViewById(R.id.activity_main_iv_dynamic_red);
		iv_friend_red = (ImageView) findViewById(R.id.activity_main_iv_friend_red);

		center_btn.setOnClickListener(this);
		tab_btn0.setOnClickListener(this);
		tab_btn1.setOnClickListener(this);
		tab_btn2.setOnClickListener(this);
		tab_btn3.setOnClickListener(this);

		// Tab 0 starts selected; onPageFinished and reload repeat this same reset.
		imageView0.setSelected(true);
		imageView1.setSelected(false);
		imageView2.setSelected(false);
		imageView3.setSelected(false);

		menu_textcolornor = getResources().getColor(R.color.c_d7daed);
		menu_textcolorsel = getResources().getColor(R.color.c_e6c079);
		tv_wonao.setTextColor(menu_textcolorsel);
		tv_wowifi.setTextColor(menu_textcolornor);
		tv_woquan.setTextColor(menu_textcolornor);
		tv_woyou.setTextColor(menu_textcolornor);

		// 隐藏动态和朋友的红点
		hideDynamicRed();
		hideFriendRed();

		// Range 0–100 matches the newProgress values from onProgressChanged, which also shows and
		// hides the bar.
		pb = (ProgressBar) findViewById(R.id.activity_main_pb);
		pb.setMax(100);
		pb.setVisibility(View.GONE);

		//html5
		webView = (WebView) findViewById(R.id.activity_main_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);//不保存表单数据
		webSettings.setJavaScriptEnabled(true);//js交互
		webSettings.setSupportZoom(false);//不支持缩放
		webSettings.setUseWideViewPort(true);//设置保持网页宽度的自适应屏幕标签
		webSettings.setLoadWithOverviewMode(true);//设置自适应屏幕大小标签
		//缓存：
		String dir0 = AppContext.getInstance().getDir("cache", AppContext.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(dir0); //设置缓存路径
		webSettings.setAppCacheEnabled(true);//允许缓存
		// 8 × 1024 × 1024 = 8,388,608 bytes; onReachedMaxAppCacheSize grants more when this fills.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓存大小
		//HTML5 Web Storage
		webSettings.setAllowFileAccess(true);//允许访问文件

		String dir1 = AppContext.getInstance().getDir("database", AppContext.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir1);//设置数据库路径
		webSettings.setDatabaseEnabled(true);//启用数据库
		webSettings.setDomStorageEnabled(true);//启用本地DOM存储

		// Loads from the network even though an app cache path is configured above.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存加载
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAppPage(url)) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(MainActivity.this, LinkWebview.class);
					intent.putExtra("link", url);
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (logflag) Log.v("print", "load page end");
				isPageOk = true;
				//默认设置wonao按钮
				imageView0.setSelected(true);
				imageView1.setSelected(false);
				imageView2.setSelected(false);
				imageView3.setSelected(false);
				tv_wonao.setTextColor(menu_textcolorsel);
				tv_wowifi.setTextColor(menu_textcolornor);
				tv_woquan.setTextColor(menu_textcolornor);
				tv_woyou.setTextColor(menu_textcolornor);

				//把用户信息发送给H5
				try {
					// The com "0" message carries uid as arg, plus account, nickname, SSID, both
					// server base URLs, Constant.VERSION and the preset-clock flag, all read fresh
					// from storage.
					UserLoginInfoSPUtil uInfo = new UserLoginInfoSPUtil(MainActivity.this);
					JSONObject resObj = new JSONObject();
					resObj.put("com", "0");
					resObj.put("arg", uInfo.getUid());
					resObj.put("acc", uInfo.getAcc());
					resObj.put("nickname", uInfo.getNickName());
					resObj.put("ssid", uInfo.getSSID());
					resObj.put("ip80", Constant.getBaseUrl_80());
					resObj.put("ip18080", Constant.getBaseUrl_18080());
					resObj.put("version", Constant.VERSION);
					resObj.put("precall", ShellToH5Tool.isShowPresetClock());
					msgToHtml(resObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// pushType 1 is accepted but nothing is done for it.
				if (1 == pushType) {  //此处不处理
				} else if (2 == pushType) {  //渲染预设时钟
					createJson("6000", pushType);
				} else if (3 == pushType) {//推送动态
					if (msgId > 0) {
						//切换到动态页
						tab_btn1.performClick();
						createJson("6002", msgId);
					} else {
						if (!pushUrl.equals("")) {
							Intent intent = new Intent(MainActivity.this, LinkWebview.class);
							intent.putExtra("link", pushUrl);
							startActivity(intent);
						}
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (logflag) Log.v("print", "load error");
				String path = "file:///android_asset/web/index.html";
				webView.loadUrl(path);
			}
		});
		// Both listeners return false, so long presses and touches still reach the WebView's own
		// handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		webView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});


		//处理alert()事件和webkit系统相关设置
		webView.setWebChromeClient(new MyWebChromeClient());
		//添加js插件,交互通道
		webView.addJavascriptInterface(new JsObject(mHandler), "android");
		webView.loadUrl(Constant.getSDCardWebResource());
	}

	//判断是否为本应用的H5页面(本地文件或与首页同源)
	private static boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		if ("file".equalsIgnoreCase(target.getScheme())) {
			return true;
		}
		Uri home = Uri.parse(Constant.getSDCardWebResource());
		return home.getScheme() != null && home.getScheme().equalsIgnoreCase(target.getScheme())
				&& TextUtils.equals(home.getAuthority(), target.getAuthority());
	}

	/**
	 * A null arg sends nothing. arg may be a string, number, JSONArray or JSONObject and is nested
	 * as-is. Example: createJson("1", 2) sends {"com":"1","arg":2}.
	 */
	public static void createJson(String com, Object arg) {
		JSONObject rObj = new JSONObject();
		if (arg != null) {
			try {
				rObj.put("com", com);
				rObj.put("arg", arg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msgToHtml(rObj.toString());
		}
	}

	/**
	 * Escapes text for use inside the single-quoted JavaScript string that msgToHtml builds; s
	 * must not be null. Example: {"com":"1"} becomes {\"com\":\"1\"}, which JavaScript reads back
	 * as the original text, and "/" becomes "\/", which also reads back as "/".
	 */
	public static String string2Json(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '/':
					sb.append("\\/");
					break;
				case '\b':
					sb.append("\\b"); //退格
					break;
				case '\f':
					sb.append("\\f"); //走纸换页
					break;
				case '\n':
					sb.append("\\n"); //换行
					break;
				case '\r':
					sb.append("\\r"); //回车
					break;
				case '\t':
					sb.append("\\t"); //横向跳格
					break;
				case '\'':
					sb.append("\\'"); //单引号
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	//////////////////////////
	//Android调用js方法
	public static void msgToHtml(String json) {
		if (json != null) {
			String s = string2Json(json);
			if (s != null) {
				if (logflag) Log.v("print", "sent to html:" + s);
				if (webView != null) {
					// The page must define a global androidCallJs that takes the JSON text as a
					// string argument.
					webView.loadUrl("javascript:androidCallJs('" + s + "')");
				}
			}
		}
	}


	private DynamicAPI dynamicAPI;

	/**
	 * fidlist is passed through unchanged as the preselected ids; the result is handled in
	 * onActivityResult under SelectFriendActivity.REQUEST_CODE.
	 */
	private void openFriendDlg(String fidlist) {
		Bundle data = new Bundle();
		data.putString(SelectFriendActivity.REQUEST_PARAM_FIDS, fidlist);
		UIHelper.jumpForResult(this, SelectFriendActivity.class, data, SelectFriendActivity.REQUEST_CODE);
		overridePendingTransition(R.anim.slide_activity_in_from_bottom, 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		//选择朋友列表的回调信息 返回json(fid:[...],name:[...])
		if (requestCode == SelectFriendActivity.REQUEST_CODE && resultCode == SelectFriendActivity.RESULT_CODE) {
			if (null != data) {
				Bundle bundle = data.getExtras();
				if (null != bundle) {
					ArrayList<Friend> toFriends = bundle.getParcelableArrayList(SelectFriendActivity.RESULT_PARAMS_TOFRIEND);

					if (!toFriends.isEmpty()) {
						JSONObject resObj = new JSONObject();
						try {
							JSONArray jArrayUids = new JSONArray();
							JSONArray jArrayNicknames = new JSONArray();
							UserLoginInfoSPUtil userinfo = new UserLoginInfoSPUtil(this);
							int uid = userinfo.getUid();
							for (Friend friend : toFriends) {
								if (uid != Integer.parseInt(friend.getFid())) {
									jArrayUids.put(friend.getFid());
									jArrayNicknames.put(friend.getNickname());
								}
							}
							if (jArrayUids.length() == 0) {
								UIHelper.showMsg(this, getResources().getString(R.string.send_success));
							} else {
								resObj.put("fid", jArrayUids);
								resObj.put("name", jArrayNicknames);

								if (webView != null) {
									MainActivity.createJson("4004", resObj);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
	}

	/**
	 * Starts page analytics, begins the duration count for the current tab, resumes MainInit, and
	 * registers the shake listener on the accelerometer.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计，主页面
		MobclickAgent.onPageStart(UMENG.MAIN_PAGE);
		MobclickAgent.onResume(this);
		//统计时长 获得当前界面
		intEventDuration();
		mMainInit.onResume();
		//摇动手机监听
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(shake, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * The timing key comes from whichever tab image is selected; if none is, nothing starts.
	 */
	private void intEventDuration() {
		long event_begintime = System.currentTimeMillis();
		//按当前选中的菜单开始统计时长
		if (imageView0.isSelected()) {
			UMENG.intEventDuration(UMENG.DURATION_WONAO, event_begintime);
		} else if (imageView1.isSelected()) {
			UMENG.intEventDuration(UMENG.DURATION_WOQUAN, event_begintime);
		} else if (imageView2.isSelected()) {
			UMENG.intEventDuration(UMENG.DURATION_WOWIFI, event_begintime);
		} else if (imageView3.isSelected()) {
			UMENG.intEventDuration(UMENG.DURATION_WOYOU, event_begintime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计，主页面
		MobclickAgent.onPageEnd(UMENG.MAIN_PAGE);
		MobclickAgent.onPause(this);
		//统计Duration事件
		UMENG.statisticsEventDuration(this, "");
		mMainInit.onPause();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shake);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		//处理推送跳转
		mMainInit.pushJump(intent, 2);
	}

	/**********************************************************************
	 * 按键事件转发给H5
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  		 //点击返回键
			try {
				JSONObject resObj = new JSONObject();
				resObj.put("com", "-1");
				resObj.put("arg", "");
				msgToHtml(resObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {   //点击菜单键
			try {
				JSONObject resObj = new JSONObject();
				resObj.put("com", "-2");
				resObj.put("arg", "");
				msgToHtml(resObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**********************************************************************
	 * 菜单按钮的点击
	 */
	@Override
	public void onClick(View v) {
		if (!isPageOk || !canJump) {
			return;
		}
		canJump = false;
		handler.postDelayed(runnable, 800);
		String arg = "";
		if (spUtil.isButtonSound()) {
			SoundPoolTool.playOk();
		}
		switch (v.getId()) {
			case R.id.tab_btn0:
				// Tapping the already-selected tab returns without a message, though the sound has
				// played and the debounce has started.
				if (!imageView0.isSelected()) {
					imageView0.setSelected(true);
					imageView1.setSelected(false);
					imageView2.setSelected(false);
					imageView3.setSelected(false);
					tv_wonao.setTextColor(menu_textcolorsel);
					tv_woquan.setTextColor(menu_textcolornor);
					tv_wowifi.setTextColor(menu_textcolornor);
					tv_woyou.setTextColor(menu_textcolornor);
					arg = "page0";
					//友盟统计:WO闹
					MobclickAgent.onEvent(MainActivity.this, UMENG.CLICK_WONAO);
					UMENG.statisticsEventDuration(this, UMENG.DURATION_WONAO);
				} else {
					return;
				}
				break;
			case R.id.tab_btn1:
				//隐藏动态红点
				hideDynamicRed();
				if (!imageView1.isSelected()) {
					imageView0.setSelected(false);
					imageView1.setSelected(true);
					imageView2.setSelected(false);
					imageView3.setSelected(false);

					tv_wonao.setTextColor(menu_textcolornor);
					tv_woquan.setTextColor(menu_textcolorsel);
					tv_wowifi.setTextColor(menu_textcolornor);
					tv_woyou.setTextColor(menu_textcolornor);
					arg = "page1";
					//友盟统计:WO圈
					MobclickAgent.onEvent(MainActivity.this, UMENG.CLICK_WOQUAN);
					UMENG.statisticsEventDuration(this, UMENG.DURATION_WOQUAN);
					SharedPreferencesUtil spUtil = new SharedPreferencesUtil(AppContext.getInstance());
					spUtil.setDynamicRed(false);
				} else {
					return;
				}
				break;
			// The centre button never changes the selection and always sends "page_center";
			// clickAddAlarm triggers it.
			case R.id.center_btn:
				arg = "page_center";
				//友盟统计:ADD CALL
				MobclickAgent.onEvent(MainActivity.this, UMENG.CLICK_ADDCALL);
				UMENG.statisticsEventDuration(this, UMENG.DURATION_ADDCALL);
				break;
			case R.id.tab_btn2:
				if (!imageView2.isSelected()) {
					imageView0.setSelected(false);
					imageView1.setSelected(false);
					imageView2.setSelected(true);
					imageView3.setSelected(false);
					tv_wonao.setTextColor(menu_textcolornor);
					tv_woquan.setTextColor(menu_textcolornor);
					tv_wowifi.setTextColor(menu_textcolorsel);
					tv_woyou.setTextColor(menu_textcolornor);
					arg = "page2";
					//友盟统计:WO WiFi
					MobclickAgent.onEvent(MainActivity.this, UMENG.CLICK_WOWIFI);
					UMENG.statisticsEventDuration(this, UMENG.DURATION_WOWIFI);
				} else {
					return;
				}
				break;
			// The analytics event and badge hiding happen before the login check. With no stored
			// password, the login screen opens and tab 3 stays unselected.
			case R.id.tab_btn3:
				//友盟統計:WO友
				MobclickAgent.onEvent(MainActivity.this, UMENG.CLICK_WOYOU);
				UMENG.statisticsEventDuration(this, UMENG.DURATION_WOYOU);
				//隐藏好友红点
				hideFriendRed();
				UserLoginInfoSPUtil loginInfo = new UserLoginInfoSPUtil(MainActivity.this);
				if (loginInfo.getPwd().equals("")) {
					UIHelper.jump(this, LoginActivity.class);
					overridePendingTransition(R.anim.slide_activity_in_from_bottom, 0);
					return;
				}
				if (!imageView3.isSelected()) {
					imageView0.setSelected(false);
					imageView1.setSelected(false);
					imageView2.setSelected(false);
					imageView3.setSelected(true);
					tv_wonao.setTextColor(menu_textcolornor);
					tv_woquan.setTextColor(menu_textcolornor);
					tv_wowifi.setTextColor(menu_textcolornor);
					tv_woyou.setTextColor(menu_textcolorsel);
					arg = "page3";
				} else {
					return;
				}
				break;
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("com", "100");
			jsonObj.put("arg", arg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msgToHtml(jsonObj.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainActivity.isRunning = false;
		mMainInit.onDestroy();
		webView.removeAllViews();
		webView.destroy();
		//删除监听
		HomeReceiver.unregisterHomeKeyReceiver(this);
	}

	//退出APP
	private void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	//重新加载界面
	public static void reload() {
		isPageOk = false;
		imageView0.setSelected(true);
		imageView1.setSelected(false);
		imageView2.setSelected(false);
		imageView3.setSelected(false);
		tv_wonao.setTextColor(menu_textcolorsel);
		tv_wowifi.setTextColor(menu_textcolornor);
		tv_woquan.setTextColor(menu_textcolornor);
		tv_woyou.setTextColor(menu_textcolornor);

		if (webView != null) {
			webView.reload();
		}
	}

	//获取APP的版本号
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		String version = "当前为最新版";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			if (packInfo != null) {
				version = packInfo.versionName;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			if (logflag) Log.v("print", "html alert:" + message);
			Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT).show();
			result.confirm();
			return true;
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Grants location to the requesting origin for this request only, since the retain
			// argument is false.
			callback.invoke(origin, true, false);

			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		/**
		 * 扩大缓存的容量
		 */
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Example: a request needing 3 MB is granted a quota of 6 MB.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

		/**
		 * 设置进度条
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100, and below that it is made visible if needed and set to the
			// current value.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			} else {
				if (pb.getVisibility() == View.GONE) {
					pb.setVisibility(View.VISIBLE);
				}
				pb.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	class JsObject {
		private Handler mHandler;

		public JsObject(Handler handler) {
			mHandler = handler;
		}

		@JavascriptInterface
		public void msgFromHtml(String str) {
			if (logflag) Log.v("print", "html say:" + str);
			// Message.obtain reuses pooled messages; the raw text travels in obj to
			// mHandler.handleMessage.
			android.os.Message message = android.os.Message.obtain();
			message.obj = str;
			mHandler.sendMessage(message);

		}
	}

	/**************************************更新小红点*************************************/

	public static void showFriendRed() {
		if (iv_friend_red != null) {
			if (!imageView3.isSelected()) {
				iv_friend_red.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void hideFriendRed() {
		if (iv_friend_red != null) {
			iv_friend_red.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule as showFriendRed, keyed on the dynamic tab.
	 */
	public static void showDynamicRed() {
		if (iv_dynamic_red != null) {
			if (!imageView1.isSelected()) {
				iv_dynamic_red.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void hideDynamicRed() {
		if (iv_dynamic_red != null) {
			iv_dynamic_red.setVisibility(View.GONE);
		}
	}

	//启动新增预设闹钟界面
	public void clickAddAlarm() {
		if (center_btn != null)
			center_btn.performClick();
	}

	/**************************************js API回调响应*************************************/

	/**
	 * 转发或分享闹钟消息的回调函数
	 *
	 * @param jsonTxt
	 */
	@Override
	public void onSendOrShareAlarmListener(String jsonTxt) {
		DynamicAPIHandler.onSendOrShareAlarmListener(this, jsonTxt);
	}

	/**
	 * 朋友相关消息的回调函数
	 *
	 * @param jsonTxt
	 */
	@Override
	public void onFriendListener(String jsonTxt) {
		FriendAPIHandler.onFriendListener(this, jsonTxt);
	}

	/**
	 * 异步网络请求的回调,params[0]为请求类型
	 */
	@Override
	public void onHttpCallBackResult(Object... params) {
		int type = Integer.parseInt((String) params[0]);
		if (HttpAsync.LOGIN_PHP == type) {   //登录
			int rst = Integer.parseInt((String) params[1]);
			//用于检测是否需要同步数据
			int isTutoLogin = Integer.parseInt((String) params[2]);
			if (1 == rst && isTutoLogin == 1) {
				RestoreUserDataTool mRestoreUserDataTool = new RestoreUserDataTool(MainActivity.this);
				if (mRestoreUserDataTool.isRestoreData()) {
					mRestoreUserDataTool.downloadDB();
				} else {
					HttpAsync async = new HttpAsync(this);
					async.executeOnExecutor(HttpAsync.executorService, String.valueOf(HttpAsync.LOGIN_SUC_REPORT));
				}
			}
		} else if (HttpAsync.FRIENDS_PHP == type) {//朋友列表
			if (null != webView) {
				ContactAPI contactAPI = new ContactAPI(MainActivity.this);
				JSONArray fArray = contactAPI.getFriendsFromLocal();
				MainActivity.createJson("4008", fArray);
			}

			HttpAsync async = new HttpAsync(this);
			async.addOnHttpCallBackListener(this);
			async.executeOnExecutor(HttpAsync.executorService, String.valueOf(HttpAsync.DOWNLOAD_FRIEND_LOGO), "0");
		} else if (HttpAsync.DOWNLOAD_FRIEND_LOGO == type) {
			if (null != webView) {
				// The arg is the empty string, not null, so createJson still sends it.
				MainActivity.createJson("4010", "");
			}
		} else if (HttpAsync.WEBVIEW_HTTP == type) {
			// For WEBVIEW_HTTP, params[1..3] are the URL, the page's callback name and the fresh
			// response text, and the stored response for that URL is read first. The reply is
			// {"com":"9999","arg":{"callback":...,"data":text}}, with data as a JSON string the
			// page must parse again.
			String url = (String) params[1];
			String callback = (String) params[2];
			String responseString = (String) params[3];
			JSONObject json;
			try {
				HttpResponseStringTool hpst = new HttpResponseStringTool(MainActivity.this);
				String oldResString = hpst.getHttpResponseString(url);
				json = new JSONObject();
				json.put("callback", callback);
				// An empty fresh response falls back to the stored text. Example: with nothing
				// stored either, data is {"errno":-1,"errMsg":"no data","items":"-1"}.
				if (responseString.equals("")) {
					JSONObject data;
					if (!oldResString.equals("")) {
						data = new JSONObject(oldResString);
					} else {
						data = new JSONObject();
						data.put("errno", -1);
						data.put("errMsg", "no data");
						data.put("items", "-1");
					}
					json.put("data", data.toString());
					MainActivity.createJson("9999", json);
				} else {
					// With a fresh response, params[4] must be present; only when it is 1 is a
					// reply sent, and it carries the stored text for the URL.
					int isAsyncRefresh = Integer.parseInt((String) params[4]);
					json.put("data", oldResString);
					if (1 == isAsyncRefresh) {
						MainActivity.createJson("9999", json);
					}
				}
			} catch (JSONException e) {
			}
		}
	}


}
