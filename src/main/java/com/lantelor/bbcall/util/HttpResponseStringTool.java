/*
 * Caches response strings in a shared preferences file keyed by URL; an unknown URL reads as an
 * empty string, and each write takes a fresh editor and commits synchronously.
 */
package com.lantelor.bbcall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于保存HttpResponseString
 */
public class HttpResponseStringTool {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	public HttpResponseStringTool(Context mContext) {
		sp = mContext.getSharedPreferences("httpResponseStringTool", Context.MODE_MULTI_PROCESS);
	}
	
	public String getHttpResponseString(String url){
		return sp.getString(url, "");
	}
	
	public void setHttpResponseString(String url,String responseString){
		editor = sp.edit();
		editor.putString(url, responseString);
		editor.commit();
	}
}
