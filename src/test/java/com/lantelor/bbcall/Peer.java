package com.lantelor.bbcall;

import com.lantelor.bbcall.util.UserInfoTool;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * Test helper: the second user, a plain websocket client of the stand-in backend that speaks the app's protocol
 * by hand. Register the account first (TestApp.request("2", acc, pwd)).
 */
public class Peer extends WebSocketClient {

	/** Every frame the server sent, oldest first. */
	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
	public final String acc;
	public final String sign;
	public int uid;

	public Peer(StandInServer server, String acc, String pwd) throws Exception {
		super(new URI(server.getWebSocketUrl()));
		this.acc = acc;
		sign = UserInfoTool.getInstance().getMD5(acc + "&" + UserInfoTool.getInstance().getMD5(pwd));
	}

	/** Connects, logs in and returns the frame that answered the login. */
	public Peer login() throws Exception {
		connectBlocking();
		send(new JSONObject().put("type", "login").put("account", acc).put("sign", sign));
		uid = await("login").getInt("uid");
		return this;
	}

	public void send(JSONObject frame) {
		send(frame.toString());
	}

	/** Waits (running the main looper) for the newest frame of this type, or with this key when no frame has it as type. */
	public JSONObject await(final String type) throws Exception {
		TestApp.await(new Callable<Boolean>() {
			public Boolean call() {
				return last(type) != null;
			}
		});
		return last(type);
	}

	public JSONObject last(String type) {
		for (int i = received.size() - 1; i >= 0; i--) {
			JSONObject f = received.get(i);
			if (type.equals(f.optString("type")) || (!f.has("type") && f.has(type))) {
				return f;
			}
		}
		return null;
	}

	@Override
	public void onOpen(ServerHandshake h) {
	}

	@Override
	public void onMessage(String m) {
		try {
			received.add(new JSONObject(m));
		} catch (Exception e) {
			throw new IllegalStateException(m, e);
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception e) {
	}
}
