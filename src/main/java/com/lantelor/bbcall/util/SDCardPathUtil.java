/*
 * Returns the external storage root when it is mounted; otherwise the first subdirectory of /mnt
 * that is readable, writable and executable, or null when none qualifies or /mnt cannot be listed.
 */
package com.lantelor.bbcall.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

public class SDCardPathUtil {
	@SuppressLint("NewApi")
	public static String getExistSDCardPath(){
		String sdCardPath = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			sdCardPath = Environment.getExternalStorageDirectory().getPath();
		}else{//外部存储未挂载时，在/mnt下查找可读写的目录
			String path="/mnt";
			File dirFile = new File(path);
			File [] flist=dirFile.listFiles();
			if (flist != null) {
				for (File file : flist) {
					if(file.isDirectory()&&file.canRead()&&file.canWrite()&&file.canExecute()){
						path=path+"/"+file.getName();
						break;
					}
				}
			}
			// path still equal to "/mnt" means the loop found no match.
			if(!"/mnt".equals(path)){
				sdCardPath = path;
			}
		}
		return sdCardPath;
	}
}
