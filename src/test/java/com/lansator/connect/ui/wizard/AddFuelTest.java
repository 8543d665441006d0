/*
 * Opens AddFuel from the drawer of a tablet started by DriverUnit. It checks that the odometer
 * field starts with the unit's reading, fills the vehicle and trailer pages, and submits. The
 * first /iv/addFuel command the stub receives is then parsed with Gson to check the scaled values
 * and the driver id.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.commands.AddFuel;
import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AddFuel run from the drawer to the unit's addFuel command, with a trailer set.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFuelTest {
	private Host host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void addFuelPostsScaledGallonsOdometerAndTrailerFuel() throws Exception {
		host = DriverUnit.start();
		MainActivity main = host.main.get();
		// Drawer position 7 opens AddFuel.
		main.onNavigationDrawerItemSelected(7);
		WizardDriver w = new WizardDriver(host.nextWizard());
		// the odometer starts at the unit's reading in whole miles
		TextView odometer = (TextView) w.page().getView().findViewById(R.id.wizard_text_field_2);
		// The prefilled value is shown in whole miles, while the command posts it scaled.
		assertEquals("123456", odometer.getText().toString());
		w.type(R.id.wizard_text_field, "87");
		w.type(R.id.wizard_text_field_2, "123500");
		w.next();
		assertEquals(main.getString(R.string.trailerfuel), w.title());
		w.type(R.id.wizard_text_field, "40");
		w.next();
		// Takes the first addFuel command that the stub unit received after Submit.
		AddFuel sent = new Gson().fromJson(DriverUnit.submit(host, w, "/iv/addFuel", 1).body, AddFuel.class);
		// Typed values are posted scaled: 87 gallons become 870, 123500 miles become 12350000 and
		// 40 trailer gallons become 400.
		assertEquals(870, sent.getFuelVehicle());
		assertEquals(12350000, sent.getOdometer());
		assertEquals(400, sent.getFuelTrailer());
		// 1001 is the driver at the wheel in DriverUnit's state.
		assertEquals("1001", sent.getEmpID());
	}
}
