/*
 * Builds MainActivity under Robolectric and finds its navigation drawer fragment. It checks that
 * the drawer's list has no adapter until a connected update arrives. Two identical updates then
 * show that the entries are rebuilt rather than appended. Finally it clicks the last entry and
 * checks that the started intent names WizardActivity with the About wizard.
 */
package com.lansator.connect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.About;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's drawer opens the wizard picked in it.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

	@Test
	public void drawerListsTheWizardsOnceConnectedAndOpensThePickedOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getFragmentManager().findFragmentById(R.id.navigation_drawer);
		ListView list = (ListView) drawer.getView();

		// Nothing to pick before the first update
		assertFalse(drawer.isDrawerOpen());
		// A null adapter means there are no entries to pick yet.
		assertNull(list.getAdapter());

		// Each update sets the entries up again
		Bundle connected = new Bundle();
		connected.putBoolean("connected", true);
		main.onUpdate(connected);
		// The same bundle is sent twice; a count of 11 rather than 22 shows that each update
		// replaces the entries.
		main.onUpdate(connected);
		// Runs the tasks posted to the main looper so the adapter is in place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, list.getAdapter().getCount());

		// Position 10 is the eleventh and last entry; the same value is passed as both the
		// position and the id.
		list.performItemClick(list.getChildAt(10), 10, 10);
		// Robolectric records started activities instead of launching them, so the intent is read
		// back here.
		Intent wizard = shadowOf(main).getNextStartedActivity();
		assertEquals(WizardActivity.class.getName(), wizard.getComponent().getClassName());
		assertEquals(About.class.getName(), wizard.getStringExtra(WizardActivity.ARG_WIZARD_NAME));
	}
}
