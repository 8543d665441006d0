package com.lansator.Forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.lansator.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
		assertTrue(host.pumpUntil(() -> ready(templates), 15000));
	}

	/** Whether this many templates are ready */
	public static boolean ready(int templates) {
		FormItem[] ready = FormDBWrapper.getForms(RuntimeEnvironment.getApplication(), FormDB.TRIGGER_ALL, FormItem.STATUS_READY);
		return ready != null && ready.length == templates;
	}

	@Test
	public void syncKeepsListedFormsDeletesTheOthersAndUploadsCompletedInstances() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		FormDB db = new FormDB(ctx);
		// a form the service no longer lists, and one whose known MD5 is not the served file's
		db.saveForm(new FormItem(9, FormItem.STATUS_READY, FormDB.TRIGGER_NONE, "Old", FileIO.deriveFormPath(9), null, null));
		db.saveForm(new FormItem(2, FormItem.STATUS_NEEDED, FormDB.TRIGGER_POSTTRIP, "Post-trip", FileIO.deriveFormPath(2), "0123", null));
		db.close();
		FileIO.mkdirs();
		InstanceItem done = new InstanceItem(0, 3, 0, InstanceItem.STATUS_COMPLETED, FormDB.TRIGGER_NONE, "1001", null, null,
				40760800, -111891000, 123456, 100, 200, null, null);
		FormDBWrapper.saveInstance(ctx, done, "<delivery id=\"3\"><ticket>T-1</ticket></delivery>");

		Host host = new Host("stubs/ivmm/driver.properties");
		try {
			synced(host, 2);
			assertTrue(host.pumpUntil(() -> FormDBWrapper.getInstances(ctx, FormDB.TRIGGER_ALL, InstanceItem.STATUS_UPLOADED) != null, 5000));
			assertEquals("<delivery id=\"3\"><ticket>T-1</ticket></delivery>", host.forms.submitted().get(0).get("xml").getAsString());
			assertEquals(40.7608, host.forms.submitted().get(0).get("lat").getAsDouble(), 1e-9);

			assertEquals(FormItem.STATUS_READY, FormDBWrapper.getForm(ctx, 1).getStatus().intValue());
			assertEquals(FormItem.STATUS_READY, FormDBWrapper.getForm(ctx, 3).getStatus().intValue());
			assertTrue(new File(FileIO.deriveFormPath(3)).exists());
			assertEquals(FormItem.STATUS_NEEDED, FormDBWrapper.getForm(ctx, 2).getStatus().intValue());
			assertEquals(FormItem.STATUS_DELETED, FormDBWrapper.getForm(ctx, 9).getStatus().intValue());
		} finally {
			host.stop();
		}
	}
}
