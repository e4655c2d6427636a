/*
 * Builds and drives the alarm settings list in ChatMainActivity. The list has a non-selectable
 * header with picture and voice attachment icons, then one row per label. The labels come from
 * R.array.set_clock_alarm with the alarmB model when mContext.type is 1, or from
 * R.array.set_wifi_alarm with wifiAlarm when it is 2. initComponent must run before initDate,
 * because it finds the ListView and adds the header that initDate's adapter sits under. Taps go to
 * mContext.mChatMainOnClickUtil. The set/get methods change a shown row in place instead of
 * rebuilding the adapter, and getRepeatStr turns a repeat code plus a weekday list into display
 * text.
 */
package com.lantelor.bbcall.chat;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.util.CommonUtils;

public class SetAlarmListviewUtil implements View.OnClickListener {
	
	/**
	 * Owning activity; holds type, the alarm models, the name arrays and the click helper that
	 * every handler here reads or writes through.
	 */
	private ChatMainActivity mContext;
	
	/**
	 * Row labels set by initDate; their count is the adapter's row count.
	 */
	private String[] mLbl;
	public ImageView iv_attach_pic;
	public ImageView iv_attach_voice;
	
	public ListView mLstv;
	public SetAlarmAdapter adapter;
	
	
	public SetAlarmListviewUtil(ChatMainActivity context) {
		mContext   = context;
	}
	
	
	public void initComponent() {
		// Requires the activity's content view to already contain set_alarm_listview.
		mLstv  = (ListView)mContext.findViewById(R.id.set_alarm_listview);
		
		View header = LayoutInflater.from(mContext).inflate(R.layout.set_alarm_header, null);
		iv_attach_pic   = (ImageView)header.findViewById(R.id.set_alarm_iv_pic);
		iv_attach_voice = (ImageView)header.findViewById(R.id.set_alarm_iv_voice);
		
		iv_attach_pic.setOnClickListener(this);
		iv_attach_voice.setOnClickListener(this);		
		// With isSelectable false the header takes list position 0 but fires no item clicks. It is
		// added here, before initDate sets the adapter, because older ListView versions reject
		// addHeaderView after setAdapter.
		mLstv.addHeaderView(header, null, false);
		mLstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header as 0, so 1 is the first label row. Position 4
				// (adapter row 3, which shows R.string.default_ring) has no branch and does
				// nothing.
				if(1 == position){
					//设置闹钟时间/wifi名
					mContext.mChatMainOnClickUtil.onClickSelectTimeOrWifi();
					
				}else if(2 == position){
					//选择好友
					if (CommonUtils.isFastDoubleClick(1000L)){
						return;
					}
					mContext.mChatMainOnClickUtil.onClickSelectFids();
					
				}else if(3 == position){
					//设置重复频率
					TextView tv_content = (TextView) view.findViewById(R.id.set_alarm_item_tv_content);
					// Passes the row's own content view so a wifi alarm can toggle its text in
					// place.
					onClickRepeat(tv_content);
					
				}else if(5 == position){
					//设置模式
					mContext.mChatMainOnClickUtil.onClickMode();
					
				}else if(6 == position){
					//设置wifi方式
					mContext.mChatMainOnClickUtil.onClickWay();
					
				}
			}
			
		});
		
	}

	
	public void initAttach() {
		// Empty defaults mean a type other than 1 or 2 shows both icons unselected.
		String attach_pic = "";
		String attach_voice = "";

		if (1 == mContext.type) {
			attach_pic = mContext.alarmB.getAttachPic();
			attach_voice = mContext.alarmB.getAttachVoice();

		}else if (2 == mContext.type) {
			attach_pic = mContext.wifiAlarm.getAttachPic();
			attach_voice = mContext.wifiAlarm.getAttachVoice();
		}

		setAttachPic(attach_pic);
		setAttachVoice(attach_voice);
	}

	public void setAttachPic(String attach_pic) {
		// Expects a non-null string; an empty string shows the plain icon and any other value
		// shows the _sel icon.
		if (attach_pic.equals("")) {
			iv_attach_pic.setBackgroundResource(R.drawable.insert_image);			
		} else {
			iv_attach_pic.setBackgroundResource(R.drawable.insert_image_sel);
		}
	}

	public void setAttachVoice(String attach_voice) {
		if (attach_voice.equals("")) {
			iv_attach_voice.setBackgroundResource(R.drawable.insert_media);
		} else {
			iv_attach_voice.setBackgroundResource(R.drawable.insert_media_sel);
		}
	}


	public void initDate() {
		if (1 == mContext.type) {
			mLbl = mContext.getResources().getStringArray(R.array.set_clock_alarm);
		}else if (2 == mContext.type) {
			mLbl = mContext.getResources().getStringArray(R.array.set_wifi_alarm);
		}else {
			// For any other type mLbl stays unset and no adapter is attached, so only the header
			// is shown.
			return;
		}		
		// The adapter reads model values each time it builds a row, so the models must be loaded
		// before rows are drawn.
		adapter = new SetAlarmAdapter(mLbl);
		mLstv.setAdapter(adapter);
	}
	
	
	@Override
	public void onClick(View v) {
		// Header icons reach this instance. Row child views reach the separate instance made by
		// the adapter, whose own view fields stay unset, so the row branch uses only mContext, the
		// tag and the clicked view.
		switch(v.getId()){
		case R.id.set_alarm_iv_pic:
			//添加图片
			if (CommonUtils.isFastDoubleClick(1000L)){
				return;
			}
			mContext.mChatMainOnClickUtil.onClickAddAttachPic();
			break;
			
		case R.id.set_alarm_iv_voice:
			//添加语音
			if (CommonUtils.isFastDoubleClick(1000L)){
				return;
			}
			mContext.mChatMainOnClickUtil.onClickAddAttachVoice();
			break;
			
		case R.id.set_alarm_item_tv_lbl:
		case R.id.set_alarm_item_tv_content:
		case R.id.set_alarm_item_btn_arrow:
		case R.id.set_alarm_item_btn_switch:
			//简介内容
			int position = (Integer) v.getTag();
			if(position == 0){
				//设置闹钟时间/wifi名
				mContext.mChatMainOnClickUtil.onClickSelectTimeOrWifi();
				
			}else if(1 == position){
				//选择好友
				if (CommonUtils.isFastDoubleClick(1000L)){
					return;
				}
				mContext.mChatMainOnClickUtil.onClickSelectFids();
				
			}else if(2 == position){
				//设置重复频率
				View row = v;
				// findViewById also matches the view itself. A click on tv_content therefore stops
				// at once, while a click on the label or a button climbs parents until reaching
				// the row that holds tv_content.
				while (null == row.findViewById(R.id.set_alarm_item_tv_content)) {
					row = (View) row.getParent();
				}
				onClickRepeat((TextView) row.findViewById(R.id.set_alarm_item_tv_content));
				
			}else if(4 == position){
				//设置模式
				mContext.mChatMainOnClickUtil.onClickMode();
				
			}else if(5 == position){
				//設置wifi方式
				mContext.mChatMainOnClickUtil.onClickWay();
				
			}

			break;
			
		}	
	}

	
	/**
	 * Type 1 opens the repeat dialog and leaves the text alone. Type 2 toggles: text equal to
	 * repeatNames[0] sets repeat 1 and shows repeatNames[1], and the reverse. Any other text is
	 * left unchanged.
	 */
	private void onClickRepeat(TextView tv) {		
		if (1 == mContext.type) {
			mContext.mChatMainOnClickUtil.mChatMainDialog.openRepeatDlg();
			
		}else if (2 == mContext.type) {

			String repeatStr = tv.getText().toString().trim();
			if (repeatStr.equals(mContext.repeatNames[0])) {
				mContext.wifiAlarm.setRepeat(1);	
				tv.setText(mContext.repeatNames[1]);
				
			} else if (repeatStr.equals(mContext.repeatNames[1])) {
				mContext.wifiAlarm.setRepeat(0);
				tv.setText(mContext.repeatNames[0]);
			}		
			
		}	
		
	}


	/**
	 * getChildAt counts visible children, so the first visible position is taken off to reach the
	 * row at list position N (the header is position 0). getChildAt returns null for a row that is
	 * not shown, which the null check covers. The parameter shadows the mContext field.
	 */
	public void setAlarmTimeOrWifi(ChatMainActivity mContext, String dateOrWifi) {
		// Works through the activity's registered instance (mContext.setAlarmListviewUtil), not
		// necessarily this one, and does nothing until that field and its list exist.
		if (null != mContext.setAlarmListviewUtil && null != mContext.setAlarmListviewUtil.mLstv) {	
			if (mContext.setAlarmListviewUtil.mLstv.getChildCount() >= 1) {
				LinearLayout layout = (LinearLayout) mContext.setAlarmListviewUtil.mLstv.getChildAt(1 - mContext.setAlarmListviewUtil.mLstv.getFirstVisiblePosition());
				if (null != layout) {
					TextView tv_content = (TextView) layout.findViewById(R.id.set_alarm_item_tv_content);
					tv_content.setText(dateOrWifi);
				}
			}
		}
	}

	
	/**
	 * Same lookup as setAlarmTimeOrWifi, aimed at list position 2, the recipients row.
	 */
	public void setSelTouidsStr(ChatMainActivity mContext, String toUids) {
		if (null != mContext.setAlarmListviewUtil && null != mContext.setAlarmListviewUtil.mLstv) {	
			if (mContext.setAlarmListviewUtil.mLstv.getChildCount() >= 2) {
				LinearLayout layout = (LinearLayout) mContext.setAlarmListviewUtil.mLstv.getChildAt(2 - mContext.setAlarmListviewUtil.mLstv.getFirstVisiblePosition());
				if (null != layout) {
					TextView tv_content = (TextView) layout.findViewById(R.id.set_alarm_item_tv_content);
					tv_content.setText(toUids);
				}
			}
		}		
	}
	

	/**
	 * Returns the trimmed recipients text. It falls back to R.string.myself when the list is
	 * missing, has fewer than two children, or when row 2 is scrolled off so getChildAt gives
	 * null.
	 */
	public String getSelTouidsStr(ChatMainActivity mContext) {
		String s;
		if (null != mContext.setAlarmListviewUtil && null != mContext.setAlarmListviewUtil.mLstv) {	
			if (mContext.setAlarmListviewUtil.mLstv.getChildCount() >= 2) {
				LinearLayout layout = (LinearLayout) mContext.setAlarmListviewUtil.mLstv.getChildAt(2 - mContext.setAlarmListviewUtil.mLstv.getFirstVisiblePosition());
				if (null != layout) {
					TextView tv_content = (TextView) layout.findViewById(R.id.set_alarm_item_tv_content);
					s = tv_content.getText().toString().trim();
				}else {
					s = mContext.getResources().getString(R.string.myself);
				}
			}else {
				s = mContext.getResources().getString(R.string.myself);
			}
		}else {
			s = mContext.getResources().getString(R.string.myself);
		}
		return s;
	}

	
	/**
	 * Targets list position 3, the repeat row.
	 */
	public void setRepeatStr(ChatMainActivity mContext, String repeatStr) {
		if (null != mContext.setAlarmListviewUtil && null != mContext.setAlarmListviewUtil.mLstv) {	
			if (mContext.setAlarmListviewUtil.mLstv.getChildCount() >= 3) {
				LinearLayout layout = (LinearLayout) mContext.setAlarmListviewUtil.mLstv.getChildAt(3 - mContext.setAlarmListviewUtil.mLstv.getFirstVisiblePosition());
				if (null != layout) {
					TextView tv_content = (TextView) layout.findViewById(R.id.set_alarm_item_tv_content);
					tv_content.setText(repeatStr);
				}
			}
		}		
	}
	
	
	/**
	 * Targets the switch at list position 5. Mode 1 or 4 shows shack_off and 2 or 3 shows
	 * shack_on; any other mode leaves the background unchanged, whereas getView shows shack_on for
	 * it.
	 */
	public void setModelBg(ChatMainActivity mContext, int mode) {
		if (null != mContext.setAlarmListviewUtil && null != mContext.setAlarmListviewUtil.mLstv) {	
			if (mContext.setAlarmListviewUtil.mLstv.getChildCount() >= 5) {
				LinearLayout layout = (LinearLayout) mContext.setAlarmListviewUtil.mLstv.getChildAt(5 - mContext.setAlarmListviewUtil.mLstv.getFirstVisiblePosition());
				if (null != layout) {
					Button btn_switch = (Button) layout.findViewById(R.id.set_alarm_item_btn_switch);
					if (1 == mode || 4 == mode) {
						btn_switch.setBackgroundResource(R.drawable.shack_off);
					} else if(2 == mode || 3 == mode) {
						btn_switch.setBackgroundResource(R.drawable.shack_on);
					}
				}
			}
		}	
	}
	

	/**
	 * Targets list position 6. Way 1 shows R.string.in and any other value shows R.string.out,
	 * whereas getView shows out only for -1.
	 */
	public void setWayStr(ChatMainActivity mContext, int way) {
		if (null != mContext.setAlarmListviewUtil && null != mContext.setAlarmListviewUtil.mLstv) {	
			if (mContext.setAlarmListviewUtil.mLstv.getChildCount() >= 6) {
				LinearLayout layout = (LinearLayout) mContext.setAlarmListviewUtil.mLstv.getChildAt(6 - mContext.setAlarmListviewUtil.mLstv.getFirstVisiblePosition());
				if (null != layout) {
					TextView tv_content = (TextView) layout.findViewById(R.id.set_alarm_item_tv_content);
					if(1 == way){
						tv_content.setText(R.string.in);
					}else{
						tv_content.setText(R.string.out);
					}
				}		
			}
		}		
	}
	


	/**
	 * Supplies one row per label; getItem and getItemId carry nothing, since every click handler
	 * works from the position.
	 */
	public class SetAlarmAdapter extends BaseAdapter {
		private String[] lbl;
		private LayoutInflater inflater;
		private SetAlarmListviewUtil setAlarmListviewUtil;
		
		public SetAlarmAdapter(String[] mLbl) {
			lbl = mLbl;
			// A separate helper is used as the row listener; its list and icon fields are never
			// set, and it shares only mContext.
			setAlarmListviewUtil = new SetAlarmListviewUtil(mContext);
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return lbl.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < lbl.length) {
				// A new row is inflated on every call instead of reusing convertView, so gravity,
				// visibility and background set for one position never carry over to another.
				convertView = inflater.inflate(R.layout.set_alarm_item, null);
				TextView tv_lbl = (TextView) convertView.findViewById(R.id.set_alarm_item_tv_lbl);
				TextView tv_content = (TextView) convertView.findViewById(R.id.set_alarm_item_tv_content);
				Button   btn_arrow = (Button) convertView.findViewById(R.id.set_alarm_item_btn_arrow);
				Button   btn_switch = (Button) convertView.findViewById(R.id.set_alarm_item_btn_switch);

				// onClick reads these tags to pick its branch.
				tv_lbl.setTag(position);
				tv_content.setTag(position);
				btn_arrow.setTag(position);
				btn_switch.setTag(position);

				tv_lbl.setOnClickListener(setAlarmListviewUtil);
				tv_content.setOnClickListener(setAlarmListviewUtil);
				btn_arrow.setOnClickListener(setAlarmListviewUtil);
				btn_switch.setOnClickListener(setAlarmListviewUtil);

				tv_lbl.setText(lbl[position]);

				switch (position) {
				case 0:
					//设置时间/wifi名
					if (1 == mContext.type) {
						// The time description is built from the alarm's repeat code, nWeek and
						// default_alarm_time.
						tv_content.setText(mContext.mChatMainTool.getAlarmTimeDes(mContext.alarmB.getRepeat(), mContext.nWeek, mContext.default_alarm_time));
					}else if (2 == mContext.type) {
						tv_content.setText(mContext.wifiAlarm.getSsid());
					}
					btn_switch.setVisibility(View.GONE);
					// Each row starts shifted down and slides into place. Offsets and durations
					// grow by row (10px/5ms, 100/100, 300/300, 400/400, 500/500, 600/500), giving
					// a staggered entrance that replays whenever a row is rebuilt.
					TranslateAnimation animation0 = new TranslateAnimation(0, 0, 10, 0);
					animation0.setDuration(5);
					convertView.startAnimation(animation0);
					
					break;

				case 1:
					// 接收者
					tv_content.setText(mContext.str_toUids);
					btn_switch.setVisibility(View.GONE);
					TranslateAnimation animation1 = new TranslateAnimation(0, 0, 100, 0);
					animation1.setDuration(100);
					convertView.startAnimation(animation1);
					
					break;

				case 2:
					//设置重复频率
					tv_content.setGravity(Gravity.RIGHT);
					if (1 == mContext.type) {
						int repeat = mContext.alarmB.getRepeat();
						tv_content.setText(getRepeatStr(repeat, mContext.nWeek));
					}else if (2 == mContext.type) {
						// Only repeat 0 or 1 sets text; other values keep the layout's default.
						if (mContext.wifiAlarm.getRepeat() == 0) {
							tv_content.setText(mContext.repeatNames[0]);
						} else if (1 == mContext.wifiAlarm.getRepeat()) {
							tv_content.setText(mContext.repeatNames[1]);
						}
					}
					btn_switch.setVisibility(View.GONE);
					
					TranslateAnimation animation2 = new TranslateAnimation(0, 0, 300, 0);
					animation2.setDuration(300);
					convertView.startAnimation(animation2);
					
					break;
					
				case 3:
					//設置鈴聲
					tv_content.setGravity(Gravity.RIGHT);
					tv_content.setText(R.string.default_ring);
					
					btn_switch.setVisibility(View.GONE);
					TranslateAnimation animation3 = new TranslateAnimation(0, 0, 400, 0);
					animation3.setDuration(400);
					convertView.startAnimation(animation3);
					
					break;
					
				case 4:
					//設置模式
					int mode = 0;
					if (1 == mContext.type) {
						mode = mContext.alarmB.getMode();
					}else if (2 == mContext.type) {
						mode = mContext.wifiAlarm.getMode();
					}
					
					// Mode 1 or 4 shows shack_off; every other value, including the default 0 for
					// other types, shows shack_on.
					if (1 == mode || 4 == mode) {
						btn_switch.setBackgroundResource(R.drawable.shack_off);
					} else{
						btn_switch.setBackgroundResource(R.drawable.shack_on);
					}
					tv_content.setText("");
					
					// On this row the switch replaces the arrow, and the content text is cleared.
					btn_arrow.setVisibility(View.GONE);
					btn_switch.setVisibility(View.VISIBLE);
					TranslateAnimation animation4 = new TranslateAnimation(0, 0, 500, 0);
					animation4.setDuration(500);
					convertView.startAnimation(animation4);
					
					break;
					
				case 5:
					//設置方式（wifi 进 出）
					tv_content.setGravity(Gravity.RIGHT);
					// Reads wifiAlarm whatever the type; this row exists only when the label array
					// has six or more entries. -1 shows out, 1 shows in, and other values keep the
					// layout text.
					int way = mContext.wifiAlarm.getWay();
					if (-1 == way) {
						tv_content.setText(R.string.out);
					} else if(1 == way) {
						tv_content.setText(R.string.in);
					}
					
					btn_switch.setVisibility(View.GONE);
					TranslateAnimation animation5 = new TranslateAnimation(0, 0, 600, 0);
					animation5.setDuration(500);
					convertView.startAnimation(animation5);
					
					break;					
					
				}
			}
			return convertView;
		}
	}
	
	
	/**
	 * Maps repeat codes to text: 0 gives repeatNames[0], 1 gives [1], 2 gives [4], 3 gives [5],
	 * and 4 describes the days in nWeek. Any other code returns an empty string.
	 */
	public String getRepeatStr(int repeat, String nWeek) {		
		int language = 0;
		// language becomes 1 only when both Constant.VERSION and Constant.getLanguage() equal 1;
		// it affects only how day names are joined.
		if (1 == Constant.VERSION && 1 == Constant.getLanguage()) {
			language = 1;
		}
		
		String repeatStr = "";
		
		if(repeat == 0){
			repeatStr = mContext.repeatNames[0];
			
		}else if(1 == repeat){
			repeatStr = mContext.repeatNames[1];
			
		}else if(2 == repeat){
			repeatStr = mContext.repeatNames[4];
			
		}else if(3 == repeat){
			repeatStr = mContext.repeatNames[5];
			
		}else if(4 == repeat){
			// These are exact string matches, so "0,6" or "6,0" give repeatNames[3], "1,2,3,4,5"
			// gives [2], and all seven in order give [2] and [3] joined by a space. The same set
			// of days written in another order falls through to the per-day branch.
			if(nWeek.equals("0,6") || nWeek.equals("6,0")){
				repeatStr = mContext.repeatNames[3];
				
			}else if(nWeek.equals("1,2,3,4,5")){
				repeatStr = mContext.repeatNames[2];
				
			}else if(nWeek.equals("0,1,2,3,4,5,6")){
				repeatStr = mContext.repeatNames[2] +" "+mContext.repeatNames[3];
				
			}else{
				// Each digit is checked with contains, so names always come out in 0 to 6 order
				// whatever order nWeek uses. The first name is used whole. With language 0, each
				// later name loses its first character and is appended directly; with language 1,
				// later names are joined by a space. For nWeek "3,1", language 1 gives
				// weekNames[1]+" "+weekNames[3] and language 0 gives
				// weekNames[1]+weekNames[3].substring(1).
				if(nWeek.contains("0")){
					repeatStr = mContext.weekNames[0];
				}
				if(nWeek.contains("1")){
					if(repeatStr.equals("")){
						repeatStr = mContext.weekNames[1];
					}else{
						if(language == 0){
							repeatStr = repeatStr + mContext.weekNames[1].substring(1);
						}else{
							repeatStr = repeatStr +" "+mContext.weekNames[1];
						}
					}					
				}
				if(nWeek.contains("2")){
					if(repeatStr.equals("")){
						repeatStr = mContext.weekNames[2];
					}else{
						if(language == 0){
							repeatStr = repeatStr + mContext.weekNames[2].substring(1);
						}else{
							repeatStr = repeatStr +" "+mContext.weekNames[2];
						}
					}					
				}
				if(nWeek.contains("3")){
					if(repeatStr.equals("")){
						repeatStr = mContext.weekNames[3];
					}else{
						if(language == 0){
							repeatStr = repeatStr + mContext.weekNames[3].substring(1);
						}else{
							repeatStr = repeatStr +" "+mContext.weekNames[3];
						}
					}					
				}
				if(nWeek.contains("4")){
					if(repeatStr.equals("")){
						repeatStr = mContext.weekNames[4];
					}else{
						if(language == 0){
							repeatStr = repeatStr + mContext.weekNames[4].substring(1);
						}else{
							repeatStr = repeatStr +" "+mContext.weekNames[4];
						}
					}					
				}
				if(nWeek.contains("5")){
					if(repeatStr.equals("")){
						repeatStr = mContext.weekNames[5];
					}else{
						if(language == 0){
							repeatStr = repeatStr + mContext.weekNames[5].substring(1);
						}else{
							repeatStr = repeatStr +" "+mContext.weekNames[5];
						}
					}					
				}
				if(nWeek.contains("6")){
					if(repeatStr.equals("")){
						repeatStr = mContext.weekNames[6];
					}else{
						if(language == 0){
							repeatStr = repeatStr + mContext.weekNames[6].substring(1);
						}else{
							repeatStr = repeatStr +" "+mContext.weekNames[6];
						}
					}					
				}
			}
		}
		
		return repeatStr;
	}
	
}
