/*
 * Tests Logout from the main screen, then the next driver's Login when the unit has no GPS fix.
 * The first test logs 1001 out and drops the unit's fix under the lock as the last page is sent.
 * It checks the hosStateChg and clearDriver posts and the main screen's return to no driver.
 * Driver 1003 then logs in and must type a city and state on the location page, which lists the
 * city saved earlier first. The second test declines a post-trip after one was reported done and
 * checks that no post-trip form is saved.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.Forms.FormDB;
import com.lansator.Forms.FormDBWrapper;
import com.lansator.Forms.FormsSyncTest;
import com.lansator.Forms.InstanceItem;
import com.lansator.commands.ClearDriver;
import com.lansator.commands.HosStateChange;
import com.lansator.commands.NewDriver;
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

/**
 * Logout run from the main screen's login button with a driver at the wheel, then the next
 * driver's login without a GPS fix, through the location page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnePlaceGeocoder.class)
public class LogoutTest {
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
	public void driverLogsOutAndTheNextLogsInWithoutAFix() throws Exception {
		host = new Host("stubs/ivmm/driver.properties");
		synchronized (host.ivmm) {
			host.ivmm.state().setSpeed(0);
		}
		MainActivity main = host.main.get();
		TextView login = (TextView) main.findViewById(R.id.button_login);
		assertTrue(host.ready(20000));
		// The driver from the properties must be shown logged in before the button opens Logout.
		assertTrue(host.pumpUntil(() -> s(R.string.logout).equals(login.getText().toString()), 10000));
		login.performClick();
		WizardDriver w = new WizardDriver(host.nextWizard());

		// the tablet did not log this driver in, so it asks who is there first
		assertTrue(w.title().startsWith("Are you Dana Whitfield?"));
		w.pick(s(R.string.yes));
		w.next();
		// Off duty at site clear is the state posted as 4 below.
		w.pick(s(R.string.hos_offdutyatsiteclear));
		w.next();
		w.pick(s(R.string.yes));
		w.next();
		assertEquals(s(R.string.safetodrive), w.title());
		w.pick(s(R.string.yes));
		w.next();
		assertEquals(s(R.string.review), w.title());
		// the unit loses its fix as the driver leaves
		synchronized (host.ivmm) {
			// The sats count drops in the same locked step as the final next(); the posted lat is
			// still 40760800, and the city geocoded with the fix is kept.
			host.ivmm.state().setNsats((byte) 2);
			w.next();
		}
		HosStateChange hos = gson.fromJson(host.ivmm.await("/iv/hosStateChg", 10000).body, HosStateChange.class);
		assertEquals("1001", hos.getEmpID());
		assertEquals(4, hos.getHosState());
		assertEquals(40760800, hos.getLat());
		ClearDriver clear = gson.fromJson(host.ivmm.await("/iv/clearDriver", 10000).body, ClearDriver.class);
		assertEquals("1001", clear.getEmpID());
		assertTrue(clear.isPostTripInspection());
		assertTrue(clear.isSafeToOperate());
		// clearDriver nests the same HOS state as the separate hosStateChg post.
		assertEquals(hos.getHosState(), gson.fromJson(clear.getHosJson(), HosStateChange.class).getHosState());
		TextView driver = (TextView) main.findViewById(R.id.tv_driverid);
		assertTrue(host.pumpUntil(() -> s(R.string.login).equals(login.getText().toString()), 10000));
		assertEquals(s(R.string.nodriver), driver.getText().toString());
		// with the fix, the service kept the geocoded city
		String geocoded = OnePlaceGeocoder.CITY + "," + OnePlaceGeocoder.STATE;
		assertTrue(host.pumpUntil(() -> LoginTest.cities().contains(geocoded), 5000));

		login.performClick();
		w = new WizardDriver(host.nextWizard());
		w.type(R.id.wizard_text_field, "1003");
		w.next();
		w.pick(s(R.string.yes));
		w.next();
		// pre-trip done; without a form it goes straight to safe-to-operate
		w.pick(s(R.string.yes));
		w.next();
		w.pick(s(R.string.no));
		w.next();
		// no trailer, no load
		w.next();
		w.next();
		// no fix: the location page offers the saved cities and needs a city and a state
		assertEquals(s(R.string.nogpslocation), w.title());
		AutoCompleteTextView city = (AutoCompleteTextView) w.page().getView().findViewById(R.id.autocomplete);
		// The first suggestion is the city geocoded at logout, in the city,state form of the
		// history.
		assertEquals(geocoded, city.getAdapter().getItem(0));
		// Next stays disabled until both a city and a state are typed.
		assertFalse(w.next.isEnabled());
		w.type(R.id.autocomplete, "Provo");
		assertFalse(w.next.isEnabled());
		w.type(R.id.wizard_text_field_2, "UT");
		w.next();
		w.next();
		NewDriver d = gson.fromJson(host.ivmm.await("/iv/newDriver", 10000).body, NewDriver.class);
		assertEquals("1003", d.getEmpID());
		assertTrue(d.didPreTripInspection());
		assertFalse(d.isSafeToOperate());
		// The trailer and load pages were passed empty, so the haul JSON is an empty string.
		assertEquals("", d.getHaulJson());
		hos = gson.fromJson(d.getHosJson(), HosStateChange.class);
		// 30 is the code HosStatusTest pairs with personal heading.
		assertEquals(30, hos.getHosState());
		// The typed city and state are joined with a dash in the command, but stored with a comma
		// in the city history.
		assertEquals("Provo-UT", hos.getCityState());
		assertTrue(host.pumpUntil(() -> LoginTest.cities().contains("Provo,UT"), 5000));
	}

	@Test
	public void aPostTripDoneEarlierSavesNoFormWhenThisOneIsDeclined() throws Exception {
		// the unit reports a post-trip done earlier (incMask 0x80); the driver has not driven since
		host = DriverUnit.start();
		FormsSyncTest.synced(host, 3);
		host.main.get().findViewById(R.id.button_login).performClick();
		WizardDriver w = new WizardDriver(host.nextWizard());
		w.pick(s(R.string.yes));
		w.next();
		w.pick(s(R.string.hos_offdutyclear));
		w.next();
		// no post-trip inspection, confirmed
		w.pick(s(R.string.no));
		w.next();
		w.pick(s(R.string.no));
		w.next();
		w.pick(s(R.string.yes));
		w.next();
		// Declining posts clearDriver with no post-trip inspection.
		ClearDriver clear = gson.fromJson(DriverUnit.submit(host, w, "/iv/clearDriver", 1).body, ClearDriver.class);
		assertFalse(clear.isPostTripInspection());
		// No post-trip instance of any status is saved; the assert expects getInstances to return
		// null rather than an empty list.
		assertNull(FormDBWrapper.getInstances(ctx, FormDB.TRIGGER_POSTTRIP, InstanceItem.STATUS_ALL));
	}

	private String s(int id) {
		return ctx.getString(id);
	}
}
