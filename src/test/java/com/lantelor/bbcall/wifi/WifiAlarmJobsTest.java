package com.lantelor.bbcall.wifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.PageShadow;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.SystemShadow;
import com.lantelor.bbcall.TestApp;
import com.lantelor.bbcall.alarm.AlarmAlertFullScreen;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.db.model.common.TWifiAlarm;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Wi-Fi alarms: the page's commands 400-408 and 506, the nearby scan and the enter and leave triggers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class })
public class WifiAlarmJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private Context ctx;

	@Before
	public void launch() throws Exception {
		server = TestApp.server(tmp.newFolder());
		TestApp.launch();
		ctx = AppContext.getInstance();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private void nearby(String... ssids) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (String s : ssids) {
			ScanResult r = new ScanResult();
			r.SSID = s;
			list.add(r);
		}
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
	}

	private static JSONObject edit(String ssid, String way, String txt, String repeat, String secret) throws Exception {
		return new JSONObject().put("id", "0").put("ssid", ssid).put("desc", "").put("txt", txt).put("attach_pic", "")
				.put("attach_voice", "").put("attach_voice_time", "").put("mode", "").put("repeat", repeat).put("way", way)
				.put("secret", secret).put("title", "t").put("detail", "d");
	}

	private List<TWifiAlarm> rows(String ssid) {
		return TWifiAlarmDAO.getInstance(ctx).getList("ssid=?", new String[] { ssid }, null, null, "way DESC", null);
	}

	@Test
	public void listsFollowedSecretAndDetail() throws Exception {
		TestApp.page("402", "Home");
		TestApp.page("404", edit("Base", "1", "暗号", "0", "1"));
		TestApp.page("400", "");
		JSONArray list = PageShadow.last("400").getJSONArray("arg");
		assertEquals(2, list.length());
		assertEquals("Home", list.getJSONObject(0).getString("ssid"));
		TestApp.page("506", "");
		JSONArray secret = PageShadow.last("506").getJSONArray("arg");
		assertEquals(2, secret.length());
		assertEquals("t", secret.getJSONObject(0).getString("secret_title"));
		TestApp.page("406", list.getJSONObject(1).getString("id"));
		assertEquals("Home", PageShadow.last("406").getJSONArray("arg").getJSONObject(0).getString("ssid"));
	}

	@Test
	public void scanAnswersNearbyOnceAndReusesFreshScan() throws Exception {
		nearby("Home", "Cafe");
		TestApp.page("402", "Home");
		TestApp.page("401", "");
		JSONArray near = TestApp.awaitPage("401").getJSONArray("arg");
		assertEquals("Home", near.getJSONObject(0).getString("ssid"));
		assertEquals(1, near.getJSONObject(0).getInt("isAttention"));
		assertEquals(0, near.getJSONObject(1).getInt("isAttention"));
		// a scan younger than a minute answers at once; an older one scans again and answers once
		PageShadow.sent.clear();
		TestApp.page("401", "");
		assertEquals(1, PageShadow.sent.size());
		new SharedPreferencesUtil(ctx).setScanNearWifiTime(1L);
		TestApp.page("401", "");
		TestApp.idleFor(300);
		assertEquals(2, PageShadow.sent.size());
	}

	@Test
	public void followsEditsSwitchesAndDeletes() throws Exception {
		TestApp.page("402", "Home");
		TestApp.page("403", new JSONObject().put("ssid", "Home").put("desc", "家"));
		assertEquals("家", rows("Home").get(1).getDesc());
		TestApp.page("404", edit("Home", "1", "到家", "1", "0"));
		TestApp.page("407", edit("Home", "-1", "出门", "0", "0").put("attach_voice_time", "0").put("mode", "1").put("flag", "1"));
		List<TWifiAlarm> home = rows("Home");
		assertEquals(2, home.size());
		assertEquals("到家", home.get(0).getTxt());
		assertEquals(1, home.get(0).getRepeat().intValue());
		assertEquals("出门", home.get(1).getTxt());
		assertEquals(1, home.get(1).getMode().intValue());
		// fields left empty on the page take 404's defaults
		TestApp.page("407", edit("Home", "-1", "出门了", "0", "0").put("flag", ""));
		assertEquals("出门了", rows("Home").get(1).getTxt());
		TestApp.page("408", new JSONObject().put("id", home.get(0).getId()).put("flag", "0"));
		assertEquals(0, rows("Home").get(0).getFlag().intValue());
		// a secret alarm is edited in place, beside the plain one of the same ssid
		TestApp.page("404", edit("Home", "1", "暗号", "0", "1"));
		TestApp.page("404", edit("Home", "1", "新暗号", "0", "1"));
		List<TWifiAlarm> secret = TWifiAlarmDAO.getInstance(ctx).getList("ssid=? and secret=1", new String[] { "Home" }, null, null, "way DESC", null);
		assertEquals(2, secret.size());
		assertEquals("新暗号", secret.get(0).getTxt());
		assertEquals("到家", rows("Home").get(0).getTxt());
		TestApp.page("405", new JSONObject().put("ssid", "Home").put("secret", "0"));
		assertEquals(2, rows("Home").size());
	}

	@Test
	public void ringsOnEnterAndLeaveAndArmsRepeatingNextDay() throws Exception {
		TestApp.page("404", edit("Home", "1", "到家", "1", "0"));
		TestApp.page("407", edit("Home", "-1", "出门", "0", "0").put("attach_voice_time", "0").put("mode", "3").put("flag", "1"));
		nearby("Home");
		Notification in = tickUntilRing("Home " + ctx.getString(R.string.in));
		assertEquals(AlarmAlertFullScreen.class.getName(), shadowOf(in.fullScreenIntent).getSavedIntent().getComponent().getClassName());
		nearby("Cafe");
		tickUntilRing("Home " + ctx.getString(R.string.out));
		// the day after, only the repeating one is armed again
		SharedPreferencesUtil sp = new SharedPreferencesUtil(ctx);
		sp.setUpdateAlarmBToAlarmCTime("2000-01-01");
		ctx.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		TestApp.idleFor(100);
		assertEquals(0, rows("Home").get(0).getFlag().intValue());
		ContentValues yesterday = new ContentValues();
		yesterday.put("wifi_alarmed_time", "2000-01-01");
		TWifiAlarmDAO.getInstance(ctx).update(yesterday, null, null);
		sp.setUpdateAlarmBToAlarmCTime("2000-01-01");
		ctx.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		TestApp.idleFor(100);
		assertEquals(1, rows("Home").get(0).getFlag().intValue());
		assertEquals(0, rows("Home").get(1).getFlag().intValue());
	}

	/** Minute ticks until the service rings with this notification text (a scan runs every third tick). */
	private Notification tickUntilRing(String text) throws Exception {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 3; i++) {
			ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			TestApp.idleFor(100);
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
					return n;
				}
			}
		}
		throw new AssertionError("no ring: " + text);
	}
}
