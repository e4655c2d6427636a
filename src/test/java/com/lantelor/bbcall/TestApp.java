package com.lantelor.bbcall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lantelor.bbcall.activity.MainActivity;
import com.lantelor.bbcall.http.HttpAsync;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * Test helper: the stand-in backend, the app started from its launcher as a phone would, and the page's side of
 * the bridge. Tests that use it run with @Config(shadows = PageShadow.class).
 */
public final class TestApp {

	private TestApp() {
	}

	/** Starts the stand-in backend in dir and points the app's URL settings at it. */
	public static StandInServer server(File dir) throws Exception {
		StandInServer server = StandInServer.start(dir);
		server.setAppProperties();
		return server;
	}

	/** Launches MainActivity (create, start, resume) and lets the start-up work run. */
	public static ActivityController<MainActivity> launch() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idleFor(500);
		return c;
	}

	/** The page sends {"com":com,"arg":arg} to MainActivity's bridge. */
	public static void page(String com, Object arg) throws Exception {
		PageShadow.fromPage(MainActivity.webView, new JSONObject().put("com", com).put("arg", arg).toString());
	}

	/** Runs one HttpAsync request (its params, e.g. "1", acc, pwd, "0") and returns what it published first. */
	public static Object[] request(String... params) throws Exception {
		final List<Object[]> published = new CopyOnWriteArrayList<Object[]>();
		HttpAsync async = new HttpAsync(AppContext.getInstance());
		async.addOnHttpCallBackListener(new HttpAsync.OnHttpCallBackListener() {
			@Override
			public void onHttpCallBackResult(Object... values) {
				published.add(values);
			}
		});
		async.executeOnExecutor(HttpAsync.executorService, params);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !published.isEmpty();
			}
		});
		return published.get(0);
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idleFor(20);
		}
	}

	/** Waits for the page to get a message with this com and returns it. */
	public static JSONObject awaitPage(final String com) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return PageShadow.last(com) != null;
			}
		});
		return PageShadow.last(com);
	}

	/** Runs the main looper, in real time, for ms milliseconds. */
	public static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}
}
