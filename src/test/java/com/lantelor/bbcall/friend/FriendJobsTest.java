package com.lantelor.bbcall.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.PageShadow;
import com.lantelor.bbcall.Peer;
import com.lantelor.bbcall.R;
import com.lantelor.bbcall.SystemShadow;
import com.lantelor.bbcall.TestApp;
import com.lantelor.bbcall.activity.LinkWebview;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.db.UserDBHelper;
import com.lantelor.bbcall.db.bean.Friend;
import com.lantelor.bbcall.db.dao.FriendDao;
import com.lantelor.bbcall.db.dao.PushMsgDao;
import com.lantelor.bbcall.db.dao.TAlarmBDAO;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.SDCardPathUtil;
import com.lantelor.bbcall.util.UserInfoTool;
import com.lantelor.bbcall.wsocket.WSCService;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.server.StandInServer;

/**
 * Friends, alarms sent to friends, dynamics and pushed messages: the app, logged in and launched, and a
 * second user as a plain websocket client, both against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class })
public class FriendJobsTest {

	private static final String ME = "13800000001", FRIEND = "13800000002";
	private static final String TOMORROW = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private Peer peer;
	private ActivityController<MainActivity> app;
	private Context ctx;
	private int uid;

	@Before
	public void start() throws Exception {
		server = TestApp.server(tmp.newFolder());
		TestApp.request("2", FRIEND, "secret2");
		TestApp.request("2", ME, "secret1");
		TestApp.request("1", ME, "secret1", "0");
		ctx = AppContext.getInstance();
		uid = new UserLoginInfoSPUtil(ctx).getUid();
		// the user's database, which the app makes at the first use after a login
		UserDBHelper.getInstance(ctx).closeDB(UserDBHelper.getInstance(ctx).openDatabase());
		app = TestApp.launch();
		peer = new Peer(server, FRIEND, "secret2").login();
	}

	@After
	public void stop() throws Exception {
		// this test's websocket, left behind, finds no network to reconnect with and no user to log in
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		UserInfoTool.getInstance().resetUserInfo(ctx);
		stopApp();
		peer.closeBlocking();
		server.stop();
	}

	@Test
	public void addsFriendByAccount() throws Exception {
		assertEquals("0", answer("4001", "13900000000"));
		befriend();
		assertEquals("2", answer("4001", FRIEND));
	}

	@Test
	public void friendRequestReachesAppAndIsAccepted() throws Exception {
		awaitOnline();
		peer.send(new JSONObject().put("type", "add_friend").put("uid", peer.uid).put("accf", ME).put("remark", "")
				.put("requestid", "p1"));
		TestApp.awaitPage("4002");
		assertEquals(View.VISIBLE, app.get().findViewById(R.id.activity_main_iv_friend_red).getVisibility());
		assertEquals("好友请求(1)", title(notification(3)));

		assertEquals("1", answer("4005", new JSONObject().put("uid", uid).put("fid", peer.uid)));
		assertEquals(ctx.getString(R.string.accept_success), ShadowToast.getTextOfLatestToast());
		assertEquals(uid, peer.await("add_friend_response_recv").getInt("fid"));
	}

	@Test
	public void listsFriendsThenTheirLogos() throws Exception {
		befriend();
		JSONObject f = ((JSONArray) answer("4008", "")).getJSONObject(0);
		assertEquals(String.valueOf(peer.uid), f.getString("fid"));
		assertEquals(0, f.getInt("flag"));
		assertEquals(FRIEND, f.getString("remark"));

		PageShadow.sent.clear();
		TestApp.page("4007", "");
		assertEquals(1, TestApp.awaitPage("4008").getJSONArray("arg").length());
		TestApp.awaitPage("4010");
	}

	@Test
	public void deletesFriendAndTheirAlarm() throws Exception {
		befriend();
		TestApp.page("121", new JSONArray().put(new JSONObject().put("dateFormat", TOMORROW + " 08:00").put("txt", "生日")
				.put("repeat", 3).put("week", "").put("fromUid", String.valueOf(peer.uid)).put("type", 1)));
		assertEquals(1, alarms("生日"));

		assertEquals("1", answer("4006", new JSONObject().put("uid", uid).put("fid", peer.uid)));
		assertEquals(ctx.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, alarms("生日"));
		assertEquals(uid, peer.await("delete_friend_recv").getInt("fid"));
	}

	@Test
	public void refusedFriendsAlarmsAreNotSet() throws Exception {
		befriend();
		assertEquals("1", answer("4009", new JSONObject().put("fid", String.valueOf(peer.uid)).put("flag", "0"), "4006"));
		awaitFlag(10);
		peerSends(letter(peer.uid, uid, "拒收"));

		assertEquals("1", answer("4009", new JSONObject().put("fid", String.valueOf(peer.uid)).put("flag", "1"), "4006"));
		awaitFlag(0);
		peerSends(letter(peer.uid, uid, "接收"));
		TestApp.await(() -> alarms("接收") == 1);
		assertEquals(0, alarms("拒收"));
	}

	@Test
	public void picksFriendsFoundByPinyin() throws Exception {
		List<Friend> friends = new ArrayList<Friend>();
		String[][] rows = { { "20001", "张三", "0" }, { "20002", "李四", "10" }, { "20003", "王五", "3" }, { "20004", "alice", "12" },
				{ String.valueOf(uid), "我", "0" } };
		for (String[] r : rows) {
			Friend f = new Friend();
			f.setFid(r[0]);
			f.setUid(String.valueOf(uid));
			f.setNickname(r[1]);
			f.setFlag(Integer.valueOf(r[2]));
			f.setRemark("");
			f.setFaccount("");
			f.setBirthday("");
			friends.add(f);
		}
		FriendDao.getInstance(ctx).insert(friends);

		TestApp.page("4004", "20001," + uid);
		Intent open = shadowOf(app.get()).getNextStartedActivityForResult().intent;
		SelectFriendActivity picker = Robolectric.buildActivity(SelectFriendActivity.class, open).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.select_friend_listview);
		// the pending request (flag 3) is left out; rows are sorted under their letters
		assertEquals("alice 李四 我 张三", names(list));
		shadowOf(list).populateItems();
		assertEquals("L", ((TextView) list.getChildAt(1).findViewById(R.id.select_friend_item_tv_catalog)).getText());

		((TextView) picker.findViewById(R.id.select_friend_filter_edit)).setText("lis");
		assertEquals("李四", names(list));
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		TestApp.idleFor(1000);
		picker.findViewById(R.id.select_friend_btn_confirm).performClick();

		shadowOf(app.get()).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		JSONObject picked = TestApp.awaitPage("4004").getJSONObject("arg");
		assertEquals("[\"20002\",\"20001\"]", picked.getJSONArray("fid").toString());
		assertEquals("[\"李四\",\"张三\"]", picked.getJSONArray("name").toString());
	}

	@Test
	public void sendsAlarmToFriendWithItsPicture() throws Exception {
		befriend();
		File pic = new File(SDCardPathUtil.getExistSDCardPath() + "/bbcall/" + uid + "/attachment/pic1.jpg");
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		JSONObject sent = letter(uid, peer.uid, "开会");
		sent.getJSONArray("calls").getJSONObject(0).put("attach_pic", "pic1.jpg");
		TestApp.page("501", sent);
		JSONObject got = new JSONObject(peer.await("sid").getString("message"));
		String url = got.getJSONArray("calls").getJSONObject(0).getString("attach_pic");
		assertTrue(url, url.startsWith("http://") && url.endsWith("pic1.jpg"));
		awaitToast(ctx.getString(R.string.send_success));

		// a picture that is not there: the upload fails and the app offers to send again
		sent.getJSONArray("calls").getJSONObject(0).put("attach_pic", "gone.jpg").put("txt", "吃饭");
		TestApp.page("501", sent);
		Dialog d = awaitDialog();
		assertEquals("吃饭" + ctx.getString(R.string.send_failed_meet), text(d, R.id.upgrade_dlg_tv_msg));
		assertEquals(ctx.getString(R.string.repeat_send), text(d, R.id.upgrade_dlg_btn_confirm));
	}

	@Test
	public void listsMarksResendsAndForwardsDynamics() throws Exception {
		befriend();
		TestApp.page("501", letter(uid, peer.uid, "开会"));
		peer.await("sid");
		awaitToast(ctx.getString(R.string.send_success));
		JSONObject dynamic = ((JSONArray) answer("500", "")).getJSONObject(0);
		assertEquals(1, dynamic.getInt("sendState"));
		String id = dynamic.getString("id");

		TestApp.page("502", new JSONObject().put("id", id).put("state", "1"));
		assertEquals(1, ((JSONArray) answer("500", "")).getJSONObject(0).getInt("state"));

		// again by id (5001), forwarded by id (5002) and forwarded as the page gives it (503)
		assertEquals("开会", peerGets("5001", id));
		assertEquals("开会", peerGets("5002", id));
		assertEquals("转发", peerGets("503", letter(uid, peer.uid, "转发")));
	}

	@Test
	public void letterFromFriendSetsAlarmAndIsStored() throws Exception {
		befriend();
		PageShadow.sent.clear();
		peerSends(letter(peer.uid, uid, "起床"));
		assertEquals("收到好友的闹钟(1)", title(notification(4)));
		assertEquals(1, alarms("起床"));
		assertEquals("1", TestApp.awaitPage("6000").getString("arg"));
		JSONObject dynamic = ((JSONArray) answer("500", "")).getJSONObject(0);
		assertEquals(peer.uid, dynamic.getInt("fromUid"));

		PageShadow.sent.clear();
		peerSends(new JSONObject().put("type", 2).put("fromUid", peer.uid).put("fromNickname", FRIEND)
				.put("createTime", TOMORROW + " 07:00").put("toUid", new JSONArray().put(uid)).put("ssid", "Office")
				.put("desc", "").put("txt", "到公司了").put("way", 1));
		assertEquals("3", TestApp.awaitPage("6000").getString("arg"));
		assertEquals("Office", ((JSONArray) answer("400", "")).getJSONObject(0).getString("ssid"));
	}

	@Test
	public void pushedMessageNotifiesOncePerRepeatAndOpensItsDynamic() throws Exception {
		JSONObject dynamicPush = new JSONObject().put("pushid", 7).put("title", "活动").put("content", "点开看看").put("repeat", 1)
				.put("msgid", 5);
		TestApp.await(() -> server.pushMsg(uid, dynamicPush));
		Notification n = notification(7);
		assertEquals("活动", title(n));
		assertEquals(1, PushMsgDao.getInstance(ctx).getPushMsgList("pushId=?", new String[] { "7" }).size());

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		server.pushMsg(uid, dynamicPush);
		server.pushMsg(uid, new JSONObject().put("pushid", 8).put("title", "网页").put("url", "http://127.0.0.1/news"));
		Notification link = notification(8);
		assertNull(shadowOf(nm).getNotification(7));

		app.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(5, TestApp.awaitPage("6002").getInt("arg"));
		app.newIntent(shadowOf(link.contentIntent).getSavedIntent());
		Intent opened = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(LinkWebview.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://127.0.0.1/news", opened.getStringExtra("link"));
	}

	@Test
	public void loginElsewhereLogsOutAndLettersWaitUntilLoggedInAgain() throws Exception {
		befriend();
		Peer other = new Peer(server, ME, "secret1").login();
		assertEquals("账户已在其他设备登录，被迫下线！", text(awaitDialog(), R.id.upgrade_dlg_tv_msg));
		assertEquals(0, new UserLoginInfoSPUtil(ctx).getUid());
		// the other device logs out too; the friend's letter waits on the server
		other.send(new JSONObject().put("type", "logout").put("uid", uid).put("requestid", "o1"));
		other.await("done");
		peerSends(letter(peer.uid, uid, "晚安"));

		// logged in again, the main screen's resume pings the server: the app logs in and history brings the letter
		TestApp.request("1", ME, "secret1", "0");
		app.pause().resume();
		TestApp.await(() -> alarms("晚安") == 1);
		other.closeBlocking();
	}

	/** The app asks FRIEND to be friends (4001) and FRIEND accepts (4005); then the app's friend list holds FRIEND. */
	private void befriend() throws Exception {
		assertEquals("1", answer("4001", FRIEND));
		assertEquals(uid, peer.await("add_friend_recv").getInt("fid"));
		peer.send(new JSONObject().put("type", "add_friend_response").put("uid", peer.uid).put("fid", uid).put("resptype", 1)
				.put("requestid", "p1"));
		assertEquals("1", TestApp.awaitPage("4005").getString("arg"));
		awaitFlag(0);
	}

	/** Waits until the friend list in the app's database holds FRIEND with this flag. */
	private void awaitFlag(final int flag) throws Exception {
		TestApp.await(() -> {
			List<Friend> l = FriendDao.getInstance(ctx).getFriends("uid=? and fid=?",
					new String[] { String.valueOf(uid), String.valueOf(peer.uid) }, null);
			return l.size() == 1 && l.get(0).getFlag() == flag;
		});
	}

	/** Waits until the app's websocket is logged in: the server can push to it. */
	private void awaitOnline() throws Exception {
		TestApp.await(() -> server.pushMsg(uid, new JSONObject().put("pushid", 99)));
	}

	/** The page sends com and arg; returns the arg of the app's answer with the same com. */
	private static Object answer(String com, Object arg) throws Exception {
		return answer(com, arg, com);
	}

	private static Object answer(String com, Object arg, String answerCom) throws Exception {
		PageShadow.sent.clear();
		TestApp.page(com, arg);
		return TestApp.awaitPage(answerCom).get("arg");
	}

	/** The page sends com and arg; returns the txt of the letter FRIEND gets. */
	private String peerGets(String com, Object arg) throws Exception {
		peer.received.clear();
		TestApp.page(com, arg);
		return new JSONObject(peer.await("sid").getString("message")).getJSONArray("calls").getJSONObject(0).getString("txt");
	}

	/** FRIEND sends the letter to the app's user; the server has taken it. */
	private void peerSends(JSONObject letter) throws Exception {
		peer.received.clear();
		peer.send(new JSONObject().put("type", "letter_with_sign").put("from", FRIEND).put("sign", peer.sign)
				.put("to", new JSONArray().put(uid)).put("message", letter.toString()).put("requestid", "p2"));
		assertEquals(0, peer.await("letter_with_sign").getInt("errno"));
	}

	/** A letter with one alarm tomorrow at 08:00, as the page and the chat editor build it. */
	private static JSONObject letter(int from, int to, String txt) throws Exception {
		return new JSONObject().put("type", 1).put("fromUid", from).put("fromNickname", "n" + from)
				.put("createTime", TOMORROW + " 07:00").put("toUid", new JSONArray().put(to)).put("state", 0)
				.put("calls", new JSONArray().put(new JSONObject().put("dateFormat", TOMORROW + " 08:00").put("txt", txt)));
	}

	private int alarms(String txt) {
		return TAlarmBDAO.getInstance(ctx).getList("txt=?", new String[] { txt }, null, null, null, null).size();
	}

	private Notification notification(final int id) throws Exception {
		final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		TestApp.await(() -> shadowOf(nm).getNotification(id) != null);
		return shadowOf(nm).getNotification(id);
	}

	private static String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	/** Waits for the app's prompt dialog (layout upgrade_dlg). */
	private static Dialog awaitDialog() throws Exception {
		TestApp.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.upgrade_dlg_tv_msg) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void awaitToast(final String text) throws Exception {
		TestApp.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String names(ListView list) {
		String[] n = new String[list.getAdapter().getCount()];
		for (int i = 0; i < n.length; i++) {
			n[i] = ((SortFriendModel) list.getAdapter().getItem(i)).getRemark();
		}
		return String.join(" ", Arrays.asList(n));
	}

	/** The app closes: its main screen goes and its websocket service ends. */
	private void stopApp() {
		if (app != null) {
			app.pause().stop().destroy();
			app = null;
			WSCService ws = SystemShadow.service(WSCService.class);
			if (ws != null) {
				ws.onDestroy();
			}
		}
	}
}
