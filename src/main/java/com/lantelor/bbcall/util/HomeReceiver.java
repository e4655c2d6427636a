package com.lantelor.bbcall.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lantelor.bbcall.AppContext;

/**
 * Home键监听：按下Home键时系统发出ACTION_CLOSE_SYSTEM_DIALOGS，reason为homekey。
 * 应用退到后台时停止正在播放的录音（与H5的116“停止播放”相同）。
 */
public class HomeReceiver extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	private static HomeReceiver mHomeKeyReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			AudioUtil.getInstance(AppContext.getInstance()).stopAudio();
		}
	}

	/**
	 * 注册Home键广播，重复注册无效
	 */
	public static void registerHomeKeyReceiver(Context context) {
		if (mHomeKeyReceiver == null) {
			mHomeKeyReceiver = new HomeReceiver();
			context.registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	/**
	 * 注销Home键广播
	 */
	public static void unregisterHomeKeyReceiver(Context context) {
		if (mHomeKeyReceiver != null) {
			context.unregisterReceiver(mHomeKeyReceiver);
			mHomeKeyReceiver = null;
		}
	}
}
