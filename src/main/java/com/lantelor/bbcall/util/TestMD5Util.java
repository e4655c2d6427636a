package com.lantelor.bbcall.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5校验
 */
public class TestMD5Util {

	/**
	 * 计算文件的MD5，返回32位小写十六进制字符串（与服务器的md5格式一致）
	 */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				md5.update(buf, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder(32);
		for (byte b : md5.digest()) {
			if ((b & 0xFF) < 0x10) hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}
