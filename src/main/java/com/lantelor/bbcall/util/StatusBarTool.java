package com.lantelor.bbcall.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类
 */
public class StatusBarTool {

	/**
	 * 状态栏背景色，与底部菜单的深色一致
	 */
	private static final int STATUS_BAR_COLOR = 0xFF2C3150;

	/**
	 * 设置状态栏背景色。Android 5.0 以下系统保持默认。
	 */
	public static void setStatusBarBg(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(STATUS_BAR_COLOR);
		}
	}

	/**
	 * 获取状态栏高度（像素），取不到时返回0
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
