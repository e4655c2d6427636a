package com.lantelor.bbcall;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: plays the part of Android's service manager, which Robolectric leaves out. A service the app starts
 * or binds with an explicit intent is created and run (onCreate, onStartCommand, onBind) on the main looper, and a
 * bound connection gets the service's real binder. Use with @Config(shadows = SystemShadow.class).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SystemShadow extends ShadowContextImpl {

	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
	private static int startId;

	/** Forgets the previous test's services (TestAppContext calls it as each test's application starts). */
	public static void reset() {
		running.clear();
		startId = 0;
	}

	/** The running service of this class, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = running.get(cls.getName());
		return c == null ? null : (T) c.get();
	}

	@Implementation
	@Override
	protected ComponentName startService(final Intent intent) {
		ComponentName name = super.startService(intent);
		if (intent.getComponent() != null) {
			post(new Runnable() {
				public void run() {
					ServiceController<? extends Service> c = controller(intent);
					c.withIntent(intent).startCommand(0, ++startId);
				}
			});
		}
		return name;
	}

	@Implementation
	@Override
	protected boolean stopService(Intent intent) {
		boolean r = super.stopService(intent);
		if (intent.getComponent() != null) {
			final ServiceController<? extends Service> c = running.remove(intent.getComponent().getClassName());
			if (c != null) {
				post(new Runnable() {
					public void run() {
						c.destroy();
					}
				});
			}
		}
		return r;
	}

	@Implementation
	@Override
	protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
		if (intent.getComponent() == null) {
			return super.bindService(intent, conn, flags);
		}
		post(new Runnable() {
			public void run() {
				IBinder binder = controller(intent).get().onBind(intent);
				conn.onServiceConnected(intent.getComponent(), binder);
			}
		});
		return true;
	}

	private static ServiceController<? extends Service> controller(Intent intent) {
		String cls = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = running.get(cls);
		if (c == null) {
			try {
				c = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// put before create: create runs the main looper, where a bind of the same service may already wait
			running.put(cls, c);
			c.create();
		}
		return c;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
