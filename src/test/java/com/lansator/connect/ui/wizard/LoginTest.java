/*
 * Tests Login from the main screen through to the unit's newDriver command, and Login's repair and
 * missed post-trip pages. The first test starts with no driver and a deleted pre-trip form file.
 * It answers every page, holds the unit back to see the logging in label, and then decodes the
 * newDriver command with its nested HOS and haul JSON. The second test makes driver 1001 leave the
 * truck unsafe with no post-trip done. The next driver then signs off the repair, fills in the
 * missed post-trip and logs in, and the test checks the repair, login and forms posts. cities()
 * reads the city history the app keeps, and LogoutTest reuses it.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.Forms.FormsSyncTest;
import com.lansator.commands.HaulInfo;
import com.lansator.commands.HosStateChange;
import com.lansator.commands.NewDriver;
import com.lansator.commands.RepairComplete;
import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Login run from the main screen's login button to the unit's newDriver command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnePlaceGeocoder.class)
public class LoginTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final Gson gson = new Gson();
	private Host host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void driverLogsInAndTheMainScreenShowsHim() throws Exception {
		// This state has no driver, so the login button opens Login.
		host = new Host("stubs/ivmm/state.properties");
		MainActivity main = host.main.get();
		assertTrue(host.ready(20000));
		// the pre-trip form is listed but its file is gone: Login asks as without a form
		FormsSyncTest.synced(host, 3);
		// Deletes the file at the path the app lists for the pre-trip form; delete() returning
		// true proves the file was there.
		assertTrue(new File(Forms.getPretripForms(ctx).getPath()).delete());
		main.findViewById(R.id.button_login).performClick();
		WizardDriver w = new WizardDriver(host.nextWizard());

		// the driver id is required: Next refuses it empty
		assertFalse(w.next.isEnabled());
		w.next();
		assertEquals(0, w.pager.getCurrentItem());
		w.type(R.id.wizard_text_field, "1002");
		w.next();
		w.pick(s(R.string.no));
		w.next();
		// no pre-trip inspection, confirmed
		w.pick(s(R.string.no));
		w.next();
		w.pick(s(R.string.no));
		w.next();
		// After two no answers, the next page asks whether the vehicle is safe to drive.
		assertEquals(s(R.string.safetodrive), w.title());
		w.pick(s(R.string.yes));
		w.next();
		w.type(R.id.wizard_text_field, "TR-9");
		w.type(R.id.wizard_text_field_2, "SV-1");
		w.next();
		w.pick(s(R.string.newload));
		w.next();
		assertEquals(s(R.string.review), w.title());

		// until the unit reports the driver, the main screen shows him logging in
		TextView login = (TextView) main.findViewById(R.id.button_login);
		// Holding the lock over the last next() keeps the unit from reporting the new driver, so
		// the label can be caught reading logging in before it turns to logout.
		synchronized (host.ivmm) {
			w.next();
			assertTrue(host.pumpUntil(() -> s(R.string.loggingin).equals(login.getText().toString()), 5000));
		}
		// newDriver carries the HOS and haul commands as JSON strings, decoded separately below.
		NewDriver d = gson.fromJson(host.ivmm.await("/iv/newDriver", 10000).body, NewDriver.class);
		assertEquals("1002", d.getEmpID());
		assertFalse(d.didPreTripInspection());
		assertTrue(d.isSafeToOperate());
		assertTrue(d.isDOTrip());
		HosStateChange hos = gson.fromJson(d.getHosJson(), HosStateChange.class);
		// 3 is the code HosStatusTest pairs with on duty not driving.
		assertEquals(3, hos.getHosState());
		assertEquals(40760800, hos.getLat());
		HaulInfo haul = gson.fromJson(d.getHaulJson(), HaulInfo.class);
		assertEquals("TR-9", haul.getTrailerID());
		assertEquals("SV-1", haul.getServiceID());
		assertTrue(haul.isNewLoad());
		assertFalse(haul.isHazMat());

		TextView driver = (TextView) main.findViewById(R.id.tv_driverid);
		// The name shown for 1002 is checked rather than the ID.
		assertTrue(host.pumpUntil(() -> "Luis Ortega".equals(driver.getText().toString()), 15000));
		assertEquals(s(R.string.logout), login.getText().toString());
		// with a fix, the service keeps the geocoded city of the login
		assertTrue(host.pumpUntil(() -> cities().contains(OnePlaceGeocoder.CITY + "," + OnePlaceGeocoder.STATE), 5000));
	}

	@Test
	public void nextDriverSignsOffTheRepairAndDoesTheMissedPostTrip() throws Exception {
		// driver 1001 drives with no post-trip done
		host = new Host("stubs/ivmm/driver.properties");
		synchronized (host.ivmm) {
			// 217 & ~0x80 = 89, the default mask without the post-trip bit.
			host.ivmm.state().setIncMask(217 & ~0x80);
		}
		MainActivity main = host.main.get();
		TextView login = (TextView) main.findViewById(R.id.button_login);
		assertTrue(host.ready(20000));
		// Login is disabled while the truck moves and comes back only after speed drops to 0.
		assertTrue(host.pumpUntil(() -> !login.isEnabled(), 10000));
		synchronized (host.ivmm) {
			host.ivmm.state().setSpeed(0);
		}
		assertTrue(host.pumpUntil(() -> login.isEnabled(), 10000));
		// the Forms entry fetches the forms
		main.onNavigationDrawerItemSelected(9);
		new WizardDriver(host.nextWizard()).prev();
		assertTrue(host.pumpUntil(() -> Forms.getPosttripForms(ctx) != null, 10000));
		// his pre-trip inspection finds a defect and leaves the vehicle unsafe
		main.findViewById(R.id.button_trailer).performClick();
		WizardDriver w = new WizardDriver(host.nextWizard());
		// The first two pages of Load are passed untouched; yes starts the pre-trip, brakes get
		// Defect and the last answer is no to safe.
		w.next();
		w.next();
		w.pick(s(R.string.yes));
		w.next();
		w.pick("Defect");
		w.next();
		w.pick("OK");
		w.next();
		w.pick("OK");
		w.next();
		w.type(R.id.wizard_text_field, "123456");
		w.next();
		w.type(R.id.wizard_text_field, "Brake line leak");
		w.next();
		w.pick(s(R.string.no));
		w.next();
		w.next();
		// Exactly one instance submitted: 1001's pre-trip with the brake defect.
		assertTrue(host.pumpUntil(() -> host.forms.submitted().size() == 1, 5000));
		// the unit logs him out and keeps the vehicle unsafe
		synchronized (host.ivmm) {
			host.ivmm.state().setPrevEmpID("1001");
			host.ivmm.state().setEmpID("");
			// 217 & ~0x90 = 73, which also clears 0x10; LoginFormsTest writes the same mask for an
			// unsafe truck with no post-trip.
			host.ivmm.state().setIncMask(217 & ~0x90);
		}
		assertTrue(host.pumpUntil(() -> s(R.string.login).equals(login.getText().toString()), 10000));

		login.performClick();
		w = new WizardDriver(host.nextWizard());
		w.type(R.id.wizard_text_field, "1003");
		w.next();
		w.pick(s(R.string.no));
		w.next();
		w.pick(s(R.string.yes));
		w.next();
		// The first review line is the defective brakes from 1001's pre-trip.
		assertEquals("PRE TRIP 1: Brakes", ((TextView) w.page().getView().findViewById(R.id.wizard_key_field_1)).getText().toString());
		assertEquals("Defect", ((TextView) w.page().getView().findViewById(R.id.wizard_value_field_1)).getText().toString());
		w.next();
		assertEquals(s(R.string.repairquestion), w.title());
		// The norepair answer is posted as the repair's comments.
		w.pick(s(R.string.norepair));
		w.next();
		w.pick(s(R.string.ok));
		w.next();
		assertEquals(String.format(s(R.string.missingpostquestion), "1001"), w.title());
		w.pick(s(R.string.yes));
		w.next();
		w.pick("OK");
		w.next();
		w.pick("OK");
		w.next();
		w.next();
		w.next();
		// no pre-trip inspection, confirmed
		w.pick(s(R.string.no));
		w.next();
		w.pick(s(R.string.no));
		w.next();
		w.pick(s(R.string.yes));
		w.next();
		w.next();
		w.next();
		assertEquals(s(R.string.review), w.title());
		w.next();

		// the app posts on its own threads while time passes
		assertTrue(host.pumpUntil(() -> host.ivmm.requests().stream().anyMatch(r -> r.path.equals("/iv/repairComplete")), 10000));
		NewDriver d = gson.fromJson(host.ivmm.await("/iv/newDriver", 10000).body, NewDriver.class);
		assertEquals("1003", d.getEmpID());
		assertTrue(d.didPostTripInspection());
		assertTrue(d.isSafeToOperate());
		RepairComplete repair = gson.fromJson(host.ivmm.await("/iv/repairComplete", 10000).body, RepairComplete.class);
		// The inspector is 1001, whose pre-trip found the defect, and the mechanic is 1003, who
		// signed it off.
		assertEquals("1001", repair.getInspectorID());
		assertEquals("1003", repair.getMechanicID());
		assertEquals(s(R.string.norepair), repair.getComments());
		// the previous driver's post-trip goes to the forms service as done by the new driver
		assertTrue(host.pumpUntil(() -> host.forms.submitted().stream()
				.anyMatch(f -> f.get("formID").getAsInt() == 2 && f.get("empid").getAsString().equals("1003")), 5000));
	}

	private String s(int id) {
		return ctx.getString(id);
	}

	/** The cities history, newest first, as "city,state" */
	static List<String> cities() {
		List<String> cities = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.lansator.Connect/cities"), null, null, null, "lasttime DESC");
		while (c.moveToNext()) {
			cities.add(c.getString(c.getColumnIndex("city")) + "," + c.getString(c.getColumnIndex("state")));
		}
		c.close();
		return cities;
	}
}
