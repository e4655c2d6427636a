/*
 * Copies the app's database file between its private databases folder and a bbcall folder on
 * external storage, in the direction chosen by a command string. dbFileOperation resolves both
 * paths, creates any missing folder and the target file, then hands the byte copy to fileCopy.
 * Failures are printed and reported as -1 rather than thrown, and a restore never overwrites an
 * existing local database.
 */
package com.lantelor.bbcall.db;

import android.content.Context;

import com.lantelor.bbcall.util.SDCardPathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileManager {
	private Context mContext;
	/**
	 * 备份命令
	 */
	public static final String COMMAND_BACKUP = "backup";
	/**
	 * 恢复命令
	 */
	public static final String COMMAND_RESTORE = "restore";
	
	public FileManager(Context con){
		mContext = con;
	}

	/**
	 * 
	 * @param params
	 *            FileManager.COMMAND_BACKUP：备份命令
	 *            FileManager.COMMAND_RESTORE：恢复命令
	 * @return -1:失败，1:成功
	 */
	public int dbFileOperation(String... params) {
		int flag = -1;
		File f1 = null;
		File f2 = null;
		String DATABASE_NAME = "bbcall_android.db";
		// params must hold at least one element; a command other than the two constants matches
		// neither branch and returns -1.
		String command = params[0];
		if (command.equals(COMMAND_BACKUP)) {
			f1 = mContext
					.getDatabasePath("/data/data/com.lantelor.bbcall/databases/"
							+ DATABASE_NAME);
			if (f1.exists()) {
				String sd = SDCardPathUtil.getExistSDCardPath();
				if (sd == null) {
					System.out.println("sdcard卡未插入");
				} else {
					File f3 = new File(sd + "/bbcall/");
					if (!f3.exists()) {
						f3.mkdirs();
					}
					// 创建目标文件。
					f2 = new File(f3, DATABASE_NAME);
					try {
						// If a backup file already exists, createNewFile leaves it in place, and
						// the FileOutputStream in fileCopy truncates it, so each backup replaces
						// the previous copy.
						f2.createNewFile();
						// 备份数据库文件。
						fileCopy(f1, f2);
						flag = 1;
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("备份抛出异常");
					}
				}
			}
		} else if (command.equals(COMMAND_RESTORE)) {// 还原
			String sd = SDCardPathUtil.getExistSDCardPath();
			if (sd == null) {
				System.out.println("sdcard卡未插入");
			} else {
				File f3 = new File(sd + "/bbcall/");
				if (!f3.exists()) {
					f3.mkdirs();
				}
				f1 = new File(f3, DATABASE_NAME);
				if (f1.exists()) {
					File f4 = mContext
							.getDatabasePath("/data/data/com.lantelor.bbcall/databases/");
					f2 = mContext
							.getDatabasePath("/data/data/com.lantelor.bbcall/databases/"
									+ DATABASE_NAME);
					try {
						if (!f4.exists()) {
							f4.mkdirs();
						}
						// 只在数据库文件不存在时还原数据库。
						if (!f2.exists()) {
							f2.createNewFile();
							fileCopy(f1, f2);
							flag = 1;
						}
					} catch (Exception e) {
						System.out.println("还原抛出异常");
						e.printStackTrace();
					}
				}
			}
		}
		return flag;
	}

	/**
	 * copy原文件到目的文件
	 * @param f1
	 * @param f2
	 * @throws IOException
	 */
	private void fileCopy(File f1, File f2) throws IOException {
		FileChannel inChannel = new FileInputStream(f1).getChannel();
		FileChannel outChannel = new FileOutputStream(f2).getChannel();
		try {
			// Copies the whole input in one transferTo call from offset 0; the IOException is
			// rethrown after logging so the caller skips setting its success flag.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}
}
