/*
 * Registers SettingsProviderStub for the local instance and starts IvmmStub for the remote one.
 * The test checks a read through the local path and that an unfiltered changed or since query
 * returns every setting. It also checks that a remote write reaches the unit as JSON with its
 * quotes escaped.
 */
package com.lansator.settingslib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lansator.stubs.IvmmStub;
import com.lansator.stubs.SettingsProviderStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings as the service and its /is/ handler use it: config 6 reads the settings app's provider,
 * config 0 asks the unit on port 8080.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLibraryTest {
	/**
	 * The stub is started inside the test and stopped after it whatever the outcome.
	 */
	private final IvmmStub ivmm = new IvmmStub();

	@After
	public void stop() {
		ivmm.stop();
	}

	@Test
	public void localAndRemoteInstancesEachKeepTheirMode() throws Exception {
		Robolectric.setupContentProvider(SettingsProviderStub.class, Settings.AUTHORITY);
		ivmm.start();
		Context ctx = RuntimeEnvironment.getApplication();
		Settings local = new Settings(ctx, 6);
		Settings remote = new Settings(ctx, 0);
		assertEquals("MCM0017", local.getConfigSetting(10004));
		// nothing dumped yet, no time given: every setting
		int all = local.getAllConfigSettings().size();
		assertEquals(all, local.getChangedConfigSettings().size());
		assertEquals(all, local.getConfigSettingsSince(null).size());
		remote.setConfigSetting(10004, "say \"hi\"", "127.0.0.1");
		// The embedded quotes of the value are escaped in the JSON body posted to
		// /is/setParam/<id>.
		assertEquals("{\"value\":\"say \\\"hi\\\"\"}", ivmm.await("/is/setParam/10004", 5000).body);
		local.close();
		remote.close();
	}
}
