/*
 * Helper bound to one ChatMainActivity that reads and writes that activity's public fields and
 * widgets; it keeps no UI of its own. setComArg turns the launching Intent's "com" and "arg"
 * extras into activity state: a TAlarmB being edited, a TWifiAlarm, or a list of target friends.
 * initComponentValue and initData then read that state to set up widgets and build chat entries,
 * and initListView attaches the adapter. getScreenWidthHeight stores the sizes that the panel
 * animations use later. The two animations share showHight, which is both a busy flag and the
 * current height. sendCallsToFriends builds the outgoing JSON message and hands it to DynamicAPI.
 */
package com.lantelor.bbcall.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.alarm.Alarms;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.db.dao.TAlarmADAO;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TAlarmA;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.js.api.DynamicAPI;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CallMsg;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.StatusBarTool;
import com.lantelor.bbcall.util.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMainTool {

	/**
	 * Every method except hideInputManager works through this activity's public fields, so those
	 * fields must already be bound before any call.
	 */
	private ChatMainActivity mContext;
	
	public ChatMainTool(ChatMainActivity context){
		this.mContext = context;
	}
	
	//切换文字/语音按钮图标
	public void changeTxtVoice(){
		// The tag is the current input mode: 1 means the voice button is showing and 2 means the
		// text field is showing. It must already hold an Integer, which initComponentValue sets. A
		// null tag would throw NullPointerException when it is unboxed in the comparison.
		Integer tag = (Integer) mContext.btn_changeTxtVoice.getTag();
		if(1 == tag){
			mContext.et_txt.setVisibility(View.VISIBLE);
			mContext.btn_voice.setVisibility(View.GONE);
			mContext.btn_changeTxtVoice.setTag(2);
			mContext.btn_changeTxtVoice.setBackgroundResource(R.drawable.voice);
		}else if(2 == tag ){
			mContext.et_txt.setVisibility(View.GONE);
			mContext.btn_voice.setVisibility(View.VISIBLE);
			// Going to voice mode hides the keyboard and closes the detail panel at once, without
			// animation. It resets the layout tag to 0 so the panel's state stays consistent.
			hideInputManager(mContext.et_txt);
			
			mContext.ll_detail.setVisibility(View.GONE);
			mContext.btn_changeLayout.setTag(0);
			
			mContext.btn_changeTxtVoice.setTag(1);
			mContext.btn_changeTxtVoice.setBackgroundResource(R.drawable.keyboard_button);
		}		
	}
	
	//切换底部布局详情
	public void changeLayout(){
		if(View.GONE == mContext.ll_detail.getVisibility()){
			// The height is forced to 0 before the panel is shown, so it appears collapsed and the
			// growth animation starts from nothing rather than from its last height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContext.ll_detail.getLayoutParams();
			params.height=0;
			mContext.ll_detail.setLayoutParams(params);
			//判断切换语音文字按钮状态,并切换
			Integer changeTxtVoiceTag = (Integer) mContext.btn_changeTxtVoice.getTag();
			// The voice-mode branch of changeTxtVoice never touches ll_detail. So switching to
			// text here (tag 1 becomes 2) cannot undo the panel opening below.
			if(1 == changeTxtVoiceTag){
				changeTxtVoice();
			}			
			mContext.ll_detail.setVisibility(View.VISIBLE);
			showViewAnimation();
			// The panel's date list is re-initialised every time it opens.
			mContext.setAlarmListviewUtil.initDate();		
		}else if(mContext.ll_detail.getVisibility()==View.VISIBLE){
			// Closing is animated. Tag 0 marks the panel as closed for the other toggles.
			mContext.btn_changeLayout.setTag(0);
			hideViewAnamation();
		}
	}
	
	/**
	 * Shared state for both animations. The value 1 means idle. While expanding it climbs from 2,
	 * and while collapsing it counts down from the target height. Each animation starts only when
	 * the value is 1, so a second request during a run is ignored.
	 */
	private int showHight = 1;
	//展开动画
	private void showViewAnimation(){
		//等于1说明函数处于空闲状态
		if( 1 == showHight){
			showHight = 2;
			// The target height is half the space left between the top and bottom bars. For
			// example, (1200 - 100 - 140) / 2 = 480.
			final int mHeight = (mContext.display_height - mContext.ll_top_layout_height - mContext.ll_layout_bottom_height)/2;	
			//为的是修改对应的视图文件
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContext.ll_detail.getLayoutParams();
			
			// The Handler is bound to the looper of the thread that created it. The Timer thread
			// only posts messages, so the layout changes run on this creating thread.
			final Handler mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					int height = (Integer)msg.obj;
					params.height = height;
					mContext.ll_detail.setLayoutParams(params);
					// Only the final message has what set to 1, so the idle flag is reset
					// only after the last frame is applied.
					if (1 == msg.what) {
						showHight = 1;
					}
				}
			};
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Worked run with mHeight 480: the value goes 2, 152, 302, 452, 602. The first
					// three are sent as frames. 602 exceeds 480, so the last frame is clamped to
					// exactly 480 and the timer stops.
					showHight += 150;
					if (showHight<=mHeight) {
						Message msg = new Message();
						msg.what=0;
						msg.obj = showHight;
						mHandler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.what=1;
						msg.obj = mHeight;
						mHandler.sendMessage(msg);
						timer.cancel();
					}
				}
			};
		
				// There is no initial delay, then one tick every 50 ms on the Timer's own
				// background thread.
				timer.schedule(task, 0, 50);
		
			
		}
	}
		
	//隐藏窗口动画
	private void hideViewAnamation(){
		// A collapse requested while an expansion is still running is skipped entirely. The panel
		// then stays open even though changeLayout already set the layout tag to 0.
		if (1 == showHight) {
			final int mHeight = (mContext.display_height - mContext.ll_top_layout_height - mContext.ll_layout_bottom_height)/2;			
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContext.ll_detail.getLayoutParams();
			// From here showHight is the live height, counting down from the panel's full size.
			showHight = mHeight;
			
			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					int height = (Integer) msg.obj;
					params.height = height;
					mContext.ll_detail.setLayoutParams(params);
					// Height 1 is the end marker. Intermediate frames are always greater than 1,
					// so only the final frame hides the panel and marks the animation idle. With
					// 480 the frames are 330, 180, 30, then 1.
					if (1 == height) {
						showHight = 1;
						mContext.ll_detail.setVisibility(View.GONE);
					}
				}
			};
			
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					showHight = showHight - 150;
					if (showHight > 1) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = showHight;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = 1;
						mHandler.sendMessage(msg);
						timer.cancel();
					}
				}
			};
			timer.schedule(task, 0, 50);
		}
	}
	
		
	/**
	 * Dismisses the soft keyboard tied to the given field's window. It uses the field's own
	 * context, not mContext.
	 */
	public void hideInputManager(EditText et_txt){
		InputMethodManager inputManager = (InputMethodManager) et_txt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(et_txt.getWindowToken(), 0);
	}
	
	/**
	 * 隐藏底部窗口
	 */
	public void hideBottomView(){
		//优先隐藏详情布局窗口,
		if(mContext.ll_detail.getVisibility() == View.VISIBLE){
			// The panel is dropped without animation, and showHight is not touched.
			mContext.ll_detail.setVisibility(View.GONE);
			mContext.btn_changeLayout.setTag(0);
		}else{
			// With no panel open, the back action closes the activity. There is no enter animation
			// (0), and the exit animation slides down.
			mContext.finish();
			mContext.overridePendingTransition(0, R.anim.slide_activity_out_from_bottom);
		}
	}
	
	/**
	 * 进行前期数据处理:
	 * 1.判断是闹钟设置还是,wifi设置.
	 * 2.闹钟类型(即新增,修改,提醒). wifi类型(即新增,修改) 
	 */
	public void setComArg(){		
		//传递的参数信息.
		Intent intent = mContext.getIntent();
		// These defaults (command "2000"; type 1, id 0, date now) apply only when the activity is
		// started without extras.
		String nowDateTime = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm");
		String com = "2000";
		String arg = null;
		JSONObject json = new JSONObject();
		try {
			json.put("type", 1);//默认打开类型为1
			json.put("id", 0);
			json.put("dateFormat", nowDateTime);//默认为当前时间.
			arg = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// When extras exist, both values are taken from them. If "com" is missing, com becomes
		// null and the equals checks below throw NullPointerException.
		if (intent != null && intent.getExtras() != null) {
			com = intent.getExtras().getString("com");
			arg = intent.getExtras().getString("arg");
		}
		JSONObject resObj;
		try {
			resObj = new JSONObject(arg);
			//获取打开页面的类型.
			mContext.openFrom = resObj.getInt("type");					
				// "2000" sets up a time alarm (inType 1), "3000" a wifi alarm (inType 2), and
				// "4000" an alarm addressed to friends (inType 3). Any other command sets only
				// openFrom.
				if (com.equals("2000")) {
					Integer id = resObj.getInt("id");
					mContext.default_alarm_time = resObj.getString("dateFormat");
					if (mContext.default_alarm_time==null || mContext.default_alarm_time.equals("")) {
						mContext.default_alarm_time = nowDateTime;
					}
					mContext.inType = 1;
					// A positive id edits an existing alarm. An id of 0 or less builds a blank
					// one, with id 0 meaning "new".
					if (0 < id) {						
						String curDatetime = null;
						String[] selectionArgs  =null;
						String selection = "";
						List<TAlarmA> alarmAs =null;
						List<TAlarmB> alarmBs=null;
						String orderBy =null;
						String limit=null;
						//判断闹钟设定是否过期
						selection = "id=?";
						selectionArgs = new String[]{Integer.toString(id)};
						curDatetime = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm");
						// A plain string comparison is enough because "yyyy-MM-dd HH:mm" is
						// fixed-width and zero-padded, so lexical order equals time order (09:05
						// sorts before 10:00). A positive result means the stored time is already
						// past. In that case TAlarmA is searched first and TAlarmB only as a
						// fallback.
						if (0 < curDatetime.compareTo(mContext.default_alarm_time)) {							
							alarmAs = TAlarmADAO.getInstance(mContext).getList(selection, selectionArgs, null, null, orderBy, limit);
							// If neither table has the id, a blank alarm with id 0 is built, so
							// later steps always have a non-null alarmB.
							if (alarmAs.isEmpty()) {
								alarmBs = TAlarmBDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, orderBy, limit);
								if (!alarmBs.isEmpty()) {
									mContext.alarmB = alarmBs.get(0);
								}else {
									mContext.alarmB = new TAlarmB();
									//id 没有数据,则设置为0 表示新增
									mContext.alarmB.setId(0);
									mContext.alarmB.setMode(3);
									mContext.alarmB.setRepeat(0);
									mContext.alarmB.setTxt("");
									mContext.alarmB.setAttachPic("");
									mContext.alarmB.setAttachVoice("");
									mContext.alarmB.setAttachVoiceTime(0);									
								}
							}else {
								//将alarmA 赋值给alarmB 
								TAlarmA alarmA = alarmAs.get(0);
								mContext.alarmB = new TAlarmB();
								//id 继承父闹钟的id
								mContext.alarmB.setId(alarmA.getId());
								mContext.alarmB.setRepeatAlarmTime(alarmA.getRepeatAlarmTime());
									
									if (alarmA.getAttachPic() == null) {
										mContext.alarmB.setAttachPic("");
									}else {
										mContext.alarmB.setAttachPic(alarmA.getAttachPic());
									}										
									mContext.alarmB.setAttachVoice(alarmA.getAttachVoice());
									mContext.alarmB.setAttachVoiceTime(alarmA.getAttachVoiceTime());
									mContext.alarmB.setBeginTime(alarmA.getBeginTime());
									mContext.alarmB.setCreateTime(alarmA.getCreateTime());
									mContext.alarmB.setMode(alarmA.getMode());
									mContext.alarmB.setRepeat(alarmA.getRepeat());
									mContext.alarmB.setTxt(alarmA.getTxt());
								// tmp and voice are set explicitly because TAlarmA supplies no
								// value for them here.
								mContext.alarmB.setTmp(0);
								mContext.alarmB.setVoice("");
							}
						}else {
							alarmBs = TAlarmBDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, orderBy, limit);
							if (!alarmBs.isEmpty()) {
								mContext.alarmB = alarmBs.get(0);
							}else {
								mContext.alarmB = new TAlarmB();
								//id 没有数据,则设置为0 表示新增
								mContext.alarmB.setId(0);
								mContext.alarmB.setMode(3);
								mContext.alarmB.setRepeat(0);
								mContext.alarmB.setTxt("");
								mContext.alarmB.setAttachPic("");
								mContext.alarmB.setAttachVoice("");
								mContext.alarmB.setAttachVoiceTime(0);									
							}
						}					
						
						// For repeat 4, the day list is the fifth space-separated field of
						// repeatAlarmTime, which must exist. Empty items are dropped while
						// joining: ",1,,3," splits into "", "1", "", "3" and becomes "1,3". The
						// blank fallback alarms use repeat 0, so they skip this.
						if (4  == mContext.alarmB.getRepeat()) {
							String n_week = mContext.alarmB.getRepeatAlarmTime().split(" ")[4];
							String[] weekArr = n_week.split(",");
							mContext.nWeek = "";
							for (String sWeek : weekArr) {
								if (!sWeek.equals("")) {
									if(mContext.nWeek.equals("")){
										mContext.nWeek = sWeek;
									}else{
										mContext.nWeek +=","+sWeek;
									}
								}
							}
						}
					}else {
						//新增数据,先默认初始一个空的闹钟B
						mContext.alarmB = new TAlarmB();
						mContext.alarmB.setId(0);
						mContext.alarmB.setMode(3);
						mContext.alarmB.setRepeat(0);
						mContext.alarmB.setTxt("");
						mContext.alarmB.setAttachPic("");
						mContext.alarmB.setAttachVoice("");
						mContext.alarmB.setAttachVoiceTime(0);	
						mContext.nWeek = "";	
						// A new alarm's default time is offset from now by 30 through
						// DateUtil.addTime, in the same string format as the other times.
						mContext.default_alarm_time = DateUtil.addTime(new Date(), 30, "yyyy-MM-dd HH:mm");						
					}
					
					mContext.type = 1;
					// A non-empty "alarmAlert" holds pushed alerts. They are only queued into
					// alarmAlerts (refresh false), because the list view does not exist yet.
					// initListView merges them later.
					String alarmAlert = null;
					if (intent != null && intent.getExtras() != null) {
						alarmAlert = intent.getExtras().getString("alarmAlert");
					}
					if (alarmAlert != null) {
						if (alarmAlert.equals("")) {
							//do nothing
						}else {
							processExtraData(alarmAlert,false, intent);
						}
					}
				} else if (com.equals("3000")) {
					mContext.inType = 2;
					// Each getString throws JSONException if its key is absent. That jumps to the
					// catch below and leaves the wifi setup unfinished.
					String ssid = resObj.getString("ssid");
					String way = resObj.getString("way");				
					String txt = resObj.getString("txt");
					// An existing wifi alarm is reused only when both ssid and way are non-empty
					// and a row with secret "0" matches. The first matching row wins.
					if (!ssid.equals("") && !way.equals("")) {
						String wifiSelection = "ssid=? and way=? and secret=?";
						String[] wifiselectionArgs={ssid, way, "0"};
						List<TWifiAlarm> list = null;
						list = TWifiAlarmDAO.getInstance(mContext).getList(wifiSelection, wifiselectionArgs, null, null, null, null);
						if (null != list && list.size() > 0) {
							mContext.wifiAlarm = list.get(0);
						}
					}
						
					// A blank wifi alarm is created only if nothing was found and the field is
					// still null. A value already on the activity is kept.
					if (null == mContext.wifiAlarm) {
						mContext.wifiAlarm = new TWifiAlarm();
						mContext.wifiAlarm.setSsid(ssid);
						mContext.wifiAlarm.setDesc("");
						mContext.wifiAlarm.setTxt(txt);
						mContext.wifiAlarm.setAttachPic("");
						mContext.wifiAlarm.setAttachVoice("");
						mContext.wifiAlarm.setAttachVoiceTime(0);
						mContext.wifiAlarm.setWay(1);
						mContext.wifiAlarm.setRepeat(0);
						mContext.wifiAlarm.setMode(3);
					}
					mContext.type = 2;
					// The command can only become "3000" through the extras, so getExtras is
					// non-null here. That is why this branch skips the null check the "2000"
					// branch makes.
					String alarmAlert = intent.getExtras().getString("alarmAlert");
					if (alarmAlert != null) {
						if (alarmAlert.equals("")) {
							
						}else {
							processExtraData(alarmAlert,false, intent);
						}
					}
				} else if (com.equals("4000")) {
					mContext.inType = 3;
					// fid is a comma-separated list of friend ids. Each one is trimmed and blank
					// entries are skipped.
					String fid = resObj.getString("fid");
					mContext.default_alarm_time = DateUtil.addTime(new Date(), 30, "yyyy-MM-dd HH:mm");
					mContext.alarmB = new TAlarmB();
					mContext.alarmB.setId(0);
					mContext.alarmB.setMode(3);
					mContext.alarmB.setRepeat(0);
					mContext.alarmB.setTxt("");
					mContext.alarmB.setAttachPic("");
					mContext.alarmB.setAttachVoice("");
					mContext.alarmB.setAttachVoiceTime(0);
					
					String[] fids = fid.split(",");	
					
					// Friends are looked up within the logged-in user's uid. Ids with no matching
					// row are skipped without notice.
					UserLoginInfoSPUtil userinfo = new UserLoginInfoSPUtil(mContext);				
					int uid = userinfo.getUid();
					
					String selection = "fid=? and uid=?";
					mContext.str_toUids ="";
					mContext.toFriends.clear();
					// toFriends and str_toUids are cleared first, so the list is rebuilt on each
					// call rather than appended to.
					for (String id : fids) {						
						if (id != null && !id.equals("")) {
							String[] selectionArgs = {id.trim(),String.valueOf(uid)};
							List<Friend> friends = FriendDao.getInstance(mContext).getFriends(selection, selectionArgs, null);
							if (!friends.isEmpty()) {					
								Friend friend = friends.get(0);
								mContext.toFriends.add(friend);	
								// str_toUids collects display names, not uids. Each friend
								// contributes its remark when non-empty, otherwise its nickname,
								// joined by commas. For example, remark "R7" and a friend with
								// only nickname "N9" give "R7,N9".
								if (mContext.str_toUids.equals("")) {
									if (friend.getRemark() != null && !friend.getRemark().equals("")) {
										mContext.str_toUids = friend.getRemark();
									}else {
										mContext.str_toUids = friend.getNickname();
									}
								}else {
									if (friend.getRemark() != null && !friend.getRemark().equals("")) {
										mContext.str_toUids = mContext.str_toUids+ ","+ friend.getRemark();
									}else {
										mContext.str_toUids = mContext.str_toUids + ","+friend.getNickname();
									}
								}	
							}	
						}						
					}		
					// Friend-targeted alarms are treated as time alarms in all later steps.
					mContext.type = 1;
				}
		} catch (JSONException e) {
			// On any JSON failure the stack trace is printed and the activity keeps whatever
			// fields were set before the failure.
			e.printStackTrace();
		}		
	
	}

	/**
	 * 对推送过来的闹钟提醒,进行数据处理
	 * @param alarmAert
	 * @param isRefreshListView
	 */
	public void processExtraData(String alarmAert,boolean isRefreshListView, Intent intent) {
		JSONArray jArray;	
		try {
			// Each array element becomes a left-side alert entity (leftType 1). Every listed key
			// is required. A missing one throws, which stops the loop, but elements already added
			// stay in alarmAlerts.
			jArray = new JSONArray(alarmAert);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json = jArray.getJSONObject(i);			
				ChatMsgEntity alarmAlert = new ChatMsgEntity();
				ChatMsgEntity entity = new ChatMsgEntity();		
					entity.setMsgType(ChatMsgViewAdapter.IMVT_LEFT_MSG);
					entity.setLeftType(1);
					entity.setAlarmType(json.getInt("alarm_type"));
					entity.setCreatetime(json.getString("createTime"));
					entity.setAlarmTime(json.getString("alarmTime"));
					entity.setText(json.getString("txt"));
					entity.setSsid(json.getString("ssid"));
					entity.setWay(json.getInt("way"));
					entity.setAttachPic(json.getString("attach_pic"));
					entity.setAttachVoice(json.getString("attach_voice"));
					entity.setRepeat(json.getInt("repeat"));
					entity.setnWeek(json.getString("nWeek"));
					entity.setAttachVoiceTime(json.getInt("attach_voice_time"));
					
					mContext.alarmAlerts.add(entity);
					// With refresh on, entries also go straight into the adapter's list. This
					// needs mAdapter to exist, so it only works after initListView.
					if (isRefreshListView) {
						mContext.mDataArrays.add(entity);
					}
				}
				// The list scrolls to the last item so the newest alert is visible.
				if (isRefreshListView) {
					mContext.mAdapter.notifyDataSetChanged();
					mContext.mListView.setSelection(mContext.mDataArrays.size() - 1);
				}

			} catch (JSONException e) {		
				e.printStackTrace();
			}
	
		}
	
	/***
	 * 初始加载窗口高宽,包括状态栏
	 */
	public void getScreenWidthHeight(){
		 DisplayMetrics dm = new DisplayMetrics();     
         mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);       
         //屏幕宽度  
         mContext.display_width = dm.widthPixels;  
         //屏幕高度  
         int screen_height = dm.heightPixels; 
         // The usable height leaves out the status bar, for example 1280 - 50 = 1230. The
         // animations use this value.
         int statusBarHeight = StatusBarTool.getStatusBarHeight(mContext);
         mContext.display_height = screen_height - statusBarHeight;
         
         
         //保存顶部布局高度ll_top_layout
 		mContext.w = View.MeasureSpec.makeMeasureSpec(0,
 				View.MeasureSpec.UNSPECIFIED);
 		mContext.h = View.MeasureSpec.makeMeasureSpec(0,
 				View.MeasureSpec.UNSPECIFIED);
 		// measure is called, but the height is read from LayoutParams.height, the declared size. A
 		// wrap_content or match_parent layout gives -2 or -1 here, which feeds into the panel
 		// height computation.
 		mContext.ll_top_layout.measure(mContext.w, mContext.h);
 		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContext.ll_top_layout.getLayoutParams();
 		mContext.ll_top_layout_height = lp.height;
 		
 		//保存底部布局高度ll_layout_bottom
 		mContext.ll_layout_bottom.measure(mContext.w, mContext.h);
 		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mContext.ll_layout_bottom.getLayoutParams();
 		mContext.ll_layout_bottom_height = lp1.height;
         
	}

	
	/**
	 * 初始相关组件值
	 */
	public void initComponentValue() {		
		// The panel's date and attachment views are filled before the mode-specific text is set.
		mContext.setAlarmListviewUtil.initDate();
		mContext.setAlarmListviewUtil.initAttach();
		
		// The type chooses the title and the prefilled text. For type 1 alarmB must be non-null,
		// and for type 2 wifiAlarm must be non-null; setComArg provides both.
		if (1 == mContext.type) {
			mContext.tv_title.setText(R.string.alarm_clock);
			mContext.et_txt.setText(mContext.alarmB.getTxt());
		} else if (2 == mContext.type) {
			mContext.tv_title.setText(R.string.alarm_wifi);
			mContext.et_txt.setText(mContext.wifiAlarm.getTxt());
		}
		// Every toggle is reset to a known start state: voice mode, send tag 1, panel closed. The
		// calls below rely on this state.
		mContext.btn_send.setTag(1);
		mContext.btn_changeTxtVoice.setTag(1);
		mContext.btn_changeTxtVoice.setBackgroundResource(R.drawable.keyboard_button);
		mContext.et_txt.setVisibility(View.GONE);
		mContext.btn_voice.setVisibility(View.VISIBLE);

		mContext.btn_changeLayout.setTag(0);
		// changeTxtVoice moves the tag from 1 to 2 and shows the text field. changeLayout then
		// sees tag 2, so it does not toggle the input again, and it opens the panel with
		// animation.
		if (mContext.openFrom == 0) {
			changeTxtVoice();
			changeLayout();
		}

		// The send button's tag becomes 2 when the loaded alarm already has text. The text must
		// not be null, which is why the blank objects use "".
		if ((null != mContext.alarmB && !mContext.alarmB.getTxt().equals("")) 
				|| (null != mContext.wifiAlarm && !mContext.wifiAlarm.getTxt().equals(""))) {			
			mContext.btn_send.setTag(2);
		}
		
		// For VERSION 1 with language 1, voice input is removed and the text field is forced
		// visible, overriding the mode set above.
		if (1 == Constant.VERSION) {
			if (1 == Constant.getLanguage()) {
				mContext.btn_changeTxtVoice.setVisibility(View.GONE);
				mContext.btn_voice.setVisibility(View.GONE);
				mContext.et_txt.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/***
	 * ChatMainActivityData initData
	 * 初始化mDataArrays数据,
	 * 通过mDataArrays初始聊天记录
	 * 	 
	 */
	public void initData() {
		//i,当前用户创建的闹钟
		String selection ="";
		// The list is rebuilt from scratch: cleared, then filled with the saved rows in creation
		// order, then one tip message added at the end.
		String orderBy = "create_time ASC";
		String[] selectionArgs = null;
		List<TAlarmB> alarmBs = null;
		List<TWifiAlarm> wifiAlarms = null;
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		Integer uid = userInfo.getUid();
		
		mContext.mDataArrays.clear();
		if(1 == mContext.type){
			orderBy = "create_time ASC";
			// Every TAlarmB row is read with no filter. The logged-in uid is only stamped onto
			// each entry.
			alarmBs = TAlarmBDAO.getInstance(mContext).getList(null, null, null, null, orderBy, null);
			for(TAlarmB mTAlarmB : alarmBs){
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setId(mTAlarmB.getId());
				entity.setMsgType(ChatMsgViewAdapter.IMVT_RIGHT_MSG);
				entity.setAlarmType(1);
				Integer type = mTAlarmB.getType();
				// A type of null or 0 shows the begin time. Type 1 shows the next occurrence
				// computed by Alarms.getNextAlarmTime. Any other type leaves the alarm time unset.
				if (null == type || 0 == type){
					entity.setAlarmTime(mTAlarmB.getBeginTime());
				}else if (1 == type){
					String nextAlarmTime = Alarms.getNextAlarmTime(
							mTAlarmB.getRepeatAlarmTime(), mTAlarmB.getRepeat(), 
							mTAlarmB.getBeginTime(), mTAlarmB.getStopTime(), 
							DateUtil.getTime(mTAlarmB.getRepeatAlarmTime()));
					entity.setAlarmTime(nextAlarmTime);
				}
				
				entity.setUid(uid.toString());
				entity.setText(mTAlarmB.getTxt());
				entity.setAttachPic(mTAlarmB.getAttachPic());
				entity.setAttachVoice(mTAlarmB.getAttachVoice());
				entity.setAttachVoiceTime(mTAlarmB.getAttachVoiceTime());
				entity.setCreatetime(mTAlarmB.getCreateTime());
				entity.setRepeat(mTAlarmB.getRepeat());
				// The fifth field of repeatAlarmTime is read for every row, not just repeat 4. A
				// value with fewer fields throws ArrayIndexOutOfBoundsException.
				entity.setnWeek(mTAlarmB.getRepeatAlarmTime().split(" ")[4]);
				entity.setSsid("");
				entity.setWay(0);
				mContext.mDataArrays.add(entity);
				
			}
			
		}else if(2 == mContext.type){
			String limit = null;
			// "txt<>?" with "" drops wifi rows with empty text. Under SQL comparison rules, rows
			// whose txt is NULL fail the test as well.
			selection = "txt<>?";
			selectionArgs = new String[]{""};
			orderBy = "create_time ASC";
			wifiAlarms = TWifiAlarmDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, orderBy, limit);
			for(TWifiAlarm wifiAlarm : wifiAlarms){
				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setId(wifiAlarm.getId());
				entity.setMsgType(ChatMsgViewAdapter.IMVT_RIGHT_MSG);
				entity.setAlarmType(2);
				entity.setUid(uid.toString());
				entity.setSsid(wifiAlarm.getSsid());
				entity.setWay(wifiAlarm.getWay());
				entity.setText(wifiAlarm.getTxt());
				entity.setAttachPic(wifiAlarm.getAttachPic());
				entity.setAttachVoice(wifiAlarm.getAttachVoice());
				entity.setAttachVoiceTime(wifiAlarm.getAttachVoiceTime());
				entity.setCreatetime(wifiAlarm.getCreateTime());
				entity.setRepeat(wifiAlarm.getRepeat());
				entity.setnWeek("");
				mContext.mDataArrays.add(entity);
			}
		}
				
		// ii,附插一条信息
		ChatMsgEntity entity = new ChatMsgEntity();
		// The tip is a left-side entity with leftType 0, stamped with the current time.
		entity.setMsgType(ChatMsgViewAdapter.IMVT_LEFT_MSG);
		entity.setLeftType(0);
		entity.setCreatetime(DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm"));
		entity.setText(mContext.getResources().getString(R.string.woniu_tips));
		mContext.mDataArrays.add(entity);
				
	}
	
	/**
	 * 创建消息列表显示mListView
	 */
	public void initListView(){
		// Queued push alerts go to the end of mDataArrays, after everything initData placed there.
		if(!mContext.alarmAlerts.isEmpty()){
			mContext.mDataArrays.addAll(mContext.alarmAlerts);
		}		
		//出现时动画
		TranslateAnimation ra = new TranslateAnimation(0f, 0f, 1000f, 0f);
		ra.setDuration(1000);
		// A delay of 0.1 staggers each child by a tenth of the duration, here 100 ms, in list
		// order.
		LayoutAnimationController lac = new LayoutAnimationController(ra,0.1f);
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mContext.mListView.setLayoutAnimation(lac);
		
		// The adapter receives the same mDataArrays list. Later adds followed by
		// notifyDataSetChanged therefore appear without rebuilding the adapter.
		mContext.mAdapter = new ChatMsgViewAdapter(mContext, mContext.mListView, 
				mContext.mDataArrays, mContext.display_width, mContext.display_height);
		mContext.mListView.setAdapter(mContext.mAdapter);
	}
	
	/***
	 * 将闹钟或wifi 信息发送给 选中的好友
	 * @param alarm_id
	 * @param toFriends
	 */
	public void sendCallsToFriends(int alarm_id,ArrayList<Friend> toFriends){	
		// With no recipients, or no login (uid 0 or an empty nickname), a message is shown and
		// nothing is built.
		if (toFriends.isEmpty()) {
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.no_choice_of_friends));
			return;
		}else {//判断是否登录
			UserLoginInfoSPUtil userinfo = new UserLoginInfoSPUtil(mContext);
			int uid = userinfo.getUid();
			String nickname = userinfo.getNickName();
			if (uid ==0 || nickname.equals("")) {				
				UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.no_login));
				return;
			}
		}
		
			JSONObject json = null;
			try {
				//获取必要参数
				json = new JSONObject();
				// The sender's uid and nickname are read again from stored login info to fill the
				// envelope.
				int uid = new UserLoginInfoSPUtil(mContext).getUid();
				String nickname = new UserLoginInfoSPUtil(mContext).getNickName();
				json.put(CallMsg.FROM_UID, String.valueOf(uid));
				json.put(CallMsg.FROM_NICKNAME, nickname);
				JSONArray jArrayUids = new JSONArray();
				JSONArray jArrayNicknames = new JSONArray();
				// The sender is removed from the recipients. Each fid must parse as an int; a
				// NumberFormatException is not caught here, since only JSONException is.
				for (Friend friend : toFriends) {
					if (uid != Integer.parseInt(friend.getFid())) {
						jArrayUids.put(friend.getFid());
						jArrayNicknames.put(friend.getNickname());
					}
				}								
				// If the only recipient was the user, success is reported even though nothing is
				// sent.
				if (jArrayUids.length() == 0) {
					UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.send_success));
					return;
				}
				// Envelope fields: the activity's type (1 for time, 2 for wifi), the current time,
				// state and send state 0, send type "letter", and message id 0.
				json.put(CallMsg.TO_UID, jArrayUids);
				json.put(CallMsg.TO_NICKNAME, jArrayNicknames);
				json.put(CallMsg.TYPE, mContext.type);
				json.put(CallMsg.CREATE_TIME,DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm"));
				json.put(CallMsg.STATE, 0);
				json.put(CallMsg.SEND_STATE, 0);
				json.put(CallMsg.SEND_TYPE, "letter");
				json.put(CallMsg.MSG_ID, 0);				
				// The alarm is reloaded by id so that the stored version is sent. If the row was
				// deleted, a failure message is shown and nothing is sent.
				if (1 == mContext.type) {				
					String selection = "id=?";
					String[] selectionArgs = {Integer.toString(alarm_id)};
					String orderBy = null;
					String limit = null;
					List<TAlarmB> alarmBs = TAlarmBDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, orderBy, limit);
					// A time alarm travels as a one-element CALLS array, and its text doubles as
					// the title.
					if (alarmBs.isEmpty()) {
						UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.data_has_been_deleted_sending_failed));
						return;
					}
					
					TAlarmB mTAlarmB = alarmBs.get(0);
					JSONArray jArray = new JSONArray();
					JSONObject call = new JSONObject();						
					call.put(CallMsg.DATE_FORMAT, mTAlarmB.getBeginTime());
					call.put(CallMsg.TXT, mTAlarmB.getTxt());
					call.put(CallMsg.ATTACH_PIC, mTAlarmB.getAttachPic());
					call.put(CallMsg.ATTACH_VOICE, mTAlarmB.getAttachVoice());
					call.put(CallMsg.ATTACH_VOICE_TIME, mTAlarmB.getAttachVoiceTime());					
					call.put(CallMsg.MODE, mTAlarmB.getMode());
					call.put(CallMsg.REPEAT,	mTAlarmB.getRepeat());

					String nWeek = "";
					// The week list is sent only for repeat 4; otherwise it is "".
					if (4 == mTAlarmB.getRepeat()) {
						nWeek = mTAlarmB.getRepeatAlarmTime().split(" ")[4];
					}
					call.put(CallMsg.WEEK, nWeek);
					
					call.put(CallMsg.STOP_TIME, mTAlarmB.getStopTime());
					call.put("alarmId", alarm_id);
					jArray.put(call);
					json.put(CallMsg.CALLS, jArray);
					json.put(CallMsg.TITLE, mTAlarmB.getTxt());
				} else {
					String selection = "id=?";
					String[] selectionArgs = {Integer.toString(alarm_id)};
					String orderBy = null;
					String limit = null;
					List<TWifiAlarm> wifiAlarms = TWifiAlarmDAO.getInstance(mContext).getList(selection,
							selectionArgs, null, null, orderBy, limit);
					if (wifiAlarms.isEmpty()) {
						UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.data_has_been_deleted_sending_failed));
						return;
					}
					
					TWifiAlarm wifiAlarm = wifiAlarms.get(0);
					json.put(CallMsg.SSID, wifiAlarm.getSsid());
					json.put(CallMsg.DESC, wifiAlarm.getDesc());
					json.put(CallMsg.TXT, wifiAlarm.getTxt());
					json.put(CallMsg.ATTACH_PIC, wifiAlarm.getAttachPic());
					json.put(CallMsg.ATTACH_VOICE, wifiAlarm.getAttachVoice());
					json.put(CallMsg.ATTACH_VOICE_TIME,wifiAlarm.getAttachVoiceTime());
					json.put(CallMsg.MODE, wifiAlarm.getMode());
					json.put(CallMsg.REPEAT, wifiAlarm.getRepeat());
					json.put(CallMsg.WAY, wifiAlarm.getWay());
					json.put("alarmId", alarm_id);
				}
				
				// The finished JSON string is passed to DynamicAPI with the application context,
				// and this method returns without waiting for a result.
				DynamicAPI dynamicAPI = new DynamicAPI(AppContext.getInstance());
				dynamicAPI.sendAlarmMsg(json.toString(), 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
	
	/***
	 * 获取 alarm_time 描述
	 * @param repeat
	 * @param nWeek
	 * @param alarm_time
	 * @return
	 */
	public String getAlarmTimeDes(int repeat,String nWeek,String alarm_time){
		// Builds a display string from a "date time" string such as the "yyyy-MM-dd HH:mm" values
		// used above. Unknown repeat values fall through and return null.
		String alarm_time_des = null;
		String time = null;
		int nMonth=0;
		int nDay=0;
		// The date is split only for repeat 2 and 3. parseInt drops leading zeros, so a date part
		// ending "-03-07" with time "08:30" gives month 3 and day 7.
		if (2 == repeat || 3 == repeat) {
			String[] arrAlarmtime = alarm_time.split(" ");
			String date = arrAlarmtime[0];
			time = arrAlarmtime[1];
			String month = date.split("-")[1];
			nDay = Integer.parseInt(date.split("-")[2]);
			nMonth = Integer.parseInt(month);
		}
		// Repeat 0 returns the whole string and repeat 1 only its time part. With the example
		// above, repeat 2 gives "7日 08:30" and repeat 3 gives "3月7日 08:30".
		switch (repeat) {
		case 0: 
			alarm_time_des = alarm_time;
			break;
		case 1:
			alarm_time_des = alarm_time.split(" ")[1];
			break;
		case 2:
			// Only VERSION 1 with language 1 uses the English helpers from DateUtil. Every other
			// combination uses the Chinese month/day form.
			if (1 == Constant.VERSION) {
				if (1 == Constant.getLanguage()) {
					alarm_time_des = DateUtil.enEveryMonthDay(nDay) + " " + time;
				}else {
					alarm_time_des = nDay+"日 " + time;
				}
			}else {
				alarm_time_des = nDay+"日 " + time;
			}
			break;
		case 3:
			if (1 == Constant.VERSION) {
				if (1 == Constant.getLanguage()) {
					alarm_time_des = DateUtil.enMonthDay(nMonth, nDay) + " " + time;
				}else {
					alarm_time_des = nMonth+"月"+ nDay+"日 "+ time;
				}
			}else {
				alarm_time_des = nMonth+"月"+ nDay+"日 "+ time;
			}
			break;
		case 4:
			// Weekly entries show only the "HH:mm" part of alarm_time.
			time = alarm_time.split(" ")[1];
			if (nWeek.equals("0,6")) {
				alarm_time_des = time;
			} else if (nWeek.equals("1,2,3,4,5")) {
				alarm_time_des = time;
			} else {				
				alarm_time_des = time;
			}
			break;
		default:
		}

		return alarm_time_des;
	}



	
	
}
