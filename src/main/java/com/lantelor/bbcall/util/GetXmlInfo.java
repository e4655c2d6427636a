/*
 * Wraps one SharedPreferences file as a string key-value store, with a single Editor created at
 * construction and reused by every write; each write commits synchronously and returns whether it
 * succeeded.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GetXmlInfo {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	// 初始化
	public GetXmlInfo(Context context, String xmlPath) {
		sp = context.getSharedPreferences(xmlPath, Context.MODE_PRIVATE);
		editor = sp.edit();
		// Every construction writes "test" = "123" into the file.
		editor.putString("test", "123");
		editor.commit();

	}

	/**
	 * Leaves sp and editor unset, so the other methods work only on instances built with the
	 * context constructor.
	 */
	public GetXmlInfo() {
	}

	/**
	 * 判断是否存在指定键和值
	 * 
	 * @param key
	 * @return
	 */
	public boolean searchKey(String key) {
		return !"".equals(sp.getString(key, ""));
	}

	/**
	 * 设置键值
	 * 
	 * @param key
	 * @param value
	 */
	public boolean setKeyValue(String key, String value) {
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * 获取指定键值
	 * 
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		return sp.getString(key, "");
	}

	/**
	 * 获取指定键已经完成的部分
	 * 
	 * @param key
	 * @return
	 */
	public String getCompeleteSize(String key) {
		String value = sp.getString(key, "");
		if (!"".equals(value)) {
			// A value "512#2048" gives "512" here and "2048" from getFileSize; "512" alone gives
			// "0" for the total.
			String[] v = value.split("#");
			if (v.length > 0) {
				return v[0];
			}
		}
		return "0";
	}

	/**
	 * 获取指定键的总大小
	 * 
	 * @param key
	 * @return
	 */
	public String getFileSize(String key) {
		String value = sp.getString(key, "");
		if (!"".equals(value)) {
			String[] v = value.split("#");
			if (v.length > 1) {
				return v[1];
			}
		}
		return "0";
	}

	/**
	 * 删除一个键
	 * 
	 * @param key
	 * @return
	 */
	public boolean removeKey(String key) {
		editor.remove(key);
		return editor.commit();
	}

	/**
	 * 清除所有
	 */
	public boolean removeAll() {
		editor.clear();
		return editor.commit();
	}
}
