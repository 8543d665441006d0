/*
 * Opens Check Hours from the drawer and works its page directly through view ids, since it is a
 * single page. Driver ids are typed and checked one by one, and each check sends /iv/checkHours to
 * the stub unit. The listed ids and their time cells are compared, and then one row and all rows
 * are cleared. Every list change is awaited with pumpUntil, because the adapter updates only after
 * the unit answers.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansator.commands.TimeRemaining;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Check Hours, opened from the main screen's drawer: drivers' hours asked of the unit, listed,
 * cleared one by one or all at once.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckHoursTest {
	private Host host;
	/**
	 * The opened page's root view, set once the wizard starts and read by every helper.
	 */
	private View page;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void checksListsAndClearsDriversHours() throws Exception {
		host = DriverUnit.start();
		host.main.get().onNavigationDrawerItemSelected(4);
		page = new WizardDriver(host.nextWizard()).page().getView();
		// The adapter is set only after the page has set itself up, so the test waits for it
		// before counting.
		assertTrue(host.pumpUntil(() -> list().getAdapter() != null, 10000));
		assertEquals(0, list().getAdapter().getCount());

		// An empty id is not sent
		check("");
		// Only two checkHours requests are counted below, which shows that the empty id sent none.
		check("1003");
		assertTrue(host.pumpUntil(() -> ids().equals("[1003]"), 10000));
		check("1001");
		// 1001 is listed before 1003 although it was checked second.
		assertTrue(host.pumpUntil(() -> ids().equals("[1001, 1003]"), 10000));
		assertEquals(2, host.ivmm.requests().stream().filter(r -> r.path.equals("/iv/checkHours")).count());
		// The driver at the wheel has the unit's clocks, another driver a full day
		assertEquals("08:12", cell(0, R.id.checkhours_driving));
		assertEquals("10:30", cell(0, R.id.checkhours_onduty));
		assertEquals("11:00", cell(1, R.id.checkhours_driving));

		// Selecting the row of 1003 makes the clear button visible and marks that row to be
		// cleared.
		list().performItemClick(list().getChildAt(1), 1, 1);
		Button clear = (Button) page.findViewById(R.id.button_checkhours_clear);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertTrue(host.pumpUntil(() -> ids().equals("[1001]"), 10000));

		page.findViewById(R.id.button_checkhours_all).performClick();
		assertTrue(host.pumpUntil(() -> ids().equals("[]"), 10000));
	}

	private void check(String id) {
		((TextView) page.findViewById(R.id.edit_checkhours_driverid)).setText(id);
		page.findViewById(R.id.button_checkhours_check).performClick();
	}

	private ListView list() {
		return (ListView) page.findViewById(R.id.lv_checkhours);
	}

	/** The ids listed */
	private String ids() {
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = list().getAdapter();
		// The null check lets ids() be polled before the adapter exists; it then gives "[]".
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ids.add(((TimeRemaining) adapter.getItem(i)).getEmpID());
		}
		return ids.toString();
	}

	private String cell(int row, int id) {
		// Passing a null convertView makes the adapter build a fresh row to read from.
		return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(id)).getText().toString();
	}
}
