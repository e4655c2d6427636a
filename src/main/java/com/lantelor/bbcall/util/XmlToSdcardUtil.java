/*
 * Copies the todayAlarms shared-preferences XML from the app's fixed private data path into a
 * bbcall folder on external storage, replacing any earlier copy. Nothing happens when the source
 * file or the storage is missing, and exceptions are printed and swallowed.
 */
package com.lantelor.bbcall.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * 备份xml文件到SD卡
 * 
 */
public class XmlToSdcardUtil {
	
	public static void copyXmlToSD(Context mContext) {
		try {
			File f= new File("/data/data/com.lantelor.bbcall/shared_prefs/todayAlarms.xml");
			if(f.exists()){
				String sdcardPath = SDCardPathUtil.getExistSDCardPath();
				if (null != sdcardPath) {
					File backup_dir=new File(sdcardPath + "/bbcall/");
					if(!backup_dir.exists()){
						backup_dir.mkdirs();
					}
					File fout=new File(backup_dir,"todayAlarms.xml");
					FileInputStream fis=null;
					FileOutputStream fos=null;
					try {
						fis=new FileInputStream(f);
						fos=new FileOutputStream(fout);
						FileChannel inChannel = fis.getChannel();
						FileChannel outChannel = fos.getChannel();
						
						// The whole file is copied in one channel transfer.
						inChannel.transferTo(0, inChannel.size(), outChannel);
					} finally {
						// The nested finally still closes the output stream when closing the input
						// stream throws.
						try {
							if (fis != null) {
								fis.close();
							}
						} finally {
							if (fos != null) {
								fos.close();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	

}
