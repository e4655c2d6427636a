/*
 * Declares logout, which is given the Activity that starts it.
 */
package com.lantelor.bbcall.js.api;

import android.app.Activity;

public interface IUserAPI {
	/** 注销 */
	void logout(Activity mActivity);
}
