/*
 * Reads and writes text files in a "bbcall" folder under the path from
 * SDCardPathUtil.getExistSDCardPath; the public static names are file paths relative to that
 * folder. When that path is null nothing is read or written, and rfile returns an empty list.
 * IOExceptions are printed and swallowed, so callers get no failure signal.
 */
package com.lantelor.bbcall.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class LogFileUtil {
	public static  String FILE_UPLOAD_LOG = "uploadfile.log";
	public static  String SERVICE_LOG = "serviceForBroadcast.log";
	public static  String SCAN_WIFI_LOG="scanWifiLog.log";
	public static  String ALARM_RECEIVER = "alarmReceiver.log";
	public static String WEB_SOCKET_ACTION = "webSocket.log";
	public static String UPGRADE_WEB_RES = "upgradeWebRes.log";
	public static String WEB_FLIST_TXT = "web/web_flist.txt";
	public static String VERSION_TXT = "version.txt";
	public static String CHANNEL_TXT = "channel.txt";

	
/**
 * 读取SD卡内指定文件内容
 * @param filename
 * @return
 */
	public static ArrayList<String> rfile(String filename){
		ArrayList<String> al = new ArrayList<String>();
		try {
			String path = SDCardPathUtil.getExistSDCardPath();
			if (path != null) {
				String bbcall_path = path+"/bbcall/";
				File f=new File(bbcall_path+filename);
				if (f.exists()) {
					al.clear();
					FileInputStream fin = new FileInputStream(bbcall_path+filename);
					BufferedInputStream in = new BufferedInputStream(fin);  
					BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));  
					String str = null;  
					// readLine strips the line terminator, so each entry is one line without its
					// "\r\n"; lines are decoded as UTF-8.
					while((str = reader.readLine()) != null) {
						al.add(str);
					}
					reader.close();
					in.close();
					fin.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return al;
	}
/**
 * 向指定文件末尾追加文本
 * @param filename
 * @param txt
 */
	public static void wfileAdditional(String filename,String txt){
		try {
			String path = SDCardPathUtil.getExistSDCardPath();
			if (path != null) {
				String bbcall_path = path+"/bbcall/";
				File f=new File(bbcall_path+filename);
				if(f.exists()){
					RandomAccessFile randomFile = new RandomAccessFile(f,"rw");
					long fileLength = randomFile.length();
					// Seeking to the current length puts the write at the end, and the added
					// "\r\n" makes each call one line; writeBytes keeps only the low eight bits of
					// each char.
					randomFile.seek(fileLength);
					randomFile.writeBytes(txt+"\r\n");
					randomFile.close();
				}
				else{
					// createNewFile does not create the bbcall folder; if it is missing, the
					// IOException is caught and nothing is written.
					if(f.createNewFile()){
						RandomAccessFile randomFile = new RandomAccessFile(f,"rw");
						long fileLength = randomFile.length();
						randomFile.seek(fileLength);
						randomFile.writeBytes(txt+"\r\n");
						randomFile.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 从指定文件开头覆盖写入文本
	 * @param filename
	 * @param txt
	 */
		public static void wfileCover(String filename,String txt){
			try {
				String path = SDCardPathUtil.getExistSDCardPath();
				if (path != null) {
					String bbcall_path = path+"/bbcall/";
					File f=new File(bbcall_path+filename);
					if(f.exists()){
						RandomAccessFile randomFile = new RandomAccessFile(f,"rw");
						// Truncating to zero first leaves no tail of longer earlier content; no
						// line terminator is added.
						randomFile.setLength(0);
						randomFile.writeBytes(txt);
						randomFile.close();
					}
					else{
						if(f.createNewFile()){
							RandomAccessFile randomFile = new RandomAccessFile(f,"rw");
							randomFile.writeBytes(txt);
							randomFile.close();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

}
