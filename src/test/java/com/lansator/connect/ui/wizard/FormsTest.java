/*
 * Runs the Forms wizard three times from the drawer. The first run picks a template, fills it in
 * and saves it, and the test waits for the sync to send the instance XML. The second run reopens
 * the completed instance to check its answers. The third opens a completed instance saved straight
 * into the form database with no exceptions. Picking from the first wizard opens a second wizard,
 * so a new WizardDriver is built over host.nextWizard() each time.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lansator.Forms.FormDB;
import com.lansator.Forms.FormDBWrapper;
import com.lansator.Forms.FormsSyncTest;
import com.lansator.Forms.InstanceItem;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Forms wizard from the main screen's drawer: a template filled in, saved and sent, then
 * reviewed.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
	/**
	 * The application context supplies the wizard's strings and the form database.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private Host host;

	@After
	public void stop() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void driverFillsATemplateThatTheNextSyncSendsAndReviewsIt() throws Exception {
		host = DriverUnit.start();

		// the drawer's Forms asks for a sync, which brings the templates
		host.main.get().onNavigationDrawerItemSelected(9);
		// Waits for the sync started by the drawer to bring the templates before the wizard is
		// read.
		assertTrue(host.pumpUntil(() -> FormsSyncTest.ready(3), 15000));
		WizardDriver w = new WizardDriver(host.nextWizard());
		w.pick(ctx.getString(R.string.forms_templates));
		w.next();
		w.pick("Delivery receipt");
		w.next();

		// Picking a template opens the form in a separate wizard activity.
		w = new WizardDriver(host.nextWizard());
		w.type(R.id.wizard_text_field, "T-77");
		w.next();
		// JavaRosa refuses a count below 1: Next stays on the page
		w.type(R.id.wizard_text_field, "0");
		w.next();
		assertEquals("2: Pieces delivered", w.title());
		w.type(R.id.wizard_text_field, "12");
		w.next();
		// The review shows the date as typed, while the reopened form shows it in another format,
		// as the later assertion expects.
		w.type(R.id.wizard_text_field, "2024-05-06");
		w.next();
		w.type(R.id.wizard_text_field, "7.5");
		w.next();
		w.pick("Damaged");
		w.next();
		// Both exceptions stay ticked, and each appears as its own review answer.
		w.pick("Short");
		w.pick("Refused");
		w.next();
		assertEquals("[T-77, 12, 2024-05-06, 7.5, Damaged, Short, Refused]", answers(w));
		// Next on the review page saves the instance, which starts the sync awaited below.
		w.next();

		// the save asks for a sync, which sends the instance
		assertTrue(host.pumpUntil(() -> host.forms.submitted().size() == 1, 15000));
		// The stored values differ from the display text: the condition is lowercase and the two
		// exceptions are separated by a space.
		assertTrue(host.forms.submitted().get(0).get("xml").getAsString().contains("<ticket>T-77</ticket><pieces>12</pieces>"
				+ "<date>2024-05-06</date><weight>7.5</weight><condition>damaged</condition><exceptions>short refused</exceptions>"));

		host.main.get().onNavigationDrawerItemSelected(9);
		w = new WizardDriver(host.nextWizard());
		w.pick(ctx.getString(R.string.forms_completed));
		w.next();
		// Position 0 is the instance just sent.
		w.pick(0);
		w.next();

		// the completed instance opens with its answers (JavaRosa's date text)
		w = new WizardDriver(host.nextWizard());
		// Six presses step over the six question pages to the review page.
		for (int i = 0; i < 6; i++) {
			w.next();
		}
		assertEquals("[T-77, 12, 06/05/24, 7.5, Damaged, Short, Refused]", answers(w));
		w.next();

		// one completed with no exceptions opens too
		FormDBWrapper.saveInstance(ctx, new InstanceItem(0, 3, 0, InstanceItem.STATUS_COMPLETED, FormDB.TRIGGER_NONE, "1001", null, null,
				40760800, -111891000, 12345600, 100, 200, null, null), "<delivery id=\"3\"><ticket>T-78</ticket><pieces>3</pieces>"
				+ "<date>2024-05-07</date><weight>1.5</weight><condition>good</condition><exceptions/></delivery>");
		host.main.get().onNavigationDrawerItemSelected(9);
		w = new WizardDriver(host.nextWizard());
		w.pick(ctx.getString(R.string.forms_completed));
		w.next();
		// Position 1 is the instance saved above.
		w.pick(1);
		w.next();
		w = new WizardDriver(host.nextWizard());
		for (int i = 0; i < 6; i++) {
			w.next();
		}
		// The empty exceptions answer shows as one empty value at the end.
		assertEquals("[T-78, 3, 07/05/24, 1.5, Good, ]", answers(w));
	}

	/** The answers on the review page */
	private static String answers(WizardDriver w) {
		List<String> answers = new ArrayList<String>();
		for (ReviewItem item : w.review()) {
			answers.add(item.getDisplayValue());
		}
		return answers.toString();
	}
}
