/*
 * Checks the app's resources in two ways under Robolectric. First, every named wizard is launched
 * through WizardActivity with a small UIData and must build its page's view. Second, every field
 * in the generated R classes must hold the id that the resource table gives for its name. Failures
 * name the wizard, or the type and field pair.
 */
package com.lansator.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;

import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.WizardDriver;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/**
	 * Each wizard that MainActivity, the drawer, the menu, the unit's push or another wizard opens
	 * finds every layout, string and drawable it asks for.
	 */
	@Test
	public void everyLaunchedWizardOpensWithItsResources() {
		UIData uiData = new UIData();
		// Both employee IDs get the same value, with five satellites and a loopback unit address,
		// so every wizard is given the same non-empty data.
		uiData.empID = uiData.tabEmpID = "1001";
		uiData.nSats = 5;
		uiData.ivmmIP = "127.0.0.1";
		for (String name : new String[] { "Login", "Logout", "HosStatus", "HosLog", "Load", "CheckHours",
				"Occupants", "AddOccupant", "OccupantHosStatus", "Inspection", "AddFuel", "DriverKiosk", "Forms",
				"About", "Ifta", "ProgramTrailer", "Settings", "SsidTab", "SsidRouter", "Troubleshooting",
				"WarningNoConnection", "WarningNoDriver" }) {
			Intent intent = new Intent().putExtra(WizardActivity.ARG_WIZARD_NAME, "com.lansator.connect.ui.wizard." + name)
					.putExtra(WizardActivity.ARG_UIDATA, uiData);
			// setup takes the activity through create, start and resume, so the page's view exists
			// before it is checked.
			WizardDriver wizard = new WizardDriver(Robolectric.buildActivity(WizardActivity.class, intent).setup());
			assertTrue(name, wizard.page().getView() != null);
			// Each activity is torn down before the next launch, so no two wizards are live at
			// once.
			wizard.controller.pause().stop().destroy();
		}
	}

	@Test
	public void everyCompiledResourceSitsAtItsIdInRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			// styleable fields are int arrays and attribute indexes, not resource ids, so
			// getIdentifier cannot check them.
			if (type == R.styleable.class)
				continue;
			for (Field f : type.getFields()) {
				// 0 for a name in R.java that no resource defines
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.lansator.connect");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					found++;
				}
			}
		}
		// A floor on the number of matches, so the test also fails when lookups find almost
		// nothing and not only on a wrong id.
		assertTrue(found > 300);
	}
}
