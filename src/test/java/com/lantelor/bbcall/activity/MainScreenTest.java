package com.lantelor.bbcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.PageShadow;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.SystemShadow;
import com.lantelor.bbcall.TestApp;
import com.lantelor.bbcall.user.LoginActivity;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.HomeReceiver;
import com.lantelor.bbcall.util.NetworkChangeReceiver;
import com.lantelor.bbcall.util.SoundPoolTool;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** The main screen: tab bar, page load, keys, the shell's bridge commands, shake and the receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class })
public class MainScreenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private ActivityController<MainActivity> app;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server(tmp.newFolder());
	}

	@After
	public void tearDown() throws Exception {
		if (app != null) {
			app.destroy();
		}
		server.stop();
	}

	@Test
	public void pageLoadTabBarAndKeysTalkToThePage() throws Exception {
		app = TestApp.launch();
		MainActivity a = app.get();
		JSONObject user = PageShadow.last("0");
		assertEquals(0, user.getInt("arg"));
		assertEquals("", user.getString("acc"));
		assertEquals(server.getBaseUrl80(), user.getString("ip80"));
		assertEquals(server.getBaseUrl18080(), user.getString("ip18080"));
		assertEquals(0, user.getInt("version"));
		assertEquals(1, user.getInt("precall"));

		a.findViewById(R.id.tab_btn1).performClick();
		assertEquals("page1", PageShadow.last("100").getString("arg"));
		tap(R.id.center_btn);
		assertEquals("page_center", PageShadow.last("100").getString("arg"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		TestApp.page("100", "page2");
		assertEquals("page2", PageShadow.last("100").getString("arg"));
		assertTrue(a.findViewById(R.id.imageView2).isSelected());
		tap(R.id.tab_btn3);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("page2", PageShadow.last("100").getString("arg"));

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("-1", PageShadow.sent.get(PageShadow.sent.size() - 1).getString("com"));
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("-2", PageShadow.sent.get(PageShadow.sent.size() - 1).getString("com"));

		TestApp.page("-99", "");
		assertEquals(a.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		TestApp.page("-99", "");
		assertTrue(a.isFinishing());
	}

	@Test
	public void shellCommandsAnswerThePage() throws Exception {
		app = TestApp.launch();
		MainActivity a = app.get();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		TestApp.page("1", "");
		assertEquals(2, PageShadow.last("1").getInt("arg"));
		TestApp.page("7001", "");
		assertEquals("3.3.708", PageShadow.last("7001").getString("arg"));
		TestApp.page("5000", "0");
		assertFalse(a.getSharedPreferences("sharedPreferencesUtil", 0).getBoolean("buttonSound", true));

		TestApp.page("120", "add.wav");
		SoundPool pool = ReflectionHelpers.getStaticField(SoundPoolTool.class, "mSoundPool");
		Map<Integer, Integer> sounds = ReflectionHelpers.getStaticField(SoundPoolTool.class, "soundMap");
		SparseArray<String> paths = ReflectionHelpers.getField(shadowOf(pool), "idToPaths");
		String add = paths.get(sounds.get(1));
		assertTrue(add.endsWith("/bbcall/web/res/add.wav") && shadowOf(pool).wasPathPlayed(add));

		int guides = ShadowDialog.getShownDialogs().size();
		TestApp.page("7003", "");
		Dialog guide = ShadowDialog.getShownDialogs().get(guides);
		assertTrue(guide.isShowing() && guide.findViewById(R.id.novice_guide_dlg_tv_tip) != null);

		TestApp.page("301", "http://example.org/news");
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(LinkWebview.class.getName(), link.getComponent().getClassName());
		assertEquals("http://example.org/news", link.getStringExtra("link"));

		TestApp.page("7000", "1");
		assertTrue(ShadowLog.getLogsForTag("UMSocialService").get(0).msg.contains("QZONE"));
	}

	@Test
	public void httpPassthroughGetsPostsAndAnswersOfflineFromCache() throws Exception {
		app = TestApp.launch();
		String version = server.getBaseUrl80() + "check_version.php";
		TestApp.page("9999", new JSONObject().put("url", version).put("type", "get").put("data", new JSONObject()).put("callback", "cb"));
		assertEquals("3003", new JSONObject(TestApp.awaitPage("9999").getJSONObject("arg").getString("data")).getString("versioncode"));
		assertEquals("cb", PageShadow.last("9999").getJSONObject("arg").getString("callback"));

		PageShadow.sent.clear();
		String info = Base64.encodeToString("{\"acc\":\"13900000009\",\"pwd\":\"secret9\"}".getBytes("UTF-8"), Base64.NO_WRAP);
		TestApp.page("9999", new JSONObject().put("url", server.getBaseUrl18080() + "itf/user/register.php").put("type", "post")
				.put("data", new JSONObject().put("info", info)).put("callback", "reg"));
		assertTrue(new JSONObject(TestApp.awaitPage("9999").getJSONObject("arg").getString("data")).getInt("uid") > 0);

		ConnectivityManager cm = (ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		}
		PageShadow.sent.clear();
		TestApp.page("9999", new JSONObject().put("url", version).put("type", "get").put("data", new JSONObject()).put("callback", "cb"));
		assertEquals("3003", new JSONObject(PageShadow.last("9999").getJSONObject("arg").getString("data")).getString("versioncode"));
		TestApp.page("9999", new JSONObject().put("url", version + "?x=1").put("type", "get").put("data", new JSONObject()).put("callback", "cb"));
		assertEquals(-1, new JSONObject(PageShadow.last("9999").getJSONObject("arg").getString("data")).getInt("errno"));
	}

	@Test
	public void shakeWhileResumedTellsThePage() throws Exception {
		app = Robolectric.buildActivity(MainActivity.class).create();
		SensorManager sm = (SensorManager) app.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		app.start().resume().visible();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 0, 0 }).build());
		TestApp.idleFor(50);
		assertEquals("shake", PageShadow.last("300").getString("arg"));
		app.pause();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void homeKeyAndNetworkReceiversAreRegistered() throws Exception {
		app = TestApp.launch();
		boolean home = false;
		for (ShadowApplication.Wrapper w : shadowOf(app.get().getApplication()).getRegisteredReceivers()) {
			home |= w.broadcastReceiver instanceof HomeReceiver && w.intentFilter.hasAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		}
		assertTrue(home);

		// the network returns: the stored account logs in again
		TestApp.request("2", "13800000006", "secret6");
		final UserLoginInfoSPUtil info = new UserLoginInfoSPUtil(AppContext.getInstance());
		assertTrue(info.getSSID().isEmpty());
		AppContext.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return !info.getSSID().isEmpty();
			}
		});
		assertTrue(shadowOf(AppContext.getInstance()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).get(0)
				instanceof NetworkChangeReceiver);
	}

	/** A tab tap after the tab bar's 800 ms guard against double taps. */
	private void tap(int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		app.get().findViewById(id).performClick();
	}
}
