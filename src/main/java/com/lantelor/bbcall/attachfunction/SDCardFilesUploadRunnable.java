package com.lantelor.bbcall.attachfunction;

import android.content.Context;
import android.util.Base64;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.Constant;
import com.lantelor.bbcall.user.UserInfoConfTool;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.LogFileUtil;
import com.lantelor.bbcall.util.SDCardPathUtil;
import com.lantelor.bbcall.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件【数据库bbcall_android.db和用户的图片和附件】到服务器
 */
public class SDCardFilesUploadRunnable {
	private final String PARAM_INFO = "info";
	private final String PARAM_SIGN = "sign";
	private final String PARAM_TYPE = "type";
	private final String UPLOADED_FILE = "uploadedfile";
	/**
	 * 连接超时
	 */
	private static final int CONNECTION_TIMEOUT = 15000;
	/**
	 * 读取数据超时
	 */
	private static final int READ_TIMEOUT = 15000;
	/**
	 * 一次读取写入的数据 8K
	 * 用于传输大片数据的时候，将大数据化小成每次按照DEFAULT_BUFF_SIZE大小逐步传输
	 */
	private static final int DEFAULT_BUFF_SIZE = 8192;
	private Context mContext;

	public SDCardFilesUploadRunnable(Context context) {
		mContext = context;
	}
	
