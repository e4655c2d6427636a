package com.lantelor.bbcall.alarm;

import static org.robolectric.Shadows.shadowOf;
import com.lantelor.bbcall.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PageShadow.class, SystemShadow.class })
public class ProbeTmpTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	@Test
	public void probe() throws Exception {
		standin.server.StandInServer s = TestApp.server(tmp.newFolder());
		TestApp.launch();
		System.out.println("PROBE instance " + ServiceForBroadcast.instance + " shadow " + SystemShadow.service(ServiceForBroadcast.class));
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			System.out.println("PROBE recv " + w.getBroadcastReceiver() + " " + w.getIntentFilter().actionsIterator().next() + " ctx " + w.getContext());
		}
		s.stop();
	}
}
