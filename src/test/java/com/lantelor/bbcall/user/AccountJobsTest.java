package com.lantelor.bbcall.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.PageShadow;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.SystemShadow;
import com.lantelor.bbcall.TestApp;
import com.lantelor.bbcall.activity.GetLogoActivity;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.model.common.TAlarmB;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.SDCardPathUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.util.UserInfoTool;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import standin.server.StandInServer;

/** The account jobs through the app's screens, HttpAsync and the bridge, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class })
public class AccountJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private File serverDir;

	@Before
	public void startServer() throws Exception {
		serverDir = tmp.newFolder();
		server = TestApp.server(serverDir);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void logsInThroughScreenAndTakesGuestAlarms() throws Exception {
		register("13800000001", "secret1");
		UserInfoTool.getInstance().resetUserInfo(AppContext.getInstance());
		TAlarmBDAO.getInstance(AppContext.getInstance()).insert(rule("游客闹钟"));

		final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(screen, "13800000001", "secret1");

		UserLoginInfoSPUtil info = new UserLoginInfoSPUtil(screen);
		final int uid = info.getUid();
		assertTrue(uid > 0);
		assertEquals("13800000001", info.getNickName());
		assertFalse(info.getSSID().isEmpty());
		assertEquals(1, TAlarmBDAO.getInstance(screen).getList("txt=?", new String[] { "游客闹钟" }, null, null, null, null).size());
		assertFalse(new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/0/0.db").exists());
		// the login report (type 13) uploads the user's database
		awaitFile(new File(serverDir, "files/" + uid + "/" + uid + ".db"));
	}

	@Test
	public void screenChecksInputAndWrongPassword() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] cases = { { "", "secret1", "mobile_phone_number_can_not_be_empty" },
				{ "13800000001", "", "password_can_not_be_empty" },
				{ "12345678901", "secret1", "mobile_phone_number_format_is_not_correct" },
				{ "13800000001", "12345", "password_must_be_6_12_bit" } };
		for (String[] c : cases) {
			type(screen, R.id.login_et_acc, c[0]);
			type(screen, R.id.login_et_pwd, c[1]);
			click(screen, R.id.login_btn_login);
			int message = screen.getResources().getIdentifier(c[2], "string", screen.getPackageName());
			assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(screen.isFinishing());

		register("13800000001", "secret1");
		type(screen, R.id.login_et_pwd, "wrong12");
		click(screen, R.id.login_btn_login);
		awaitToast(screen.getString(R.string.phone_number_or_password_error));
		// a first wrong password also shows the forgotten-password guide
		View guide = ShadowDialog.getLatestDialog().findViewById(R.id.rl_forget_pwd);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertTrue(screen.findViewById(R.id.login_btn_login).isClickable());
	}

	@Test
	public void offersRegisterForUnknownAccountThenLogsIn() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.login_et_acc, "13900000002");
		type(screen, R.id.login_et_pwd, "secret2");
		click(screen, R.id.login_btn_login);
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.upgrade_dlg_btn_confirm) != null;
			}
		});
		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_dlg_tv_msg);
		assertEquals(screen.getString(R.string.confirm_register), msg.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_dlg_btn_confirm).performClick();
		awaitFinish(screen);
		UserLoginInfoSPUtil info = new UserLoginInfoSPUtil(screen);
		assertEquals("13900000002", info.getAcc());
		assertTrue(info.getUid() > 0);
	}

	@Test
	public void resetsForgottenPasswordAndLogsInWithIt() throws Exception {
		register("13800000003", "secret3");
		UserInfoTool.getInstance().resetUserInfo(AppContext.getInstance());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_btn_forget_pwd);
		Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
		ActivityController<ForgetPwdActivity> c = Robolectric.buildActivity(ForgetPwdActivity.class, open).setup();
		ForgetPwdActivity screen = c.get();

		type(screen, R.id.forget_pwd_et_phonenumber, "13800000003");
		click(screen, R.id.forget_pwd_btn_get_verification_code);
		awaitToast(screen.getString(R.string.send_success));
		TextView codeButton = (TextView) screen.findViewById(R.id.forget_pwd_btn_get_verification_code);
		assertTrue(codeButton.getText().toString().matches("\\(\\d+\\)"));
		assertFalse(codeButton.isClickable());

		type(screen, R.id.forget_pwd_et_verification_code, server.lastCheckCode("13800000003"));
		type(screen, R.id.forget_pwd_et_password, "newpwd3");
		type(screen, R.id.forget_pwd_et_password_again, "newpwd3");
		click(screen, R.id.forget_pwd_btn_confirm);
		awaitFinish(screen);
		assertEquals(LoginActivity.RESULT_CODE, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		c.destroy();

		// the login screen logs in at once with what the reset gives back
		shadowOf(login).receiveResult(open, LoginActivity.RESULT_CODE, result);
		awaitFinish(login);
		assertEquals("newpwd3", new UserLoginInfoSPUtil(login).getPwd());
	}

	@Test
	public void forgottenPasswordTellsServerErrors() throws Exception {
		register("13800000004", "secret4");
		ActivityController<ForgetPwdActivity> c = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
		ForgetPwdActivity screen = c.get();
		TextView codeButton = (TextView) screen.findViewById(R.id.forget_pwd_btn_get_verification_code);

		// an unknown phone stops the countdown at once
		type(screen, R.id.forget_pwd_et_phonenumber, "13900000009");
		click(screen, R.id.forget_pwd_btn_get_verification_code);
		awaitToast(screen.getString(R.string.mobile_phone_number_does_not_exist));
		TestApp.idleFor(1100);
		assertEquals(screen.getString(R.string.get_verification_code), codeButton.getText().toString());
		assertTrue(codeButton.isClickable());

		type(screen, R.id.forget_pwd_et_verification_code, "0000");
		type(screen, R.id.forget_pwd_et_password, "newpwd4");
		type(screen, R.id.forget_pwd_et_password_again, "newpwd4");
		ShadowToast.reset();
		click(screen, R.id.forget_pwd_btn_confirm);
		awaitToast(screen.getString(R.string.mobile_phone_number_does_not_exist));

		type(screen, R.id.forget_pwd_et_phonenumber, "13800000004");
		click(screen, R.id.forget_pwd_btn_confirm);
		awaitToast(screen.getString(R.string.verification_code_is_not_correct));
		assertFalse(screen.isFinishing());
		c.destroy();
	}

	@Test
	public void showsGuideAndUserProtocol() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.rl_login).getVisibility());
		guide.findViewById(R.id.tv_skip).performClick();
		assertFalse(guide.isShowing());
		assertFalse(new SharedPreferencesUtil(screen).isFirstRunLogin());

		click(screen, R.id.login_btn_pro);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserProtocolActivity.class.getName(), open.getComponent().getClassName());
		UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, open).setup().get();
		String url = shadowOf((android.webkit.WebView) protocol.findViewById(R.id.user_protocol_vv)).getLastLoadedUrl();
		assertEquals("file:///android_asset/user_agreement.html", url);
		assertNotNull(protocol.getAssets().open("user_agreement.html"));
		click(protocol, R.id.user_protocol_btn_back);
		assertTrue(protocol.isFinishing());
	}

	@Test
	public void logsOutFromPage() throws Exception {
		final int uid = account("13800000006", "secret6");
		MainActivity main = TestApp.launch().get();
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.pushMsg(uid, new JSONObject().put("title", "t").put("content", "c"));
			}
		});
		String ssid = new UserLoginInfoSPUtil(main).getSSID();

		// the logout request (type 7) runs only after the screen has reset the user, as on a slow phone
		final List<Runnable> held = new ArrayList<Runnable>();
		Executor executor = HttpAsync.executorService;
		HttpAsync.executorService = new Executor() {
			public void execute(Runnable r) {
				held.add(r);
			}
		};
		TestApp.page("99", "");
		HttpAsync.executorService = executor;
		for (Runnable r : held) {
			executor.execute(r);
		}
		assertEquals("", TestApp.awaitPage("99").getString("arg"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		UserLoginInfoSPUtil info = new UserLoginInfoSPUtil(main);
		assertEquals(0, info.getUid());
		assertEquals("", info.getPwd());
		// the websocket and, once the request is done, the server's session (logout.php with the user's uid) are closed
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Future<?>) held.get(0)).isDone() && !server.pushMsg(uid, new JSONObject().put("title", "t").put("content", "c"));
			}
		});
		info.setUid(uid);
		info.setSSID(ssid);
		assertEquals(FriendsService.RESULT_FAILURE, new FriendsService(main).requestFriends());
		// the page's com 2 opens the login screen too
		TestApp.page("2", "");
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restoresNewerUserDatabaseAfterAutoLogin() throws Exception {
		final int uid = account("13800000007", "secret7");
		TAlarmBDAO alarms = TAlarmBDAO.getInstance(AppContext.getInstance());
		alarms.insert(rule("云端闹钟"));
		TestApp.request("1", "13800000007", "secret7", "0");
		run("13");
		// this phone's copy is older than the one on the server
		alarms.delete("txt=?", new String[] { "云端闹钟" });
		alarms.insert(rule("本机闹钟"));
		String[] conf = UserInfoConfTool.rfile(uid);
		conf[0] = "2000-01-01 00:00:00";
		UserInfoConfTool.wfileCover(uid, conf);

		TestApp.launch();
		// the download (type 8) stores the server's time once the file is written
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return !UserInfoConfTool.rfile(uid)[0].equals("2000-01-01 00:00:00");
			}
		});
		assertEquals(1, alarms.getList("txt=?", new String[] { "云端闹钟" }, null, null, null, null).size());
		assertEquals(0, alarms.getList("txt=?", new String[] { "本机闹钟" }, null, null, null, null).size());
	}

	@Test
	public void uploadsUserFilesOnWifiOnly() throws Exception {
		int uid = account("13800000008", "secret8");
		TestApp.request("1", "13800000008", "secret8", "0");
		String home = SDCardPathUtil.getExistSDCardPath() + "/bbcall/" + uid;
		write(new File(home + "/logo/" + uid + "logo.jpg"), "logo");
		write(new File(home + "/attachment/a1.amr"), "voice");
		File files = new File(serverDir, "files/" + uid);

		run("13");
		assertTrue(new File(files, uid + ".db").isFile());
		assertFalse(new File(files, uid + "logo.jpg").exists());
		assertFalse(new File(files, "a1.amr").exists());

		wifi();
		run("13");
		assertEquals("logo", read(new File(files, uid + "logo.jpg")));
		assertEquals("voice", read(new File(files, "a1.amr")));
	}

	@Test
	public void setsPicturesFromPage() throws Exception {
		final int uid = account("13800000009", "secret9");
		MainActivity main = TestApp.launch().get();
		String imgs = SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/res/imgs/";

		// 110: the user's logo from the gallery, cropped, saved, told to the page and uploaded later
		GetLogoActivity logo = openPicker(main, "110", String.valueOf(uid));
		pickFromGallery(logo);
		crop(logo, 200);
		assertEquals("", TestApp.awaitPage("110").getString("arg"));
		assertTrue(logo.isFinishing());
		assertTrue(new File(imgs + uid + "logo.jpg").length() > 0);
		wifi();
		run("13");
		assertTrue(new File(serverDir, "files/" + uid + "/" + uid + "logo.jpg").length() > 0);

		// 111: a 2:1 picture under the page's name
		GetLogoActivity picture = openPicker(main, "111", "bg.jpg");
		pickFromGallery(picture);
		crop(picture, 320);
		assertTrue(new File(imgs + "bg.jpg").length() > 0);

		// cancelled: the page is told -3
		GetLogoActivity cancelled = openPicker(main, "110", String.valueOf(uid));
		cancelled.findViewById(R.id.dialog_bup2).performClick();
		assertEquals("", TestApp.awaitPage("-3").getString("arg"));
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void downloadsFriendsLogosForPage() throws Exception {
		int friend = account("13800000010", "secret10");
		TestApp.request("1", "13800000010", "secret10", "0");
		write(new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/" + friend + "/logo/" + friend + "logo.jpg"), "friend logo");
		wifi();
		run("13");

		account("13800000011", "secret11");
		TestApp.launch();
		TestApp.page("202", String.valueOf(friend));
		TestApp.awaitPage("4010");
		assertEquals("friend logo", read(new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/res/imgs/" + friend + "logo.png")));
	}

	// ------------------------------------------------------------------ helpers

	/** Registers the account through HttpAsync type 2 (as the login screen does); the app then holds it. */
	private static void register(String acc, String pwd) throws Exception {
		assertEquals("1", TestApp.request("2", acc, pwd)[1]);
	}

	/** A phone on which the account is registered and its database made: the start logs it in. */
	private static int account(String acc, String pwd) throws Exception {
		register(acc, pwd);
		UserDBHelper db = UserDBHelper.getInstance(AppContext.getInstance());
		db.closeDB(db.openDatabase());
		return new UserLoginInfoSPUtil(AppContext.getInstance()).getUid();
	}

	/** The page asks MainActivity for a picture (com 110 or 111); the picker it opens. */
	private static GetLogoActivity openPicker(MainActivity main, String com, String arg) throws Exception {
		TestApp.page(com, arg);
		Intent open = shadowOf(main).getNextStartedActivity();
		while (!GetLogoActivity.class.getName().equals(open.getComponent().getClassName())) {
			open = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(arg, open.getStringExtra("arg"));
		return Robolectric.buildActivity(GetLogoActivity.class, open).setup().get();
	}

	/** The picker's gallery button, and the gallery gives back a picture. */
	private static void pickFromGallery(GetLogoActivity picker) {
		picker.findViewById(R.id.dialog_bup0).performClick();
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	/** The crop screen the picker opened gives back its square (or 2:1) picture. */
	private static void crop(GetLogoActivity picker, int width) {
		Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(width, crop.getIntExtra("outputX", 0));
		Bitmap photo = Bitmap.createBitmap(width, 160, Bitmap.Config.ARGB_8888);
		shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** Runs one HttpAsync request to its end. */
	private static void run(String... params) throws Exception {
		final HttpAsync async = new HttpAsync(AppContext.getInstance());
		async.executeOnExecutor(HttpAsync.executorService, params);
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return async.getStatus() == AsyncTask.Status.FINISHED;
			}
		});
	}

	/** The phone is on Wi-Fi. */
	private static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Types the account and password into the login screen, taps login and waits until the screen closes. */
	static void logIn(LoginActivity screen, String acc, String pwd) throws Exception {
		type(screen, R.id.login_et_acc, acc);
		type(screen, R.id.login_et_pwd, pwd);
		click(screen, R.id.login_btn_login);
		awaitFinish(screen);
	}

	static TAlarmB rule(String txt) {
		TAlarmB b = new TAlarmB();
		b.setRepeatAlarmTime("30 8 * * * *");
		b.setRepeat(1);
		b.setMode(3);
		b.setTxt(txt);
		b.setBeginTime("2026-12-17 08:00");
		b.setStopTime("");
		return b;
	}

	static void awaitFile(final File f) throws Exception {
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return f.isFile();
			}
		});
	}

	static void deleteAll(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			deleteAll(in[i]);
		}
		f.delete();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A tap; the screens drop a second tap within a second, so the last tap's time is cleared first. */
	static void click(Activity a, int id) {
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		a.findViewById(id).performClick();
	}

	static void awaitFinish(final Activity a) throws Exception {
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static void awaitToast(final String text) throws Exception {
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
