/*
 * Opens HosLog from the drawer and checks the day log that the unit pushes after the page sends
 * /iv/hosRequest. The stub's own push gives the expected day; the test then pushes a two-day log
 * to the app's port itself. It checks that the page stays on the day shown, that Previous and Next
 * step between days, and that a refreshed log redraws in place. Remarks are read from the remark
 * label and the graph from Robolectric's record of what the graph view draws on a canvas.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.connect.MainActivity;
import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.hos.HosrDay;
import com.lansator.hos.HosrDayList;
import com.lansator.hos.HosrStateChange;
import com.lansator.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * HosLog from the drawer: the unit's day log after /iv/hosRequest, and the previous and next day.
 */
@RunWith(RobolectricTestRunner.class)
public class HosLogTest {

	@Test
	public void hosLogShowsThePushedDayAndStepsBetweenDays() throws Exception {
		Host host = DriverUnit.start();
		try {
			MainActivity main = host.main.get();
			// Drawer position 2 opens HosLog.
			main.onNavigationDrawerItemSelected(2);
			WizardDriver wizard = new WizardDriver(host.nextWizard());
			assertEquals(main.getString(R.string.hoslog), wizard.title());
			View page = wizard.page().getView();
			// The page asks the unit for the log, and the stub answers by pushing it; the push is
			// read back so the test compares against the same day.
			assertNotNull(host.ivmm.await("/iv/hosRequest", 10000));
			HosrDay today = new Gson().fromJson(host.ivmm.awaitPush("/it/hosLogData", 10000).body, HosrDayList.class).getHosrDays().get(0);
			assertTrue(host.pumpUntil(() -> text(page, R.id.tv_hoslog_date).equals(today.getDate()), 10000));
			String remark = text(page, R.id.tv_hoslog_remark);
			assertTrue(remark, remark.contains("Record of Duty Status for Driver: Dana Whitfield\n"));
			assertTrue(remark, remark.contains("Driving Time: " + today.getTotalDriving() + "\n"));
			// Previous is hidden while the log holds only one day.
			assertEquals(View.INVISIBLE, page.findViewById(R.id.button_hoslog_prev).getVisibility());
			// The totals are drawn in the order off duty, sleeper, driving, on duty, followed by
			// the row names and then the line's points.
			assertTrue(graph(page), graph(page).startsWith(String.join(" ", today.getTotalOffDuty(), today.getTotalSleep(), today.getTotalDriving(),
					today.getTotalOnDuty()) + " Off Duty Sleeper Driving On Duty ["));

			// The unit pushes the day before too: the page stays on the day shown, and steps back and forth
			HosrDay yesterday = new HosrDay("1001", "2000-01-01", 0, 0, "14:00", "08:00", "00:00", "02:00", "00:00", "", "");
			// Each state change here uses an odometer of 12000000, which the remark shows as
			// 120000.
			yesterday.getStateChanges().add(new HosrStateChange("00:00", "TRUCK-17", 0, 12000000, 56, "Provo, UT"));
			HosrStateChange hidden = new HosrStateChange("08:00", "TRUCK-17", 0, 12000000, 0, "Provo, UT");
			// A change with its remark hidden is kept in the day but, as asserted below, adds no
			// line of its own.
			hidden.setShowRemark(false);
			yesterday.getStateChanges().add(hidden);
			yesterday.getStateChanges().add(new HosrStateChange("14:00", "TRUCK-17", 2, 12000000, 32, "Provo, UT"));
			// Pushed to port 8291, the one the app serves on; the days are in order, oldest first.
			host.ivmm.push("127.0.0.1", 8291, "/it/hosLogData", new Gson().toJson(new HosrDayList(Arrays.asList(yesterday, today))));
			// Previous appears once a day before exists, while the page stays on today and Next
			// stays hidden because today is the last day.
			assertTrue(host.pumpUntil(() -> page.findViewById(R.id.button_hoslog_prev).getVisibility() == View.VISIBLE, 10000));
			assertEquals(today.getDate(), text(page, R.id.tv_hoslog_date));
			assertEquals(View.INVISIBLE, page.findViewById(R.id.button_hoslog_next).getVisibility());

			page.findViewById(R.id.button_hoslog_prev).performClick();
			assertEquals("2000-01-01", text(page, R.id.tv_hoslog_date));
			remark = text(page, R.id.tv_hoslog_remark);
			assertTrue(remark, remark.contains("Driving Time: 08:00\n"));
			// The line starts at x 75 for 00:00 and turns at 355 for 14:00, 280 units for 14
			// hours; it then drops from the off-duty height to the driving height and runs 160
			// more units for the 8 driving hours.
			assertEquals("14:00 00:00 08:00 02:00 Off Duty Sleeper Driving On Duty [Point(75.0,32.25,MOVE_TO), Point(355.0,32.25,LINE_TO), "
					+ "Point(355.0,96.75,LINE_TO), Point(515.0,96.75,LINE_TO)]", graph(page));
			assertTrue(remark, remark.contains("14:00  Provo, UT  Truck #TRUCK-17\n " + HosString.hosString(main, 2) + "  Odo: 120000\n"));
			// the state change with its remark hidden adds no line of its own
			assertEquals(remark, remark.indexOf("00:00  Provo"), remark.lastIndexOf("00:00  Provo"));
			assertEquals(View.VISIBLE, page.findViewById(R.id.button_hoslog_next).getVisibility());

			// a refreshed log stays on the day shown
			yesterday.setTotalDriving("09:00");
			host.ivmm.push("127.0.0.1", 8291, "/it/hosLogData", new Gson().toJson(new HosrDayList(Arrays.asList(yesterday, today))));
			assertTrue(host.pumpUntil(() -> text(page, R.id.tv_hoslog_remark).contains("Driving Time: 09:00\n"), 10000));
			assertEquals("2000-01-01", text(page, R.id.tv_hoslog_date));

			page.findViewById(R.id.button_hoslog_next).performClick();
			assertEquals(today.getDate(), text(page, R.id.tv_hoslog_date));

			// an empty log leaves the first-day button doing nothing
			host.ivmm.push("127.0.0.1", 8291, "/it/hosLogData", new Gson().toJson(new HosrDayList(new ArrayList<HosrDay>())));
			// Gives the app 2000 ms to take the empty push before the button is tried.
			host.pump(2000);
			page.findViewById(R.id.button_hoslog_left).performClick();
			assertEquals(today.getDate(), text(page, R.id.tv_hoslog_date));
		} finally {
			host.stop();
		}
	}

	/** What the day's graph draws: its texts (totals, then row names), then the points of its line */
	private static String graph(View page) {
		// Robolectric's canvas records drawn text and paths instead of pixels, so the bitmap's
		// size matters only as a drawing target.
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888));
		page.findViewById(R.id.img_hoslog).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.append(drawn.getDrawnTextEvent(i).text).append(' ');
		}
		// Only the first path drawn is reported, as the day's line.
		return texts.toString() + shadowOf(drawn.getDrawnPath(0)).getPoints();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
