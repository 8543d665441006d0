/*
 * Runs form synchronization end to end against a local forms service and checks the outcome in the
 * form database. synced and ready are shared helpers: synced waits for the connection, sends the
 * GET_FORMS broadcast and then pumps until the count of ready templates matches. The first test
 * seeds the database before the Host starts, so the sync meets old rows. The second drives
 * FormManager directly without a host. The third checks parcel round trips, instance ordering and
 * template substitution with no server at all.
 */
package com.lansator.Forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.lansator.commands.ParcelTest;
import com.lansator.stubs.FormsServiceStub;
import com.lansator.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Forms sync from the main screen's start: the forms service's list, its downloads and the uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsSyncTest {

	/**
	 * The main screen asks for the sync at its start, before IService listens; once the service
	 * has the unit's address the same request comes again, and brings this many templates.
	 */
	public static void synced(Host host, int templates) {
		assertTrue(host.connected(15000));
		host.main.get().sendBroadcast(new Intent("com.lansator.connect.GET_FORMS"));
		// Polls the database instead of waiting for a reply; the count must be exact, so extra
		// ready templates fail just as missing ones do.
		assertTrue(host.pumpUntil(() -> ready(templates), 15000));
	}

	/** Whether this many templates are ready */
	public static boolean ready(int templates) {
		FormItem[] ready = FormDBWrapper.getForms(RuntimeEnvironment.getApplication(), FormDB.TRIGGER_ALL, FormItem.STATUS_READY);
		// Counts ready forms of every trigger; a null result counts as not ready.
		return ready != null && ready.length == templates;
	}

	@Test
	public void syncKeepsListedFormsDeletesTheOthersAndUploadsCompletedInstances() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		FormDB db = new FormDB(ctx);
		// a form the service no longer lists, and one whose known MD5 is not the served file's
		db.saveForm(new FormItem(9, FormItem.STATUS_READY, FormDB.TRIGGER_NONE, "Old", FileIO.deriveFormPath(9), null, null));
		db.saveForm(new FormItem(2, FormItem.STATUS_NEEDED, FormDB.TRIGGER_POSTTRIP, "Post-trip", FileIO.deriveFormPath(2), "0123", null));
		// Closed before the host starts, so this test holds no open connection while the sync
		// writes.
		db.close();
		FileIO.mkdirs();
		// Latitude and longitude are in millionths of a degree, so 40760800 must reach the service
		// as 40.7608, which the lat check below asserts.
		InstanceItem done = new InstanceItem(0, 3, 0, InstanceItem.STATUS_COMPLETED, FormDB.TRIGGER_NONE, "1001", null, null,
				40760800, -111891000, 123456, 100, 200, null, null);
		FormDBWrapper.saveInstance(ctx, done, "<delivery id=\"3\"><ticket>T-1</ticket></delivery>");

		Host host = new Host("stubs/ivmm/driver.properties");
		try {
			// Two ready templates, forms 1 and 3 as checked below; form 2 stays NEEDED and form 9
			// becomes DELETED, so neither is counted.
			synced(host, 2);
			// Uploads can finish after the templates, so this waits separately, up to 5 seconds,
			// for an instance to reach UPLOADED.
			assertTrue(host.pumpUntil(() -> FormDBWrapper.getInstances(ctx, FormDB.TRIGGER_ALL, InstanceItem.STATUS_UPLOADED) != null, 5000));
			// The XML must reach the service unchanged, quotes included.
			assertEquals("<delivery id=\"3\"><ticket>T-1</ticket></delivery>", host.forms.submitted().get(0).get("xml").getAsString());
			assertEquals(40.7608, host.forms.submitted().get(0).get("lat").getAsDouble(), 1e-9);

			assertEquals(FormItem.STATUS_READY, FormDBWrapper.getForm(ctx, 1).getStatus().intValue());
			assertEquals(FormItem.STATUS_READY, FormDBWrapper.getForm(ctx, 3).getStatus().intValue());
			assertTrue(new File(FileIO.deriveFormPath(3)).exists());
			// The mismatched MD5 leaves form 2 NEEDED, not READY.
			assertEquals(FormItem.STATUS_NEEDED, FormDBWrapper.getForm(ctx, 2).getStatus().intValue());
			// Form 9 is missing from the service's list, so its row is kept with DELETED status
			// and not removed.
			assertEquals(FormItem.STATUS_DELETED, FormDBWrapper.getForm(ctx, 9).getStatus().intValue());
		} finally {
			host.stop();
		}
	}

	@Test
	public void routeWithoutStops() throws Exception {
		// the forms service's route R1 comes with "stops": null; the pass goes on to the templates
		FormsServiceStub forms = new FormsServiceStub(new File("stubs/forms"));
		// Serves the files under stubs/forms; no Host, unit or main screen is involved here.
		forms.start();
		try {
			// run is called on the test thread, so the whole pass is done before ready is checked.
			new FormManager(RuntimeEnvironment.getApplication(), new AtomicBoolean(), null, "R1", "", 0, "1", "127.0.0.1", 8085).run();
			// Three templates despite the null stops, and the count must be exact.
			assertTrue(ready(3));
		} finally {
			forms.stop();
		}
	}

	@Test
	public void unsavedItemsAndStopsTravelSortAndFillForms() throws Exception {
		InstanceItem unsaved = new InstanceItem(0, 3, 5, InstanceItem.STATUS_EMPTY, FormDB.TRIGGER_STOP, "1001", null, null,
				null, null, null, null, null, null, null);
		// An item with id 0 and most fields null must still survive a parcel round trip.
		ParcelTest.assertRoundTrip(unsaved, InstanceItem.CREATOR);
		Stop stop = new Stop(5, 0, 3, "delivery", "Acme", 100, 200, 40.76, -111.89, "1 Main St");
		// The empty value must survive the parcel and, further down, substitute to nothing.
		stop.getReplacementValues().put(Stop.ORDER_NAME, "");
		ParcelTest.assertRoundTrip(stop, Stop.CREATOR);

		// an unsaved item sorts before a saved one of the same form and stop
		InstanceItem saved = new InstanceItem(4, 3, 5, InstanceItem.STATUS_COMPLETED, FormDB.TRIGGER_STOP, "1001", null, null,
				null, null, null, null, null, null, null);
		List<InstanceItem> items = new ArrayList<InstanceItem>(Arrays.asList(saved, unsaved));
		// The list starts with the saved item first, so the sort has to move the unsaved one
		// ahead.
		Collections.sort(items);
		assertSame(unsaved, items.get(0));

		// the stop's empty order name leaves nothing in the form
		File form = File.createTempFile("form", ".xml");
		Files.write(form.toPath(), "<order>${ORDER.name}</order>".getBytes("UTF-8"));
		// 64 bytes holds the 15 characters of "<order></order>", so one read returns the whole
		// result, and the count it returns bounds the string.
		byte[] read = new byte[64];
		FormInputStream in = new FormInputStream(form.getPath(), stop.getReplacementValues());
		assertEquals("<order></order>", new String(read, 0, in.read(read, 0, read.length), "UTF-8"));
		in.close();
	}
}
