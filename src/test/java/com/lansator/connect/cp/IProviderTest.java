/*
 * Inserts a row into the provider's cities table through the ContentResolver and reads it back by
 * the URI that insert returns, which needs the provider registered under com.lansator.Connect.
 */
package com.lansator.connect.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own provider, content://com.lansator.Connect, through a ContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
public class IProviderTest {
	@Test
	public void insertGivesTheUriOfTheNewRow() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("city", "Ogden");
		cv.put("state", "UT");
		Uri row = cr.insert(Uri.parse("content://com.lansator.Connect/cities"), cv);
		// Querying the returned row URI rather than the whole table checks that the URI selects
		// the inserted row.
		Cursor c = cr.query(row, new String[] { "city" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Ogden", c.getString(0));
		c.close();
	}
}
