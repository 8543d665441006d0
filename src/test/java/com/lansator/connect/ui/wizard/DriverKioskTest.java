/*
 * Opens DriverKiosk from the drawer of a tablet started with only 2 satellites. It walks the
 * driver id, HOS state and typed location pages, and parses the posted /iv/hosKiosk command with
 * Gson. Along the way it checks that Next refuses an empty id and that the location page appears
 * without a GPS position.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.lansator.commands.HosStateChange;
import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DriverKiosk run from the drawer to the unit's hosKiosk command, with no GPS fix.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverKioskTest {
	private Host host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void kioskPostsTheTypedDriversStatusAtTheTypedPlace() throws Exception {
		// With fewer than 3 satellites the wizard asks for the place instead of using coordinates.
		host = DriverUnit.start("nsats=2");
		MainActivity main = host.main.get();
		main.onNavigationDrawerItemSelected(8);
		WizardDriver w = new WizardDriver(host.nextWizard());

		// Next refuses an empty driver id
		String kiosk = main.getString(R.string.driverkiosk);
		assertEquals(kiosk, w.title());
		assertFalse(w.next.isEnabled());
		// The click is made anyway; the title staying the same shows that no page change happened.
		w.next();
		assertEquals(kiosk, w.title());

		w.type(R.id.wizard_text_field, "1003");
		w.next();
		// Picks by label so the test does not depend on where the choice sits in the list.
		w.pick(main.getString(R.string.hos_waiting));
		w.next();
		// fewer than 3 satellites: the place is typed in
		assertEquals(main.getString(R.string.nogpslocation), w.title());
		w.type(R.id.autocomplete, "Ogden");
		w.type(R.id.wizard_text_field_2, "UT");
		w.next();
		HosStateChange sent = new Gson().fromJson(DriverUnit.submit(host, w, "/iv/hosKiosk", 1).body, HosStateChange.class);
		assertEquals("1003", sent.getEmpID());
		// The waiting choice is posted as state 4.
		assertEquals(4, sent.getHosState());
		// City and state are joined with '-', and with no position the latitude stays 0.
		assertEquals("Ogden-UT", sent.getCityState());
		assertEquals(0, sent.getLat());
	}
}
