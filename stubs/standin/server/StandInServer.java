// Stand-in for the app's backend (the real server can't be had): the HTTP API behind Constant.getBaseUrl_80() and
// getBaseUrl_18080(), and (StandInSocket) the websocket behind getWebSocketUrl(). Accounts, sessions and friends are
// kept in memory; uploaded files, the version file, the APK and the web files live under the folder it is given.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.lantelor.bbcall.BuildConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in backend. Start it in-process with start(dir) (free ports on 127.0.0.1) or alone with
 * main(dir [port80 port18080 portWs]). Folder layout: files/&lt;uid&gt;/ uploads, version.json and bbcall.apk for
 * check_version.php and download.php, web/ for web/web_flist.txt and the files it lists.
 */
public class StandInServer {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset ISO = Charset.forName("ISO-8859-1");

	/** 账号（内存） */
	static class Account {
		int uid;
		String acc, pwd, nickname, ssid = "", checkCode, logo;
		String dbUpdatetime = "0000-00-00 00:00:00";
		final Map<Integer, Friend> friends = new LinkedHashMap<Integer, Friend>();
		final List<JSONObject> records = new ArrayList<JSONObject>(), history = new ArrayList<JSONObject>();
	}

	/** 一个朋友关系（从本人看）：pending 为对方发来的待处理请求，refuse 为本人拒收对方的闹钟 */
	static class Friend {
		String remark = "", askRemark = "";
		boolean pending, refuse;
	}

	final File dir;
	final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<Integer, Account> users = new HashMap<Integer, Account>();
	final List<JSONObject> channels = new ArrayList<JSONObject>();
	private final Random random = new Random();
	private int nextUid = 10001, nextRecordSid = 1;
	private HttpServer http80, http18080;
	private StandInSocket socket;

	private StandInServer(File dir) {
		this.dir = dir;
	}

	public static StandInServer start(File dir) throws IOException {
		return start(dir, 0, 0, 0);
	}

	public static StandInServer start(File dir, int port80, int port18080, int portWs) throws IOException {
		StandInServer s = new StandInServer(dir);
		s.http80 = s.listen(port80);
		s.http18080 = s.listen(port18080);
		s.socket = new StandInSocket(s, new InetSocketAddress("127.0.0.1", portWs));
		s.socket.startAndWait();
		return s;
	}

