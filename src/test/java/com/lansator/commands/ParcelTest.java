/*
 * Checks that each Parcelable reads back the same data it wrote. assertRoundTrip is the shared
 * helper, and FormsSyncTest calls it too: it writes an object, rewinds, reads it back with the
 * given CREATOR and compares the Gson JSON of both objects, so no equals method is needed.
 */
package com.lansator.commands;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.lansator.Employee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Command data and employees written to a Parcel and read back through their CREATORs.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

	/** What the creator reads back from a parcel that p was written to has p's fields (as JSON) */
	public static void assertRoundTrip(Parcelable p, Parcelable.Creator<?> creator) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// The rewind is required, because reading from the write position would start past the
		// data.
		parcel.setDataPosition(0);
		// Gson skips static and transient fields, so only the fields it serializes are compared.
		assertEquals(new Gson().toJson(p), new Gson().toJson(creator.createFromParcel(parcel)));
		parcel.recycle();
	}

	@Test
	public void commandsAndEmployeesComeBackAsWritten() {
		// Covers an empty list and a null field (StopNoteAttrs' fourth argument) as well as filled
		// values.
		assertRoundTrip(new Employee(7, "1001", "F1", "Ann"), Employee.CREATOR);
		assertRoundTrip(new InspectionType(), InspectionType.CREATOR);
		assertRoundTrip(new OccupantList(new ArrayList<Occupant>()), OccupantList.CREATOR);
		assertRoundTrip(new StopNoteAttrs(StopNoteAttrs.Type.Started, 100, 5, null, "TR-1"), StopNoteAttrs.CREATOR);
		assertRoundTrip(new TextMsgList(Arrays.asList(new TextMsg(1, "Running late", true))), TextMsgList.CREATOR);
		assertRoundTrip(new TimeRemainingList(Arrays.asList(new TimeRemaining("1001", 100, 60, 120))), TimeRemainingList.CREATOR);
		assertRoundTrip(new TrailerList(Arrays.asList(new Trailer("TR-1"))), TrailerList.CREATOR);
		assertRoundTrip(new TabletInfo("127.0.0.1", "alertDriver", 8291, 0), TabletInfo.CREATOR);
	}
}
