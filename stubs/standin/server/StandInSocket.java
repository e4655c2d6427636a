// Stand-in for the app's backend websocket (the real server can't be had): the protocol that wsocket/WSConnection,
// WSConnectionUtil and Net speak, over Java-WebSocket's server. Letters are kept in memory until the receiver deletes them.
package standin.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Websocket side of StandInServer. Every frame with a requestid gets {"type":"done","requestid":..} after its
 * own reply. State is shared with the server and guarded by the server's lock.
 */
class StandInSocket extends WebSocketServer {

	private final StandInServer server;
	private final CountDownLatch started = new CountDownLatch(1);
	private final Map<Integer, WebSocket> online = new HashMap<Integer, WebSocket>();
	/** sid -> {"to":uid,"message":..}, kept until the receiver sends delete */
	private final Map<Integer, JSONObject> letters = new LinkedHashMap<Integer, JSONObject>();
	private int nextSid = 1;

	StandInSocket(StandInServer server, InetSocketAddress address) {
		super(address);
		this.server = server;
		setReuseAddr(true);
	}

	void startAndWait() throws IOException {
		start();
		try {
			if (!started.await(10, TimeUnit.SECONDS)) {
				throw new IOException("websocket server did not start");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (server) {
			Integer uid = conn.getAttachment();
			if (uid != null && online.get(uid) == conn) {
				online.remove(uid);
			}
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		synchronized (server) {
			try {
				JSONObject in = new JSONObject(text);
				JSONObject r = handle(conn, in);
				if (in.has("requestid")) {
					conn.send(new JSONObject().put("type", "done").put("requestid", in.get("requestid")).put("errno", r.optInt("errno")).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** Sends to the user's open connection; false when the user is not online. */
	boolean push(int uid, JSONObject msg) {
		WebSocket c = online.get(uid);
		if (c == null || !c.isOpen()) {
			return false;
		}
		c.send(msg.toString());
		return true;
	}

	/** Answers the frame; returns the answer, whose errno (none: 0) the done answer repeats. */
	private JSONObject handle(WebSocket conn, JSONObject in) throws JSONException {
		String type = in.optString("type");
		JSONObject r = new JSONObject().put("type", type);
		if (type.equals("login")) {
			StandInServer.Account a = server.accounts.get(in.optString("account"));
			int errno = a == null ? 106 : sign(a).equals(in.optString("sign")) ? 0 : 107;
			r.put("errno", errno);
			if (errno == 0) {
				WebSocket old = online.put(a.uid, conn);
				if (old != null && old != conn && old.isOpen()) {
					old.setAttachment(null);
					old.send(new JSONObject().put("type", "getout").toString());
				}
				conn.setAttachment(a.uid);
				r.put("uid", a.uid);
			}
			conn.send(r.toString());
			return r;
		}
		Integer uid = conn.getAttachment();
		StandInServer.Account me = uid == null ? null : server.users.get(uid);
		if (me == null) {
			if (!type.equals("logout")) {
				conn.send(r.put("errno", 505).toString());
			}
			return r;
		}
		if (type.equals("logout")) {
			online.remove(me.uid);
			conn.setAttachment(null);
		} else if (type.equals("letter_with_sign")) {
			StandInServer.Account from = server.accounts.get(in.optString("from"));
			int errno = from == null || !sign(from).equals(in.optString("sign")) ? 505 : from != me ? 508 : 0;
			if (errno == 0) {
				JSONArray to = in.getJSONArray("to");
				for (int i = 0; i < to.length(); i++) {
					int toUid = StandInServer.parseInt(to.getString(i));
					if (server.users.containsKey(toUid)) {
						JSONObject letter = new JSONObject().put("sid", nextSid++).put("message", in.getString("message"));
						letters.put(letter.getInt("sid"), new JSONObject(letter.toString()).put("to", toUid));
						push(toUid, letter);
					}
				}
			}
			conn.send(r.put("errno", errno).toString());
		} else if (type.equals("delete")) {
			JSONObject l = letters.get(in.optInt("sid"));
			if (l != null && l.getInt("to") == me.uid) {
				letters.remove(in.optInt("sid"));
			}
		} else if (type.equals("history")) {
			for (JSONObject l : letters.values()) {
				if (l.getInt("to") == me.uid) {
					conn.send(new JSONObject().put("sid", l.getInt("sid")).put("message", l.getString("message")).toString());
				}
			}
		} else if (type.equals("add_friend")) {
			StandInServer.Account t = server.accounts.get(in.optString("accf"));
			StandInServer.Friend mine = t == null ? null : me.friends.get(t.uid);
			int errno = t == null || t == me ? 106 : mine != null && !mine.pending ? 142 : 0;
			if (errno == 0) {
				StandInServer.Friend f = t.friends.get(me.uid);
				if (f == null) {
					f = new StandInServer.Friend();
					f.pending = true;
					t.friends.put(me.uid, f);
				}
				f.askRemark = in.optString("remark");
				push(t.uid, new JSONObject().put("type", "add_friend_recv").put("uid", t.uid).put("fid", me.uid));
			}
			conn.send(r.put("errno", errno).toString());
		} else if (type.equals("add_friend_response")) {
			int fid = in.optInt("fid");
			StandInServer.Friend f = me.friends.get(fid);
			int errno = f == null || !f.pending ? 143 : 0;
			if (errno == 0) {
				int resptype = in.optInt("resptype");
				if (resptype == 1) {
					f.pending = false;
					StandInServer.Friend back = server.users.get(fid).friends.get(me.uid);
					if (back == null) {
						back = new StandInServer.Friend();
						server.users.get(fid).friends.put(me.uid, back);
					}
					back.pending = false;
					back.remark = f.askRemark;
				} else {
					me.friends.remove(fid);
				}
				push(fid, new JSONObject().put("type", "add_friend_response_recv").put("fid", me.uid).put("resptype", resptype));
			}
			conn.send(r.put("errno", errno).toString());
		} else if (type.equals("delete_friend")) {
			int fid = in.optInt("fid");
			int errno = me.friends.remove(fid) == null ? 143 : 0;
			if (errno == 0) {
				server.users.get(fid).friends.remove(me.uid);
				push(fid, new JSONObject().put("type", "delete_friend_recv").put("uid", fid).put("fid", me.uid));
			}
			conn.send(r.put("errno", errno).put("fid", fid).toString());
		} else if (type.equals("setrecvcall")) {
			// set 1: receive the friend's alarms; 0: refuse them (flag 10, or 12 when the friend refuses too)
			StandInServer.Friend f = me.friends.get(in.optInt("fid"));
			if (f == null || f.pending) {
				conn.send(r.put("errno", 143).put("errMsg", "not a friend").toString());
			} else {
				f.refuse = in.optInt("set") != 1;
				conn.send(r.put("errno", 0).put("errMsg", "").toString());
			}
		}
		return r;
	}

	/** The websocket sign: md5(acc + "&" + md5(pwd)). */
	private static String sign(StandInServer.Account a) {
		return StandInServer.md5(a.acc + "&" + StandInServer.md5(a.pwd));
	}
}
