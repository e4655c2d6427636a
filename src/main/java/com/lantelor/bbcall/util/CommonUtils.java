/*
 * Throttles repeated clicks and toggles a view's clickable flag.
 */
package com.lantelor.bbcall.util;

import android.view.View;

public class CommonUtils {
	
	private static long lastClickTime;
	
	/**
	 * Returns true when called again within period ms of the last accepted click. Rejected calls
	 * leave lastClickTime unchanged, and a zero or negative gap counts as accepted.
	 */
	public static boolean isFastDoubleClick(long period) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0 < timeD && timeD < period) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	//置可点击属性由false为true;
	public static void setClickabled(View view){
	      view.setClickable(true);
	}
	  
	//置可点击属性由true为false
	public static void setClickdisable(View view){
	         view.setClickable(false);
	}
}
