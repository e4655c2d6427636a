/*
 * Copies the bundled web.zip asset to external storage and unpacks it there, but only on the first
 * run. The existence of /bbcall/web serves as the marker: if it already exists, or no SD card is
 * found, the method returns "" and does nothing. Otherwise it creates the directory tree, copies
 * and extracts the zip, and copies the user's logo. It then saves the first line of the web file
 * list to preferences and returns it; ApplicationUpgrade later compares this value with the
 * server's weblist.
 */
package com.lantelor.bbcall.util;

import android.content.Context;

import com.lantelor.bbcall.AppContext;
import com.lantelor.bbcall.user.UserLoginInfoSPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AssetsToSDCardUtil {
	private Context mContext;
	
	public AssetsToSDCardUtil(Context context) {
		mContext = context;
	}
	
	/**
	 * 解压缩静态资源压缩包
	 * @throws IOException
	 */
	public String copyAssetsFilesToSD() throws IOException{
	    String sdPath = SDCardPathUtil.getExistSDCardPath();
		if (sdPath == null) {
			return "";
		}
		// Because the directories are created before extraction, a failure later on still leaves
		// the marker, and the next call will not retry.
		File file = new File(sdPath + "/bbcall/web");
		if (!file.exists()) {
			file.mkdirs();
			file = new File(sdPath + "/bbcall/web/src/tool");
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(sdPath + "/bbcall/web/res/imgs");
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(sdPath + "/bbcall/web/css");
			if (!file.exists()) {
				file.mkdirs();
			}
			
			file = new File(sdPath + "/bbcall/.nomedia");
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			return "";
		}
		
		@SuppressWarnings("resource")
		InputStream input = mContext.getResources().getAssets().open("web.zip");
		FileOutputStream out = null;
		try {
		out = new FileOutputStream(new File(sdPath + "/bbcall/web.zip"));
		
        // 输出的文件流
        byte[] buf =new byte[1024];
        int len;
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        while((len=input.read(buf))>0){
              out.write(buf,0,len);
        }
        
		} finally {
        //关闭输入输出流
        try {
        	// The nested finally closes the output stream even if closing the input throws.
        	input.close();
        } finally {
        	if (out != null) {
        		out.close();
        	}
        }
		}
        
        // Extracts the copied archive into the /bbcall/ directory.
        ZipUtil.upZipFile(new File(sdPath + "/bbcall/web.zip"), sdPath + "/bbcall/");
        
        copyUserLogo();
        
        ArrayList<String> webList = LogFileUtil.rfile(LogFileUtil.WEB_FLIST_TXT); 
        // A missing or empty file list returns "", and nothing is saved to preferences.
        if (webList == null || webList.isEmpty()) {
        	return "";
        }
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(AppContext.getInstance());
        spUtil.setWeblist(webList.get(0));
        return webList.get(0);
	}
	
	/**
	 * copy logo到web目录
	 */
	private void copyUserLogo() {
		UserLoginInfoSPUtil userInfo = new UserLoginInfoSPUtil(mContext);
		int uid = userInfo.getUid();
		// A uid of zero or less means there is no user whose logo could be copied.
		if (uid <= 0) {
			return;
		}
		
	    String path = SDCardPathUtil.getExistSDCardPath();
		if (path != null) {
			// Copies <uid>logo.jpg from the user's folder into web/res/imgs; a failed copy is only
			// logged.
			String srcPath = path + "/bbcall/" + uid + "/logo/" + uid + "logo.jpg";
			String dirPath = path + "/bbcall/web/res/imgs/" + uid + "logo.jpg";
			try {
				UserInfoTool.getInstance().copy(srcPath, dirPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
