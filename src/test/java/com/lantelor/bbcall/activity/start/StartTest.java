package com.lantelor.bbcall.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.PageShadow;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.SystemShadow;
import com.lantelor.bbcall.TestApp;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.alarm.ServiceForBroadcast;
import com.lantelor.bbcall.alarm.ServiceForBroadcastTools;
import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.user.UserInfoConfTool;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.SDCardPathUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;
import com.lantelor.bbcall.wsocket.WSCService;
import com.lantelor.bbcall.wsocket.WebSocketTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** The start: MainInit.onCreate's pages, welcome, guide, services and first run; the web and APK upgrades. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class })
public class StartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;
	private StandInServer server;
	private ActivityController<MainActivity> app;

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder();
		server = TestApp.server(dir);
	}

	@After
	public void tearDown() throws Exception {
		if (app != null) {
			app.destroy();
		}
		server.stop();
	}

	@Test
	public void startCopiesPagesRunsServicesAndShowsWelcomeThenGuide() throws Exception {
		app = TestApp.launch();
		assertTrue(new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/index.html").isFile());
		assertNotNull(shown(R.id.welcome_img, false));
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(R.id.guide_img_activity_viewPager) != null && shown(R.id.welcome_img) == null;
			}
		});
		assertNotNull(SystemShadow.service(ServiceForBroadcast.class));
		assertNotNull(SystemShadow.service(WSCService.class));
		assertNotNull(ServiceForBroadcastTools.iService);
		assertNotNull(WebSocketTools.webSocketService);

		ViewPager pager = (ViewPager) shown(R.id.guide_img_activity_viewPager).findViewById(R.id.guide_img_activity_viewPager);
		assertEquals(7, pager.getAdapter().getCount());
		pager.setCurrentItem(6);
		TestApp.idleFor(100);
		View last = (View) pager.getAdapter().instantiateItem(pager, 6);
		last.findViewById(R.id.guide_img_activity_viewpage_item_btn).performClick();
		assertFalse(new SharedPreferencesUtil(app.get()).isShowGuideImg());
		assertEquals(null, shown(R.id.guide_img_activity_viewPager));
	}

	/** The very first open of the database on a new phone holds the lock until it closes. */
	@Test
	public void firstDatabaseOpenHoldsTheLock() {
		UserDBHelper db = UserDBHelper.getInstance(AppContext.getInstance());
		SQLiteDatabase open = db.openDatabase();
		assertEquals("1", UserInfoConfTool.rfile(0)[2]);
		db.closeDB(open);
		assertEquals("0", UserInfoConfTool.rfile(0)[2]);
	}

	@Test
	public void firstRunLogsInTheStoredAccount() throws Exception {
		TestApp.request("2", "13800000005", "secret5");
		final UserLoginInfoSPUtil info = new UserLoginInfoSPUtil(AppContext.getInstance());
		info.setUid(0); // registered, not yet logged in on this phone
		app = TestApp.launch();
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return !info.getSSID().isEmpty() && PageShadow.last("4008") != null;
			}
		});
		assertTrue(info.getUid() > 0);
	}

	@Test
	public void newerWebListDownloadsTheChangedPages() throws Exception {
		byte[] page = "<html>new page</html>".getBytes(StandardCharsets.UTF_8);
		write("web/index.html", page);
		write("web/help/faq.html", page);
		write("web/web_flist.txt", "2\nweb/index.html 20270101000000 " + md5(page) + "\nweb/help/faq.html 20270101000000 " + md5(page) + "\n");
		write("version.json", "{\"versioncode\":\"3003\",\"version\":\"3.3.708\",\"apksize\":\"\",\"apkmd5\":\"\",\"time\":\"\",\"updateinfo\":\"\",\"weblist\":\"2\"}");
		app = TestApp.launch();
		final SharedPreferencesUtil sp = new SharedPreferencesUtil(app.get());
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(sp.getWeblist());
			}
		});
		assertEquals(1, sp.isUploadWebList());
		assertTrue(Arrays.equals(page, Files.readAllBytes(new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/index.html").toPath())));
		// a page in a folder the phone did not have
		assertTrue(Arrays.equals(page, Files.readAllBytes(new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/help/faq.html").toPath())));
	}

	@Test
	public void higherVersionDownloadsCheckedApkForTheInstaller() throws Exception {
		write("bbcall.apk", new byte[20000]);
		write("version.json", "{\"versioncode\":\"3004\",\"version\":\"3.3.709\",\"time\":\"\",\"updateinfo\":\"新版本\",\"weblist\":\"1\"}");
		app = TestApp.launch();
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(R.id.upgrade_dlg_btn_confirm) != null;
			}
		});
		Button confirm = (Button) shown(R.id.upgrade_dlg_btn_confirm).findViewById(R.id.upgrade_dlg_btn_confirm);
		assertEquals("后台更新", confirm.getText().toString());
		confirm.performClick();
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return app.get().isFinishing();
			}
		});
		Intent install = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/bbcall_client_3.3.709.apk"), new File(install.getData().getPath()));
	}

	@Test
	public void mandatoryUpgradeKeepsTheSplashWhileDownloading() throws Exception {
		// a new major version must be installed; the server has no APK yet, so the download never ends
		write("version.json", "{\"versioncode\":\"4000\",\"version\":\"4.0.0\",\"apksize\":\"\",\"apkmd5\":\"\",\"time\":\"\",\"updateinfo\":\"新版本\",\"weblist\":\"1\"}");
		app = TestApp.launch();
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return shown(R.id.upgrade_dlg_btn_confirm) != null;
			}
		});
		shown(R.id.upgrade_dlg_btn_confirm).findViewById(R.id.upgrade_dlg_btn_confirm).performClick();
		TestApp.idleFor(300);
		assertFalse(app.get().isFinishing());
		assertEquals("正在下载中...", ((TextView) shown(R.id.welcome_tv_tip).findViewById(R.id.welcome_tv_tip)).getText().toString());
	}

	/** The showing dialog whose view holds this id, or null. */
	private static View shown(int id) {
		return shown(id, true);
	}

	/** The dialog shown (and still showing, if showing) whose view holds this id, or null. */
	private static View shown(int id, boolean showing) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if ((d.isShowing() || !showing) && d.findViewById(id) != null) {
				return d.getWindow().getDecorView();
			}
		}
		return null;
	}

	private void write(String name, String text) throws Exception {
		write(name, text.getBytes(StandardCharsets.UTF_8));
	}

	private void write(String name, byte[] b) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b);
	}

	private static String md5(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
