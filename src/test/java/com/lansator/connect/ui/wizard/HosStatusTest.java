/*
 * Drives the HOS wizard with a stub unit that already has a driver at the wheel. It checks the
 * command each run posts, then checks that the main screen ends on the state the unit reports. The
 * button test loops over five duty statuses and opens a fresh wizard from the same button each
 * time: it confirms the driver, picks a status and waits for the post. The drawer test opens the
 * wizard through drawer entry 1 and takes the can't-continue branch, which asks for a reason.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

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
 * HosStatus run from the main screen's HOS state button and drawer to the unit's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class HosStatusTest {
	/**
	 * Set by each test from DriverUnit.start(); stop() skips it when a test failed before a host
	 * existed.
	 */
	private Host host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void hosButtonPostsEachDutyStatusAndTheMainScreenFollowsTheUnit() throws Exception {
		host = DriverUnit.start();
		MainActivity main = host.main.get();
		// codes[i] is the hosState expected for labels[i]: driving posts 2, on duty not driving 3,
		// off duty 0, personal heading 30 and sleeper berth 1.
		int[] codes = {2, 3, 0, 30, 1};
		int[] labels = {R.string.hos_driving, R.string.hos_ondutynotdriving, R.string.hos_offduty,
				R.string.hos_personalheading, R.string.hos_sleeperberth};
		// Each pass opens its own wizard, so the confirmation page comes first every time, not
		// just on the first pass.
		for (int i = 0; i < codes.length; i++) {
			main.findViewById(R.id.button_hosstate).performClick();
			WizardDriver w = new WizardDriver(host.nextWizard());
			// the tablet logged no one in: whoever holds it confirms acting for the unit's driver
			assertTrue(w.title().startsWith("Are you driver Dana Whitfield?"));
			w.pick(main.getString(R.string.yes));
			w.next();
			w.pick(main.getString(labels[i]));
			w.next();
			// The decoded HosStateChange keeps empID 1001 and lat 40760800 on all five passes,
			// whatever status was picked.
			HosStateChange sent = new Gson().fromJson(DriverUnit.submit(host, w, "/iv/hosStateChg", i + 1).body, HosStateChange.class);
			assertEquals(codes[i], sent.getHosState());
			assertEquals("1001", sent.getEmpID());
			assertEquals(40760800, sent.getLat());
		}

		// back on the main screen, the state the unit reports: sleeper, white on black
		TextView hos = (TextView) main.findViewById(R.id.tv_hosstate);
		// Sleeper berth is the last pass, so it is the state the main screen must settle on;
		// pumpUntil allows up to 10000 ms.
		assertTrue(host.pumpUntil(() -> main.getString(R.string.hos_sleeperberth).equals(hos.getText().toString()), 10000));
		assertEquals(Color.WHITE, hos.getCurrentTextColor());
	}

	@Test
	public void drawerCantContinuePostsTheReason() throws Exception {
		host = DriverUnit.start();
		MainActivity main = host.main.get();
		main.onNavigationDrawerItemSelected(1);
		WizardDriver w = new WizardDriver(host.nextWizard());
		w.pick(main.getString(R.string.yes));
		w.next();
		w.pick(main.getString(R.string.hos_cantcontinue));
		w.next();
		w.pick(main.getString(R.string.cargonotallowed));
		w.next();
		// Cargo not allowed is posted as reason 3, the only field of the body.
		assertEquals("{\"reason\":3}", DriverUnit.submit(host, w, "/iv/cantContinue", 1).body);
	}
}
