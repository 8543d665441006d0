/*
 * Connects to the unit stub, opens Troubleshooting from the options menu, passes its password page
 * and sends commands one at a time. Each command goes out as an /iv/cmd request carrying a reply
 * address. The log page then shows the command name, followed by done or, once the unit stub is
 * stopped, the cmdtoivmm notice. The last part picks row 10, below the rows first laid out, walks
 * forward and back, and checks that row 10 is still checked.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Troubleshooting from the options menu: the password, commands to the unit with their results in
 * the log, and the notice the app gives itself when the unit cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootingTest {

	@Test
	public void troubleshootingSendsEachCommandAndLogsItsResult() throws Exception {
		Host host = new Host("stubs/ivmm/state.properties");
		try {
			MainActivity main = host.main.get();
			assertTrue(host.connected(20000));
			main.onOptionsItemSelected(new RoboMenuItem(R.id.action_troubleshoot));
			WizardDriver wizard = new WizardDriver(host.nextWizard());

			// A wrong password keeps the wizard on its page
			wizard.type(R.id.wizard_text_field, "12345");
			wizard.next();
			assertEquals(main.getString(R.string.password), wizard.title());
			wizard.type(R.id.wizard_text_field, "54912");
			wizard.next();
			assertEquals(main.getString(R.string.troubleshooting), wizard.title());

			String ignition = main.getString(R.string.getignitionstate);
			wizard.pick(ignition);
			wizard.next();
			// Command 10 carries the localized label of the chosen command as its data.
			assertEquals("{\"cmd\":10,\"data\":\"" + ignition + "\",\"replyToHost\":\"127.0.0.1\",\"replyToPort\":8291}",
					host.ivmm.await("/iv/cmd", 10000).body);
			assertTrue(host.pumpUntil(() -> log(wizard).equals(ignition + "...\n\ndone"), 10000));

			// prev() returns to the command list. Each later log must equal only the new command's
			// text, so the log is replaced rather than appended.
			wizard.prev();
			String seatBelt = main.getString(R.string.getseatbeltstate);
			wizard.pick(seatBelt);
			wizard.next();
			assertTrue(host.pumpUntil(() -> log(wizard).equals(seatBelt + "...\n\ndone"), 10000));
			// Exactly two /iv/cmd requests have reached the unit, one for each pick.
			assertEquals(2, host.ivmm.requests().stream().filter(r -> r.path.equals("/iv/cmd")).count());

			// With the unit gone, the app posts itself the failure notice
			host.ivmm.stop();
			wizard.prev();
			String config = main.getString(R.string.requestconfiguration);
			wizard.pick(config);
			wizard.next();
			assertTrue(host.pumpUntil(() -> log(wizard).equals(config + "...\n\n" + main.getString(R.string.cmdtoivmm)), 10000));

			// The last choice, below the rows first shown, is checked again when its page comes back
			wizard.prev();
			ListView list = wizard.list();
			// Row 10 has no view until the list scrolls and idles. getChildAt takes the on-screen
			// index, hence the subtraction of the first visible position.
			list.setSelection(10);
			WizardDriver.idle();
			list.performItemClick(list.getChildAt(10 - list.getFirstVisiblePosition()), 10, 10);
			wizard.next();
			// This choice leads to a page with two fields, both given T9 before Next.
			wizard.type(R.id.wizard_text_field, "T9");
			wizard.type(R.id.wizard_text_field_2, "T9");
			wizard.next();
			wizard.prev();
			wizard.prev();
			assertEquals(10, wizard.list().getCheckedItemPosition());
		} finally {
			host.stop();
		}
	}

	/** The text of the log page on screen */
	private static String log(WizardDriver wizard) {
		return ((TextView) wizard.page().getView().findViewById(R.id.wizard_scrolling_text)).getText().toString();
	}
}
