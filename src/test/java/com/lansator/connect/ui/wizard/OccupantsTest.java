/*
 * Drives the Occupants wizard end to end against a unit started by DriverUnit.start. The page is
 * opened from the drawer and occupants are added through a nested wizard. One occupant then has
 * its status changed and another is cleared. Each step is checked twice: on the page's list and in
 * the /iv/chgOccState requests the unit stub recorded. The host field is shared by the test, its
 * helpers and the @After method. The page field holds the view of the page opened last, so the
 * test reopens the page before reading the list after the adds.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Occupants, opened from the main screen's drawer: the unit's list, occupants added (AddOccupant),
 * their status changed (OccupantHosStatus) and cleared; the provider hands the list to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class OccupantsTest {
	private Host host;
	private View page;

	@After
	public void stop() {
		// host is still null when DriverUnit.start throws, and this guard keeps a second exception
		// from hiding that failure.
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void occupantsAddedChangedAndClearedReachTheUnit() throws Exception {
		host = DriverUnit.start();
		open();
		// Waits for the unit's occupant list push so the page starts from the unit's list, then
		// pumps briefly so the page can show it.
		assertNotNull(host.ivmm.awaitPush("/it/occupantList", 10000));
		host.pump(100);
		assertEquals("[]", listed());

		// The driver at the wheel is no occupant: nothing is sent
		add("1001", R.string.hos_traveling);
		add("1003", R.string.hos_traveling);
		add("1002", R.string.hos_sleeperberth);
		// Waiting for 1002, the last add, means both earlier sends have arrived before the exact
		// list is compared.
		assertTrue(host.pumpUntil(() -> changes().contains("1002"), 10000));
		// 1003 was picked as traveling but goes out with hosState 29, and later lists as occupant
		// travel time; 1002 in sleeper berth goes out as 1. Both carry the loopback ipAddr.
		assertEquals("[/iv/chgOccState {\"empID\":\"1003\",\"hosState\":29,\"ipAddr\":\"127.0.0.1\"}, "
				+ "/iv/chgOccState {\"empID\":\"1002\",\"hosState\":1,\"ipAddr\":\"127.0.0.1\"}]", changes());

		// The page is reopened so listed() reads a fresh adapter; 1002 comes first in it although
		// 1003 was added first.
		open();
		String both = "[1002 -- " + str(R.string.hos_sleeperberth) + ", 1003 -- " + str(R.string.hos_occupanttraveltime) + "]";
		assertTrue(host.pumpUntil(() -> listed().equals(both), 10000));
		// Only the first row is read, and only its first column is checked for 1003.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.lansator.Connect/occupants"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertTrue(c.getString(0), c.getString(0).contains("1003"));
		c.close();

		// Row 1 is 1003 here. The status button opens its own wizard, off duty is picked, and two
		// Next taps finish it; the change goes out as hosState 8.
		select(1);
		page.findViewById(R.id.button_occ_status).performClick();
		WizardDriver status = new WizardDriver(host.nextWizard());
		status.pick(str(R.string.hos_offduty));
		status.next();
		status.next();
		assertTrue(host.pumpUntil(() -> changes().endsWith("/iv/chgOccState {\"empID\":\"1003\",\"hosState\":8,\"ipAddr\":\"127.0.0.1\"}]"), 10000));

		// Row 0 is 1002. Clearing drops it from the list at once, checked without pumping, and
		// sends hosState 255 with an empty ipAddr.
		select(0);
		page.findViewById(R.id.button_occ_clear).performClick();
		assertEquals("[1003 -- " + str(R.string.hos_occupanttraveltime) + "]", listed());
		assertTrue(host.pumpUntil(() -> changes().endsWith("/iv/chgOccState {\"empID\":\"1002\",\"hosState\":255,\"ipAddr\":\"\"}]"), 10000));
	}

	/** Opens Occupants from the drawer */
	private void open() {
		// Drawer item 5 opens Occupants; the new wizard activity is taken from the host and its
		// current page's view is kept in page.
		host.main.get().onNavigationDrawerItemSelected(5);
		page = new WizardDriver(host.nextWizard()).page().getView();
	}

	/** Adds an occupant with a status through AddOccupant */
	private void add(String id, int status) {
		// The id goes on the first AddOccupant page and the status is picked on the second; a
		// third Next ends the wizard, which must then be finishing.
		page.findViewById(R.id.button_occ_add).performClick();
		WizardDriver add = new WizardDriver(host.nextWizard());
		add.type(R.id.wizard_text_field, id);
		add.next();
		add.pick(str(status));
		add.next();
		add.next();
		assertTrue(add.activity.isFinishing());
	}

	private void select(int row) {
		ListView list = (ListView) page.findViewById(R.id.lv_occupants);
		// Row is passed as both position and id, and getChildAt only reaches rows currently on
		// screen.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** The occupants listed */
	private String listed() {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = ((ListView) page.findViewById(R.id.lv_occupants)).getAdapter();
		// A null adapter yields "[]", the same text as an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows.toString();
	}

	/** The occupant changes the unit received */
	private String changes() {
		List<String> changes = new ArrayList<String>();
		// Keeps only occupant state changes, in the order the unit stub recorded them, each
		// formatted as path, space, body.
		host.ivmm.requests().stream().filter(r -> r.path.equals("/iv/chgOccState")).forEach(r -> changes.add(r.path + " " + r.body));
		return changes.toString();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
