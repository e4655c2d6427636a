/*
 * Handles the click actions of the alarm-composing screen by reading and changing the public
 * fields of its ChatMainActivity (type, alarmB, wifiAlarm, toFriends, nWeek, et_txt, btn_send's
 * tag), so it keeps no state of its own. The activity's type chooses between a time-alarm branch
 * (1) and a Wi-Fi-alarm branch (2) in most methods. Picker clicks open a ChatMainDialog, and
 * attachment clicks start GetPictureActivity or GetVoiceActivity for a result that the activity
 * handles. addAlarm checks the input, stores the user's own copy through addAlarmToSelf, and
 * passes the id it gets to sendAlarmToFriend for the other recipients. It then resets the form for
 * the next alarm.
 */
package com.lantelor.bbcall.chat;

import android.content.Intent;
import android.view.View;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.chat.activity.GetPictureActivity;
import com.lantelor.bbcall.chat.activity.GetVoiceActivity;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.js.api.AlarmAPI;
import com.lantelor.bbcall.js.api.DynamicAPI;
import com.lantelor.bbcall.js.api.WifiAPI;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CallMsg;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.SoundPoolTool;
import com.lantelor.bbcall.util.UIHelper;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMainOnClickUtil {
	/**
	 * The owning activity. All of the data these handlers act on lives in its fields, and its list
	 * view shows the results.
	 */
	private ChatMainActivity mContext;
	/**
	 * Built on the same activity and public, so the activity can reach it too. It provides the
	 * date/time, Wi-Fi and friend pickers.
	 */
	public ChatMainDialog mChatMainDialog;
	/**
	 * Compared against mContext.type. If type is neither 1 nor 2, the type-dependent handlers such
	 * as onClickSelectTimeOrWifi and onClickMode do nothing.
	 */
	private final int TIME_Alarm = 1;
	private final int WIFI_ALARM = 2;
	
	public ChatMainOnClickUtil(ChatMainActivity context){
		mContext = context;
		mChatMainDialog = new ChatMainDialog(context);
	}
	
	/**
	 * Opens the picker that fits the current alarm kind: a date/time picker for time alarms, a
	 * Wi-Fi picker for Wi-Fi alarms.
	 */
	public void onClickSelectTimeOrWifi(){
		if(TIME_Alarm == mContext.type){
			mChatMainDialog.openDateTimerPickDialog();
		}else if(WIFI_ALARM == mContext.type){
			mChatMainDialog.openWifiDialog();
		}
		
	}
	
	public void onClickSelectFids(){
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext); 
		int uid = userInfo.getUid();
		
		// A uid of 0 from the stored login info means no user is logged in. Choosing friends needs
		// an account, so a message is shown instead of the dialog.
		if(uid == 0){
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.no_login));
		}else{
			mChatMainDialog.openFriendDlg();	
		}
	}
	
	/**
	 * Toggles the mode of the alarm being composed: 1 becomes 3, and any other value becomes 1.
	 * The view is then redrawn from the stored value through setModelBg.
	 */
	public void onClickMode(){
		if(TIME_Alarm == mContext.type){
			if(1 == mContext.alarmB.getMode()){
				mContext.alarmB.setMode(3);
				mContext.setAlarmListviewUtil.setModelBg(mContext, mContext.alarmB.getMode());
			}else{
				mContext.alarmB.setMode(1);
				mContext.setAlarmListviewUtil.setModelBg(mContext, mContext.alarmB.getMode());
			}
		}else if(WIFI_ALARM == mContext.type){
			if(1 == mContext.wifiAlarm.getMode()){
				mContext.wifiAlarm.setMode(3);
				mContext.setAlarmListviewUtil.setModelBg(mContext, mContext.wifiAlarm.getMode());
			}else{
				mContext.wifiAlarm.setMode(1);
				mContext.setAlarmListviewUtil.setModelBg(mContext, mContext.wifiAlarm.getMode());
			}
		}
	}
	
	public void onClickWay(){
		// Works on wifiAlarm whatever the current type. It flips way between 1 and -1 (any value
		// other than 1 becomes 1) and refreshes the label shown for it.
		if(1 == mContext.wifiAlarm.getWay()){
			mContext.wifiAlarm.setWay(-1);
			mContext.setAlarmListviewUtil.setWayStr(mContext, mContext.wifiAlarm.getWay());
		}else{
			mContext.wifiAlarm.setWay(1);
			mContext.setAlarmListviewUtil.setWayStr(mContext, mContext.wifiAlarm.getWay());
		}
	}
	
	public void onClickAddAttachPic(){
		int hasAttachPic = 0;//没有附件图片
		String attach_pic="";
		if(TIME_Alarm == mContext.type){
			// equals is called on getAttachPic(), so it must not be null. An empty name means no
			// picture yet: a new file name is made from "pic_" plus the current time in
			// milliseconds, with flag 0. Otherwise the existing name is sent with flag 1.
			if(mContext.alarmB.getAttachPic().equals("")){
				hasAttachPic = 0;
				attach_pic = "pic_" + new Date().getTime() + ".jpg";
			}else{
				hasAttachPic = 1;
				attach_pic = mContext.alarmB.getAttachPic();
			}
		}else if(WIFI_ALARM == mContext.type){
			if(mContext.wifiAlarm.getAttachPic().equals("")){
				hasAttachPic = 0;
				attach_pic = "pic_" + new Date().getTime() + ".jpg";	
			}else{
				hasAttachPic = 1;
				attach_pic = mContext.wifiAlarm.getAttachPic();
			}
		}
		
		Intent intent = new Intent(mContext,GetPictureActivity.class);
		intent.putExtra(GetPictureActivity.ATTACH_PIC_PARAM, attach_pic);
		intent.putExtra(GetPictureActivity.HAS_ATTACH_PIC, hasAttachPic);
		// The result comes back to the activity under IMG_REQUEST_CODE, and the activity is
		// expected to store the picture name on the alarm.
		mContext.startActivityForResult(intent, ChatMainActivity.IMG_REQUEST_CODE); 
	}
	
	public void onClickAddAttachVoice(){
		int hasAttachVoice = 0;//没有附件语音
		String attach_voice="";
		int voiceTime = 0;
		if(TIME_Alarm == mContext.type){
			// Works like the picture case, but also passes the recorded duration. A new recording
			// gets an "audio_" name with the current milliseconds and a duration of 0, while an
			// existing one keeps its stored duration.
			if(mContext.alarmB.getAttachVoice().equals("")){
				hasAttachVoice = 0;
				attach_voice = "audio_" + new Date().getTime() + ".amr";
				voiceTime = 0;
			}else{
				hasAttachVoice = 1;
				attach_voice = mContext.alarmB.getAttachVoice();
				voiceTime = mContext.alarmB.getAttachVoiceTime();
			}
		}else if(WIFI_ALARM == mContext.type){
			if(mContext.wifiAlarm.getAttachVoice().equals("")){
				hasAttachVoice = 0;
				attach_voice = "audio_" + new Date().getTime() + ".amr";
				voiceTime = 0;
			}else{
				hasAttachVoice = 1;
				attach_voice = mContext.wifiAlarm.getAttachVoice();
				voiceTime = mContext.wifiAlarm.getAttachVoiceTime();
			}
		}
		Intent intent = new Intent(mContext,GetVoiceActivity.class);
		intent.putExtra(GetVoiceActivity.ATTACH_VOICE_PARAM, attach_voice);
		intent.putExtra(GetVoiceActivity.VOICE_TIME, voiceTime);
		intent.putExtra(GetVoiceActivity.HAS_ATTACH_VOICE, hasAttachVoice);
		mContext.startActivityForResult(intent, ChatMainActivity.VOICE_REQUEST_CODE); 
	
	}
	
	public void addAlarm(){
		// The text is trimmed first, so text made only of whitespace is rejected as empty.
		String txt = mContext.et_txt.getText().toString().trim();
		if(txt.equals("")){
			mContext.tipVoiceErrorTxt(mContext.getResources().getString(R.string.content_can_not_be_empty));
			return;
		}
		String alarm_time = "";
		if(TIME_Alarm == mContext.type){
			alarm_time = mContext.default_alarm_time;
			//验证时间不能为当前时间之前
			String nowDate = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm");
			Integer repeat = mContext.alarmB.getRepeat();
			if(repeat == null) repeat = 0;
			
			// A plain string comparison gives time order here because both sides use the
			// fixed-width "yyyy-MM-dd HH:mm" format. An alarm set to the current minute compares
			// as 0 and is rejected. A repeating alarm (repeat not 0) skips this check, and a null
			// repeat counts as 0.
			if(alarm_time.compareTo(nowDate) <= 0 && repeat == 0){
				mContext.tipVoiceErrorTxt(mContext.getResources().getString(R.string.alarm_clock_error));
				return;
			}

		}else if(WIFI_ALARM == mContext.type){
			// For Wi-Fi alarms the SSID takes the place of the time string, both for checking here
			// and when it is passed on to the store and send steps.
			alarm_time = mContext.wifiAlarm.getSsid();
			if(alarm_time.equals("")){
				mContext.tipVoiceErrorTxt(mContext.getResources().getString(R.string.wifi_can_not_be_empty));
				return;
			}
		}
		int alarm_id =0;
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext); 
		int uid = userInfo.getUid();
		String nickname = userInfo.getNickName();
		String myself = mContext.getResources().getString(R.string.myself);
		
		// With no recipients, or only the user alone, the alarm is stored locally and nothing is
		// sent. parseInt needs getFid() to hold a decimal number, or it throws
		// NumberFormatException.
		if(mContext.toFriends.isEmpty() || (1 == mContext.toFriends.size() && 
				uid == Integer.parseInt(mContext.toFriends.get(0).getFid()))){
			alarm_id = addAlarmToSelf(txt,alarm_time,uid);
		}else{
			// If the user is among several recipients, the local copy is stored first so its id
			// can go with the message. If not, alarm_id stays 0 and the message carries no
			// alarmId.
			for(Friend friend : mContext.toFriends){
				// 接收者中包含自己时同时添加到自己的闹铃
				if(uid == Integer.parseInt(friend.getFid())){
					alarm_id = addAlarmToSelf(txt,alarm_time,uid);	
					break;
				}
			}
			//发送消息给好友
			sendAlarmToFriend(txt,alarm_time,uid,nickname,alarm_id);	
		}
		//清空发送文本内容对象
		mContext.toFriends.clear();
		// The form is reset whatever the store or send steps returned. The recipient label goes
		// back to the localized "myself" string.
		mContext.nWeek = "";
		mContext.str_toUids = myself;
		if(TIME_Alarm == mContext.type){
			// Id 0 marks the next alarm as new, which also keeps the duplicate and conflict checks
			// from excluding a real row. Mode 3 and repeat 0 match the defaults shown by the view
			// calls below.
			mContext.alarmB.setId(0);
			mContext.alarmB.setMode(3);
			mContext.alarmB.setRepeat(0);
			mContext.alarmB.setTxt("");
			mContext.alarmB.setAttachPic("");
			mContext.alarmB.setAttachVoice("");
			mContext.alarmB.setAttachVoiceTime(0);
			mContext.default_alarm_time = DateUtil.addTime(new Date(), 30L, "yyyy-MM-dd HH:mm");  //设置默认提醒时间为半个小时后
			mContext.et_txt.setText("");
			
			mContext.setAlarmListviewUtil.setRepeatStr(mContext, mContext.getResources().getString(R.string.single));
			// The time label is rebuilt from the values just reset: repeat 0, an empty week string
			// and the new default time.
			mContext.setAlarmListviewUtil.setAlarmTimeOrWifi(mContext, mContext.mChatMainTool.getAlarmTimeDes(mContext.alarmB.getRepeat(), mContext.nWeek, mContext.default_alarm_time));
			mContext.setAlarmListviewUtil.setModelBg(mContext, 3);
			mContext.setAlarmListviewUtil.setSelTouidsStr(mContext, mContext.str_toUids);
			mContext.setAlarmListviewUtil.setAttachPic("");
			mContext.setAlarmListviewUtil.setAttachVoice("");
		}else if(WIFI_ALARM == mContext.type){
			mContext.wifiAlarm.setTxt("");
			mContext.wifiAlarm.setAttachPic("");
			mContext.wifiAlarm.setAttachVoice("");
			mContext.wifiAlarm.setAttachVoiceTime(0);
			
			// Clearing the SSID means the next Wi-Fi save fails the empty-SSID check until a
			// network is picked again. Way goes back to 1, matching setWayStr below.
			mContext.wifiAlarm.setSsid("");
			mContext.wifiAlarm.setDesc("");
			mContext.wifiAlarm.setMode(3);
			mContext.wifiAlarm.setRepeat(0);
			mContext.wifiAlarm.setWay(1);
			
			mContext.et_txt.setText("");
			mContext.setAlarmListviewUtil.setAlarmTimeOrWifi(mContext, "");
			mContext.setAlarmListviewUtil.setRepeatStr(mContext, mContext.getResources().getString(R.string.single));
			mContext.setAlarmListviewUtil.setModelBg(mContext, 3);
			mContext.setAlarmListviewUtil.setSelTouidsStr(mContext, mContext.str_toUids);
			mContext.setAlarmListviewUtil.setWayStr(mContext, 1);
			mContext.setAlarmListviewUtil.setAttachPic("");
			mContext.setAlarmListviewUtil.setAttachVoice("");
		}
		mContext.mChatMainTool.hideInputManager(mContext.et_txt);
		// Hides the keyboard and collapses the detail panel if it is open. The toggle button's tag
		// is set to 0 so it matches the collapsed state.
		if (mContext.ll_detail.getVisibility() == View.VISIBLE){
			mContext.ll_detail.setVisibility(View.GONE);
			mContext.btn_changeLayout.setTag(0);
		}
	}
	
	/**
	 * Stores the alarm for the current user and shows it in the chat list. It returns the stored
	 * id, or 0 when the alarm was rejected, the store failed, or the type matched neither branch.
	 */
	private int addAlarmToSelf(String txt,String alarm_time,int uid){
		int alarm_id =0;

		if(TIME_Alarm == mContext.type){
			
			// The exact-duplicate check matches repeat, mode, time and text. The text goes through
			// LIKE, so % and _ in it act as wildcards. getRepeat() and getMode() must be non-null
			// here, because toString() is called on them. The alarm being edited is left out.
			String selection = "repeat=? and mode=? and begin_time=? and txt like ? and id<>?";
			String[] selectionArgs = new String[]{mContext.alarmB.getRepeat().toString(),mContext.alarmB.getMode().toString(),alarm_time,txt, String.valueOf(mContext.alarmB.getId())};										
			List<TAlarmB> alarmBs = TAlarmBDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, null, null);
			if(!alarmBs.isEmpty()){
				mContext.tipVoiceErrorTxt(mContext.getResources().getString(R.string.not_rereader));
				// Setting the tag to 1 drops any pending edit, so the next send is a new insert.
				mContext.btn_send.setTag(1);
			}else{
				// Any other stored alarm at the same begin_time counts as a conflict, whatever its
				// text. The alarm being edited (id 0 when new) is left out, so it does not meet itself.
				String selection1 = "begin_time=? and id<>?";
				String[] selectionArgs1 = new String[]{alarm_time, String.valueOf(mContext.alarmB.getId())};										
				List<TAlarmB> alarmBs1 = TAlarmBDAO.getInstance(mContext).getList(selection1, selectionArgs1, null, null, null, null);
				if(!alarmBs1.isEmpty()){
					mContext.tipVoiceErrorTxt(mContext.getResources().getString(R.string.schedule_conflict));
					mContext.btn_send.setTag(1);
				}else{
					// The tag must already hold an Integer, because the comparisons below unbox
					// it. A value of 1 inserts and 2 updates; any other value writes nothing but
					// still resets the tag to 1 below.
					Integer tag = (Integer)mContext.btn_send.getTag();
					AlarmAPI alarmAPI = new AlarmAPI(AppContext.getInstance());
					if(1 == tag){//新增时间闹铃
						// A returned id above 0 means the insert worked. Only then is a chat entry
						// added.
						int id = alarmAPI.addAlarm(alarm_time,  
					        		txt,mContext.alarmB.getMode(),mContext.alarmB.getRepeat(), mContext.nWeek,mContext.alarmB.getAttachPic(),
					        		mContext.alarmB.getAttachVoice(),mContext.alarmB.getAttachVoiceTime(),"2099-12-31 23:59",null,null,0);

						alarm_id = id;
						if(id > 0)
						{
							//添加闹铃消息加到消息面板上
							ChatMsgEntity entity = new ChatMsgEntity();
							// A right-side message entity shows the user's own alarm. It copies
							// the same fields that were stored, so the list matches the database
							// without reloading it.
							entity.setMsgType(ChatMsgViewAdapter.IMVT_RIGHT_MSG);
							entity.setAlarmType(TIME_Alarm);
							entity.setId(id);
							entity.setAlarmTime(alarm_time);
							entity.setUid(String.valueOf(uid));
							entity.setText(txt);
							entity.setAttachPic(mContext.alarmB.getAttachPic());
							entity.setAttachVoice(mContext.alarmB.getAttachVoice());
							entity.setAttachVoiceTime(mContext.alarmB.getAttachVoiceTime());
							entity.setCreatetime(DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm"));
							entity.setRepeat(mContext.alarmB.getRepeat());
							entity.setnWeek(mContext.nWeek);
							entity.setSsid("");
							entity.setWay(0);
							mContext.mDataArrays.add(entity);
							mContext.mAdapter.notifyDataSetChanged();
							// Scrolls to the newly added last item, and plays the add sound if
							// button sounds are on.
							mContext.mListView.setSelection(mContext.mDataArrays.size() - 1);
							if(mContext.spUtil.isButtonSound()) SoundPoolTool.playAdd();
							
							// The refresh runs only when MainActivity's static webView exists,
							// which avoids pushing data to a page that isn't loaded.
							if(MainActivity.webView != null)
				        	{
				        		//创建todo的json信息，返回创建自己记录的闹铃
					        	MainActivity.createJson("2001", "");
				        	}
						}
					}else if(2 == tag){
						// The id is captured before the update so the old chat entry can be found.
						// Entries with a null or 0 id are skipped, and only the first match is
						// removed.
						int alarmBId = mContext.alarmB.getId();
						//更新
						Integer id = alarmAPI.updateAlarm(mContext.alarmB.getId(), 1, 
		        				DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm"), alarm_time, txt,
		        				mContext.alarmB.getMode(), mContext.alarmB.getRepeat(), mContext.nWeek, mContext.alarmB.getAttachPic(),
		        				mContext.alarmB.getAttachVoice(), mContext.alarmB.getAttachVoiceTime(), "2099-12-31 23:59", null,"",0);				
						//更新在消息列表中的记录
						alarm_id =id;
						
						for(int i=0;i<mContext.mDataArrays.size();i++){
							ChatMsgEntity entity = mContext.mDataArrays.get(i);
							if(entity.getId() != null && entity.getId() != 0){
								if(alarmBId == entity.getId()){
									mContext.mDataArrays.remove(i);
									break;
								}
							}							
						}
						// The updated alarm is added again at the end instead of being edited in
						// place, so an edited alarm moves to the bottom of the chat. Unlike the
						// insert path, this is done without checking the returned id.
						ChatMsgEntity entity = new ChatMsgEntity();
						entity.setMsgType(ChatMsgViewAdapter.IMVT_RIGHT_MSG);
						entity.setAlarmType(TIME_Alarm);
						entity.setId(id);
						entity.setAlarmTime(alarm_time);
						entity.setUid(String.valueOf(uid));
						entity.setText(txt);
						entity.setAttachPic(mContext.alarmB.getAttachPic());
						entity.setAttachVoice(mContext.alarmB.getAttachVoice());
						entity.setAttachVoiceTime(mContext.alarmB.getAttachVoiceTime());
						entity.setCreatetime(DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm"));
						entity.setRepeat(mContext.alarmB.getRepeat());
						entity.setnWeek(mContext.nWeek);
						entity.setSsid("");
						entity.setWay(0);
						mContext.mDataArrays.add(entity);
						mContext.mAdapter.notifyDataSetChanged();
						mContext.mListView.setSelection(mContext.mDataArrays.size() - 1);		
						if(mContext.spUtil.isButtonSound()) SoundPoolTool.playAdd();
						
						if(MainActivity.webView != null)
			        	{
			        		//创建todo的json信息，返回创建自己记录的闹铃
				        	MainActivity.createJson("2001", "");
			        	}
					}
					// Resetting the tag to 1 means an edit counts once: the next send is a new
					// alarm unless the activity sets the tag to 2 again.
					mContext.btn_send.setTag(1);
					
					
				}
			}
			
		}else if(WIFI_ALARM == mContext.type){
			
    		WifiAPI wifiAPI = new WifiAPI(AppContext.getInstance());
    		// The Wi-Fi alarm is saved through WifiAPI. A result above 0 counts as success, and
    		// anything else leaves the list unchanged and returns 0.
    		int rest = wifiAPI.editWifiAlarm(mContext.wifiAlarm.getSsid(), mContext.wifiAlarm.getDesc(), txt, 
    				mContext.wifiAlarm.getAttachPic(), mContext.wifiAlarm.getAttachVoice(), mContext.wifiAlarm.getAttachVoiceTime(),
    				mContext.wifiAlarm.getMode(), mContext.wifiAlarm.getRepeat(), mContext.wifiAlarm.getWay(), 1, null,0, null, null);
    		
    		if(rest > 0){		
				boolean has = false;
				for(ChatMsgEntity entity:mContext.mDataArrays){
					// Entries without an SSID or way are skipped. Time-alarm entries have SSID ""
					// and way 0, so they never match a picked network.
					if(entity.getSsid() == null || entity.getWay() == null) continue;
					// An entry with the same SSID and way is updated in place and its id is
					// reused. This makes a second save for the same network and way change the
					// existing bubble instead of adding another.
					if(mContext.wifiAlarm.getSsid().equals(entity.getSsid()) && mContext.wifiAlarm.getWay().intValue() == entity.getWay().intValue()){
						entity.setText(txt);
						entity.setAttachPic(mContext.wifiAlarm.getAttachPic());
						entity.setAttachVoice(mContext.wifiAlarm.getAttachVoice());
						entity.setAttachVoiceTime(mContext.wifiAlarm.getAttachVoiceTime());
						has = true;
						alarm_id = entity.getId();
						break;
					}
				}
				if( !has ){
					// With no bubble shown yet, the saved row is read back by SSID, way and secret
					// "0". list.get(0) expects the save above to have produced that row.
					String selection = "ssid=? and way=? and secret=?";									
					String[] selectionArgs = new String[]{mContext.wifiAlarm.getSsid(),mContext.wifiAlarm.getWay().toString(),"0"};
					List<TWifiAlarm> list = TWifiAlarmDAO.getInstance(mContext).getList(selection, selectionArgs, null, null, null, null);
					TWifiAlarm wa = list.get(0);
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.setId(wa.getId());
					entity.setMsgType(ChatMsgViewAdapter.IMVT_RIGHT_MSG);
					entity.setAlarmType(WIFI_ALARM);
					entity.setUid(String.valueOf(uid));
					entity.setSsid(wa.getSsid());
					entity.setWay(wa.getWay());
					entity.setText(wa.getTxt());
					entity.setAttachPic(wa.getAttachPic());
					entity.setAttachVoice(wa.getAttachVoice());
					entity.setAttachVoiceTime(wa.getAttachVoiceTime());
					entity.setCreatetime(wa.getCreateTime());
					entity.setRepeat(wa.getRepeat());
					entity.setnWeek("");
					mContext.mDataArrays.add(entity);
					alarm_id = wa.getId();
				}
				// Both Wi-Fi paths end here: the list is refreshed, scrolled to the end, the sound
				// is played, and the page is refreshed with code "3001".
				mContext.mAdapter.notifyDataSetChanged();
				mContext.mListView.setSelection(mContext.mDataArrays.size() - 1);
				if(mContext.spUtil.isButtonSound()) SoundPoolTool.playAdd();
				
				if(MainActivity.webView != null)
	        	{
	        		//创建todo的json信息，返回创建自己记录的闹铃
		        	MainActivity.createJson("3001", "");
	        	}
    		}
		}
		
		return alarm_id;
	}
	
	/**
	 * Sends the alarm to every chosen friend except the user as one JSON message. It returns true
	 * only if the message was given to DynamicAPI; addAlarm ignores the result.
	 */
	private boolean sendAlarmToFriend(String txt,String alarm_time,int uid, String nickname,int alarm_id){
		if(mContext.toFriends.size() == 0) return false;
		
		if(CheckNetStateUtil.getNetState(mContext) == CheckNetStateUtil.NO_INTERNET_STATE){
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.no_network_send_friend_failed));
			return false;
		}	
		
		// The message needs a logged-in sender with both a uid and a nickname. nickname must not
		// be null here, because equals is called on it.
		if(0 == uid || nickname.equals("")){
        	UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.no_login_send_friend_failed));
        	return false;
    	}
    	
    	try {
    		JSONObject json = new JSONObject();
     	    json.put(CallMsg.FROM_UID, String.valueOf(uid));
     	    json.put(CallMsg.FROM_NICKNAME, nickname);
    	    
    	    JSONArray jArrayUids = new JSONArray();
    	    JSONArray jArrayNicknames = new JSONArray();
    	    for(Friend friend: mContext.toFriends){
    	    	// The user's own id is skipped because their copy was already stored locally. The
    	    	// id and nickname arrays are filled together, so their positions match.
    	    	if(uid == Integer.parseInt(friend.getFid())) continue;
    	    	
    	    	jArrayUids.put(friend.getFid());
    	    	jArrayNicknames.put(friend.getNickname());
    	    }
    	    
    	    // If every recipient was the user, nothing is sent. The success message is still
    	    // shown, but the method returns false.
    	    if( 0 == jArrayUids.length()){
    	    	UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.send_success));
            	return false;
    	    }
    	    
    	    json.put(CallMsg.TO_UID, jArrayUids);
    	    json.put(CallMsg.TO_NICKNAME, jArrayNicknames);
    	    // The envelope's type copies mContext.type, so receivers can tell a time alarm (1)
    	    // from a Wi-Fi alarm (2).
    	    json.put(CallMsg.TYPE, mContext.type);
    		json.put(CallMsg.CREATE_TIME, DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm"));
    		json.put(CallMsg.STATE, 0);
    		json.put(CallMsg.SEND_STATE, 0);
    		json.put(CallMsg.SEND_TYPE, "letter");
    		json.put(CallMsg.MSG_ID, 0);
    		// A time alarm nests its details in a one-element CALLS array and uses the text as the
    		// title. A Wi-Fi alarm puts its fields at the top level of the envelope.
    		if(TIME_Alarm == mContext.type){
    			JSONArray jArray = new JSONArray();
    			JSONObject call = new JSONObject();
    			call.put(CallMsg.DATE_FORMAT, alarm_time);
    			call.put(CallMsg.TXT, txt);
    			call.put(CallMsg.ATTACH_PIC, mContext.alarmB.getAttachPic());
    			call.put(CallMsg.ATTACH_VOICE, mContext.alarmB.getAttachVoice());
    			call.put(CallMsg.ATTACH_VOICE_TIME, mContext.alarmB.getAttachVoiceTime());
    			call.put(CallMsg.MODE, mContext.alarmB.getMode());
    			call.put(CallMsg.REPEAT, mContext.alarmB.getRepeat());
    			call.put(CallMsg.WEEK, mContext.nWeek);
    			call.put(CallMsg.STOP_TIME,"2099-12-31 23:59");
    			// alarmId is added only when a local copy was stored (id above 0), linking the
    			// sent alarm to the user's own one.
    			if(alarm_id > 0)
    			call.put("alarmId",alarm_id);

    			jArray.put(call);
    			json.put(CallMsg.CALLS, jArray);
    			json.put(CallMsg.TITLE, txt);
    		}else{
    			json.put(CallMsg.SSID, mContext.wifiAlarm.getSsid());
    			json.put(CallMsg.DESC, mContext.wifiAlarm.getDesc());
    			json.put(CallMsg.TXT, txt);
    			json.put(CallMsg.ATTACH_PIC, mContext.wifiAlarm.getAttachPic());
    			json.put(CallMsg.ATTACH_VOICE, mContext.wifiAlarm.getAttachVoice());
    			json.put(CallMsg.ATTACH_VOICE_TIME, mContext.wifiAlarm.getAttachVoiceTime());
    			json.put(CallMsg.MODE, mContext.wifiAlarm.getMode());
    			json.put(CallMsg.REPEAT, mContext.wifiAlarm.getRepeat());
    			json.put(CallMsg.WAY, mContext.wifiAlarm.getWay());
    			if(alarm_id > 0)
    			json.put("alarmId",alarm_id);

    		}
    		DynamicAPI dynamicAPI = new DynamicAPI(AppContext.getInstance());
    		// The whole message is passed to DynamicAPI as one JSON string.
    		dynamicAPI.sendAlarmMsg(json.toString(), 0);
    		return true;
    	} catch (Exception e) {
    		return false;
    	}
			
	}
}