	public void run() {
		try {
			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
					mContext);
			uploadFiles(sharedPreferencesUtil);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传数据库、用户头像和附件
	 * @param sharedPreferencesUtil
	 * @throws NoSuchAlgorithmException
	 * @throws JSONException
	 * @throws IOException
	 */
	private void uploadFiles(SharedPreferencesUtil sharedPreferencesUtil) throws NoSuchAlgorithmException,
			JSONException, IOException {
		String path = SDCardPathUtil.getExistSDCardPath();
		UserLoginInfoSPUtil userLoginInfoSPUtil = new UserLoginInfoSPUtil(
				mContext);
		Integer muid = userLoginInfoSPUtil.getUid();
		if (path != null && muid != 0) {
			//上传数据库文件
			uploadDB(path, userLoginInfoSPUtil, sharedPreferencesUtil);
			
			if (2 == CheckNetStateUtil
					.getNetState(mContext)) {
				//上传用户头像
				uploadUserLogo(path, userLoginInfoSPUtil);
				//上传用户附件
				uploadAttachment(path, userLoginInfoSPUtil);

				// 距上次记录的上传时间超过1小时，则更新记录的时间
				long now = System.currentTimeMillis();
				long last = Long.parseLong(sharedPreferencesUtil.getUploadFilesDateTime());
				if ((now - last) >= (60 * 60 * 1000))
					sharedPreferencesUtil.setUploadFilesDateTime(String.valueOf(now));				
			}
		}
	}
	
	/**
	 * 上传数据库文件
	 * 
	 * @param path
	 * @param userLoginInfoSPUtil
	 * @param sharedPreferencesUtil
	 * @throws NoSuchAlgorithmException
	 * @throws JSONException
	 * @throws IOException
	 */
	private void uploadDB(String path, UserLoginInfoSPUtil userLoginInfoSPUtil, 
			SharedPreferencesUtil sharedPreferencesUtil) throws NoSuchAlgorithmException, JSONException, IOException {
		int uid = userLoginInfoSPUtil.getUid();
		String db_path = path + "/bbcall/" + uid + "/";
		String db_name = "bbcall_android.db";
		File fdb = new File(db_path + db_name);
		if (fdb.exists()) {
			if (null != userLoginInfoSPUtil.getDBUpdatetime() && !userLoginInfoSPUtil.getDBUpdatetime().equals("0000-00-00 00:00:00")) {
				//本地记录的数据库更新时间与当前登录的数据库更新时间相等时进行上传
				String[] configs = UserInfoConfTool.rfile(uid);
				if (!configs[0].equals("")) {
					String lastDBUpdatetime = configs[0];
					if (lastDBUpdatetime.equals(userLoginInfoSPUtil.getDBUpdatetime()))
						upload(db_path, uid, db_name, "db");
				}
			} else {
				upload(db_path, uid, db_name, "db");
			}
		}
	}
	
	/**
	 * 上传用户头像
	 * @param path
	 * @param userLoginInfoSPUtil
	 * @throws NoSuchAlgorithmException
	 * @throws JSONException
	 * @throws IOException
	 */
	private void uploadUserLogo(String path, UserLoginInfoSPUtil userLoginInfoSPUtil) throws NoSuchAlgorithmException, JSONException, IOException {
		int uid = userLoginInfoSPUtil.getUid();
		String logo_path = path + "/bbcall/" + uid + "/logo/";
		String logo_name = uid + "logo.png";
		File flogo = new File(logo_path + logo_name);
		
		if (flogo.exists()) {
			String[] configs = UserInfoConfTool.rfile(uid);
			if (configs[1].equals("") || configs[1].equals("1")) {
				if (1 == upload(logo_path, uid, logo_name, "logo")) {
					configs[1] = "0";
					UserInfoConfTool.wfileCover(uid, configs);
				}
			}
		} else {
			logo_path = path + "/bbcall/web/res/imgs/";
			File flogo_bbcall = new File(logo_path + logo_name);
			
			if (flogo_bbcall.exists()) {
				if (1 == upload(logo_path, uid, logo_name, "logo")) {
					if (copyLogo(path, logo_name, uid)) {
						String[] configs = UserInfoConfTool.rfile(uid);
						configs[1] = "0";
						UserInfoConfTool.wfileCover(uid, configs);
					}
				}
			}
		}
	}
	
	private boolean copyLogo(String path, String logo_name, int uid) throws IOException {
		SDCardPathUtil.getExistSDCardPath();
		boolean rst = true;
		
		File dbFile = new File(path + "/bbcall/web/res/imgs/" + logo_name);
		if (!dbFile.exists()) {
			rst = false;
			return rst;
		}
		
		File dbbakFile = new File(path + "/bbcall/" + uid + "/logo/" + logo_name);
		
		FileChannel inChannel = new FileInputStream(dbFile).getChannel();
		FileChannel outChannel = new FileOutputStream(dbbakFile).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			rst = false;
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
		return rst;
	}
	
	/**
	 * 上传用户附件
	 * @param path
	 * @param userLoginInfoSPUtil
	 * @throws NoSuchAlgorithmException
	 * @throws JSONException
	 * @throws IOException
	 */
	private void uploadAttachment(String path, UserLoginInfoSPUtil userLoginInfoSPUtil) throws NoSuchAlgorithmException, JSONException, IOException {
		int uid = userLoginInfoSPUtil.getUid();
		String attach_path = path + "/bbcall/" + uid + "/attachment/";
		File dirFile = new File(attach_path);
		if (!dirFile.exists())
			return;
		
		ArrayList<String> fils_uploaded = LogFileUtil.rfile(LogFileUtil.FILE_UPLOAD_LOG);
		
		File[] flist = dirFile.listFiles();
		for (File file : flist) {
			if (!file.isDirectory()) {
				if (!fils_uploaded.contains(file.getName())) {
					String filename = file.getName();
					if (1 == upload(attach_path, uid, filename, "attachment")) {
						LogFileUtil.wfileAdditional(LogFileUtil.FILE_UPLOAD_LOG, filename);
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 上传文件到服务器
	 * @param filePath 文件路径
	 * @param uid  用户id
	 * @param filename 文件名
	 * @param type  类型
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws JSONException
	 * @throws IOException
	 */
	private Integer upload(String filePath, Integer uid, String filename, String type) throws NoSuchAlgorithmException, JSONException, IOException {
		Integer rst = 0;
		String srcPath = filePath + filename;
		
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "******";
		
		List<String> params = getParams();
		if (filePath == null) return rst;
		if (filename == null) return rst;
		if (params.isEmpty()) return rst;
		
		File fDir = new File(filePath);
		if (fDir != null && !fDir.exists())
			if (!fDir.mkdirs())
				return rst;
		
		//请求后台接口地址
		String request_path = Constant.getBaseUrl_80() + "itf/user/put.php";
		int counter = 0;
		HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(request_path).openConnection();
		httpURLConnection.setChunkedStreamingMode(DEFAULT_BUFF_SIZE *  2 * 8);
		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setUseCaches(false);
		httpURLConnection.setReadTimeout(READ_TIMEOUT);
		httpURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
		httpURLConnection.setRequestMethod("POST");
		httpURLConnection.setRequestProperty("Connection", "Keep-alive");
		httpURLConnection.setRequestProperty("Charset", "UTF-8");
		httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		
		DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
		
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"" + PARAM_INFO + "\"" + lineEnd);
		dos.writeBytes(lineEnd);
		dos.writeBytes(params.get(0));
		dos.writeBytes(lineEnd);
		
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"" + PARAM_SIGN + "\"" + lineEnd);
		dos.writeBytes(lineEnd);
		dos.writeBytes(params.get(1));
		dos.writeBytes(lineEnd);
		
		dos.writeBytes(twoHyphens + boundary + lineEnd);
		dos.writeBytes("Content-Disposition: form-data; name=\"" + UPLOADED_FILE + "\"; filename=\"" + filename + "\"" + lineEnd);
		dos.writeBytes(lineEnd);

		FileInputStream fis = new FileInputStream(srcPath);
		
		//按DEFAULT_BUFF_SIZE大小分块读取文件并写入请求
		byte[] buffer = new byte[DEFAULT_BUFF_SIZE];
		int length = -1;
		while(-1 != (length = fis.read(buffer))){
			dos.write(buffer, 0, length);
			counter += length;
		}
		fis.close();
		dos.writeBytes(lineEnd);
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		dos.flush();
		
		if(httpURLConnection.getResponseCode() == 200){
			// GetInputStreamContent
			InputStream in = null;
			try {
				in = httpURLConnection.getInputStream();
				byte[] data = readStream(in);
				String responseText = new String(data);
				if (responseText != null && !responseText.equals("")) {
					try {
						JSONObject json = new JSONObject(responseText);
						if ( 0 == json.getInt("errno") ){
							if (json.has("updatetime")) {
								String updatetime = json.getString("updatetime");
								String[] configs = UserInfoConfTool.rfile(uid);
								configs[0] = updatetime;
								UserInfoConfTool.wfileCover(uid, configs);
							}
							rst = 1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(httpURLConnection != null){
			httpURLConnection.disconnect();
		}
		return rst;
	}
	
	private List<String> getParams() throws JSONException, NoSuchAlgorithmException, UnsupportedEncodingException {
		List<String> list = new ArrayList<String>();
		UserLoginInfoSPUtil userLoginInfoSPUtil = new UserLoginInfoSPUtil(AppContext.getInstance()); 
		String acc = userLoginInfoSPUtil.getAcc();
		String pwd = userLoginInfoSPUtil.getPwd();
		if(acc.equals("") || pwd.equals("")){
			return list;
		}else{
			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("acc", acc);

			//jsonInfo转成字符串，然后用base64编码
			String info = Base64.encodeToString(jsonInfo.toString().getBytes(), Base64.DEFAULT);
			
			/* md5第一次加密，密码md5加密 */
			String pwdMD5 = getMD5(pwd);
			/* md5第二次加密，${jsonInfo字符串} + "&" + ${密码md5值 */
			String signStr = jsonInfo.toString() + "&" + pwdMD5;
			String sign = getMD5(signStr);
			
			list.add(info);
			list.add(sign);
			
			return list;
		}
	}
	
	/**
	 * 对字符串进行md5加密
	 * 
	 * @param val
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	private String getMD5(String val) throws NoSuchAlgorithmException {
		//java中byte是有符号的，所以byte转int时需要&0xFF，否则会得到负数
		byte[] m = null;
		try {
			m = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    StringBuilder hex = new StringBuilder(m.length * 2);
	    for (byte b : m) {
	        if ((b & 0xFF) < 0x10)
	            hex.append("0");
	        hex.append(Integer.toHexString(b & 0xFF));
	    }
	    return hex.toString();
	}
	
	/**
	 * 返回输入流中的数据
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	private byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len=inStream.read(buffer)) != -1){
			outputStream.write(buffer, 0, len);
		}
		inStream.close();
		return outputStream.toByteArray();
	}
}
