/*
 * Drives the main activity inside a Host whose ivmm server reports the unit's state, then checks
 * the screen as that state changes. Tests change host.ivmm.state() while holding the ivmm lock and
 * then poll with pumpUntil until the screen catches up, because updates pass through the service
 * and the main looper. The drawer tests read which wizard an item would open from the
 * ARG_WIZARD_NAME extra of the next started activity. After each test, stop shuts down whatever
 * host the test created.
 */
package com.lansator.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.wizard.About;
import com.lansator.connect.ui.wizard.CheckHours;
import com.lansator.connect.ui.wizard.WarningNoConnection;
import com.lansator.connect.ui.wizard.WarningNoDriver;
import com.lansator.stubs.Host;
import com.lansator.stubs.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main screen run against the unit's stand-in: its live data, the drawer's gates and the
 * lock while the vehicle moves.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Host host;

	@After
	public void stop() {
		// Null when a test failed before it created a host.
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void unitDataShowsDriverHoursTruckTrailerAndUse() throws Exception {
		host = parked("stubs/ivmm/driver.properties");
		// Polls rather than asserting at once, because the driver's name appears only after the
		// service has connected and passed the unit's data to the screen.
		assertTrue(host.pumpUntil(() -> text(R.id.tv_driverid).equals("Dana Whitfield"), 20000));
		assertEquals("local", text(R.id.tv_truckno));
		assertEquals(str(R.string.hos_driving), text(R.id.tv_hosstate));
		// While driving, the text is black on the green state button; the on-duty state below
		// turns it white on yellow.
		assertEquals(Color.BLACK, ((TextView) view(R.id.tv_hosstate)).getCurrentTextColor());
		assertEquals(R.drawable.drivestate_green, background(R.id.button_hosstate));
		assertEquals("08:12", text(R.id.tv_hosrow1time));
		assertEquals("10:30", text(R.id.tv_hosrow2time));
		assertEquals("TR-204", text(R.id.button_trailer));
		assertEquals(str(R.string.publicaccess), text(R.id.button_ifta));

		// Another driver on duty, no trailer, off the public road
		synchronized (host.ivmm) {
			host.ivmm.state().setEmpID("1002");
			host.ivmm.state().setHosState(3);
			host.ivmm.state().setDrivingTimeRemaining(3600);
			host.ivmm.state().setTrailerID("");
			host.ivmm.state().setIncMask(216);
		}
		assertTrue(host.pumpUntil(() -> text(R.id.tv_driverid).equals("Luis Ortega"), 20000));
		assertEquals(str(R.string.hos_ondutynotdriving), text(R.id.tv_hosstate));
		assertEquals(Color.WHITE, ((TextView) view(R.id.tv_hosstate)).getCurrentTextColor());
		assertEquals(R.drawable.drivestate_yellow, background(R.id.button_hosstate));
		// 3600 seconds of driving time shows as 01:00, in hours and minutes.
		assertEquals("01:00", text(R.id.tv_hosrow1time));
		// An empty trailer ID shows the notrailer string, not a blank button.
		assertEquals(str(R.string.notrailer), text(R.id.button_trailer));
		// Together with the changes above, the new incMask switches the IFTA button to private
		// access with an orange background.
		assertEquals(str(R.string.privateaccess), text(R.id.button_ifta));
		assertEquals(R.drawable.ifta_orange, background(R.id.button_ifta));
	}

	@Test
	public void drawerSendsDriverOnlyItemsToTheNoDriverWarning() throws Exception {
		host = parked("stubs/ivmm/state.properties");
		assertTrue(host.connected(20000));
		assertEquals(WarningNoDriver.class.getName(), pick(2));	// HOS log
		// With no driver reported, position 4 still opens CheckHours itself.
		assertEquals(CheckHours.class.getName(), pick(4));
	}

	@Test
	public void drawerSendsAllButAboutToTheNoConnectionWarning() throws Exception {
		// A cradle that knows no unit holds the port the app would answer the unit's address on
		AtomicInteger asked = new AtomicInteger();
		HttpServer cradle = HttpServer.create(new InetSocketAddress("127.0.0.1", 8290), 0);
		// Every request is counted and answered 404 with no body (-1), so the test can wait until
		// the app has asked at least once.
		cradle.createContext("/", exchange -> {
			asked.incrementAndGet();
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		cradle.start();
		try {
			host = new Host("stubs/ivmm/driver.properties");
			// Waiting for a request shows that the app tried the cradle before the not-connected
			// text is checked.
			assertTrue(host.pumpUntil(() -> asked.get() > 0, 20000));
			assertEquals(str(R.string.notconnected), text(R.id.tv_truckno));
			assertEquals(WarningNoConnection.class.getName(), pick(1));	// HOS status
			// Position 10 is About, the one item that still opens without a connection.
			assertEquals(About.class.getName(), pick(10));
		} finally {
			cradle.stop(0);
		}
	}

	@Test
	public void movingLocksTheScreenAndClosesTheWizard() throws Exception {
		host = parked("stubs/ivmm/driver.properties");
		assertTrue(host.pumpUntil(() -> text(R.id.tv_driverid).equals("Dana Whitfield"), 20000));
		// Opens the CheckHours wizard while parked, so it is already open when the vehicle starts
		// moving.
		host.main.get().onNavigationDrawerItemSelected(4);
		ActivityController<WizardActivity> wizard = host.nextWizard();

		synchronized (host.ivmm) {
			// A non-zero speed, set under the lock, must close the open wizard and disable the
			// screen's controls.
			host.ivmm.state().setSpeed(58);
		}
		// The wizard closing and the controls locking are each waited for separately, since they
		// may change on different passes.
		assertTrue(host.pumpUntil(() -> wizard.get().isFinishing(), 20000));
		assertTrue(host.pumpUntil(() -> !view(R.id.button_login).isEnabled(), 20000));
		assertFalse(view(R.id.button_hosstate).isEnabled());
		assertFalse(view(R.id.button_trailer).isEnabled());
		assertFalse(view(R.id.button_ifta).isEnabled());
		assertFalse(view(R.id.drawer_layout).isEnabled());
		host.main.get().onNavigationDrawerItemSelected(4);
		// A drawer pick while moving must start no activity at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void switchesShowTheUnitsStateAndTurnItsIgnition() throws Exception {
		host = parked("stubs/ivmm/state.properties");
		Switch services = (Switch) view(R.id.appSwitch);
		Switch ignition = (Switch) view(R.id.ignitionSwitch);
		// Both switches show the unit's state only after the first report, so the test waits for
		// the ignition to be on and enabled.
		assertTrue(host.pumpUntil(() -> ignition.isChecked() && ignition.isEnabled(), 20000));
		assertTrue(services.isChecked());
		assertEquals(View.VISIBLE, services.getVisibility());

		ignition.performClick();
		assertTrue(host.pumpUntil(() -> posted("/iv/ignition") != null, 10000));
		// Clicking the ignition while it is on POSTs state 0 to the unit.
		assertEquals("{\"state\":0}", posted("/iv/ignition").body);

		// Services off: the unit's apps are told to stop, and the ignition can't be turned
		services.performClick();
		assertTrue(host.pumpUntil(() -> !ignition.isEnabled(), 10000));
		assertFalse(services.isChecked());
		// The last broadcast sent must be STOP, because reduce((a, b) -> b) keeps the final
		// element.
		assertEquals("com.lansator.inthincapi.STOP", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().reduce((a, b) -> b).get().getAction());
		services.performClick();
		// Turning services back on starts a service with the START action instead of sending a
		// broadcast.
		assertEquals("com.lansator.inthincapi.START", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
		assertTrue(host.pumpUntil(() -> ignition.isEnabled(), 10000));
		// Once services are back, the ignition is enabled again but unchecked, after the off
		// request sent above.
		assertFalse(ignition.isChecked());
	}

	/** The request the unit got on the path, if any */
	private StubServer.Request posted(String path) {
		// Only the first matching request counts; later posts to the same path are ignored.
		return host.ivmm.requests().stream().filter(r -> r.path.equals(path)).findFirst().orElse(null);
	}

	/** A host whose unit reports the given state with the vehicle standing */
	private static Host parked(String state) throws Exception {
		Host host = new Host(state);
		// Speed is 0 before any test waits, so no test begins with the moving lock on.
		host.ivmm.state().setSpeed(0);
		return host;
	}

	/** Picks a drawer item; gives the wizard it opens */
	private String pick(int position) {
		host.main.get().onNavigationDrawerItemSelected(position);
		// pump(0) runs what is already queued, so the drawer's startActivity is recorded before it
		// is read.
		host.pump(0);
		// Throws NullPointerException when the pick started no activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(WizardActivity.ARG_WIZARD_NAME);
	}

	private View view(int id) {
		return host.main.get().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int background(int id) {
		// Compares the resource id the background was created from, so a look-alike drawable under
		// another id fails.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
