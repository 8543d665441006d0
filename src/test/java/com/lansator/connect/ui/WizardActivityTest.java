/*
 * Drives WizardActivity through whole wizards with a WizardDriver and checks branching, required
 * answers, the review page and the posted command. Each test opens a wizard through start(), which
 * builds the launch intent from a wizard class and a UIData. submit() starts a stub unit only for
 * the Submit click and returns what the stub received. The recreate test shows that the page
 * sequence and its answers survive the activity being rebuilt.
 */
package com.lansator.connect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.HosStatus;
import com.lansator.connect.ui.wizard.Load;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.stubs.IvmmStub;
import com.lansator.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Wizards walked in WizardActivity: a driver changes the HOS status, and enters the haul info.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {
	/**
	 * Replaced by start() and after a recreate, because a driver holds the views of a single
	 * activity instance.
	 */
	private WizardDriver w;

	@Test
	public void hosStatusWizardWalksBranchesAndPostsTheAnswers() throws Exception {
		start(HosStatus.class, driver());

		// A service update reaches the model and does not come back to the activity
		w.activity.onUpdate(new Bundle());

		// The status is required: Next is off and no page lies beyond it
		assertEquals(w.activity.getString(R.string.hosstatus), w.titles().get(0));
		// The adapter holds pages only up to the first unanswered required page, so the count is 1
		// here.
		assertFalse(w.next.isEnabled());
		assertEquals(1, w.pager.getAdapter().getCount());

		// The answer picks the pages that follow
		w.pick(5);
		assertEquals(3, w.titles().size());
		assertEquals(w.activity.getString(R.string.hos_cantcontinue), w.titles().get(1));
		w.pick(1);
		assertEquals(2, w.titles().size());
		w.pick(5);
		assertEquals(3, w.titles().size());

		w.next();
		assertEquals(1, w.pager.getCurrentItem());
		// The reason page is required as well, so Next stays off until it has an answer.
		assertFalse(w.next.isEnabled());
		w.pick(1);
		assertTrue(w.next.isEnabled());
		w.next();

		// The review lists both answers, and Submit posts them to the unit
		assertEquals(w.activity.getString(R.string.btn_submit), w.next.getText().toString());
		ListAdapter review = w.list().getAdapter();
		assertEquals(2, review.getCount());
		ReviewItem reason = (ReviewItem) review.getItem(1);
		assertEquals(w.activity.getString(R.string.hos_cantcontinue), reason.getTitle());
		assertEquals(w.activity.getString(R.string.unsafevehicle), reason.getDisplayValue());

		// submit() joins the path and body with a space.
		assertEquals("/iv/cantContinue {\"reason\":2}", submit());
		assertTrue(w.activity.isFinishing());
	}

	@Test
	public void recreatedWizardKeepsTheBranchAndItsAnswers() {
		ActivityController<WizardActivity> controller = start(HosStatus.class, driver());
		w.pick(5);
		w.next();
		w.pick(1);

		// recreate() destroys the activity and builds a new instance, as a rotation would; the old
		// driver's views belong to the destroyed instance, so a new driver is needed.
		w = new WizardDriver(controller.recreate());
		assertEquals(3, w.titles().size());
		Page reason = w.activity.onGetModel().getCurrentPageSequence().get(1);
		// The page keeps its answer in its data under the key "_".
		assertEquals(w.activity.getString(R.string.unsafevehicle), reason.getData().getString("_"));
	}

	@Test
	public void loadWizardPostsTrailerServiceAndTickedLoads() throws Exception {
		UIData uiData = driver();
		// The service number set here is posted back as serviceID.
		uiData.serviceNo = "S7";
		uiData.formssetting = 0;
		uiData.pretripsetting = 2;
		start(Load.class, uiData);

		w.type(R.id.wizard_text_field, "TR12");
		w.next();
		// Both picks stay ticked on the same page, and the review joins them with ", ".
		w.pick(0);
		w.pick(1);
		w.next();

		// Index 2 is the review item of the load page.
		ReviewItem load = w.review().get(2);
		assertEquals(w.activity.getString(R.string.load), load.getTitle());
		assertEquals(w.activity.getString(R.string.newload) + ", " + w.activity.getString(R.string.hazardousload), load.getDisplayValue());
		assertEquals("/iv/haulInfo {\"trailerID\":\"TR12\",\"serviceID\":\"S7\",\"newLoad\":true,\"hazMat\":true,"
				+ "\"inspectionRequired\":true,\"preTripInspection\":true,\"safeToOperate\":true}", submit());
	}

	/** A driver with a GPS fix, whose unit is on this machine */
	private static UIData driver() {
		UIData uiData = new UIData();
		uiData.empID = uiData.tabEmpID = "1234";
		// Five satellites count as a GPS position here; DriverKioskTest shows that 2 does not.
		uiData.nSats = 5;
		// Points the wizard's commands at this machine, where submit() runs the stub.
		uiData.ivmmIP = "127.0.0.1";
		return uiData;
	}

	private ActivityController<WizardActivity> start(Class<?> wizard, UIData uiData) {
		Intent intent = new Intent().putExtra(WizardActivity.ARG_WIZARD_NAME, wizard.getName())
				.putExtra(WizardActivity.ARG_UIDATA, uiData);
		// setup() takes the activity through create, start and resume, so its views exist when the
		// driver looks them up.
		ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class, intent).setup();
		w = new WizardDriver(controller);
		return controller;
	}

	/** Presses Submit; gives the path and body the unit at 127.0.0.1:8080 receives */
	private String submit() throws Exception {
		// The stub runs only around the click and is stopped in finally, so its port is free for
		// the next test even when the wait fails.
		IvmmStub unit = new IvmmStub();
		unit.start();
		try {
			w.next.performClick();
			// Waits up to 10000 ms for a request under /iv/; if none arrives, the test fails at
			// the next assertion.
			StubServer.Request posted = unit.await("/iv/", 10000);
			assertNotNull(posted);
			return posted.path + " " + posted.body;
		} finally {
			unit.stop();
		}
	}
}
