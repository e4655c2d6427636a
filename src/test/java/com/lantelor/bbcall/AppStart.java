package com.lantelor.bbcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantelor.bbcall.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandInServer;

/**
 * The start command (README): runs the app on Robolectric against the stand-in backend and prints what a person
 * would see. Not part of the normal test run: `mvn -B -q test -Dtest=AppStart -Dstart.seconds=5`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		File dir = new File("target/standin");
		dir.mkdirs();
		StandInServer server = TestApp.server(dir);
		MainActivity activity = TestApp.launch().get();
		TestApp.idleFor(1000 * Integer.getInteger("start.seconds", 5));

		System.out.println("== page: " + ((PageShadow) Shadow.extract(MainActivity.webView)).page);
		for (Object m : PageShadow.sent) {
			System.out.println("== to page: " + m);
		}
		System.out.println("== screen texts:");
		printTexts(activity.getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				System.out.println("== dialog " + d.getClass().getSimpleName() + ":");
				printTexts(d.getWindow().getDecorView());
			}
		}
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen: target/start.png");
		server.stop();
	}

	private static void printTexts(View v) {
		// on screen only: a page the guide's ViewPager keeps beside the one shown lies outside its window
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
