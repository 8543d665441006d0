package com.lansator.connect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.HosStatus;
import com.lansator.connect.ui.wizard.Load;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Wizards walked in WizardActivity: a driver changes the HOS status, and enters the haul info.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {
	private WizardActivity activity;
	private ViewPager pager;
	private Button next;

	@Test
	public void hosStatusWizardWalksBranchesAndPostsTheAnswers() throws Exception {
		start(HosStatus.class, driver());

		// A service update reaches the model and does not come back to the activity
		activity.onUpdate(new Bundle());

		// The status is required: Next is off and no page lies beyond it
		assertEquals(activity.getString(R.string.hosstatus), titles().get(0));
		assertFalse(next.isEnabled());
		assertEquals(1, pager.getAdapter().getCount());

		// The answer picks the pages that follow
		pick(5);
		assertEquals(3, titles().size());
		assertEquals(activity.getString(R.string.hos_cantcontinue), titles().get(1));
		pick(1);
		assertEquals(2, titles().size());
		pick(5);
		assertEquals(3, titles().size());

		next();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(next.isEnabled());
		pick(1);
		assertTrue(next.isEnabled());
		next();

		// The review lists both answers, and Submit posts them to the unit
		assertEquals(activity.getString(R.string.btn_submit), next.getText().toString());
		ListAdapter review = list().getAdapter();
		assertEquals(2, review.getCount());
		ReviewItem reason = (ReviewItem) review.getItem(1);
		assertEquals(activity.getString(R.string.hos_cantcontinue), reason.getTitle());
		assertEquals(activity.getString(R.string.unsafevehicle), reason.getDisplayValue());

		assertEquals("/iv/cantContinue {\"reason\":2}", submit());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedWizardKeepsTheBranchAndItsAnswers() {
		ActivityController<WizardActivity> controller = start(HosStatus.class, driver());
		pick(5);
		next();
		pick(1);

		shown(controller.recreate());
		assertEquals(3, titles().size());
		Page reason = activity.onGetModel().getCurrentPageSequence().get(1);
		assertEquals(activity.getString(R.string.unsafevehicle), reason.getData().getString("_"));
	}

	@Test
	public void loadWizardPostsTrailerServiceAndTickedLoads() throws Exception {
		UIData uiData = driver();
		uiData.serviceNo = "S7";
		uiData.formssetting = 0;
		uiData.pretripsetting = 2;
		start(Load.class, uiData);

		((TextView) pager.findViewById(R.id.wizard_text_field)).setText("TR12");
		next();
		pick(0);
		pick(1);
		next();

		ReviewItem load = (ReviewItem) list().getAdapter().getItem(2);
		assertEquals(activity.getString(R.string.load), load.getTitle());
		assertEquals(activity.getString(R.string.newload) + ", " + activity.getString(R.string.hazardousload), load.getDisplayValue());
		assertEquals("/iv/haulInfo {\"trailerID\":\"TR12\",\"serviceID\":\"S7\",\"newLoad\":true,\"hazMat\":true,"
				+ "\"inspectionRequired\":true,\"preTripInspection\":true,\"safeToOperate\":true}", submit());
	}

	/** A driver with a GPS fix, whose unit is on this machine */
	private static UIData driver() {
		UIData uiData = new UIData();
		uiData.empID = uiData.tabEmpID = "1234";
		uiData.nSats = 5;
		uiData.ivmmIP = "127.0.0.1";
		return uiData;
	}

	private ActivityController<WizardActivity> start(Class<?> wizard, UIData uiData) {
		Intent intent = new Intent().putExtra(WizardActivity.ARG_WIZARD_NAME, wizard.getName())
				.putExtra(WizardActivity.ARG_UIDATA, uiData);
		ActivityController<WizardActivity> controller = Robolectric.buildActivity(WizardActivity.class, intent).setup();
		shown(controller);
		return controller;
	}

	private void shown(ActivityController<WizardActivity> controller) {
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.wiz_pager);
		next = (Button) activity.findViewById(R.id.wiz_next_button);
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void next() {
		next.performClick();
		idle();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Page page : activity.onGetModel().getCurrentPageSequence()) {
			titles.add(page.getTitle());
		}
		return titles;
	}

	/** The list of the page on screen */
	private ListView list() {
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return (ListView) page.getView().findViewById(android.R.id.list);
	}

	private void pick(int position) {
		ListView list = list();
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/** Presses Submit; gives the path and body the unit at 127.0.0.1:8080 receives */
	private String submit() throws Exception {
		final String[] posted = new String[1];
		final CountDownLatch received = new CountDownLatch(1);
		HttpServer unit = bindUnitPort();
		unit.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			exchange.getRequestBody().transferTo(body);
			posted[0] = exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			received.countDown();
		});
		unit.start();
		try {
			next.performClick();
			assertTrue(received.await(10, TimeUnit.SECONDS));
		} finally {
			unit.stop(0);
		}
		return posted[0];
	}

	/** The unit's port, which other test runs on this machine may hold for a while */
	private static HttpServer bindUnitPort() throws Exception {
		for (int tries = 1; ; tries++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
			} catch (BindException e) {
				if (tries == 60) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}
}
