/*
 * Tests Login when inspection forms are involved. A failed pre-trip saved earlier is reviewed and
 * signed off as repaired, then the previous driver's missed post-trip is filled in, then a new
 * pre-trip. The test seeds the form database and writes an edited state file so the unit starts
 * unsafe with trailer TR-9. It then moves the stub unit through a drive and a logout before driver
 * 1003 logs in. It ends by polling the forms service for both submitted instances, found by
 * formID, and checks the driver ID and XML each carries.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lansator.Forms.FileIO;
import com.lansator.Forms.FormDB;
import com.lansator.Forms.FormDBWrapper;
import com.lansator.Forms.FormsSyncTest;
import com.lansator.Forms.InstanceItem;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.connect.ui.wizard.model.LabelListPage;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The inspection forms of Login: the last failed pre-trip form reviewed, the previous driver's
 * missed post-trip form and a new pre-trip form filled in, saved and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFormsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private Host host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void driverReviewsTheFailedPretripAndFillsInTheMissedPosttripAndANewPretrip() throws Exception {
		// the last driver's pre-trip found the brakes defective: the unit reports the truck not
		// safe to operate, with no post-trip done (incMask without 0x10 and 0x80), and trailer TR-9
		FileIO.mkdirs();
		// An uploaded pre-trip by driver 1002 gives Login a last form to show; the review page
		// reads its answers back from this XML.
		InstanceItem failed = new InstanceItem(0, 1, 0, InstanceItem.STATUS_UPLOADED, FormDB.TRIGGER_PRETRIP, "1002", null, null,
				40760800, -111891000, 12345600, 100, 200, 300, null);
		FormDBWrapper.saveInstance(ctx, failed, "<pretrip id=\"1\"><brakes>defect</brakes><tires>ok</tires><lights>ok</lights>"
				+ "<odometer>123456</odometer><notes>Air leak</notes></pretrip>");
		String state = new String(Files.readAllBytes(Paths.get("stubs/ivmm/state.properties")), "UTF-8");
		Path unsafe = Paths.get("target/unsafe.properties");
		// Turns incMask 217 into 73, which is 217 with 0x10 and 0x80 cleared (0xD9 & ~0x90 =
		// 0x49), and fills in the empty trailerID. The result goes to a separate file under
		// target, so the stub defaults stay as they are.
		Files.write(unsafe, state.replace("incMask=217", "incMask=73").replace("trailerID=", "trailerID=TR-9").getBytes("UTF-8"));
		host = new Host(unsafe.toString());
		assertTrue(host.connected(15000));
		FormsSyncTest.synced(host, 3);
		TextView trailer = (TextView) host.main.get().findViewById(R.id.button_trailer);
		// The trailer button showing TR-9 proves the app has read the edited state.
		assertTrue(host.pumpUntil(() -> "TR-9".equals(trailer.getText().toString()), 10000));
		// driver 1001 drives, stops and is logged out with no post-trip done
		TextView login = (TextView) host.main.get().findViewById(R.id.button_login);
		synchronized (host.ivmm) {
			// A driver with a nonzero speed makes the app disable login; waiting for that proves
			// the drive was seen before the stop below.
			host.ivmm.state().setEmpID("1001");
			host.ivmm.state().setSpeed(58);
		}
		assertTrue(host.pumpUntil(() -> !login.isEnabled(), 10000));
		synchronized (host.ivmm) {
			host.ivmm.state().setSpeed(0);
			host.ivmm.state().setEmpID("");
			host.ivmm.state().setPrevEmpID("1001");
		}
		// Login comes back enabled and labelled login only after speed 0, an empty empID and
		// previous driver 1001 have all reached the app.
		assertTrue(host.pumpUntil(() -> login.isEnabled() && ctx.getString(R.string.login).equals(login.getText().toString()), 10000));

		login.performClick();
		WizardDriver w = new WizardDriver(host.nextWizard());
		w.type(R.id.wizard_text_field, "1003");
		w.next();
		w.pick(ctx.getString(R.string.no));
		w.next();
		// the last form under review
		w.pick(ctx.getString(R.string.yes));
		w.next();
		// The review page is read from the wizard model at the pager's current index, not from its
		// views.
		LabelListPage review = (LabelListPage) w.activity.onGetModel().getCurrentPageSequence().get(w.pager.getCurrentItem());
		// Keys join the form kind, question number and label; defect in the saved XML shows as
		// Defect, and the notes element shows as Remarks.
		assertEquals("PRE TRIP 1: Brakes = Defect", review.getText1key() + " = " + review.getText1value());
		assertEquals("PRE TRIP 5: Remarks = Air leak", review.getText5key() + " = " + review.getText5value());
		w.next();
		// repaired by mechanic M-4
		w.pick(ctx.getString(R.string.yes));
		w.next();
		w.type(R.id.wizard_text_field, "M-4");
		w.next();
		w.next();

		// the previous driver's missed post-trip inspection
		assertEquals(String.format(ctx.getString(R.string.missingpostquestion), "1001"), w.title());
		w.pick(ctx.getString(R.string.yes));
		w.next();
		w.pick("OK");
		w.next();
		// Coupling answered Defect; the page after it is passed without an answer before the note
		// is typed.
		w.pick("Defect");
		w.next();
		w.next();
		w.type(R.id.wizard_text_field, "Coupling pin worn");
		w.next();

		// the new pre-trip inspection
		w.pick(ctx.getString(R.string.yes));
		w.next();
		w.pick("OK");
		w.next();
		w.pick("OK");
		w.next();
		w.pick("Defect");
		w.next();
		w.type(R.id.wizard_text_field, "123457");
		w.next();
		w.type(R.id.wizard_text_field, "Left marker out");
		w.next();
		w.pick(ctx.getString(R.string.yes));
		w.next();
		w.next();
		w.next();
		assertEquals(ctx.getString(R.string.review), w.title());
		w.next();

		// both saved with the login, each with its own answers, and sent on the syncs that the
		// saves ask for
		assertTrue(host.pumpUntil(() -> sent(1) != null && sent(2) != null, 15000));
		assertEquals("1003", sent(1).get("empid").getAsString());
		// formID 1 is the new pre-trip: brakes and tires OK, lights Defect, the odometer and the
		// note, with answers lowercased in the XML.
		assertTrue(sent(1).get("xml").getAsString().contains("<brakes>ok</brakes><tires>ok</tires><lights>defect</lights>"
				+ "<odometer>123457</odometer><notes>Left marker out</notes>"));
		assertEquals("1003", sent(2).get("empid").getAsString());
		// formID 2 is the missed post-trip, saved under 1003 who filled it in; its unanswered
		// defects page is written as an empty element.
		assertTrue(sent(2).get("xml").getAsString().contains("<brakes>ok</brakes><coupling>defect</coupling><defects />"
				+ "<notes>Coupling pin worn</notes>"));
	}

	/** The instance of the form that reached the forms service, if any */
	private JsonObject sent(int formID) {
		// Returns the first instance with this formID, or null so the poll above keeps waiting.
		return host.forms.submitted().stream().filter(f -> f.get("formID").getAsInt() == formID).findFirst().orElse(null);
	}
}
