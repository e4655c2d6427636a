package com.lantelor.bbcall.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.lantelor.bbcall.PageShadow;
import com.lantelor.bbcall.Peer;
import com.lantelor.bbcall.SystemShadow;
import com.lantelor.bbcall.TestApp;
import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class })
public class FriendJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private Peer peer;
	private MainActivity main;
	private int uid;

	@Before
	public void start() throws Exception {
		PageShadow.sent.clear();
		SystemShadow.reset();
		server = TestApp.server(tmp.newFolder());
		TestApp.request("2", "13800000002", "secret2");
		TestApp.request("2", "13800000001", "secret1");
		TestApp.request("1", "13800000001", "secret1", "0");
		uid = new UserLoginInfoSPUtil(com.lantelor.bbcall.AppContext.getInstance()).getUid();
		com.lantelor.bbcall.db.UserDBHelper h = com.lantelor.bbcall.db.UserDBHelper.getInstance(com.lantelor.bbcall.AppContext.getInstance());
		h.closeDB(h.openDatabase());
		main = TestApp.launch().get();
		peer = new Peer(server, "13800000002", "secret2").login();
	}

	@After
	public void stop() throws Exception {
		peer.closeBlocking();
		SystemShadow.service(com.lantelor.bbcall.wsocket.WSCService.class).onDestroy();
		server.stop();
	}

	@Test
	public void explore2() throws Exception {
		explore();
	}

	@Test
	public void explore() throws Exception {
		TestApp.idleFor(2000);
		System.out.println("svc " + com.lantelor.bbcall.wsocket.WebSocketTools.webSocketService + " " + SystemShadow.service(com.lantelor.bbcall.wsocket.WSCService.class) + " uid " + uid + " peer " + peer.received);
		for (Object m : PageShadow.sent) System.out.println("== " + m);
		TestApp.page("4001", "");
		TestApp.page("4001", "13800000002");
		System.out.println("4001 -> " + TestApp.awaitPage("4001"));
		System.out.println("peer got " + peer.await("add_friend_recv"));
		peer.send(new JSONObject().put("type", "add_friend_response").put("uid", peer.uid).put("fid", uid).put("resptype", 1).put("requestid", "x1"));
		System.out.println("4005 -> " + TestApp.awaitPage("4005"));
		TestApp.idleFor(1000);
		for (Object m : PageShadow.sent) System.out.println("== " + m);
	}
}
