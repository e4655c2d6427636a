/*
 * Uploads an image or audio file from the app's bbcall folder on external storage as a multipart
 * POST, then stores the URL the server returns in the local alarm tables and reports it to a
 * listener. start() runs uploadFile on a new thread. uploadFile builds the info and sign form
 * fields through getParams, streams the file, and on HTTP 200 hands the response body to
 * onUploadFinished, which parses the JSON and updates the DAOs chosen by alarm_type. Results reach
 * UploadListener.onUploadFinish through handler, carrying the URL on success or null on failure,
 * so setUploadListener has to be called before start.
 */
package com.lantelor.bbcall.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.db.dao.AlarmADao;
import com.lantelor.bbcall.db.dao.AlarmBDao;
import com.lantelor.bbcall.db.dao.AlarmCDao;
import com.lantelor.bbcall.db.dao.AlarmDDao;
import com.lantelor.bbcall.db.dao.WifiAlarmDao;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于上传文件到服务器上
 * 
 */
public class UploadTools {

	/**
	 * These codes are compared with upload_file_type and also choose the local subfolder:
	 * bbcall/images/ for 1, bbcall/audio/ for 2.
	 */
	public static final int UPLOAD_IMG = 1;// 上传图片
	public static final int UPLOAD_AUDIO = 2;// 上传音频

	/**
	 * Chunk size used when copying the local file into the request body.
	 */
	private final static int DEFAULT_BUFF_SIZE = 8192;
	/**
	 * Both timeouts are in milliseconds, so 15000 is 15 seconds.
	 */
	private final static int READ_TIMEOUT = 15000;
	private final static int CONNECTION_TIMEOUT = 15000;

	/**
	 * Form field names of the three multipart parts, written in the order info, sign, file.
	 */
	private final String PARAM_INFO = "info";
	private final String PARAM_SIGN = "sign";
	private final String UPLOADED_FILE = "uploadedfile";

	private Context context = null;
	private String serverUrl = null;
	private String fileName = null;
	
	private Integer alarm_type = null;//闹钟类型 1表示在线闹钟  2表示wifi闹钟
	private Integer upload_file_type = null;//1表示图片  2表示音频
	
	/**
	 * 构造函数
	 * @param alarm_type 闹钟类型 1表示在线闹钟  2表示wifi闹钟
	 * @param upload_file_type 1表示图片  2表示音频
	 * @param fileName 文件名
	 */
	public UploadTools(Context context, Integer alarm_type, Integer upload_file_type, String fileName) { 
		this.context = context;
		// The endpoint is fixed and does not depend on any constructor argument.
		this.serverUrl = "http://upload.example/itf/attachment/put.php";
		this.fileName = fileName;
		this.alarm_type = alarm_type;
		this.upload_file_type = upload_file_type;
	}

