/*
 * Opens About from the drawer of a tablet started by DriverUnit with a changed speed and HOS
 * ruleset. It reads the 19 key and value labels of the page and compares them with the expected
 * state. It then checks that the page's status request is answered by a broadcast carrying the
 * app's package. Broadcasts are read back from Robolectric's record of the application's sent
 * intents.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * About from the drawer: the tablet's and the unit's state in its labels, and the status request
 * it broadcasts, answered by the service.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheStateAndItsStatusRequestIsAnswered() throws Exception {
		// The speed and ruleset changes come back in the labels as "Current Speed: 3" and "HOS
		// Ruleset: CANADA".
		Host host = DriverUnit.start("speed=3", "hosRuleset=2");
		try {
			MainActivity main = host.main.get();
			// Waits until the trailer button shows the stub's trailer, so the unit's state has
			// reached the main screen before About reads it.
			assertTrue(host.pumpUntil(() -> text(main, R.id.button_trailer).equals("TR-204"), 10000));

			// Drawer position 10 is About, as NavigationDrawerFragmentTest shows.
			main.onNavigationDrawerItemSelected(10);
			WizardDriver wizard = new WizardDriver(host.nextWizard());
			assertEquals(Arrays.asList("Tablet Software Version 1.1.0", "Local IP Address: 127.0.0.1", "IVMM IP Address: 127.0.0.1",
					"Gateway IP Address: 127.0.0.1", "Host Name: local", "nSats: 8", "Driver ID: 1001", "Driver Name: Dana Whitfield",
					"HOS Enabled: true", "HOS Ruleset: CANADA", "HOS State: " + HosString.hosString(main, 2),
					"Driving Time Remaining: 08:12", "On Duty Time Remaining: 10:30", "Truck Number: TRUCK-17", "Odometer: 123456",
					"Trailer ID: TR-204", "Service Number: SV-88", "Current Speed: 3", "On Road: true"), labels(wizard.page().getView()));

			// The service answers the page's status request on the action the page names
			assertTrue(host.pumpUntil(() -> statusReplies().size() == 1, 5000));
			// The reply carries the package name of the app that asked.
			assertEquals(main.getPackageName(), statusReplies().get(0).getStringExtra("package"));
		} finally {
			host.stop();
		}
	}

	/** The rows of the label list, key and value */
	private static List<String> labels(View page) {
		List<String> rows = new ArrayList<String>();
		// The rows use numbered ids from 1 to 19, so they are looked up by name rather than
		// through R.
		for (int i = 1; i <= 19; i++) {
			rows.add(text(page, id("wizard_key_field_" + i)) + " " + text(page, id("wizard_value_field_" + i)));
		}
		return rows;
	}

	private static List<Intent> statusReplies() {
		List<Intent> replies = new ArrayList<Intent>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only replies on the status action count; any other broadcasts the app sends are
			// skipped.
			if ("com.lansator.connect.STATUSREPLY".equals(intent.getAction())) {
				replies.add(intent);
			}
		}
		return replies;
	}

	private static int id(String name) {
		// getIdentifier returns 0 when no id has that name.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.lansator.connect");
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