	private HttpServer listen(int port) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		h.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		h.start();
		return h;
	}

	public String getBaseUrl80() {
		return "http://127.0.0.1:" + http80.getAddress().getPort() + "/";
	}

	public String getBaseUrl18080() {
		return "http://127.0.0.1:" + http18080.getAddress().getPort() + "/";
	}

	public String getWebSocketUrl() {
		return "ws://127.0.0.1:" + socket.getPort();
	}

	/** Points the app (Constant) at this server. */
	public void setAppProperties() {
		System.setProperty("bbcall.url80", getBaseUrl80());
		System.setProperty("bbcall.url18080", getBaseUrl18080());
		System.setProperty("bbcall.ws", getWebSocketUrl());
	}

	/** Sends {"type":"pushmsg",...json} to the user when online; false when not. */
	public synchronized boolean pushMsg(int uid, JSONObject json) throws JSONException {
		JSONObject msg = new JSONObject(json.toString());
		msg.put("type", "pushmsg");
		return socket.push(uid, msg);
	}

	/** The check code last sent to the account (as the SMS would carry it), or null. */
	public synchronized String lastCheckCode(String acc) {
		Account a = accounts.get(acc);
		return a == null ? null : a.checkCode;
	}

	public void stop() throws InterruptedException {
		http80.stop(0);
		http18080.stop(0);
		socket.stop(1000);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1 && args.length != 4) {
			System.err.println("usage: StandInServer DIR [PORT80 PORT18080 PORTWS]");
			System.exit(2);
		}
		int[] p = new int[3];
		for (int i = 0; i < 3 && args.length == 4; i++) {
			p[i] = Integer.parseInt(args[i + 1]);
		}
		StandInServer s = start(new File(args[0]), p[0], p[1], p[2]);
		System.out.println("-Dbbcall.url80=" + s.getBaseUrl80() + " -Dbbcall.url18080=" + s.getBaseUrl18080()
				+ " -Dbbcall.ws=" + s.getWebSocketUrl());
		System.out.println("type: pushmsg UID {\"title\":..,\"content\":..}");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF8));
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split(" ", 3);
			if (w.length == 3 && w[0].equals("pushmsg")) {
				System.out.println(s.pushMsg(Integer.parseInt(w[1]), new JSONObject(w[2])) ? "sent" : "not online");
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/") && m.find()) {
				multipart(body, m.group(1), p, files);
			} else {
				form(new String(body, ISO), p);
			}
			if (path.startsWith("web/") && !path.contains("..")) {
				sendFile(ex, new File(dir, path));
			} else if (path.equals("download.php")) {
				sendFile(ex, new File(dir, "bbcall.apk"));
			} else if (path.equals("itf/user/get.php") || path.equals("itf/attachment/get.php")) {
				getFile(ex, p);
			} else {
				JSONObject r = api(path, p, files, ex.getRequestHeaders().getFirst("Host"));
				if (r == null) {
					send(ex, 404, "text/plain", "not found".getBytes(UTF8));
				} else {
					send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		}
	}

	/** The JSON endpoints; null for an unknown path (404). */
	private JSONObject api(String path, Map<String, String> p, Map<String, byte[]> files, String host) throws Exception {
		JSONObject r = new JSONObject();
		Account a;
		if (path.equals("itf/user/register.php")) {
			JSONObject info = new JSONObject(info(p));
			String acc = info.optString("acc").trim(), pwd = info.optString("pwd");
			if (acc.isEmpty() || accounts.containsKey(acc)) {
				return r.put("errno", 101);
			}
			if (!pwdOk(pwd)) {
				return r.put("errno", 103);
			}
			a = new Account();
			a.uid = nextUid++;
			a.acc = acc;
			a.pwd = pwd;
			a.nickname = acc;
			accounts.put(acc, a);
			users.put(a.uid, a);
			return r.put("errno", 0).put("uid", a.uid);
		} else if (path.equals("itf/user/login.php")) {
			a = accounts.get(new JSONObject(info(p)).optString("acc"));
			if (a == null) {
				return r.put("errno", 106);
			}
			if (!md5(info(p) + "&" + md5(a.pwd)).equals(p.get("sign"))) {
				return r.put("errno", 107);
			}
			a.ssid = UUID.randomUUID().toString().replace("-", "");
			return r.put("errno", 0).put("uid", a.uid).put("nickname", a.nickname).put("coin", 0)
					.put("ssid", a.ssid).put("db_updatetime", a.dbUpdatetime);
		} else if (path.equals("itf/user/logout.php")) {
			a = users.get(parseInt(p.get("uid")));
			if (a != null) {
				a.ssid = "";
			}
			return r.put("errno", 0);
		} else if (path.equals("itf/send_check_code.php")) {
			a = accounts.get(p.get("telphone"));
			if (a == null) {
				return r.put("errno", 106);
			}
			a.checkCode = String.format("%04d", random.nextInt(10000));
			System.out.println("standin: check code for " + a.acc + ": " + a.checkCode);
			return r.put("errno", 0);
		} else if (path.equals("itf/user/resetpwd.php")) {
			JSONObject info = new JSONObject(info(p));
			a = accounts.get(info.optString("acc"));
			if (a == null) {
				return r.put("errno", 106);
			}
			if (a.checkCode == null || !a.checkCode.equals(info.optString("check"))) {
				return r.put("errno", 156);
			}
			if (!pwdOk(info.optString("pwd"))) {
				return r.put("errno", 103);
			}
			a.pwd = info.optString("pwd");
			a.checkCode = null;
			return r.put("errno", 0);
		} else if (path.equals("itf/user/friends.php")) {
			a = session(p);
			if (a == null) {
				return r.put("errno", 505);
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, Friend> e : a.friends.entrySet()) {
				Account f = users.get(e.getKey());
				list.put(new JSONObject().put("fid", String.valueOf(f.uid)).put("nickname", f.nickname)
						.put("remark", e.getValue().remark).put("flag", flag(a, f.uid)).put("faccount", f.acc)
						.put("birthday", ""));
			}
			return r.put("errno", 0).put("friends", list);
		} else if (path.equals("itf/user/put.php") || path.equals("itf/attachment/put.php")) {
			a = signed(p);
			String name = p.get("uploadedfile");
			if (a == null || name == null) {
				return r.put("errno", a == null ? 107 : 1);
			}
			name = new File(name).getName();
			File f = new File(dir, "files/" + a.uid + "/" + name);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(files.get("uploadedfile"));
			out.close();
			r.put("errno", 0);
			if (path.startsWith("itf/attachment/")) {
				return r.put("url", "http://" + host + "/itf/attachment/get.php?uid=" + a.uid + "&fn=" + name);
			}
			String type = p.containsKey("type") ? p.get("type")
					: name.endsWith(".db") ? "db" : name.startsWith(a.uid + "logo") ? "logo" : "attachment";
			if (type.equals("logo")) {
				a.logo = name;
			} else if (type.equals("db")) {
				a.dbUpdatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				r.put("updatetime", a.dbUpdatetime);
			}
			return r;
		} else if (path.equals("itf/call/record.php")) {
			a = session(p);
			if (a == null) {
				return r.put("errno", 505);
			}
			JSONObject row = new JSONObject(info(p)).put("sid", nextRecordSid++);
			a.records.add(row);
			return r.put("errno", 0).put("sid", row.getInt("sid"));
		} else if (path.equals("itf/call/record_his.php")) {
			a = users.get(parseInt(p.get("uid")));
			if (a == null) {
				return r.put("errno", 106);
			}
			a.history.add(new JSONObject(info(p)).put("type", p.get("type")).put("ringtime", p.get("ringtime")));
			return r.put("errno", 0);
		} else if (path.equals("itf/apk_channel.php")) {
			channels.add(new JSONObject().put("channel", p.get("channel")).put("imei", p.get("imei")));
			return r.put("errno", 0);
		} else if (path.equals("check_version.php")) {
			// without version.json: the app's own version and web list (the pages it ships with), so nothing to upgrade
			File v = new File(dir, "version.json"), list = new File(dir, "web/web_flist.txt");
			r = v.isFile() ? new JSONObject(new String(readAll(new FileInputStream(v)), UTF8)) : new JSONObject()
					.put("versioncode", String.valueOf(BuildConfig.VERSION_CODE)).put("version", BuildConfig.VERSION_NAME)
					.put("apksize", "").put("apkmd5", "").put("time", "").put("updateinfo", "").put("weblist", new String(readAll(
							new FileInputStream(list.isFile() ? list : new File("src/main/assets/web/web_flist.txt"))), UTF8).split("\n")[0].trim());
			File apk = new File(dir, "bbcall.apk");
			if (apk.isFile() && !r.has("apksize")) {
				r.put("apksize", String.valueOf(apk.length()));
			}
			if (apk.isFile() && !r.has("apkmd5")) {
				r.put("apkmd5", hex(MessageDigest.getInstance("MD5").digest(readAll(new FileInputStream(apk)))));
			}
			return r;
		}
		return null;
	}

	/** get.php: ?uid&type=logo[&fid], ?uid&type=attachment&fn, ?uid&target_id&fn; attachment get.php: ?uid&fn */
	private void getFile(HttpExchange ex, Map<String, String> p) throws IOException {
		int owner = parseInt(p.containsKey("fid") ? p.get("fid") : p.containsKey("target_id") ? p.get("target_id") : p.get("uid"));
		Account a = users.get(owner);
		String fn = p.get("fn") == null ? "" : new File(p.get("fn")).getName();
		if (a != null && ("logo".equals(p.get("type"))
				|| (!new File(dir, "files/" + owner + "/" + fn).isFile() && fn.startsWith(owner + "logo")))) {
			fn = a.logo == null ? "" : a.logo;
		}
		sendFile(ex, new File(dir, "files/" + owner + "/" + fn));
	}

	/** The account whose uid and ssid (the session from login) are given, or null. */
	private Account session(Map<String, String> p) {
		Account a = users.get(parseInt(p.get("uid")));
		return a != null && !a.ssid.isEmpty() && a.ssid.equals(p.get("ssid")) ? a : null;
	}

	/** The account of info (Base64 {"acc":..}) when sign = md5(info JSON + "&" + md5(pwd)), or null. */
	private Account signed(Map<String, String> p) throws JSONException {
		Account a = accounts.get(new JSONObject(info(p)).optString("acc"));
		return a != null && md5(info(p) + "&" + md5(a.pwd)).equals(p.get("sign")) ? a : null;
	}

	/** The friend flag as the app reads it: 3 pending request, 10 a refuses f, 11 f refuses a, 12 both, 0 friends. */
	int flag(Account a, int fid) {
		Friend f = a.friends.get(fid);
		Friend back = users.get(fid).friends.get(a.uid);
		boolean theyRefuse = back != null && !back.pending && back.refuse;
		return f.pending ? 3 : f.refuse ? (theyRefuse ? 12 : 10) : (theyRefuse ? 11 : 0);
	}

	private static boolean pwdOk(String pwd) {
		return pwd.length() >= 6 && pwd.length() <= 12;
	}

	private static String info(Map<String, String> p) {
		return new String(Base64.getMimeDecoder().decode(String.valueOf(p.get("info"))), UTF8);
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(String.valueOf(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void form(String s, Map<String, String> p) throws IOException {
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** Parts go into p (a file part as its file name) and, for file parts, their bytes into files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(ISO);
		int i = indexOf(body, delim, 0);
		while (i >= 0 && i + delim.length + 2 <= body.length && body[i + delim.length] != '-') {
			int start = i + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO), start);
			if (next < 0 || headEnd < 0) {
				return;
			}
			String head = new String(body, start, headEnd - start, ISO);
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName != null) {
				files.put(name, value);
				p.put(name, fileName);
			} else if (name != null) {
				p.put(name, new String(value, UTF8));
			}
			i = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (b[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The file with Content-Length, a "Range: bytes=a-b" part as 206; 404 when absent. */
	private static void sendFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF8));
			return;
		}
		byte[] b = readAll(new FileInputStream(f));
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (m.matches()) {
			int from = Integer.parseInt(m.group(1));
			int to = m.group(2).isEmpty() ? b.length - 1 : Math.min(Integer.parseInt(m.group(2)), b.length - 1);
			if (from <= to) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
				send(ex, 206, "application/octet-stream", Arrays.copyOfRange(b, from, to + 1));
				return;
			}
		}
		send(ex, 200, "application/octet-stream", b);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
