package com.lantelor.bbcall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.PageShadow;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.SystemShadow;
import com.lantelor.bbcall.TestApp;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.aidl.WebsocketComCallback;
import com.lantelor.bbcall.aidl.WebsocketComImpl;
import com.lantelor.bbcall.alarm.Alarm;
import com.lantelor.bbcall.alarm.AlarmAlertFullScreen;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.chat.activity.GetPictureActivity;
import com.lantelor.bbcall.chat.activity.GetVoiceActivity;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.friend.SelectFriendActivity;
import com.lantelor.bbcall.friend.SortFriendModel;
import com.lantelor.bbcall.js.api.AlarmAPI;
import com.lantelor.bbcall.js.api.WifiAPI;
import com.lantelor.bbcall.picker.DatePicker;
import com.lantelor.bbcall.picker.TimePicker;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.DateUtil;
import com.lantelor.bbcall.wsocket.WebSocketTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** The chat-style alarm editor as the page opens it through MainActivity: settings, sending, bubbles, voice and audio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class }, qualifiers = "w400dp-h1000dp")
public class ChatEditorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File serverDir;
	private StandInServer server;
	private MainActivity main;
	private long lastTap;
	private final List<JSONObject> toFriends = new ArrayList<JSONObject>();
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private WebsocketComImpl appWebsocket, recorder;

	@Before
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		serverDir = tmp.newFolder();
		server = TestApp.server(serverDir);
		main = TestApp.launch().get();
	}

	@After
	public void stop() throws Exception {
		// the editor's dialogs stay in static fields until they close
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		Constant.VERSION = 0;
		if (recorder != null) {
			WebSocketTools.webSocketService = appWebsocket;
		}
		System.clearProperty("bbcall.speech");
		server.stop();
	}

	@Test
	public void opensTimeAlarmNewOrById() throws Exception {
		ChatMainActivity chat = openNew();
		assertEquals(chat.getString(R.string.alarm_clock), chat.tv_title.getText().toString());
		assertEquals(View.VISIBLE, chat.btn_voice.getVisibility());
		assertEquals(30, minutesFromNow(chat.default_alarm_time), 1);
		assertEquals(chat.getString(R.string.woniu_tips), last(chat).getText());

		String t = DateUtil.addTime(new Date(), 120L, "yyyy-MM-dd HH:mm");
		int id = addAlarm(t, "开会", 0);
		chat = open("2000", new JSONObject().put("type", 0).put("id", id).put("dateFormat", t));
		assertEquals("开会", chat.et_txt.getText().toString());
		assertEquals(2, chat.btn_send.getTag());
		assertEquals(View.VISIBLE, chat.ll_detail.getVisibility());
		assertEquals(t, row(chat, 1));
		assertEquals(id, (int) chat.mDataArrays.get(0).getId());
	}

	@Test
	public void opensWifiAlarmAndAlarmForFriends() throws Exception {
		new WifiAPI(AppContext.getInstance()).editWifiAlarm("office", "", "打卡", "", "", 0, 3, 0, -1, 1, null, 0, null, null);
		ChatMainActivity chat = open("3000", new JSONObject().put("type", 0).put("ssid", "office").put("way", "-1").put("txt", "打卡"));
		assertEquals(chat.getString(R.string.alarm_wifi), chat.tv_title.getText().toString());
		assertEquals("office", row(chat, 1));
		assertEquals(chat.getString(R.string.out), row(chat, 6));
		assertEquals("office", chat.mDataArrays.get(0).getSsid());

		addLi("0");
		chat = open("4000", new JSONObject().put("type", 1).put("fid", "10003"));
		openPanel(chat);
		assertEquals("Li", row(chat, 2));
		assertEquals("10003", chat.toFriends.get(0).getFid());
	}

	@Test
	public void ringingScreenViewOpensEditorWithAlertBubbles() throws Exception {
		Alarm alarm = new Alarm();
		alarm.setId(7);
		alarm.setTimeOrWifiAlarmType(1);
		alarm.setAlarmTimeFormat("2026-12-17 08:00");
		alarm.setAlarmTime((int) (DateUtil.getTimeMillis("2026-12-17 08:00", "yyyy-MM-dd HH:mm") / 1000));
		alarm.setState(0);
		alarm.setFromUid(0);
		alarm.setVoice("");
		alarm.setAttachVoiceTime(0);
		alarm.setTxt("起床");
		alarm.setSsid("");
		alarm.setWay(0);
		alarm.setMode(1);
		alarm.setRepeat(0);
		alarm.setAttachPic("");
		alarm.setAttachVoice("");
		alarm.setBeforehand(0);
		ArrayList<Alarm> alarms = new ArrayList<Alarm>();
		alarms.add(alarm);
		Intent ring = new Intent(main, AlarmAlertFullScreen.class).putParcelableArrayListExtra("intent.extra.alarm", alarms);
		AlarmAlertFullScreen alert = Robolectric.buildActivity(AlarmAlertFullScreen.class, ring).setup().get();
		alert.findViewById(R.id.snooze).performClick();
		ChatMainActivity chat = build(shadowOf(alert).getNextStartedActivity());
		ChatMsgEntity bubble = last(chat);
		assertEquals(1, (int) bubble.getLeftType());
		assertEquals("起床", bubble.getText());
	}

	@Test
	public void sendRefusesEmptyPastDuplicateAndConflictingAlarms() throws Exception {
		ChatMainActivity chat = openNew();
		openPanel(chat);
		tap(chat.btn_send);
		assertEquals(chat.getString(R.string.content_can_not_be_empty), last(chat).getText());

		chat.et_txt.setText("开会");
		chat.default_alarm_time = "2020-01-01 08:00";
		tap(chat.btn_send);
		assertEquals(chat.getString(R.string.alarm_clock_error), last(chat).getText());

		String t = DateUtil.addTime(new Date(), 120L, "yyyy-MM-dd HH:mm");
		addAlarm(t, "开会", 0);
		chat.default_alarm_time = t;
		tap(chat.btn_send);
		assertEquals(chat.getString(R.string.not_rereader), last(chat).getText());
		chat.et_txt.setText("吃饭");
		chat.default_alarm_time = t;
		tap(chat.btn_send);
		assertEquals(chat.getString(R.string.schedule_conflict), last(chat).getText());
		// an edit refused like that leaves the form for a new alarm
		String u = DateUtil.addTime(new Date(), 180L, "yyyy-MM-dd HH:mm");
		chat = open("2000", new JSONObject().put("type", 0).put("id", addAlarm(u, "复习", 0)).put("dateFormat", u));
		chat.default_alarm_time = t;
		tap(chat.btn_send);
		assertEquals(chat.getString(R.string.schedule_conflict), last(chat).getText());
		chat.et_txt.setText("散步");
		tap(chat.btn_send);
		assertEquals("散步", alarmB(last(chat).getId()).getTxt());

		chat = open("3000", new JSONObject().put("type", 1).put("ssid", "").put("way", "").put("txt", ""));
		openPanel(chat);
		chat.et_txt.setText("打卡");
		tap(chat.btn_send);
		assertEquals(chat.getString(R.string.wifi_can_not_be_empty), last(chat).getText());
	}

	@Test
	public void savesTimeAlarmAndResetsForm() throws Exception {
		ChatMainActivity chat = openNew();
		openPanel(chat);
		chat.et_txt.setText("开会");
		String t = chat.default_alarm_time;
		tap(chat.btn_send);
		ChatMsgEntity bubble = last(chat);
		assertEquals("开会", bubble.getText());
		assertEquals(t, bubble.getAlarmTime());
		assertEquals("开会", alarmB(bubble.getId()).getTxt());
		assertNotNull(PageShadow.last("2001"));
		assertEquals("", chat.et_txt.getText().toString());
		assertEquals(View.GONE, chat.ll_detail.getVisibility());
	}

	@Test
	public void editsAlarmTextWithoutMovingItThenOnlyItsVoiceMemo() throws Exception {
		String t = DateUtil.addTime(new Date(), 120L, "yyyy-MM-dd HH:mm");
		int id = new AlarmAPI(AppContext.getInstance()).addAlarm(t, "开会", 3, 0, "", "", "audio_1.amr", 3, "", null, null, 0);
		ChatMainActivity chat = open("2000", new JSONObject().put("type", 0).put("id", id).put("dateFormat", t));
		chat.et_txt.setText("开周会");
		tap(chat.btn_send);
		ChatMsgEntity bubble = last(chat);
		assertEquals("开周会", bubble.getText());
		assertEquals(t, alarmB(bubble.getId()).getBeginTime());
		assertEquals(1, TAlarmBDAO.getInstance(chat).getList(null, null, null, null, null, null).size());
		assertNotNull(PageShadow.last("2001"));

		// the voice screen's delete button, and nothing else changed
		chat = open("2000", new JSONObject().put("type", 0).put("id", bubble.getId()).put("dateFormat", t));
		openPanel(chat);
		tap(chat.setAlarmListviewUtil.iv_attach_voice);
		Intent get = shadowOf(chat).getNextStartedActivity();
		GetVoiceActivity voice = Robolectric.buildActivity(GetVoiceActivity.class, get).setup().get();
		voice.findViewById(R.id.get_voice_btn_delete).performClick();
		shadowOf(chat).receiveResult(get, ChatMainActivity.VOICE_RESULT_CODE, shadowOf(voice).getResultIntent());
		tap(chat.btn_send);
		bubble = last(chat);
		assertEquals("开周会", bubble.getText());
		assertEquals("", alarmB(bubble.getId()).getAttachVoice());
	}

	@Test
	public void savesWifiAlarm() throws Exception {
		ChatMainActivity chat = open("3000", new JSONObject().put("type", 1).put("ssid", "office").put("way", "1").put("txt", ""));
		openPanel(chat);
		chat.et_txt.setText("打卡");
		tap(chat.btn_send);
		ChatMsgEntity bubble = last(chat);
		assertEquals("office", bubble.getSsid());
		assertEquals("打卡", bubble.getText());
		assertEquals("打卡", TWifiAlarmDAO.getInstance(chat).getList("id=?", new String[] { "" + bubble.getId() }, null, null, null, null).get(0).getTxt());
		assertNotNull(PageShadow.last("3001"));
		assertEquals("", chat.wifiAlarm.getSsid());
	}

	@Test
	public void sendsAlarmToChosenFriends() throws Exception {
		ChatMainActivity chat = openNew();
		openPanel(chat);
		tapRow(chat, 2);
		assertEquals(chat.getString(R.string.no_login), ShadowToast.getTextOfLatestToast());

		login();
		addLi("10002");
		tapRow(chat, 2);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(SelectFriendActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("10002", pick.getStringExtra(SelectFriendActivity.REQUEST_PARAM_FIDS));
		// the picker opens with "myself" checked; Li is checked too
		SelectFriendActivity picker = Robolectric.buildActivity(SelectFriendActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.select_friend_listview);
		shadowOf(list).populateItems();
		TestApp.idleFor(400);
		for (int i = 0; i < list.getCount(); i++) {
			if (((SortFriendModel) list.getItemAtPosition(i)).getFid() == 10003) {
				shadowOf(list).performItemClick(i);
			}
		}
		TestApp.idleFor(1000);
		tap(picker.findViewById(R.id.select_friend_btn_confirm));
		shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Li,自己", row(chat, 2));

		recordWebsocket();
		chat.et_txt.setText("开会");
		tap(chat.btn_send);
		JSONObject msg = toFriends.get(0);
		assertEquals("[\"10003\"]", msg.getJSONArray("toUid").toString());
		assertEquals("开会", msg.getJSONArray("calls").getJSONObject(0).getString("txt"));
		assertEquals("开会", TAlarmBDAO.getInstance(chat).getList(null, null, null, null, null, null).get(0).getTxt());
		assertEquals(chat.getString(R.string.myself), row(chat, 2));
	}

	@Test
	public void picksDateTimeAndRepeat() throws Exception {
		ChatMainActivity chat = openNew();
		openPanel(chat);
		tapRow(chat, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		DatePicker date = (DatePicker) d.findViewById(R.id.datepicker);
		TimePicker time = (TimePicker) d.findViewById(R.id.timepicker);
		assertEquals(View.VISIBLE, date.getChildAt(0).getVisibility());
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		c.set(Calendar.MONTH, Calendar.MARCH);
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 30);
		date.setCalendar(c);
		time.setCalendar(c);
		tap(d.findViewById(R.id.btn_confrim));
		String t = c.get(Calendar.YEAR) + "-03-15 08:30";
		assertEquals(t, chat.default_alarm_time);
		assertEquals(t, row(chat, 1));

		tapRow(chat, 3);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.set_alarm_repeat_tv_monthly).performClick();
		tap(d.findViewById(R.id.set_alarm_repeat_btn_confrim));
		assertEquals(2, (int) chat.alarmB.getRepeat());
		assertEquals(chat.repeatNames[4], row(chat, 3));
		assertEquals("15日 08:30", row(chat, 1));

		tapRow(chat, 1);
		date = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker);
		assertEquals(View.GONE, date.getChildAt(0).getVisibility());
		assertEquals(View.GONE, date.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, date.getChildAt(2).getVisibility());
	}

	@Test
	public void englishRepeatDialogKeepsMonthlyAndWeeklyRepeats() throws Exception {
		Constant.VERSION = 1;
		String t = DateUtil.addTime(new Date(), 120L, "yyyy-MM-dd HH:mm");
		int id = addAlarm(t, "rent", 2);
		ChatMainActivity chat = open("2000", new JSONObject().put("type", 0).put("id", id).put("dateFormat", t));
		tapRow(chat, 3);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.select_repeat_btn_confirm));
		assertEquals(2, (int) chat.alarmB.getRepeat());
		assertEquals(chat.repeatNames[4], row(chat, 3));
		// and a weekly one keeps all its days
		id = new AlarmAPI(AppContext.getInstance()).addAlarm(t, "gym", 3, 4, "1,3", "", "", 0, "", null, null, 0);
		chat = open("2000", new JSONObject().put("type", 0).put("id", id).put("dateFormat", t));
		tapRow(chat, 3);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.select_repeat_btn_confirm));
		assertEquals("1,3", chat.nWeek);
	}

	@Test
	public void showsRingtoneAndSwitchesVibration() throws Exception {
		ChatMainActivity chat = openNew();
		openPanel(chat);
		assertEquals(chat.getString(R.string.default_ring), row(chat, 4));
		tapRow(chat, 5);
		assertEquals(1, (int) chat.alarmB.getMode());
		assertEquals(R.drawable.shack_off, background(chat.setAlarmListviewUtil.mLstv.getChildAt(5).findViewById(R.id.set_alarm_item_btn_switch)));
		tapRow(chat, 5);
		assertEquals(3, (int) chat.alarmB.getMode());
		assertEquals(R.drawable.shack_on, background(chat.setAlarmListviewUtil.mLstv.getChildAt(5).findViewById(R.id.set_alarm_item_btn_switch)));
	}

	@Test
	public void picksWifiNameWayAndRepeat() throws Exception {
		WifiAPI wifi = new WifiAPI(AppContext.getInstance());
		wifi.editWifiAlarm("office", "", "打卡", "", "", 0, 3, 0, 1, 1, null, 0, null, null);
		wifi.editWifiAlarm("home", "", "关灯", "", "", 0, 3, 0, 1, 1, null, 0, null, null);
		ChatMainActivity chat = open("3000", new JSONObject().put("type", 1).put("ssid", "").put("way", "").put("txt", ""));
		openPanel(chat);
		tapRow(chat, 1);
		ListView names = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_wifi_dlg_listview);
		assertEquals(2, names.getAdapter().getCount());
		shadowOf(names).performItemClick(1);
		TestApp.idleFor(50);
		assertEquals("home", chat.wifiAlarm.getSsid());
		assertEquals("home", row(chat, 1));

		tapRow(chat, 6);
		assertEquals(-1, (int) chat.wifiAlarm.getWay());
		assertEquals(chat.getString(R.string.out), row(chat, 6));
		tapRow(chat, 3);
		assertEquals(1, (int) chat.wifiAlarm.getRepeat());
		assertEquals(chat.repeatNames[1], row(chat, 3));
		// the row's arrow does what the row does
		tap(chat.setAlarmListviewUtil.mLstv.getChildAt(3).findViewById(R.id.set_alarm_item_btn_arrow));
		assertEquals(0, (int) chat.wifiAlarm.getRepeat());
		assertEquals(chat.repeatNames[0], row(chat, 3));
	}

	@Test
	public void attachesPictureAndVoiceMemo() throws Exception {
		ChatMainActivity chat = openNew();
		openPanel(chat);
		tap(chat.setAlarmListviewUtil.iv_attach_pic);
		Intent get = shadowOf(chat).getNextStartedActivity();
		GetPictureActivity picture = Robolectric.buildActivity(GetPictureActivity.class, get).setup().get();
		picture.findViewById(R.id.get_picture_tv_album).performClick();
		File photo = tmp.newFile("photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(picture).receiveResult(shadowOf(picture).getNextStartedActivity(), android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		assertEquals(ChatMainActivity.IMG_RESULT_CODE, shadowOf(picture).getResultCode());
		shadowOf(chat).receiveResult(get, ChatMainActivity.IMG_RESULT_CODE, shadowOf(picture).getResultIntent());
		String pic = chat.alarmB.getAttachPic();
		assertTrue(pic.startsWith("pic_"));
		assertTrue(attachment(pic).isFile());
		assertEquals(R.drawable.insert_image_sel, background(chat.setAlarmListviewUtil.iv_attach_pic));

		tap(chat.setAlarmListviewUtil.iv_attach_voice);
		get = shadowOf(chat).getNextStartedActivity();
		GetVoiceActivity voice = Robolectric.buildActivity(GetVoiceActivity.class, get).setup().get();
		View record = voice.findViewById(R.id.get_voice_btn_record);
		record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		TestApp.idleFor(300);
		record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		voice.findViewById(R.id.get_voice_btn_confirm).performClick();
		assertEquals(ChatMainActivity.VOICE_RESULT_CODE, shadowOf(voice).getResultCode());
		shadowOf(chat).receiveResult(get, ChatMainActivity.VOICE_RESULT_CODE, shadowOf(voice).getResultIntent());
		assertTrue(chat.alarmB.getAttachVoice().startsWith("audio_"));
		assertTrue(chat.alarmB.getAttachVoiceTime() >= 1);
		assertEquals(R.drawable.insert_media_sel, background(chat.setAlarmListviewUtil.iv_attach_voice));
	}

	@Test
	public void bubbleShowsTextPictureAndPlaysVoiceMemo() throws Exception {
		String t = DateUtil.addTime(new Date(), 120L, "yyyy-MM-dd HH:mm");
		new AlarmAPI(AppContext.getInstance()).addAlarm(t, "带上报告", 3, 0, "", "pic_1.jpg", "audio_1.amr", 3, "", null, null, 0);
		ChatMainActivity chat = openNew();
		View bubble = chat.mListView.getChildAt(0);
		bubble.findViewById(R.id.tv_txt).performClick();
		assertEquals("带上报告", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dlg_tv_txt)).getText().toString());
		bubble.findViewById(R.id.btn_attach_pic).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.img_show_attach_pic));

		write(attachment("audio_1.amr"));
		bubble.findViewById(R.id.btn_attach_voice).performClick();
		assertEquals(DataSource.toDataSource(attachment("audio_1.amr").getPath()), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertTrue(attachment("audio_1.amr").delete());
		write(new File(serverDir, "files/0/audio_1.amr"));
		bubble.findViewById(R.id.btn_attach_voice).performClick();
		assertEquals(DataSource.toDataSource(server.getBaseUrl80() + "itf/user/get.php?uid=0&type=attachment&fn=audio_1.amr"),
				players.get(1).getDataSource());
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return attachment("audio_1.amr").isFile();
			}
		});
	}

	@Test
	public void sharesAndDeletesBubble() throws Exception {
		login();
		String t = DateUtil.addTime(new Date(), 120L, "yyyy-MM-dd HH:mm");
		int id = addAlarm(t, "开会", 0);
		ChatMainActivity chat = openNew();
		View bubble = chat.mListView.getChildAt(0);
		tap(bubble.findViewById(R.id.btn_share));
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(1, pick.getIntExtra(SelectFriendActivity.REQUEST_PARAM_DIRECT_SEND, 0));
		recordWebsocket();
		shadowOf(chat).receiveResult(pick, SelectFriendActivity.RESULT_CODE, picked(id));
		assertEquals(id, toFriends.get(0).getJSONArray("calls").getJSONObject(0).getInt("alarmId"));

		bubble.findViewById(R.id.btn_delete).performClick();
		assertEquals(chat.getString(R.string.woniu_tips), chat.mDataArrays.get(0).getText());
		assertTrue(TAlarmBDAO.getInstance(chat).getList(null, null, null, null, null, null).isEmpty());
		assertEquals(t.split(" ")[0].replace('-', '/'), PageShadow.last("2001").getString("arg"));
	}

	@Test
	public void holdToTalkSendsSpeechToPageAndPageFillsEditor() throws Exception {
		System.setProperty("bbcall.speech", "明天早上8点开会");
		ChatMainActivity chat = openNew();
		chat.btn_voice.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertEquals(View.VISIBLE, chat.ll_voice_hint_window.getVisibility());
		TestApp.idleFor(50);
		chat.btn_voice.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertEquals(View.GONE, chat.ll_voice_hint_window.getVisibility());
		assertEquals("明天早上8点开会", PageShadow.last("6001").getString("arg"));

		String t = DateUtil.addTime(new Date(), 24 * 60L, "yyyy-MM-dd") + " 08:00";
		TestApp.page("6001", new JSONObject().put("txt", "开会").put("date", t).put("repeat", "1"));
		awaitRows(chat);
		assertEquals("开会", chat.et_txt.getText().toString());
		assertEquals(t, chat.default_alarm_time);
		assertEquals(1, (int) chat.alarmB.getRepeat());
		assertEquals(View.VISIBLE, chat.ll_detail.getVisibility());
		assertEquals("08:00", row(chat, 1));

		System.clearProperty("bbcall.speech");
		chat.btn_voice.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		TestApp.idleFor(50);
		chat.btn_voice.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertTrue(last(chat).getText().startsWith("主人，您这是在跟我开玩笑吗？"));
	}

	@Test
	public void pageStartsRecognitionAndGetsText() throws Exception {
		System.setProperty("bbcall.speech", "提醒我喝水");
		TestApp.page("109", "");
		TestApp.page("119", "");
		assertEquals("提醒我喝水", TestApp.awaitPage("6001").getString("arg"));
	}

	@Test
	public void pageRecordsAndPlaysAudio() throws Exception {
		TestApp.page("112", "test");
		assertEquals(1, PageShadow.last("112").getInt("arg"));
		TestApp.page("112", "test");
		assertEquals(-1, PageShadow.last("112").getInt("arg"));
		TestApp.page("113", "");
		assertTrue(PageShadow.last("113").getInt("arg") >= 1);

		write(attachment("test"));
		TestApp.page("114", "test");
		assertEquals(1, PageShadow.last("114").getInt("arg"));
		TestApp.page("114", "test");
		assertEquals(-1, PageShadow.last("114").getInt("arg"));
		TestApp.page("116", "");
		TestApp.page("114", server.getBaseUrl80() + "itf/user/get.php?uid=0&type=attachment&fn=test");
		assertEquals(1, PageShadow.last("114").getInt("arg"));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, PageShadow.last("114").getInt("arg"));
	}

	// ---------------------------------------------------------------------------------------

	/** The page opens the editor (com 2000/3000/4000) and MainActivity starts it. */
	private ChatMainActivity open(String com, JSONObject arg) throws Exception {
		TestApp.page(com, arg);
		return build(shadowOf(main).getNextStartedActivity());
	}

	private ChatMainActivity openNew() throws Exception {
		return open("2000", new JSONObject().put("type", 1).put("id", 0).put("dateFormat", ""));
	}

	private ChatMainActivity build(Intent intent) throws Exception {
		assertEquals(ChatMainActivity.class.getName(), intent.getComponent().getClassName());
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, intent).setup().get();
		TestApp.idleFor(100);
		if (chat.ll_detail.getVisibility() == View.VISIBLE) {
			awaitRows(chat);
		}
		return chat;
	}

	/** The settings button: text input and the settings list. */
	private void openPanel(ChatMainActivity chat) throws Exception {
		chat.btn_changeLayout.performClick();
		awaitRows(chat);
	}

	/** Waits until the settings panel has grown (50 ms steps) and shows the header and every row. */
	private static void awaitRows(final ChatMainActivity chat) throws Exception {
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = chat.setAlarmListviewUtil.mLstv;
				return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
			}
		});
	}

	/** Taps a view whose click handler ignores taps closer than a second apart. */
	private void tap(View v) throws Exception {
		long wait = lastTap + 1100 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
		assertTrue(v.performClick());
		TestApp.idleFor(50);
	}

	/** Taps a row of the settings list; position 0 is the attachments header. */
	private void tapRow(ChatMainActivity chat, int position) throws Exception {
		long wait = lastTap + 1100 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
		ListView list = chat.setAlarmListviewUtil.mLstv;
		list.performItemClick(list.getChildAt(position), position, 0);
		TestApp.idleFor(50);
	}

	private static String row(ChatMainActivity chat, int position) {
		View row = chat.setAlarmListviewUtil.mLstv.getChildAt(position);
		return ((TextView) row.findViewById(R.id.set_alarm_item_tv_content)).getText().toString();
	}

	private static ChatMsgEntity last(ChatMainActivity chat) {
		return chat.mDataArrays.get(chat.mDataArrays.size() - 1);
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static int addAlarm(String time, String txt, int repeat) {
		return new AlarmAPI(AppContext.getInstance()).addAlarm(time, txt, 3, repeat, "", "", "", 0, "", null, null, 0);
	}

	private static TAlarmB alarmB(int id) {
		return TAlarmBDAO.getInstance(AppContext.getInstance()).getList("id=?", new String[] { "" + id }, null, null, null, null).get(0);
	}

	private static long minutesFromNow(String time) {
		return (DateUtil.getTimeMillis(time, "yyyy-MM-dd HH:mm") - System.currentTimeMillis()) / 60000;
	}

	private static File attachment(String name) {
		return new File(Environment.getExternalStorageDirectory(), "bbcall/" + new UserLoginInfoSPUtil(AppContext.getInstance()).getUid() + "/attachment/" + name);
	}

	private static void write(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n' });
		out.close();
	}

	private static MotionEvent touch(int action) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
	}

	private static void login() {
		UserLoginInfoSPUtil user = new UserLoginInfoSPUtil(AppContext.getInstance());
		user.setUid(10002);
		user.setNickName("me");
	}

	/** Friend Li (10003) in the friends table of user uid. */
	private static void addLi(String uid) {
		Friend li = new Friend();
		li.setFid("10003");
		li.setUid(uid);
		li.setNickname("Li");
		li.setRemark("");
		li.setFlag(0);
		FriendDao.getInstance(AppContext.getInstance()).insert(Arrays.asList(li));
	}

	/** What the friend picker answers: friend Li (10003) chosen, to be sent at once. */
	private static Intent picked(int alarmId) {
		Friend li = new Friend();
		li.setFid("10003");
		li.setNickname("Li");
		ArrayList<Friend> friends = new ArrayList<Friend>();
		friends.add(li);
		return new Intent().putParcelableArrayListExtra(SelectFriendActivity.RESULT_PARAMS_TOFRIEND, friends)
				.putExtra(SelectFriendActivity.RESULT_PARAM_STR_TOUIDS, "Li")
				.putExtra(SelectFriendActivity.RESULT_PARAM_DIRECT_SEND, 1)
				.putExtra(SelectFriendActivity.REQUEST_PARAM_ALARM_ID, alarmId);
	}

	/** Keeps the letters the app hands to its websocket service (com 2). */
	private void recordWebsocket() {
		appWebsocket = WebSocketTools.webSocketService;
		recorder = new WebsocketComImpl.Stub() {
			@Override
			public String onText(String data) {
				try {
					JSONObject json = new JSONObject(data);
					if (json.getInt("com") == 2) {
						toFriends.add(new JSONObject(json.getJSONObject("arg").getString("message")));
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return "";
			}

			@Override
			public void registerCallback(WebsocketComCallback cb) {
			}

			@Override
			public void unregisterCallback(WebsocketComCallback cb) {
			}
		};
		WebSocketTools.webSocketService = recorder;
	}
}