	// 启动此方法
	public void start() {
		// Network I/O runs off the calling thread; any exception escaping uploadFile is reported
		// to the listener as a null URL.
		new Thread() {
			public void run() {
				try {
					uploadFile();
				} catch (Exception e) {
					if (null != uploadListener) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = null;
						handler.sendMessage(msg);
					}
				}
			};
		}.start();
	}

	public interface LoginCallBackListener {
		public void onResult(int state);
	}

	public interface UploadListener {
		public void onUploadFinish(String url);
	}

	/**
	 * Read on the worker thread to decide whether to post a message, and again in handler when the
	 * message is delivered.
	 */
	private UploadListener uploadListener = null;

	public void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	/**
	 * Created during field initialisation, so it binds to the Looper of the thread that constructs
	 * UploadTools and delivers onUploadFinish there; msg.obj holds the URL or null, and msg.what
	 * is not read.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String urlPath = (String) msg.obj;
			if (null != uploadListener) {
				uploadListener.onUploadFinish(urlPath);
			}
		};
	};

	private void uploadFile() throws IOException, NoSuchAlgorithmException,
			JSONException {
		// Without external storage there is no local file to send, so failure is reported at once.
		String path = SDCardPathUtil.getExistSDCardPath();
		if (null == path) {
			if (null != uploadListener) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = null;
				handler.sendMessage(msg);
			}
			return;
		}

		String filePath = null;
		// Any other upload_file_type leaves filePath null, which the check below turns into a
		// failure.
		if (UPLOAD_IMG == upload_file_type) {
			filePath = path + "/" + "bbcall/images/";
		} else if (UPLOAD_AUDIO == upload_file_type) {
			filePath = path + "/bbcall/audio/";
		}

		// Every part opens with "--******\r\n", and the body ends with "--******--\r\n".
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "******";

		// 获取参数
		List<String> params = getParams();
		// parm不能为空
		if (null == context || null == serverUrl || null == filePath
				|| null == fileName || params.isEmpty()) {
			if (null != uploadListener) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = null;
				handler.sendMessage(msg);
			}
			return;
		}

		URL url = new URL(serverUrl);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		DataOutputStream dos = null;
		try {
		// Chunked streaming sends the body without first buffering it to compute Content-Length;
		// each chunk is 128 × 1024 = 131072 bytes.
		httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K
		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setUseCaches(false);
		httpURLConnection.setReadTimeout(READ_TIMEOUT);
		httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
		httpURLConnection.setRequestMethod("POST");
		httpURLConnection.setRequestProperty("Connection", "Keep-alive");
		httpURLConnection.setRequestProperty("Charset", "UTF-8");
		httpURLConnection.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=" + boundary);

		dos = new DataOutputStream(
				httpURLConnection.getOutputStream());
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"" + PARAM_INFO
				+ "\"" + lineEnd);
		dos.writeBytes(lineEnd);
		// writeBytes keeps only the low byte of each char, which is enough here because Base64 and
		// hex output are ASCII.
		dos.writeBytes(params.get(0));
		dos.writeBytes(lineEnd);

		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"" + PARAM_SIGN
				+ "\"" + lineEnd);
		dos.writeBytes(lineEnd);
		dos.writeBytes(params.get(1));
		dos.writeBytes(lineEnd);

		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\""
				+ UPLOADED_FILE + "\"; filename=\"" + fileName + "\"" + lineEnd);
		dos.writeBytes(lineEnd);

		String srcPath = filePath + fileName;
		FileInputStream fis = new FileInputStream(srcPath);
		byte[] buffer = new byte[DEFAULT_BUFF_SIZE];
		int counter = 0;

		try {
			// read returns -1 at end of file, so only the bytes actually read in each pass are
			// written.
			while ((-1 != (counter = fis.read(buffer)))) {
				dos.write(buffer, 0, counter);
			}
		} finally {
			fis.close();
		}
		dos.writeBytes(lineEnd);
		// The trailing "--" after the boundary marks the end of the multipart body.
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		dos.flush();

		InputStream in = null;
		// getResponseCode completes the request; only status 200 has its body parsed, and every
		// other status reports null.
		if (httpURLConnection.getResponseCode() == 200) {
			try {
				in = httpURLConnection.getInputStream();
				byte[] data = readStream(in);
				// The bytes are decoded with the platform default charset.
				String responseText = new String(data);
				String file_url = onUploadFinished(alarm_type, upload_file_type, fileName,
						responseText);
				if (null != file_url) {
					File f = new File(srcPath);// srcPath就是原来的文件名包括路径
					
					// The new local name is the text after the last '=' in the returned URL, e.g.
					// "…?f=ab12.jpg" gives filePath + "ab12.jpg"; with no '=', lastIndexOf returns
					// -1 and the whole URL is used.
					String xinPath = filePath + file_url.substring(file_url.lastIndexOf("=") + 1);
					File xinFile = new File(xinPath);
					// The rename happens only when the new file's canonical path stays inside
					// filePath, so a returned name containing ".." or separators cannot move the
					// file out of the folder.
					if (isInsideDir(new File(filePath), xinFile)) {
						f.renameTo(xinFile);// xinPath就是你要改的新文件名包括路径
					}

					if (null != uploadListener) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = file_url;
						handler.sendMessage(msg);
					}
				} else if (null != uploadListener) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = null;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (null != uploadListener) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = null;
					handler.sendMessage(msg);
				}
			}
		} else {
			if (null != uploadListener) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = null;
				handler.sendMessage(msg);
			}
		}
		} finally {
			// The stream is closed and the connection released whether the upload succeeded or
			// threw.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}

	/**
	 * Appending the separator stops a sibling such as "/x/images2/a" from matching the directory
	 * "/x/images".
	 */
	private boolean isInsideDir(File dir, File target) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return target.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Reads until end of stream, closes it, and returns all bytes read.
	 */
	private byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		inStream.close();
		return outSteam.toByteArray();
	}
	
	/**
	 * 获取参数
	 * 
	 * @return
	 * @throws JSONException
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	private List<String> getParams() throws JSONException,
			NoSuchAlgorithmException, UnsupportedEncodingException {
		List<String> list = new ArrayList<String>();
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(context);
		String acc = userInfo.getAcc();
		String pwd = userInfo.getPwd();

		// An empty list makes uploadFile abort before opening a connection.
		if (acc.equals("") || pwd.equals("")) {
			return list;
		}

		JSONObject jsonInfo = new JSONObject();
		jsonInfo.put("acc", acc);
		// info is the Base64 of {"acc":…}; with Base64.DEFAULT the output is line-wrapped and ends
		// with a newline.
		String info = Base64.encodeToString(jsonInfo.toString().getBytes(),
				Base64.DEFAULT);

		String pwdMD5 = getMD5(pwd);
		// sign = MD5(json + "&" + MD5(pwd)), both as lowercase hex; it covers the raw JSON, not
		// its Base64 form.
		String signStr = jsonInfo.toString() + "&" + pwdMD5;
		String sign = getMD5(signStr);

		list.add(info);
		list.add(sign);

		return list;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes of val.
	 */
	private String getMD5(String val) throws NoSuchAlgorithmException {

		byte[] m = null;
		try {
			m = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		StringBuilder hex = new StringBuilder(m.length * 2);
		for (byte b : m) {
			// b & 0xFF maps a signed byte to 0..255, e.g. -1 becomes 255 → "ff"; values below 16
			// get a leading zero, e.g. 10 → "0a".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	/**
	 * 上传声音或图片文件成功后，url存到对应数据库
	 * 
	 * @param alarm_type 闹钟类型 1表示在线闹钟  2表示wifi闹钟
	 * @param upload_file_type 1表示图片  2表示音频
	 * @param fileName 文件名
	 * @param response 服务器返回的内容
	 * @return 服务器生成的url，失败时为null
	 */
	private String onUploadFinished(Integer alarm_type, Integer upload_file_type, String fileName, String response) {
		
		// An empty body counts as failure.
		if (null == response || response.equals("")) {
			return null;
		}

		try {
			JSONObject json = new JSONObject(response);
			// errno 0 means success, and any other value returns null; a missing errno or url
			// field throws JSONException, which is caught and also gives null.
			if (json.getInt("errno") == 0) {
				String url = json.getString("url");
				// For alarm type 1, the rows in all four tables whose attachment column holds the
				// local file name get the URL instead. A and B go through the generic update, C
				// and D through their dedicated methods.
				if (alarm_type == 1) {
					AlarmADao alarmADao = new AlarmADao(AppContext.getInstance());
					AlarmBDao alarmBDao = new AlarmBDao(AppContext.getInstance());
					AlarmCDao alarmCDao = new AlarmCDao(AppContext.getInstance());
					AlarmDDao alarmDDao = new AlarmDDao(AppContext.getInstance());
					if (UPLOAD_IMG == upload_file_type) {
						String whereClause = "attach_pic=?";
						String[] whereArgs = { fileName };
						ContentValues values = new ContentValues(1);
						values.put("attach_pic", url);
						alarmADao.update(values, whereClause,whereArgs);
						alarmBDao.update(values, whereClause,whereArgs);
						alarmCDao.updateAttachPicURL(fileName, url);
						alarmDDao.updateAttachPicURL(fileName, url);
						return url;
					} else if (UPLOAD_AUDIO == upload_file_type) {
						String whereClause = "attach_voice=?";
						String[] whereArgs = { fileName };
						ContentValues values = new ContentValues(1);
						values.put("attach_voice", url);
						alarmADao.update(values, whereClause,whereArgs);
						alarmBDao.update(values, whereClause,whereArgs);
						alarmCDao.updateAttachAudioURL(fileName, url);
						alarmDDao.updateAttachAudioURL(fileName, url);
					}
					return url;
				} else if (alarm_type == 2) {
					// For alarm type 2, only the wifi alarm table is updated, keyed by the local
					// file name.
					WifiAlarmDao wifiAlarmDao = new WifiAlarmDao(AppContext.getInstance());
					if (UPLOAD_IMG == upload_file_type) {
						wifiAlarmDao.updateImgUrl(fileName, url);
						return url;
					} else if (UPLOAD_AUDIO == upload_file_type) {
						wifiAlarmDao.updateAudioUrl(fileName, url);
					}
					return url;
				}
				
				// For any other alarm_type no table is touched, and the URL is returned only when
				// a listener is set.
				if (null != uploadListener) {
					return url;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
}
