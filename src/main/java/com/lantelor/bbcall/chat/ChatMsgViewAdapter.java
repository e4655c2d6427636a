/*
 * Renders a list of chat entries as list rows and handles taps on them. Entries with message type
 * 0 use the left layout, which shows plain text or an alarm card; every other entry uses the right
 * layout, which shows an alarm card with the user's avatar. An alarm is either timed (alarm type
 * 1) or location-based (alarm type 2). getView binds each entry to a cached ViewHolder and tags
 * every clickable view with that entry. onClick then reads the entry back from the tapped view and
 * sends it to the text dialog, voice playback, image dialog, share or delete. Voice playback and
 * the image dialog keep static state, so it is shared by every adapter instance. delete changes
 * the list passed to the constructor in place and redraws the rows.
 */
package com.lantelor.bbcall.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.friend.SelectFriendActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.js.api.AlarmAPI;
import com.lantelor.bbcall.js.api.WifiAPI;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.AsyncBitmapLoader;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.util.SDCardPathUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.SoundPoolTool;
import com.lantelor.bbcall.util.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 消息界面显示适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {

	/**
	 * getItemViewType and getView test only against 0; any message type other than IMVT_LEFT_MSG
	 * is drawn as a right row.
	 */
	public static final int IMVT_LEFT_MSG = 0; // 左侧消息
	public static final int IMVT_RIGHT_MSG = 1; // 右侧消息

	/**
	 * Set when play starts and cleared on completion, on error, on a caught exception or when no
	 * SD card is found. While it is set, play ignores taps in every adapter instance.
	 */
	private static boolean playState = false; // true: 播放中
	/**
	 * Static and shared: while an image dialog is open, further taps on any picture button are
	 * ignored until dismiss() clears it, or until a tap finds it held for another activity.
	 */
	private static Dialog dialog = null;
	/**
	 * Held by reference, so removals in delete also change the list the caller passed in.
	 */
	private List<ChatMsgEntity> mChatMsgEntities;
	private LayoutInflater mInflater;
	private ChatMainActivity mContext;
	private ListView listView;
	/**
	 * Used as the width of both dialog windows; display_height sets only the image dialog's
	 * height.
	 */
	private int display_width;
	private int display_height;
	/**
	 * Supplies the uid used in avatar and attachment URLs and in the local /bbcall/<uid>/ folder
	 * paths.
	 */
	private UserLoginInfoSPUtil userInfo;
	/**
	 * Overwritten by every right-row avatar load and read only right after the call.
	 */
	private Bitmap bitmap; // 用户头像

	public ChatMsgViewAdapter(ChatMainActivity context, ListView listView,
			List<ChatMsgEntity> list, int display_width, int display_height) {
		this.mContext = context;
		this.listView = listView;
		this.mChatMsgEntities = list;
		this.display_width = display_width;
		this.display_height = display_height;
		mInflater = LayoutInflater.from(context);
		userInfo = new UserLoginInfoSPUtil(mContext);
	}

	@Override
	public int getCount() {
		return mChatMsgEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty; otherwise the list's own get checks the
		// index.
		return mChatMsgEntities != null && !mChatMsgEntities.isEmpty() ? mChatMsgEntities.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID; an empty or null list gives 0.
		return mChatMsgEntities != null && !mChatMsgEntities.isEmpty() ? position : 0;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = mChatMsgEntities.get(position);
		// The result must stay within 0..getViewTypeCount()-1. For example, a message type of 5
		// maps to 1, so it is recycled with right rows, matching the branch getView takes.
		return entity.getMsgType() == IMVT_LEFT_MSG ? IMVT_LEFT_MSG : IMVT_RIGHT_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make ListView hand a recycled view only to rows of the same type. getView
		// relies on this when it casts the tag of convertView without checking which layout it
		// came from.
		return 2;
	}

	/**
	 * Caches the findViewById lookups for one row and is stored as the row's tag. Holders built
	 * for right rows leave tv_snail_content and ll_alarm_detail null.
	 */
	static class ViewHolder {
		public ImageView iv_usericon;
		public ImageView iv_time_change;
		public TextView tv_snail_content;
		public LinearLayout ll_alarm_detail;
		public TextView tv_alarm_date;
		public TextView tv_alarm_time;
		public TextView tv_txt;
		public Button btn_attach_voice;
		public Button btn_attach_pic;
		public Button btn_share;
		public Button btn_delete;
		public int msgType = IMVT_LEFT_MSG;
	}

	/**
	 * Chooses the layout from the message type, reuses the holder of a recycled view, and fills
	 * the row from the entry. Because views are recycled, every field that can differ between
	 * entries has to be set again on each call, including the tags that onClick reads.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 左侧消息与右侧消息显示各不相同，有单独的布局
		ViewHolder viewHolder;
		ChatMsgEntity entity = mChatMsgEntities.get(position);
		int msgType = entity.getMsgType();

		if (msgType == IMVT_LEFT_MSG) {

			if (convertView == null) {

				// Inflated with no parent, so the root's layout_ attributes are not resolved
				// against the ListView.
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);

				viewHolder = new ViewHolder();
				viewHolder.iv_usericon = (ImageView) convertView.findViewById(R.id.iv_usericon);
				viewHolder.iv_time_change = (ImageView) convertView.findViewById(R.id.iv_time_change);
				viewHolder.tv_snail_content = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				viewHolder.ll_alarm_detail = (LinearLayout) convertView
						.findViewById(R.id.ll_alarm_detail);
				viewHolder.tv_alarm_date = (TextView) convertView
						.findViewById(R.id.tv_alarm_date);
				viewHolder.tv_alarm_time = (TextView) convertView
						.findViewById(R.id.tv_alarm_time);
				viewHolder.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
				viewHolder.btn_attach_voice = (Button) convertView.findViewById(R.id.btn_attach_voice);
				viewHolder.btn_attach_pic = (Button) convertView.findViewById(R.id.btn_attach_pic);
				viewHolder.btn_share = (Button) convertView.findViewById(R.id.btn_share);
				viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
				viewHolder.msgType = msgType;
				// The else branch below depends on every view of this type carrying the holder as
				// its tag.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A left type of 0 shows only the text bubble; any other value hides it and shows the
			// alarm card.
			if (entity.getLeftType() == 0) { // 纯文本消息
				viewHolder.ll_alarm_detail.setVisibility(View.GONE);
				viewHolder.tv_snail_content.setVisibility(View.VISIBLE);

				viewHolder.tv_snail_content.setText(entity.getText());
			} else {
				viewHolder.ll_alarm_detail.setVisibility(View.VISIBLE);
				viewHolder.tv_snail_content.setVisibility(View.GONE);

				viewHolder.tv_txt.setText(entity.getText()); // 备注

				if (1 == entity.getAlarmType()) { // 定时闹钟
					// The alarm time is expected as a date part and a time part separated by a
					// space. datetime[1] is the time, and a value with no space throws
					// ArrayIndexOutOfBoundsException here.
					String[] datetime = entity.getAlarmTime().split(" ");
					viewHolder.tv_alarm_date.setText(alarmDesc(entity));
					viewHolder.tv_alarm_time.setText(datetime[1]);

					// Plain string comparison orders times correctly only when they are
					// zero-padded HH:mm. For example, "08:30" falls in the 05:00–14:00 range,
					// "23:15" in the evening range and "03:00" in the last range, which reuses the
					// evening image. An unpadded "9:30" sorts above "24:00" and below "00:00"? No:
					// it sorts above both, is not below "05:00", and so gets the default image.
					if (datetime[1].compareTo("05:00") >= 0&& datetime[1].compareTo("14:00") < 0) {
						viewHolder.iv_time_change.setBackgroundResource(R.drawable.alarm_time_5_00_14_00);
					} else if (datetime[1].compareTo("14:00") >= 0&& datetime[1].compareTo("19:00") < 0) {
						viewHolder.iv_time_change.setBackgroundResource(R.drawable.alarm_time_14_00_19_00);
					} else if (datetime[1].compareTo("19:00") >= 0&& datetime[1].compareTo("24:00") <= 0) {
						viewHolder.iv_time_change.setBackgroundResource(R.drawable.alarm_time_19_00_5_00);
					} else if (datetime[1].compareTo("00:00") >= 0&& datetime[1].compareTo("05:00") < 0) {
						viewHolder.iv_time_change.setBackgroundResource(R.drawable.alarm_time_19_00_5_00);
					} else {
						viewHolder.iv_time_change.setBackgroundResource(R.drawable.thedefaultload_chart);
					}

				} else if (2 == entity.getAlarmType()) { // 定位闹钟
					// A way of 1 shows the "in" text and -1 shows "out". Any other value leaves
					// whatever text the recycled view already had.
					if (1 == entity.getWay()) {
						viewHolder.tv_alarm_date.setText(R.string.in);
					} else if (-1 == entity.getWay()) {
						viewHolder.tv_alarm_date.setText(R.string.out);
					}
					
					viewHolder.tv_alarm_time.setText(entity.getSsid());
				}

				// 是否显示附件
				if (entity.getAttachPic().equals("")) {
					viewHolder.btn_attach_pic.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.btn_attach_pic.setVisibility(View.VISIBLE);
				}

				if (entity.getAttachVoice().equals("")) {
					viewHolder.btn_attach_voice.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.btn_attach_voice.setVisibility(View.VISIBLE);
				}
				// Share and delete stay hidden on left rows, although their listeners and tags are
				// still attached below.
				viewHolder.btn_share.setVisibility(View.INVISIBLE);
				viewHolder.btn_delete.setVisibility(View.INVISIBLE);

				viewHolder.tv_txt.setOnClickListener(this);
				viewHolder.btn_attach_voice.setOnClickListener(this);
				viewHolder.btn_attach_pic.setOnClickListener(this);
				viewHolder.btn_share.setOnClickListener(this);
				viewHolder.btn_delete.setOnClickListener(this);
				// The tags are set again on every bind, so a recycled button always points to the
				// entry currently shown in its row.
				viewHolder.btn_attach_voice.setTag(entity);
				viewHolder.btn_attach_pic.setTag(entity);
				viewHolder.btn_share.setTag(entity);
				viewHolder.btn_delete.setTag(entity);
				viewHolder.tv_txt.setTag(entity);
			}
		} else {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);

				viewHolder = new ViewHolder();
				viewHolder.iv_usericon = (ImageView) convertView.findViewById(R.id.iv_usericon);
				viewHolder.iv_time_change = (ImageView) convertView.findViewById(R.id.iv_time_change);
				viewHolder.tv_alarm_date = (TextView) convertView
						.findViewById(R.id.tv_alarm_date);
				viewHolder.tv_alarm_time = (TextView) convertView
						.findViewById(R.id.tv_alarm_time);
				viewHolder.tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
				viewHolder.btn_attach_voice = (Button) convertView.findViewById(R.id.btn_attach_voice);
				viewHolder.btn_attach_pic = (Button) convertView.findViewById(R.id.btn_attach_pic);
				viewHolder.btn_share = (Button) convertView.findViewById(R.id.btn_share);
				viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
				viewHolder.msgType = msgType;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 是否显示附件
			if (entity.getAttachPic().equals("")) {
				viewHolder.btn_attach_pic.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.btn_attach_pic.setVisibility(View.VISIBLE);
			}

			if (entity.getAttachVoice().equals("")) {
				viewHolder.btn_attach_voice.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.btn_attach_voice.setVisibility(View.VISIBLE);
			}

			// Delete visibility is never set for right rows, so it stays as the right layout
			// defines it.
			viewHolder.btn_share.setVisibility(View.VISIBLE);

			viewHolder.tv_txt.setOnClickListener(this);
			viewHolder.btn_attach_voice.setOnClickListener(this);
			viewHolder.btn_attach_pic.setOnClickListener(this);
			viewHolder.btn_share.setOnClickListener(this);
			viewHolder.btn_delete.setOnClickListener(this);
			viewHolder.tv_txt.setTag(entity);
			viewHolder.btn_attach_voice.setTag(entity);
			viewHolder.btn_attach_pic.setTag(entity);
			viewHolder.btn_share.setTag(entity);
			viewHolder.btn_delete.setTag(entity);

			viewHolder.tv_txt.setText(entity.getText()); // 备注

			if (1 == entity.getAlarmType()) { // 定时闹钟
				String[] datetime = entity.getAlarmTime().split(" ");
				viewHolder.tv_alarm_date.setText(alarmDesc(entity));
				viewHolder.tv_alarm_time.setText(datetime[1]);

				if (datetime[1].compareTo("05:00") >= 0&& datetime[1].compareTo("14:00") < 0) {
					viewHolder.iv_time_change.setBackgroundResource(R.drawable.alarm_time_5_00_14_00);
				} else if (datetime[1].compareTo("14:00") >= 0&& datetime[1].compareTo("19:00") < 0) {
					viewHolder.iv_time_change.setBackgroundResource(R.drawable.alarm_time_14_00_19_00);
				} else if (datetime[1].compareTo("19:00") >= 0&& datetime[1].compareTo("24:00") <= 0) {
					viewHolder.iv_time_change.setBackgroundResource(R.drawable.alarm_time_19_00_5_00);
				} else if (datetime[1].compareTo("00:00") >= 0&& datetime[1].compareTo("05:00") < 0) {
					viewHolder.iv_time_change.setBackgroundResource(R.drawable.alarm_time_19_00_5_00);
				} else {
					viewHolder.iv_time_change.setBackgroundResource(R.drawable.thedefaultload_chart);
				}

			} else if (2 == entity.getAlarmType()) { // 定位闹钟

				if (1 == entity.getWay()) {
					viewHolder.tv_alarm_date.setText(R.string.in);
				} else if (-1 == entity.getWay()) {
					viewHolder.tv_alarm_date.setText(R.string.out);
				}

				viewHolder.tv_alarm_time.setText(entity.getSsid());
			}

			// 异步加载并显示用户头像
			int uid = userInfo.getUid();
			// The avatar is loaded only when a user is logged in, meaning the uid is non-zero.
			// Every right row shows the logged-in user's picture, whatever the entry.
			if (userInfo.getUid() != 0) {
				String imageURL = Constant.getBaseUrl_80() + "itf/user/get.php?uid=" + uid + "&type=logo";
				// The URL tag lets the callback find the view through listView.findViewWithTag.
				// Setting the tag to "" once a bitmap is shown stops later callbacks from matching
				// this view. Every right row gets the same URL, so the lookup returns the first
				// tagged view it finds.
				viewHolder.iv_usericon.setTag(imageURL);
				String attach_path = "/bbcall/" + userInfo.getUid() + "/logo/";

				AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader(mContext, attach_path);
				// A non-null return is shown at once below; otherwise the row depends on the
				// callback when the image arrives later.
				bitmap = asyncLoader.loadBitmap(viewHolder.iv_usericon, imageURL, uid + "logo.jpg", 50, 50,
						new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView,Bitmap bitmap, String imageUrl) {
								ImageView mimageView = (ImageView) listView.findViewWithTag(imageUrl);

								if (mimageView != null && bitmap != null) {
									mimageView.setImageBitmap(bitmap);
									mimageView.setTag("");
								}
							}
						});

				if (bitmap != null) {
					viewHolder.iv_usericon.setImageBitmap(bitmap);
					viewHolder.iv_usericon.setTag("");
				}
			}
		}

		return convertView;
	}

	/**
	 * 获取闹钟描述
	 * 
	 * @param entity
	 * @return
	 */
	private String alarmDesc(ChatMsgEntity entity) {
		// Builds the date label from the repeat mode. Mode 0 is the date part of the alarm time, 1
		// is a fixed repeat name, 2 and 3 are monthly and yearly labels built from the parsed day
		// and month, and 4 is a weekday label. Any other mode returns "".
		String desc = "";
		int nMonth = 0, nDay = 0;
		// Only the monthly and yearly modes need the month and day. They are taken from fields 1
		// and 2 of the date split on "-". For example, month "07" and day "04" give nMonth 7 and
		// nDay 4, and the yearly Chinese label becomes repeatNames[5] + "7月4日 ".
		if (2 == entity.getRepeat() || 3 == entity.getRepeat()) {
			String[] arrAlarmtime = entity.getAlarmTime().split(" ");
			// 月 每月或每年
			String date = arrAlarmtime[0];
			String month = date.split("-")[1];
			nDay = Integer.parseInt(date.split("-")[2]);
			nMonth = Integer.parseInt(month);
		}

		switch (entity.getRepeat()) {
		case 0:
			desc = entity.getAlarmTime().split(" ")[0];
			break;
		case 1:
			desc = mContext.repeatNames[1];
			break;
		case 2: // 每月
			// When both Constant.VERSION and getLanguage() equal 1, DateUtil formats the day.
			// Otherwise the number is joined to the 日 suffix.
			if (1 == Constant.VERSION && 1 == Constant.getLanguage()) {
				desc = mContext.repeatNames[4]
						+ " " + DateUtil.enEveryMonthDay(nDay);
			} else {
				desc = mContext.repeatNames[4] + nDay + "日 ";
			}
			break;
		case 3: // 每年
			if (1 == Constant.VERSION && 1 == Constant.getLanguage()) {
				desc = mContext.repeatNames[5]
						+ " " + DateUtil.enMonthDay(nMonth, nDay);
			} else {
				desc = mContext.repeatNames[5] + nMonth + "月" + nDay + "日 ";
			}
			break;
		case 4: // 按星期
			// Matching is by exact string. "0,6" and "1,2,3,4,5" map to their repeat names, while
			// a differently ordered list such as "6,0" falls to the generic "every" label built by
			// getRepeatStr.
			if (entity.getnWeek().equals("0,6")) {
				desc = mContext.repeatNames[3];
			} else if (entity.getnWeek().equals("1,2,3,4,5")) {
				desc = mContext.repeatNames[2];
			} else {
				desc = mContext.getResources().getString(R.string.every)+ mContext.setAlarmListviewUtil.getRepeatStr(entity.getRepeat(),entity.getnWeek());
			}
			break;
		default:
			break;
		}

		return desc;
	}

	@Override
	public void onClick(View v) {
		// Each clickable view carries its entry as a tag from getView. The share case is gated by
		// isFastDoubleClick with 1000L, so a rapid second tap does not open the friend picker
		// twice.
		switch (v.getId()) {
		case R.id.tv_txt:
			final ChatMsgEntity entity0 = (ChatMsgEntity) v.getTag();
			showTxt(entity0.getText());
			break;
		case R.id.btn_attach_voice:
			final ChatMsgEntity entity1 = (ChatMsgEntity) v.getTag();
			play(entity1);
			break;
		case R.id.btn_attach_pic:
			final ChatMsgEntity entity2 = (ChatMsgEntity) v.getTag();
			showImg(entity2);
			break;
		case R.id.btn_share:
			if (!CommonUtils.isFastDoubleClick(1000L)) {
				final ChatMsgEntity entity = (ChatMsgEntity) v.getTag();
				sendAlarmToFriends(entity);
			}
			break;
		case R.id.btn_delete:
			final ChatMsgEntity entity3 = (ChatMsgEntity) v.getTag();
			delete(entity3);
			break;
		}
	}

	/**
	 * A new dialog is created on every call and is not kept in the static field, so showImg's
	 * single-dialog guard does not cover it. Its height comes from the layout.
	 */
	private void showTxt(String text) {
		View diaView = View.inflate(mContext, R.layout.txt_dlg, null);
		TextView tv_txt = (TextView) diaView.findViewById(R.id.txt_dlg_tv_txt);
		tv_txt.setText(text);

		Dialog dialog = new Dialog(mContext, R.style.dialog_style_trans);
		dialog.setContentView(diaView);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 0;
		lp.y = 0;
		lp.width = (int) display_width;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private void delete(ChatMsgEntity entity) {
		// Timed alarms are deleted by id through AlarmAPI and location alarms by ssid and way
		// through WifiAPI. On success, the button sound plays if it is enabled, the first matching
		// entry is removed from the list, the rows are redrawn and MainActivity.createJson is
		// notified. A failed timed-alarm delete shows nothing, while a failed location delete
		// shows a failure message.
		int type = entity.getAlarmType();

		if (1 == type) { // 删除定时闹钟
			AlarmAPI alarmAPI = new AlarmAPI(AppContext.getInstance());
			if (alarmAPI.delete(entity.getId())) {
				SharedPreferencesUtil spref = new SharedPreferencesUtil(mContext);
				if (spref.isButtonSound()) { // 启用按钮声音
					SoundPoolTool.playDel();
				}

				// 从聊天消息总记录中删除该定时记录
				for (int i = 0; i < mChatMsgEntities.size(); i++) {
					ChatMsgEntity mEntity = mChatMsgEntities.get(i);

					// Entries without an id, such as plain text messages, are skipped so they
					// cannot match.
					if (mEntity.getId() == null || mEntity.getId().intValue() == 0) {
						continue;
					}

					if (mEntity.getId().intValue() == entity.getId().intValue()) {
						// Breaking right after remove means only the first match is removed, and
						// the index shift caused by remove never affects the loop.
						mChatMsgEntities.remove(i);
						break;
					}
				}

				this.notifyDataSetChanged();
				// The date part is passed with "-" replaced by "/". For example, "a-b-c" becomes
				// "a/b/c".
				MainActivity.createJson("2001", entity.getAlarmTime().split(" ")[0].replaceAll("-", "/"));
			}
		} else if (2 == type) { // 删除定位闹钟
			WifiAPI wifiAPI = new WifiAPI(AppContext.getInstance());

			if (wifiAPI.editWifiAlarm(entity.getSsid(), null, "",
					"", "", 0, 3, 0, entity.getWay(), 0, null, 0, null, null) > 0) {
				SharedPreferencesUtil spref = new SharedPreferencesUtil(mContext);
				if (spref.isButtonSound()) { // 启用按钮声音
					SoundPoolTool.playDel();
				}

				// 从聊天消息总记录中删除该定位记录
				for (int i = 0; i < mChatMsgEntities.size(); i++) {
					ChatMsgEntity mEntity = mChatMsgEntities.get(i);
					// Matching needs both the same ssid and the same way, so an ssid with both
					// "in" and "out" alarms keeps the other one.
					if (mEntity.getSsid() != null
							&& entity.getWay() != null
							&& mEntity.getSsid().equals(entity.getSsid())
							&& mEntity.getWay().intValue() == entity.getWay().intValue()) {
						mChatMsgEntities.remove(i);
						break;
					}
				}
				this.notifyDataSetChanged();

				UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.delete_success));
				MainActivity.createJson("3001", "");
			} else {
				UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.delete_failed));
			}
		}
	}

	/**
	 * 播放声音
	 * 
	 * @param entity
	 */
	private void play(ChatMsgEntity entity) {
		// Finds the voice file and plays it. A value containing "http" is a full URL whose file
		// name follows the last "=", so "...&fn=v1.amr" gives "v1.amr". A bare file name is built
		// into the URL instead. A copy under <sdcard>/bbcall/<uid>/attachment/ is played when it
		// exists; otherwise the URL is streamed.
		if (!playState) { // 没有声音在播放
			playState = true;
			String path = SDCardPathUtil.getExistSDCardPath();
			if (path == null) {
				UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.SD_card_is_not_inserted));
				// Clearing the flag here lets a later tap try again after a card is inserted.
				playState = false;
			} else {
				String filepath; // 优先使用本地语音文件
				final String attach_voice = entity.getAttachVoice();
				String filename, imageURL;
				if (attach_voice.contains("http")) {
					filename = attach_voice.substring(attach_voice.lastIndexOf("=") + 1);
					imageURL = attach_voice;
				} else {
					filename = attach_voice;
					imageURL = Constant.getBaseUrl_80() + "itf/user/get.php?uid=" + userInfo.getUid()
							+ "&type=attachment&fn=" + filename;
				}

				String attach_path = "/bbcall/" + userInfo.getUid() + "/attachment/"; // 附件路径
				filepath = path + attach_path + filename;
				
				final File file = new File(filepath);
				if (!file.exists()) { // 根据文件名下载
					// Playback falls back to streaming the URL even when offline; the error
					// listener then clears the flag.
					filepath = imageURL;

					if (CheckNetStateUtil.getNetState(mContext) != CheckNetStateUtil.NO_INTERNET_STATE) { // 有网络
						HttpAsync async_attach_voice = new HttpAsync(mContext);
						// When a network is available, a background download is started so that
						// later plays can find the local file.
						async_attach_voice.executeOnExecutor(HttpAsync.executorService, new String[] { String.valueOf(HttpAsync.DOWNLOAD_ATTACH_VOICE_PHP), imageURL });
					}
				}

				final MediaPlayer mediaPlayer = new MediaPlayer();

				try {
					mediaPlayer.setDataSource(filepath);
					// filepath equals imageURL only after the missing-file branch replaced it, so
					// this test separates remote playback from local playback.
					if (filepath.equals(imageURL)) {
						// A remote source is prepared off the UI thread and starts when ready.
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						mediaPlayer.prepareAsync();
					} else {
						// A local file is prepared synchronously, so prepare runs on the calling
						// UI thread before start.
						mediaPlayer.prepare();
						mediaPlayer.start();
					}

					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Stop and release free the player, and clearing the flag lets the
							// next tap start playback.
							if (playState) {
								mediaPlayer.stop();
								mediaPlayer.release();
								playState = false;
							}
						}
					});

					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Returning false makes MediaPlayer also call the completion listener.
							// The playState check keeps reset and release from running twice.
							if (playState) {
								mediaPlayer.reset();
								mediaPlayer.release();
								playState = false;
							}
							return false;
						}
					});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mediaPlayer.release();
					playState = false;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mediaPlayer.release();
					playState = false;
				} catch (IOException e) {
					e.printStackTrace();
					mediaPlayer.release();
					playState = false;
				}
			}
		}
	}

	/**
	 * 发送会话到好友
	 * 
	 * @param entity
	 */
	private void sendAlarmToFriends(ChatMsgEntity entity) {
		// 判断是否登录
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		int uid = userInfo.getUid();

		if (uid == 0) {
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.no_login));
		} else if (CheckNetStateUtil.getNetState(mContext) == CheckNetStateUtil.NO_INTERNET_STATE) {
			UIHelper.showMsg(mContext, mContext.getResources().getString(R.string.no_network_connection_send_failure));
		} else {
			Bundle data = new Bundle();
			data.putString(SelectFriendActivity.REQUEST_PARAM_FIDS, "");
			data.putInt(SelectFriendActivity.REQUEST_PARAM_TYPE, 0);
			data.putInt(SelectFriendActivity.REQUEST_PARAM_DIRECT_SEND, 1);
			
			// putInt takes an int, and unboxing a null Integer would throw. A null id is therefore
			// replaced by 0 on the entry itself, and that change stays on the entry.
			if(entity.getId() == null){
				entity.setId(0);
			}
			
			data.putInt(SelectFriendActivity.REQUEST_PARAM_ALARM_ID, entity.getId());
			UIHelper.jumpForResult(mContext, SelectFriendActivity.class, data,
					SelectFriendActivity.REQUEST_CODE);
			// The picker slides in from the bottom, and no exit animation is set for this screen.
			mContext.overridePendingTransition(R.anim.slide_activity_in_from_bottom, 0);// 动画效果
		}
	}

	/**
	 * 更新指定闹钟的附件信息
	 * 
	 * @param alarmId
	 * @param attach_pic
	 * @param attach_voice
	 */
	public void refreshDataSetChanged(int alarmId, String attach_pic,String attach_voice) {

		// Updates the attachment fields of every entry whose id matches. It does not call
		// notifyDataSetChanged, so the caller must do so for the rows to redraw.
		for (ChatMsgEntity entity : mChatMsgEntities) {

			// Skipping null ids prevents the unboxing in the comparison below from throwing.
			if (entity.getId() == null) {
				continue;
			}

			if (alarmId == entity.getId()) {
				entity.setAttachPic(attach_pic);
				entity.setAttachVoice(attach_voice);
			}
		}
	}

	/**
	 * 创建Dialog显示图片
	 * 
	 * @param entity
	 */
	private void showImg(ChatMsgEntity entity) {
		// A dialog held for another activity is dropped here, so this screen can open its own. If
		// one still exists afterwards, the tap is ignored. A new dialog fills the display size,
		// anchored at the bottom.
		if (dialog != null && dialog.getOwnerActivity() != mContext) {
			dialog = null;
		}
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.dialog_style_trans);
			dialog.setOwnerActivity(mContext);
			View diaView = View.inflate(mContext, R.layout.img_show, null);
			final ImageView iv_attach_pic = (ImageView) diaView.findViewById(R.id.img_show_attach_pic);
			dialog.setContentView(diaView);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			lp.x = 0;
			lp.y = 0;
			lp.width = (int) display_width;
			lp.height = (int) display_height;
			lp.alpha = 1.0f;
			dialogWindow.setAttributes(lp);
			dialog.show();

			final String attachPic = entity.getAttachPic();
			String filename, imageURL;
			if (attachPic.contains("http")) {
				filename = attachPic.substring(attachPic.lastIndexOf("=") + 1);
				imageURL = attachPic;
			} else {
				filename = attachPic;
				imageURL = Constant.getBaseUrl_80() + "itf/user/get.php?uid=" + userInfo.getUid()
						+ "&type=attachment&fn=" + filename;
			}
			
			// The "loading..." description stays until a bitmap is set, either at once from the
			// return value or later in the callback.
			iv_attach_pic.setContentDescription("loading...");
			
			final String attach_path = "/bbcall/" + userInfo.getUid() + "/attachment/";
			AsyncBitmapLoader asyncLoader = new AsyncBitmapLoader(mContext, attach_path);
			// The picture is loaded with 480 and 800 passed as its size arguments. The local cache
			// folder is the same attachment folder that play uses.
			Bitmap bitmap = asyncLoader.loadBitmap(iv_attach_pic,imageURL, filename, 480, 800, new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap, String imageUrl) {
					if (iv_attach_pic != null && bitmap != null) {
						iv_attach_pic.setImageBitmap(bitmap);
						iv_attach_pic.setContentDescription("");
					}
				}
			});

			if (bitmap != null) {
				iv_attach_pic.setImageBitmap(bitmap);
				iv_attach_pic.setContentDescription("");
			}

			// Tapping anywhere on the content closes the dialog and clears the static field.
			diaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dismiss();
				}
			});
			
			// Every key event dismisses the dialog. Returning false leaves the event to the
			// dialog's default handling.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dismiss();
					return false;
				}
			});
		}
	}

	/**
	 * Clears the static field so the next picture tap builds a new dialog. Because of the null
	 * check, a call made after the field is cleared does nothing.
	 */
	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
