/*
 * Runs the inspection wizard from drawer entry 6 once for each kind, all on one host, and compares
 * the bodies posted. A DOT inspection posts reason 5 to cantContinue, a trip inspection posts type
 * trip to inspection, and a safety check posts an empty body.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;

import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Inspection run from the drawer: DOT, trip and safety check each to its command at the unit.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionTest {
	private Host host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void eachInspectionAnsweredYesPostsItsCommand() throws Exception {
		host = DriverUnit.start();
		assertEquals("{\"reason\":5}", inspect("DOT", "/iv/cantContinue"));
		assertEquals("{\"type\":\"trip\"}", inspect("TRIP", "/iv/inspection"));
		assertEquals("", inspect("SAFETY CHECK", "/iv/safetyCheck"));
	}

	/**
	 * kind is the exact text of a choice on the first page and path is the command
	 * DriverUnit.submit waits on. Each call opens a new wizard through the drawer, so the three
	 * calls run one after another on the same main activity.
	 */
	private String inspect(String kind, String path) {
		MainActivity main = host.main.get();
		main.onNavigationDrawerItemSelected(6);
		WizardDriver w = new WizardDriver(host.nextWizard());
		w.pick(kind);
		w.next();
		w.pick(main.getString(R.string.yes));
		w.next();
		return DriverUnit.submit(host, w, path, 1).body;
	}
}
