/*
 * Screen where the user builds an alarm record (TAlarmB when type is 1, TWifiAlarm when type is 2)
 * by typing or by holding a button to speak, with replies shown in a chat-style list. It inflates
 * the layout, binds the views and delegates most work to helper objects built with this activity,
 * which read and write its public fields. Activity results from the picture, voice and friend
 * screens write into whichever record type selects. While resumed, the activity is registered with
 * WebSocketTools so pushed messages reach its listener methods. The static instance is set in init
 * and cleared in onDestroy.
 */
package com.lantelor.bbcall.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.start.NoviceGuideDlg;
import com.lantelor.bbcall.chat.ChatMainOnClickUtil;
import com.lantelor.bbcall.chat.ChatMainTool;
import com.lantelor.bbcall.chat.ChatMsgEntity;
import com.lantelor.bbcall.chat.ChatMsgViewAdapter;
import com.lantelor.bbcall.chat.DateTimerPickDialogUtil;
import com.lantelor.bbcall.chat.SetAlarmListviewUtil;
import com.lantelor.bbcall.chat.VoiceRegularToText;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.friend.SelectFriendActivity;
import com.lantelor.bbcall.js.api.DynamicAPIHandler;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.ShellToH5Tool;
import com.lantelor.bbcall.util.SoundPoolTool;
import com.lantelor.bbcall.util.StatusBarTool;
import com.lantelor.bbcall.util.UMENG;
import com.lantelor.bbcall.wsocket.WebSocketTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class ChatMainActivity extends Activity implements
		OnClickListener,WebSocketTools.WebSocketListener {

	/**
	 * Static reference to the live screen; it is null before init and again after onDestroy, so
	 * callers must check it before use.
	 */
	public static ChatMainActivity instance=null;
	
	/**
	 * Extra keys read from the picture and voice result intents in onActivityResult.
	 */
	public static final String ATTACH_PIC="attach_pic";
	public static final String ATTACH_VOICE="attach_voice";
	public static final String ATTACH_VOICE_TIME="attach_voice_time";

	public LinearLayout ll_top_layout,ll_layout_bottom;
	public ListView mListView;
	public Button btn_back;
	public TextView tv_title;
	public Button btn_changeTxtVoice;
	public EditText et_txt;
	public Button btn_voice;
	public Button btn_changeLayout;
	public Button btn_send;
	/**
	 * Backing list for mAdapter; tipVoiceErrorTxt appends to it and then calls mAdapter directly,
	 * so mAdapter must be set before any tip is shown.
	 */
	public List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	public ChatMsgViewAdapter mAdapter;
	public int w=0,h=0,display_width=0,display_height=0;
	/**设置闹钟/唤醒时怕拣选设置界面**/
	public LinearLayout ll_detail;
	public LinearLayout ll_voice_hint_window;//语音输入提示框
	public ImageView iv_voice_hint_window_iv;
	public TextView tv_voice_hint_window_tv;
	
	public int inType=0;
	
	public ChatMainTool mChatMainTool = null;
	/**
	 * Used with display_height to size ll_detail to half the space between the top and bottom
	 * bars, e.g. (1920 - 150 - 130) / 2 = 820 pixels.
	 */
	public int ll_top_layout_height,ll_layout_bottom_height;
	public SharedPreferencesUtil spUtil;
	public VoiceRegularToText voiceRegularToText = null;
	public ChatMainOnClickUtil mChatMainOnClickUtil = null;
	public SetAlarmListviewUtil setAlarmListviewUtil = null;
	public DateTimerPickDialogUtil dateTimerPickDialogUtil = null;
	/**添加闹钟1, 添加唤醒2**/
	public int type=1;//闹钟或者唤醒
	public TAlarmB alarmB=null;
	public TWifiAlarm wifiAlarm=null;
	public String default_alarm_time="";
	/**
	 * Replaced by the friend screen's list when is_direct_send is 0; str_toUids falls back to the
	 * "myself" string when the returned text is empty.
	 */
	public ArrayList<Friend> toFriends = new ArrayList<Friend>();
	public String nWeek="";
	public String str_toUids="";
	public String []repeatNames=null,weekNames=null;
	public int openFrom=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarTool.setStatusBarBg(this);
		setContentView(R.layout.chat_main_activity);
		init();
	}

	/**
	 * The helpers are built before initComponent because it calls
	 * setAlarmListviewUtil.initComponent(). instance is assigned first so guideLongClickSpeak, at
	 * the end, can pass it to the guide dialog.
	 */
	private void init() {
		instance=this;
		spUtil = new SharedPreferencesUtil(this);
		repeatNames = getResources().getStringArray(R.array.repeat_array);
		weekNames = getResources().getStringArray(R.array.week_array);
		str_toUids = getResources().getString(R.string.myself);
		setAlarmListviewUtil = new SetAlarmListviewUtil(this);
		mChatMainTool = new ChatMainTool(this);
		mChatMainOnClickUtil = new ChatMainOnClickUtil(this);
		dateTimerPickDialogUtil = new DateTimerPickDialogUtil(this);
		mChatMainTool.setComArg();
		
		initComponent();
		mChatMainTool.getScreenWidthHeight();
		mChatMainTool.initComponentValue();
		mChatMainTool.initData();
		mChatMainTool.initListView();
		
		
		guideLongClickSpeak();
	}
	
	public NoviceGuideDlg mNoviceGuideDlg = null;
	/**引导长按说话**/
	private void guideLongClickSpeak(){
		// Both guides are skipped when VERSION and language are both 1; otherwise they show only
		// when isShowPresetClock returns 1, and they share one lazily created dialog.
		if(1==Constant.VERSION && 1==Constant.getLanguage()){
			return;
		}
		if(1==ShellToH5Tool.isShowPresetClock()){
			if(mNoviceGuideDlg==null){
				mNoviceGuideDlg = new NoviceGuideDlg(instance);
			}
			mNoviceGuideDlg.longClickSpeak();
		}
	}
	
	/**引导确认新闹钟创建完毕**/
	public void guideConfrimAddAlarmComplete(){
		if(1==Constant.VERSION && 1==Constant.getLanguage()){
			return;
		}
		if(1==ShellToH5Tool.isShowPresetClock()){
			if(mNoviceGuideDlg==null){
				mNoviceGuideDlg = new NoviceGuideDlg(instance);
			}
			mNoviceGuideDlg.confrimAddAlarmComplete(instance);
		}
	}
	
	
	public List<ChatMsgEntity> alarmAlerts = new ArrayList<ChatMsgEntity>();
	
	/**在消息列表中追加一条提示文字**/
	public void tipVoiceErrorTxt(String msg){
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setMsgType(ChatMsgViewAdapter.IMVT_LEFT_MSG);
		entity.setLeftType(0);
		entity.setCreatetime(DateUtil.getDateFormat(new Date(),"yyyy-MM-dd HH:mm"));
		entity.setText(msg);
		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mAdapter.getCount() - 1);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Bundle bundle = intent.getExtras();
		String alarmAlert = bundle != null ? bundle.getString("alarmAlert") : null;
		if(alarmAlert!=null && !alarmAlert.equals("")){
			mChatMainTool.processExtraData(alarmAlert,true,intent);
		}
	}

	private void initComponent() {
		ll_top_layout = (LinearLayout) findViewById(R.id.ll_top_layout);
		ll_layout_bottom = (LinearLayout) findViewById(R.id.ll_layout_bottom);
		mListView = (ListView) findViewById(R.id.chat_main_listview);
		btn_back = (Button) findViewById(R.id.rl_layout_btn_back);
		tv_title = (TextView) findViewById(R.id.rl_layout_tv_title);
		btn_changeTxtVoice = (Button) findViewById(R.id.rl_bottom_tools_btn_changeTxtVoice);
		et_txt = (EditText) findViewById(R.id.rl_bottom_tools_et_txt);
		btn_voice = (Button) findViewById(R.id.rl_bottom_tools_btn_voice);
		btn_changeLayout = (Button) findViewById(R.id.rl_bottom_tools_btn_changeLayout);
		btn_send = (Button) findViewById(R.id.rl_bottom_tools_btn_send);
		btn_back.setOnClickListener(this);
		btn_changeTxtVoice.setOnClickListener(this);
		btn_changeLayout.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		et_txt.setOnClickListener(this);
		et_txt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves IME actions to the default EditText handling.
				return false;
			}
		});
		
		// The first touch while the panel is hidden makes the field focusable, opens ll_detail at
		// half the free height and tags btn_changeLayout with 1 to mark the panel open. ll_detail
		// is assigned below, but it is always set before any touch can arrive. Returning false
		// lets the EditText still place the cursor and show the keyboard.
		et_txt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(View.GONE == ll_detail.getVisibility()){
					EditText et = (EditText)v;
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.requestFocus();
					LayoutParams params =  (LayoutParams) ll_detail.getLayoutParams();    
					params.height = (display_height-ll_top_layout_height-ll_layout_bottom_height)/2;    
					ll_detail.setLayoutParams(params);   
					ll_detail.setVisibility(View.VISIBLE);
					btn_changeLayout.setTag(1);
				}
				return false;
			}
		});
		
		ll_detail = (LinearLayout) findViewById(R.id.ll_set_alarm);
		setAlarmListviewUtil.initComponent();
		
		ll_voice_hint_window = (LinearLayout) findViewById(R.id.voice_hint_window_ll);
		iv_voice_hint_window_iv = (ImageView) findViewById(R.id.voice_hint_window_iv);
		tv_voice_hint_window_tv = (TextView) findViewById(R.id.voice_hint_window_tv);
		
		ll_voice_hint_window.setVisibility(View.GONE);
		
		voiceRegularToText = new VoiceRegularToText(this);
		btn_voice.setText(R.string.hold_and_speak);
		// Forwards down, move and up, with the finger's y position, to voiceRegularToText.
		// Returning false lets the button's own handling run; since a button is clickable, it
		// keeps receiving the move and up events.
		btn_voice.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					voiceRegularToText.actionDown(event.getY());
					break;
				case MotionEvent.ACTION_UP:
					voiceRegularToText.actionUp();
					break;
				case MotionEvent.ACTION_MOVE:
					voiceRegularToText.actionMove(event.getY());
					break;
				}
				return false;
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping any row hides the keyboard and collapses an open panel, resetting the
				// tag to 0 so it matches the closed state.
				mChatMainTool.hideInputManager(et_txt);
				if(ll_detail.getVisibility() == View.VISIBLE){
					ll_detail.setVisibility(View.GONE);
					btn_changeLayout.setTag(0);
				}
			}
		});
	
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with onPageEnd in onPause, and the socket listener is registered
		// only while the screen is in the foreground.
		MobclickAgent.onPageStart(UMENG.ADD_ALARM_PAGE);
		MobclickAgent.onResume(this);
		WebSocketTools.addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UMENG.ADD_ALARM_PAGE);
		MobclickAgent.onPause(this);
		WebSocketTools.removeActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
	}
	
	/**
	 * The back button plays the click sound if enabled and finishes with a slide-out-to-bottom
	 * exit. A send click within 1000 ms of the previous one is dropped by isFastDoubleClick, so no
	 * second alarm is added.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_layout_btn_back:
			if(spUtil.isButtonSound()){
				SoundPoolTool.playOk();
			}
			finish();
			overridePendingTransition(0, R.anim.slide_activity_out_from_bottom);
			break;
		case R.id.rl_bottom_tools_btn_changeTxtVoice:
			if(spUtil.isButtonSound()){
				SoundPoolTool.playOk();
			}
			mChatMainTool.changeTxtVoice();
			break;
		case R.id.rl_bottom_tools_btn_changeLayout:
			if(spUtil.isButtonSound()){
				SoundPoolTool.playOk();
			}
			mChatMainTool.changeLayout();
			break;
		case R.id.rl_bottom_tools_btn_send:
			if(!CommonUtils.isFastDoubleClick(1000)){
				mChatMainOnClickUtil.addAlarm();
			}
			break;
		}
	}
	
	/**
	 * The hardware back key is always consumed here: it calls hideBottomView instead of finishing,
	 * so only the on-screen back button closes the screen. Other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mChatMainTool.hideBottomView();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		 
		}
		return flag;
	}
	
	/**添加图片按钮**/
	public  static final int IMG_REQUEST_CODE=0x1;
	/**
	 * A result is handled only when both the request code and the result code match one of these
	 * pairs.
	 */
	public  static final int IMG_RESULT_CODE=0x2;
	/**添加语音按钮**/
	public  static final int VOICE_REQUEST_CODE=0x3;
	public  static final int VOICE_RESULT_CODE=0x4;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(IMG_REQUEST_CODE==requestCode && IMG_RESULT_CODE==resultCode){
					if(data!=null){
						Bundle bundle = data.getExtras();
						if(bundle!=null){
							String attach_pic = bundle.getString(ATTACH_PIC);
							if(!attach_pic.equals("")){
								if(null!=setAlarmListviewUtil.iv_attach_pic)
									setAlarmListviewUtil.iv_attach_pic.setBackgroundResource(R.drawable.insert_image_sel);
								if(1==type){
									alarmB.setAttachPic(attach_pic);
								}else if(2==type){
									wifiAlarm.setAttachPic(attach_pic);
								}
							}else{
								if(null!=setAlarmListviewUtil.iv_attach_pic)
									setAlarmListviewUtil.iv_attach_pic.setBackgroundResource(R.drawable.insert_image);
								if(1==type){
									alarmB.setAttachPic("");
								}else if(2==type){
									wifiAlarm.setAttachPic("");
								}
							}
						}
					}
			}else if(VOICE_REQUEST_CODE==requestCode && VOICE_RESULT_CODE==resultCode){
				/**封装返回的结果**/
				if(data!=null){
					Bundle bundle = data.getExtras();
					if(bundle!=null){
						String attach_voice = bundle.getString(ATTACH_VOICE);
						int attach_voice_time=bundle.getInt(ATTACH_VOICE_TIME);
						if(0==attach_voice_time || attach_voice.equals("")){
							if(1==type){
								alarmB.setAttachVoice("");
								alarmB.setAttachVoiceTime(0);
							}else{
								wifiAlarm.setAttachVoice("");
								wifiAlarm.setAttachVoiceTime(0);
							}
							if(null!=setAlarmListviewUtil.iv_attach_voice)
								setAlarmListviewUtil.iv_attach_voice.setBackgroundResource(R.drawable.insert_media);
						}else{
							if(1==type){
								alarmB.setAttachVoice(attach_voice);
								alarmB.setAttachVoiceTime(attach_voice_time);
							}else{
								wifiAlarm.setAttachVoice(attach_voice);
								wifiAlarm.setAttachVoiceTime(attach_voice_time);
							}
							if(null!=setAlarmListviewUtil.iv_attach_voice)
								setAlarmListviewUtil.iv_attach_voice.setBackgroundResource(R.drawable.insert_media_sel);
						}
					}
				}
			}else if(SelectFriendActivity.REQUEST_CODE==requestCode && SelectFriendActivity.RESULT_CODE==resultCode){
				/**选择好友后返回的结果**/
				if(data!=null){
					Bundle bundle = data.getExtras();
					if(bundle!=null){
						int is_direct_send = bundle.getInt(SelectFriendActivity.RESULT_PARAM_DIRECT_SEND, 0);
						if(0==is_direct_send){//设置闹钟和唤醒的时候选择激活闹钟或者唤醒的成员名单后返回数据
							toFriends = bundle.getParcelableArrayList(SelectFriendActivity.RESULT_PARAMS_TOFRIEND);
							str_toUids = bundle.getString(SelectFriendActivity.RESULT_PARAM_STR_TOUIDS);
							if(str_toUids.equals("")){
								str_toUids = getResources().getString(R.string.myself);
							}
							setAlarmListviewUtil.setSelTouidsStr(this, str_toUids);
						}else if(1==is_direct_send){//直接发送给所选对象
							int alarm_id = bundle.getInt(SelectFriendActivity.REQUEST_PARAM_ALARM_ID, 0);
							if(alarm_id>0){
								ArrayList<Friend> toFriends = bundle.getParcelableArrayList(SelectFriendActivity.RESULT_PARAMS_TOFRIEND);
								mChatMainTool.sendCallsToFriends(alarm_id, toFriends);
							}
						}
					}
				}
			}
		}
	
	
	@Override
	public void onSendOrShareAlarmListener(String jsonTxt){
		// Pushed send-or-share messages are handed, together with this activity, to
		// DynamicAPIHandler.
		DynamicAPIHandler.onSendOrShareAlarmListener(this, jsonTxt);
	}

	@Override
	public void onFriendListener(String jsonTxt) {
		
	}

}
