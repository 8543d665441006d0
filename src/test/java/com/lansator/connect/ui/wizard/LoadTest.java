/*
 * Tests the Load wizard, which collects trailer and service numbers, load answers and inspection
 * answers and posts them as a HaulInfo to the unit. start() brings up a host with driver 1001 and
 * the truck stopped, then waits for the login button to read logout. One test types new numbers
 * from the trailer button and, while the unit is held from reporting, reopens the wizard from
 * drawer entry 3 to see which service number the app kept. The other makes the unit report a
 * trailer and lets the wizard open by itself with the trailer field locked.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.commands.HaulInfo;
import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Load (haul info) opened from the main screen: its trailer button, the drawer's Haul Info, and
 * by itself when the unit detects a trailer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
	/**
	 * Read by s(), so the asserts compare the same resource strings the screens show.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final Gson gson = new Gson();
	private Host host;
	private MainActivity main;

	/** Driver 1001 at the wheel of the stopped truck, with trailer TR-204 on service SV-88 */
	@Before
	public void start() throws Exception {
		host = new Host("stubs/ivmm/driver.properties");
		// The tests take the ivmm lock whenever they change the stub unit's state.
		synchronized (host.ivmm) {
			host.ivmm.state().setSpeed(0);
		}
		main = host.main.get();
		TextView login = (TextView) main.findViewById(R.id.button_login);
		// ready must succeed before the label is polled; the label turns to logout once the driver
		// from the properties is seen.
		assertTrue(host.ready(20000));
		assertTrue(host.pumpUntil(() -> s(R.string.logout).equals(login.getText().toString()), 10000));
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void trailerButtonSendsHaulInfoAndTheServiceKeepsTheServiceNumber() throws Exception {
		main.findViewById(R.id.button_trailer).performClick();
		WizardDriver w = new WizardDriver(host.nextWizard());
		// The service field opens prefilled with SV-88 from the unit; both fields are then typed
		// over.
		assertEquals("SV-88", field(w, R.id.wizard_text_field_2));
		w.type(R.id.wizard_text_field, "TR-300");
		w.type(R.id.wizard_text_field_2, "SV-90");
		w.next();
		w.pick(s(R.string.hazardousload));
		w.next();
		w.pick(s(R.string.yes));
		w.next();
		w.pick(s(R.string.yes));
		w.next();
		assertEquals(s(R.string.review), w.title());
		// the unit reports nothing meanwhile: the next Haul Info has the new service number from
		// the service itself
		synchronized (host.ivmm) {
			w.next();
			// The first wizard must be gone before the drawer opens another; pump(100) lets
			// pending main-thread work run.
			assertTrue(host.pumpUntil(() -> w.activity.isDestroyed(), 5000));
			host.pump(100);
			main.onNavigationDrawerItemSelected(3);
			WizardDriver again = new WizardDriver(host.nextWizard());
			// The intent extra names the wizard class, which shows that drawer entry 3 opens Load.
			assertEquals(Load.class.getName(), again.activity.getIntent().getStringExtra(WizardActivity.ARG_WIZARD_NAME));
			assertEquals("SV-90", field(again, R.id.wizard_text_field_2));
			again.prev();
		}
		// The post is awaited only after the lock is released. Its flags follow the answers:
		// hazardous load picked, so not a new load, and yes to both inspection questions.
		HaulInfo haul = gson.fromJson(host.ivmm.await("/iv/haulInfo", 10000).body, HaulInfo.class);
		assertEquals("TR-300", haul.getTrailerID());
		assertEquals("SV-90", haul.getServiceID());
		assertFalse(haul.isNewLoad());
		assertTrue(haul.isHazMat());
		assertTrue(haul.didPreTripInspection());
		assertTrue(haul.isSafeToOperate());
	}

	@Test
	public void detectedTrailerOpensHaulInfoByItself() throws Exception {
		synchronized (host.ivmm) {
			// ORs 0x200 into the current mask, keeping its other bits, and sets the trailer in the
			// same locked step so the app sees both changes together.
			host.ivmm.state().setIncMask(host.ivmm.state().getIncMask() | 0x200);
			host.ivmm.state().setTrailerID("TR-77");
		}
		// A one-element array lets the lambda hand back the wizard it found, since a lambda can
		// capture only effectively final locals.
		ActivityController<?>[] opened = new ActivityController<?>[1];
		assertTrue(host.pumpUntil(() -> (opened[0] = host.nextWizard()) != null, 10000));
		// nextWizard() is typed by Robolectric's ActivityController, so the wildcard result is
		// cast back to a WizardActivity controller.
		WizardDriver w = new WizardDriver((ActivityController<WizardActivity>) opened[0]);
		assertEquals(Load.class.getName(), w.activity.getIntent().getStringExtra(WizardActivity.ARG_WIZARD_NAME));
		// the detected trailer is shown and cannot be changed
		TextView trailer = (TextView) w.page().getView().findViewById(R.id.wizard_text_field);
		assertFalse(trailer.isEnabled());
		// Two next() calls go past the locked trailer page and the page after it without answers;
		// the posted service stays SV-88.
		w.next();
		w.next();
		// no pre-trip inspection, confirmed, and the vehicle is not safe
		w.pick(s(R.string.no));
		w.next();
		w.pick(s(R.string.no));
		w.next();
		w.pick(s(R.string.no));
		w.next();
		// This next() ends the wizard from the page after the three answers, as the review page's
		// next() does in the first test.
		w.next();
		HaulInfo haul = gson.fromJson(host.ivmm.await("/iv/haulInfo", 10000).body, HaulInfo.class);
		assertEquals("TR-77", haul.getTrailerID());
		assertEquals("SV-88", haul.getServiceID());
		assertFalse(haul.didPreTripInspection());
		assertFalse(haul.isSafeToOperate());
	}

	private String s(int id) {
		return ctx.getString(id);
	}

	/**
	 * Reads the text of a view on the current wizard page; id must name a TextView there, or the
	 * cast fails.
	 */
	private static String field(WizardDriver w, int id) {
		return ((TextView) w.page().getView().findViewById(id)).getText().toString();
	}
}
