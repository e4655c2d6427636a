package com.lantelor.bbcall;

import android.os.Environment;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.activity.start.FirstRunInit;
import com.lantelor.bbcall.alarm.AlarmAlertFullScreen;
import com.lantelor.bbcall.alarm.AlarmService;
import com.lantelor.bbcall.alarm.AlarmSynToSerThread;
import com.lantelor.bbcall.alarm.ServiceForBroadcast;
import com.lantelor.bbcall.db.SQLiteDatabaseTool;
import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.db.dao.DynamicDao;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.db.dao.NearWifiDao;
import com.lantelor.bbcall.db.dao.PushMsgDao;
import com.lantelor.bbcall.db.dao.TAlarmADAO;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.db.dao.TAlarmCDAO;
import com.lantelor.bbcall.db.dao.TAlarmDDAO;
import com.lantelor.bbcall.db.dao.TWifiAlarmDAO;
import com.lantelor.bbcall.phonecontact.PhoneContactDao;
import com.lantelor.bbcall.util.AudioUtil;
import com.lantelor.bbcall.util.CommonUtils;
import com.lantelor.bbcall.util.DownloadTools;
import com.lantelor.bbcall.util.HomeReceiver;
import com.lantelor.bbcall.util.UserInfoTool;
import com.lantelor.bbcall.util.UserSDCardFilesUploadTools;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: Robolectric runs the app with this in place of AppContext (its "Test" + name rule), once per test, so
 * each test is a new start of the app's process, as on a phone: its SD card mounted (a folder of its own per test;
 * without it the app's SDCardPathUtil takes a writable folder under the machine's /mnt), and the app's singletons,
 * which Robolectric keeps from test to test with the context and settings of the test that made them, empty, as are
 * the services (SystemShadow) and the messages to the page (PageShadow.sent).
 */
public class TestAppContext extends AppContext {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<?> c : new Class<?>[] { UserDBHelper.class, SQLiteDatabaseTool.class, FriendDao.class, DynamicDao.class,
				PushMsgDao.class, NearWifiDao.class, PhoneContactDao.class, TAlarmADAO.class, TAlarmBDAO.class, TAlarmCDAO.class,
				TAlarmDDAO.class, TWifiAlarmDAO.class, AlarmService.class, AlarmSynToSerThread.class, ServiceForBroadcast.class,
				AlarmAlertFullScreen.class, MainActivity.class, FirstRunInit.class, AudioUtil.class, DownloadTools.class,
				UserInfoTool.class, UserSDCardFilesUploadTools.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		ReflectionHelpers.setStaticField(HomeReceiver.class, "mHomeKeyReceiver", null);
		ReflectionHelpers.setStaticField(CommonUtils.class, "lastClickTime", 0L);
		SystemShadow.reset();
		PageShadow.sent.clear();
		super.onCreate();
	}
}
