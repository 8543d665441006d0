package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.commands.HaulInfo;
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
		host = new Host("stubs/ivmm/state.properties");
		MainActivity main = host.main.get();
		assertTrue(host.ready(20000));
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
		synchronized (host.ivmm) {
			w.next();
			assertTrue(host.pumpUntil(() -> s(R.string.loggingin).equals(login.getText().toString()), 5000));
		}
		NewDriver d = gson.fromJson(host.ivmm.await("/iv/newDriver", 10000).body, NewDriver.class);
		assertEquals("1002", d.getEmpID());
		assertFalse(d.didPreTripInspection());
		assertTrue(d.isSafeToOperate());
		assertTrue(d.isDOTrip());
		HosStateChange hos = gson.fromJson(d.getHosJson(), HosStateChange.class);
		assertEquals(3, hos.getHosState());
		assertEquals(40760800, hos.getLat());
		HaulInfo haul = gson.fromJson(d.getHaulJson(), HaulInfo.class);
		assertEquals("TR-9", haul.getTrailerID());
		assertEquals("SV-1", haul.getServiceID());
		assertTrue(haul.isNewLoad());
		assertFalse(haul.isHazMat());

		TextView driver = (TextView) main.findViewById(R.id.tv_driverid);
		assertTrue(host.pumpUntil(() -> "Luis Ortega".equals(driver.getText().toString()), 15000));
		assertEquals(s(R.string.logout), login.getText().toString());
		// with a fix, the service keeps the geocoded city of the login
		assertTrue(host.pumpUntil(() -> cities().contains(OnePlaceGeocoder.CITY + "," + OnePlaceGeocoder.STATE), 5000));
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
