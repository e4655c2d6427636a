package com.lantelor.bbcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lantelor.bbcall.aidl.WebsocketComCallback;
import com.lantelor.bbcall.aidl.WebsocketComImpl;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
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
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/** Login over HTTP and a letter over the websocket, the app's own code against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = TestApp.server(tmp.newFolder());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void logsInRegisteredUser() throws Exception {
		assertEquals("1", TestApp.request("2", "13800000001", "secret1")[1]);
		assertArrayEquals(new Object[] { "1", "1", "0" }, TestApp.request("1", "13800000001", "secret1", "0"));
		UserLoginInfoSPUtil info = new UserLoginInfoSPUtil(AppContext.getInstance());
		assertTrue(info.getUid() > 0);
		assertFalse(info.getSSID().isEmpty());
	}

	@Test
	public void tellsWrongPasswordFromUnknownAccount() throws Exception {
		TestApp.request("2", "13800000001", "secret1");
		assertEquals("-1", TestApp.request("1", "13800000001", "wrong1", "0")[1]);
		assertEquals("2", TestApp.request("1", "13900000000", "secret1", "0")[1]);
	}

	@Test
	public void sendsLetterToAnotherUser() throws Exception {
		// the receiver is registered through the app, then listens as a plain websocket client
		TestApp.request("2", "13800000002", "secret2");
		final int toUid = new UserLoginInfoSPUtil(AppContext.getInstance()).getUid();
		final Peer receiver = new Peer(server, "13800000002", "secret2").login();

		// the sender is the app: logged in, its websocket service started and bound as WebSocketTools does
		TestApp.request("2", "13800000001", "secret1");
		TestApp.request("1", "13800000001", "secret1", "0");
		int fromUid = new UserLoginInfoSPUtil(AppContext.getInstance()).getUid();
		ServiceController<WSCService> service = Robolectric.buildService(WSCService.class).create();
		WebsocketComImpl com = WebsocketComImpl.Stub.asInterface(service.get().onBind(new Intent()));
		final List<String> results = new CopyOnWriteArrayList<String>();
		com.registerCallback(new WebsocketComCallback.Stub() {
			@Override
			public void onResult(int what, String arg) {
				if (what == 1002) {
					results.add(arg);
				}
			}
		});
		TestApp.idleFor(300);
		JSONObject letter = new JSONObject().put("type", 1).put("fromUid", fromUid).put("fromNickname", "13800000001")
				.put("createTime", "2026-12-17 08:00:00").put("toUid", new JSONArray().put(toUid))
				.put("calls", new JSONArray().put(new JSONObject().put("dateFormat", "2026-12-18 07:30:00").put("txt", "起床")));
		com.onText(new JSONObject().put("com", 2)
				.put("arg", new JSONObject().put("message", letter.toString()).put("dynamicId", 0)).toString());

		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty() && receiver.last("sid") != null;
			}
		});
		JSONObject sent = new JSONObject(new JSONObject(results.get(0)).getString("message"));
		assertEquals(1, sent.getInt("sendState"));
		for (JSONObject frame : receiver.received) {
			if (frame.has("sid")) {
				JSONObject got = new JSONObject(frame.getString("message"));
				assertEquals("起床", got.getJSONArray("calls").getJSONObject(0).getString("txt"));
				assertEquals(fromUid, got.getInt("fromUid"));
			}
		}
		service.destroy();
		receiver.closeBlocking();
	}
}
