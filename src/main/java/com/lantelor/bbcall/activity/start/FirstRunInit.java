/*
 * Sends the first-run request through one shared instance: run() shows a no-internet notice and
 * stops when offline, and otherwise starts an HttpAsync task tagged FIRST_RUN on the shared
 * executor with MainActivity.instance as its listener.
 */
package com.lantelor.bbcall.activity.start;

import android.content.Context;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.http.HttpAsync;
import com.lantelor.bbcall.util.CheckNetStateUtil;
import com.lantelor.bbcall.util.UIHelper;

/**
 * 
 * 用户首次启动app初始化类
 *
 */
public class FirstRunInit {
	
	private Context mContext;
	private static FirstRunInit instance = null;
	
	public static FirstRunInit getInstance(Context context){
		if(instance == null){
			instance = new FirstRunInit(context);
		}
		return instance;
	}
	
	private FirstRunInit(Context context){
		// Holding the application context lets the static instance outlive the activity that first
		// created it.
		mContext = context.getApplicationContext();
	}
	
	
	public void run(){
		if(CheckNetStateUtil.getNetState(mContext)==CheckNetStateUtil.NO_INTERNET_STATE){
			UIHelper.showNotInternet(mContext);
			return;
		}
		HttpAsync async = new HttpAsync(mContext);
		async.addOnHttpCallBackListener(MainActivity.instance);
		async.executeOnExecutor(HttpAsync.executorService, String.valueOf(HttpAsync.FIRST_RUN));
	}

}
