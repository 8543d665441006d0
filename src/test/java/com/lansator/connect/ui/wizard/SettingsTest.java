/*
 * Seeds carrier rows into the app's data provider, then opens Settings from the options menu. The
 * test checks the password gate and the fields prefilled from those rows. It also checks that Next
 * stays disabled while the ZIP row is empty, and that edits are written back. The rows are
 * inserted before the menu item is chosen, so the page finds them when it loads. After the wizard
 * finishes, the test reads the whole table back and keeps only the carrier_ names.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Carrier settings (Settings) from the options menu, behind its password.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static final Uri DATA = Uri.parse("content://com.lansator.Connect/data");
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void refusesAWrongPasswordThenEditsTheStoredCarrier() throws Exception {
		host = new Host("stubs/ivmm/state.properties");
		ContentResolver cr = host.main.get().getContentResolver();
		String[][] stored = { { "carrier_operator", "1234567" }, { "carrier_name", "ACME HAULING" },
				{ "carrier_address", "1 MAIN ST" }, { "carrier_city", "PROVO" }, { "carrier_state", "UT" } };
		// carrier_zip is not among the seeded rows, which leaves the ZIP row empty on the page.
		for (String[] row : stored) {
			ContentValues cv = new ContentValues();
			cv.put("name", row[0]);
			cv.put("value", row[1]);
			cr.insert(DATA, cv);
		}
		host.main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		WizardDriver wizard = new WizardDriver(host.nextWizard());

		wizard.type(R.id.wizard_text_field, "12345");
		wizard.next();
		// A wrong password leaves the pager on page 0; only the right one moves on to the settings
		// page.
		assertEquals(0, wizard.pager.getCurrentItem());
		wizard.type(R.id.wizard_text_field, "54912");
		wizard.next();
		assertEquals(wizard.activity.getString(R.string.settings), wizard.title());

		// The stored fields come prefilled; the missing ZIP code holds Next back
		assertEquals("ACME HAULING", field(wizard, 1).getText().toString());
		assertEquals("UT", field(wizard, 4).getText().toString());
		assertEquals("", field(wizard, 5).getText().toString());
		assertFalse(wizard.next.isEnabled());
		edit(field(wizard, 1), "ACME FREIGHT");
		edit(field(wizard, 5), "84601");
		// Two Next taps are needed after the edits before the activity finishes.
		wizard.next();
		wizard.next();
		assertTrue(wizard.activity.isFinishing());

		Map<String, String> now = new HashMap<String, String>();
		Cursor c = cr.query(DATA, new String[] { "name", "value" }, null, null, null);
		while (c.moveToNext()) {
			now.put(c.getString(0), c.getString(1));
		}
		c.close();
		// the service keeps its own state in the same table
		now.keySet().removeIf(name -> !name.startsWith("carrier_"));
		// Six distinct carrier names means the five seeded plus carrier_zip, with carrier_name
		// replaced rather than duplicated.
		assertEquals(6, now.size());
		assertEquals("ACME FREIGHT", now.get("carrier_name"));
		assertEquals("84601", now.get("carrier_zip"));
		// The operator was never edited, so it keeps its seeded value.
		assertEquals("1234567", now.get("carrier_operator"));
	}

	/** The value field of the given row */
	private static EditText field(WizardDriver wizard, int row) {
		return (EditText) wizard.list().getChildAt(row).findViewById(R.id.multitext_value);
	}

	/** Types into a field and leaves it, which is when the page keeps the value */
	private static void edit(EditText field, String text) {
		field.requestFocus();
		field.setText(text);
		field.clearFocus();
		// WizardDriver.idle() lets work queued by the focus change run before the test reads the
		// page again.
		WizardDriver.idle();
	}
}
