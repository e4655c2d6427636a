package com.lantelor.bbcall;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: Robolectric runs this in place of AppContext in every test. The phone's SD card is mounted, so the
 * app's files go to Robolectric's temporary external storage rather than to a folder of this machine's /mnt, and the
 * services of the test before are forgotten.
 */
public class TestAppContext extends AppContext {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SystemShadow.reset();
		super.onCreate();
	}
}
