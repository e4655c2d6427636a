package com.lantelor.bbcall.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.PageShadow;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.SystemShadow;
import com.lantelor.bbcall.TestApp;
import com.lantelor.bbcall.chat.activity.ChatMainActivity;
import com.lantelor.bbcall.db.dao.TAlarmADAO;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TAlarmCDAO;
import com.lantelor.bbcall.db.dao.TAlarmDDAO;
import com.lantelor.bbcall.db.model.common.TAlarmA;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.db.model.common.TAlarmC;
import com.lantelor.bbcall.db.model.common.TAlarmD;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Alarms through the launched app: the page's preset-alarm commands, the engine's minute ticks, the ringing screen
 * and the ring history upload. The app reads the real clock (System.currentTimeMillis, new Date), which Robolectric
 * does not move: alarms are set minutes ahead of now, and a ring is either waited for (the next real minute) or made
 * due in the current minute by the occurrence's lead (alarm_c.beforehand, the field the delay button moves).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class })
public class AlarmJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;

	@Before
	public void launch() throws Exception {
		server = TestApp.server(tmp.newFolder());
		TestApp.launch();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void pageAddsAlarmsOfEachRepeatAndRefusesPastOnes() throws Exception {
		Calendar t = Calendar.getInstance();
		t.add(Calendar.DATE, 1);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(t.getTime());
		String stop = (t.get(Calendar.YEAR) + 2) + "-01-01 00:00";
		TestApp.page("121", new JSONArray().put(item(day + " 08:05", "一次", 0, ""))
				.put(item(day + " 07:30", "每天", 1, "")).put(item(day + " 09:00", "每月", 2, ""))
				.put(item(day + " 10:00", "每年", 3, "")).put(item(day + " 11:00", "每周", 4, "1,3,5").put("stoptime", stop)));
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		int d = t.get(Calendar.DATE), m = t.get(Calendar.MONTH) + 1;
		assertEquals("5 8 " + d + " " + m + " " + (t.get(Calendar.DAY_OF_WEEK) - 1) + " " + t.get(Calendar.YEAR),
				rule("一次").getRepeatAlarmTime());
		assertEquals("30 7 * * * *", rule("每天").getRepeatAlarmTime());
		assertEquals("0 9 " + d + " * * *", rule("每月").getRepeatAlarmTime());
		assertEquals("0 10 " + d + " " + m + " * *", rule("每年").getRepeatAlarmTime());
		assertEquals("0 11 * * 1,3,5 *", rule("每周").getRepeatAlarmTime());
		assertEquals(stop, rule("每周").getStopTime());

		TestApp.page("121", new JSONArray().put(item("2020-01-01 08:00", "过去", 0, "")));
		assertEquals("过去的时间追不回哦！", ShadowToast.getTextOfLatestToast());
		assertNull(rule("过去"));
	}

	@Test
	public void pageListsPastDayTodayAndFutureDay() throws Exception {
		quietClock(1);
		TestApp.page("121", new JSONArray().put(item(today() + " 23:59", "每晚", 1, "")));
		history(rule("每晚").getId(), day(-1) + " 08:00", "昨天");
		history(rule("每晚").getId(), today() + " 00:00", "今早");

		assertEquals(Arrays.asList("08:00 昨天"), list(day(-1)));
		assertEquals(Arrays.asList("00:00 今早", "23:59 每晚"), list(today()));
		assertEquals(Arrays.asList("23:59 每晚"), list(day(1)));
	}

	@Test
	public void pageDisablesAndEnablesOneOccurrence() throws Exception {
		TestApp.page("121", new JSONArray().put(item(day(1) + " 06:00", "晨跑", 1, "")));
		list(day(1));
		JSONObject arg = new JSONObject().put("id", "" + rule("晨跑").getId()).put("dateFormat", day(1) + " 06:00");

		TestApp.page("103", arg);
		assertEquals(1, listJson(day(1)).getJSONObject(0).getInt("state"));
		TestApp.page("104", arg);
		assertEquals(0, listJson(day(1)).getJSONObject(0).getInt("state"));
	}

	@Test
	public void pageDeletesAlarm() throws Exception {
		TestApp.page("121", new JSONArray().put(item(day(1) + " 06:00", "晨跑", 1, "")));
		assertEquals(1, list(day(1)).size());
		TestApp.page("105", new JSONObject().put("id", "" + rule("晨跑").getId()).put("dateFormat", day(1) + " 06:00"));
		assertNull(rule("晨跑"));
		assertEquals(0, list(day(1)).size());
	}

	@Test
	public void pageGetsDetailWithWholeWeekList() throws Exception {
		TestApp.page("121", new JSONArray().put(item(day(1) + " 08:00", "一三五", 4, "1,3,5").put("mode", 1))
				.put(item(day(1) + " 08:00", "周二", 4, "2")));
		JSONObject detail = detail(rule("一三五").getId());
		assertEquals("一三五", detail.getString("txt"));
		assertEquals(4, detail.getInt("repeat"));
		assertEquals(1, detail.getInt("mode"));
		assertEquals("1,3,5", detail.getString("week"));
		assertEquals("2", detail(rule("周二").getId()).getString("week"));
	}

	@Test
	public void pageGetsDaysOfPreviousGivenAndNextMonth() throws Exception {
		quietClock(1);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		String previous = new SimpleDateFormat("yyyy-MM").format(c.getTime());
		c.add(Calendar.MONTH, 2);
		String next = new SimpleDateFormat("yyyy-MM").format(c.getTime());
		TestApp.page("121", new JSONArray().put(item(today() + " 23:59", "今晚", 0, ""))
				.put(item(next + "-03 08:00", "下月", 0, "")));
		history(rule("今晚").getId(), previous + "-15 08:00", "上月");

		TestApp.page("107", new JSONObject().put("dateFormat", today().substring(0, 7)));
		JSONArray days = TestApp.awaitPage("107").getJSONArray("arg");
		assertEquals("15", days.getString(0));
		assertEquals("" + Calendar.getInstance().get(Calendar.DATE), days.getString(1));
		assertEquals("3", days.getString(2));
	}

	/** com 121 to the ringing screen and its dismissal, through the real minute ticks. */
	@Test
	public void alarmFromPageRingsAtItsMinuteAndIsDismissed() throws Exception {
		quietClock(12);
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		((AudioManager) ctx().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		long now = System.currentTimeMillis();
		String inOne = at(now + 60000), inEleven = at(now + 11 * 60000);
		// the last one is switched off for its occurrence (103) and must stay silent
		TestApp.page("121", new JSONArray().put(item(inEleven, "开会", 0, "")).put(item(inOne, "喝水", 0, ""))
				.put(item(inEleven, "关掉的", 0, "")));
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		TestApp.page("103", new JSONObject().put("id", "" + rule("关掉的").getId()).put("dateFormat", inEleven));

		// the service's notification names the next alarm and the time left
		Notification fg = notification(-1);
		assertEquals("喝水", fg.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(fg.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("剩余"));

		// minute ticks until the alarms' minute: the on-time one and the one eleven minutes ahead ring together
		long minute = System.currentTimeMillis() / 60000;
		while (System.currentTimeMillis() / 60000 == minute) {
			TestApp.idleFor(200);
		}
		tick();
		int id = rule("喝水").getId();
		AlarmAlertFullScreen screen = openScreen(id);
		assertEquals("喝水\n10分钟后：开会\n", text(screen, R.id.alertTitle));
		AlarmKlaxon klaxon = SystemShadow.service(AlarmKlaxon.class);
		assertNotNull(klaxon);
		assertTrue(shadowOf((Vibrator) ctx().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// another app holding the sound for a while pauses the tone, which plays again when it is given back
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) ctx().getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		TestApp.idleFor(100);
		assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		TestApp.idleFor(100);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		awaitHistory(id);
		assertEquals(1, TAlarmADAO.getInstance(ctx()).getList("id=?", new String[] { "" + id }, null, null, null, null).size());

		screen.findViewById(R.id.dismiss).performClick();
		TestApp.idleFor(100);
		assertTrue(screen.isFinishing());
		assertNull(SystemShadow.service(AlarmKlaxon.class));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertNull(rule("喝水"));
		assertNull(notification(id));
		assertNotNull(PageShadow.last("2001"));
	}

	@Test
	public void viewButtonOpensChatPageAndDelayButtonRingsTenMinutesLater() throws Exception {
		AlarmAlertFullScreen screen = ring("看看", "晚点");
		int seen = rule("看看").getId(), later = rule("晚点").getId();
		screen.findViewById(R.id.snooze).performClick();
		TestApp.idleFor(100);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatMainActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2000", chat.getStringExtra("com"));
		assertEquals("看看", new JSONArray(chat.getStringExtra("alarmAlert")).getJSONObject(0).getString("txt"));
		assertTrue(screen.isFinishing());
		assertNull(rule("看看"));
		assertNull(occurrence(seen));

		screen = ring(later);
		int lead = occurrence(later).getBeforehand();
		screen.findViewById(R.id.yanshi).performClick();
		TestApp.idleFor(100);
		assertTrue(screen.isFinishing());
		assertNull(SystemShadow.service(AlarmKlaxon.class));
		assertEquals(lead - 600, occurrence(later).getBeforehand().intValue());
		assertEquals(1, new SharedPreferencesUtil(ctx()).isRefreshTodayTimeAlarm());
	}

	@Test
	public void unansweredScreenClosesIntoNotification() throws Exception {
		AlarmAlertFullScreen screen = ring("没人接");
		int id = rule("没人接").getId();
		// what the 59 s timer does, through the screen's own snooze action
		ctx().sendBroadcast(new Intent("com.lantelor.bbcall.alarm.ALARM_SNOOZE"));
		TestApp.idleFor(100);
		assertTrue(screen.isFinishing());
		assertNull(SystemShadow.service(AlarmKlaxon.class));
		Notification n = notification(id);
		assertEquals("没人接", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(ChatMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void klaxonStopsAfterTenMinutesOrOnCallAndScreenCloses() throws Exception {
		AlarmAlertFullScreen screen = ring("十分钟", "来电");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(SystemShadow.service(AlarmKlaxon.class)).isStoppedBySelf());

		lead(rule("十分钟").getId(), 0);
		screen = ring(rule("来电").getId());
		shadowOf((TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		TestApp.idleFor(100);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void secondAlarmJoinsTheOpenScreen() throws Exception {
		AlarmAlertFullScreen screen = ring("第一个", "第二个");
		ActivityManager.RunningServiceInfo klaxon = new ActivityManager.RunningServiceInfo();
		klaxon.service = new ComponentName(ctx(), AlarmKlaxon.class);
		shadowOf((ActivityManager) ctx().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(klaxon));
		// the first one's minute has passed; the second one is due
		lead(rule("第一个").getId(), 0);
		dueNow(rule("第二个").getId());
		tick();
		String title = text(screen, R.id.alertTitle);
		assertTrue(title, title.contains("第一个") && title.contains("第二个"));
	}

	@Test
	public void ringHistoryReachesServerAndIsMarkedSynced() throws Exception {
		TestApp.request("2", "13800000001", "secret1");
		TestApp.request("1", "13800000001", "secret1", "0");
		ring("上传");
		int id = rule("上传").getId();
		awaitHistory(id);

		new HttpAsync(ctx()).executeOnExecutor(HttpAsync.executorService, "13");
		final String[] ids = { "" + id };
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				List<TAlarmD> d = TAlarmDDAO.getInstance(ctx()).getList("id=?", ids, null, null, null, null);
				return d.get(0).getIsSynServer() == 1;
			}
		});
		TAlarmA a = TAlarmADAO.getInstance(ctx()).getList("id=?", ids, null, null, null, null).get(0);
		assertTrue(a.getSid() > 0);
	}

	@Test
	public void dayRolloverBuildsTheNewDaysOccurrences() throws Exception {
		// a rule stored on an earlier day: today has no occurrence of it yet
		TAlarmB b = new TAlarmB();
		b.setRepeatAlarmTime("45 23 * * * *");
		b.setRepeat(1);
		b.setMode(3);
		b.setTxt("每晚");
		b.setBeginTime(day(-3) + " 23:45");
		b.setStopTime("2099-12-31 23:59");
		int id = TAlarmBDAO.getInstance(ctx()).insert(b);
		new SharedPreferencesUtil(ctx()).setUpdateAlarmBToAlarmCTime(day(-1));

		ctx().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		TestApp.idleFor(100);
		assertEquals(today() + " 23:45", occurrence(id).getAlarmTimeFormat());
		boolean loaded = false;
		for (TAlarmC c : ServiceForBroadcast.todayAlarmCs) {
			loaded |= c.getId() == id;
		}
		assertTrue(loaded);
	}

	// ---- helpers ----

	private static Context ctx() {
		return AppContext.getInstance();
	}

	private static JSONObject item(String dateFormat, String txt, int repeat, String week) throws Exception {
		return new JSONObject().put("dateFormat", dateFormat).put("txt", txt).put("repeat", repeat).put("week", week);
	}

	private static String at(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	private static String today() {
		return day(0);
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Waits while the clock is in a minute's last seconds or less than `minutes` before midnight. */
	private static void quietClock(int minutes) throws Exception {
		while (true) {
			Calendar c = Calendar.getInstance();
			if (c.get(Calendar.SECOND) < 50 && c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + minutes < 24 * 60) {
				return;
			}
			TestApp.idleFor(1000);
		}
	}

	/** The system's minute tick. */
	private static void tick() throws Exception {
		ctx().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		TestApp.idleFor(100);
	}

	private static TAlarmB rule(String txt) {
		List<TAlarmB> l = TAlarmBDAO.getInstance(ctx()).getList("txt=?", new String[] { txt }, null, null, null, null);
		return l.isEmpty() ? null : l.get(0);
	}

	private static TAlarmC occurrence(int id) {
		List<TAlarmC> l = TAlarmCDAO.getInstance(ctx()).getList("id=?", new String[] { "" + id }, null, null, null, null);
		return l.isEmpty() ? null : l.get(0);
	}

	/** A history row as a ring on that day left it. */
	private static void history(int id, String dateFormat, String txt) throws Exception {
		TAlarmD d = new TAlarmD();
		d.setId(id);
		d.setAlarmTime((int) (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateFormat).getTime() / 1000));
		d.setTxt(txt);
		d.setState(0);
		d.setFromUid(0);
		d.setIsSynServer(0);
		d.setAlarmTimeFormat(dateFormat);
		TAlarmDDAO.getInstance(ctx()).insert(d);
	}

	/** com 101 for a day, as "HH:mm txt" lines. */
	private static List<String> list(String day) throws Exception {
		JSONArray a = listJson(day);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i).getString("alarm_time") + " " + a.getJSONObject(i).getString("txt"));
		}
		return l;
	}

	private static JSONArray listJson(String day) throws Exception {
		PageShadow.sent.clear();
		TestApp.page("101", new JSONObject().put("dateFormat", day));
		return TestApp.awaitPage("101").getJSONArray("arg");
	}

	private static JSONObject detail(int id) throws Exception {
		PageShadow.sent.clear();
		TestApp.page("106", new JSONObject().put("id", "" + id).put("dateFormat", day(1) + " 08:00"));
		return TestApp.awaitPage("106").getJSONArray("arg").getJSONObject(0);
	}

	private static Notification notification(int id) {
		return shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String text(AlarmAlertFullScreen screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Sets an occurrence's lead; the next tick reloads today's occurrences. */
	private static void lead(int id, int seconds) {
		ContentValues v = new ContentValues();
		v.put("beforehand", seconds);
		TAlarmCDAO.getInstance(ctx()).update(v, "id=?", new String[] { "" + id });
		new SharedPreferencesUtil(ctx()).setRefreshTodayTimeAlarm(1);
	}

	/** Makes an occurrence due in the current minute by its lead. */
	private static void dueNow(int id) {
		lead(id, occurrence(id).getAlarmTime() - (int) (System.currentTimeMillis() / 60000 * 60));
	}

	/** The page adds alarms two minutes ahead, and the next tick rings the first of txts. */
	private static AlarmAlertFullScreen ring(String... txts) throws Exception {
		quietClock(5);
		String inTwo = at(System.currentTimeMillis() + 2 * 60000);
		JSONArray items = new JSONArray();
		for (String txt : txts) {
			items.put(item(inTwo, txt, 0, ""));
		}
		TestApp.page("121", items);
		return ring(rule(txts[0]).getId());
	}

	private static AlarmAlertFullScreen ring(int id) throws Exception {
		quietClock(0);
		dueNow(id);
		tick();
		return openScreen(id);
	}

	/** The system shows the alert notification's full-screen intent. */
	private static AlarmAlertFullScreen openScreen(int id) throws Exception {
		Intent i = shadowOf(notification(id).fullScreenIntent).getSavedIntent();
		AlarmAlertFullScreen screen = Robolectric.buildActivity(AlarmAlertFullScreen.class, i).setup().get();
		TestApp.idleFor(100);
		return screen;
	}

	private static void awaitHistory(int id) throws Exception {
		final String[] ids = { "" + id };
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return !TAlarmDDAO.getInstance(ctx()).getList("id=?", ids, null, null, null, null).isEmpty();
			}
		});
	}
}
