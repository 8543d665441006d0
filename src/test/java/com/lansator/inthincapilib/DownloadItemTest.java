/*
 * Tests DownloadItem against an in-memory SQLite provider registered under DownloadItem.AUTHORITY,
 * and against no provider at all. With the provider, queueRequest inserts a row and updateRequest
 * reads it back, and the loaded timestamp must be within two seconds of now. Without the provider,
 * queuing must still report SUCCESS and leave an existing file at the destination in place.
 */
package com.lansator.inthincapilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * A download queued with the download app's provider, or with Android's DownloadManager without it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadItemTest {
	/** The download app's provider as DownloadItem uses it: download, download/&lt;id&gt; */
	public static class Downloads extends ContentProvider {
		/**
		 * The database lives only as long as this provider instance, so each test that registers
		 * the provider starts with an empty table.
		 */
		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database.
			mDb = SQLiteDatabase.create(null);
			mDb.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY, status INTEGER, src TEXT, dest TEXT, timestamp INTEGER, downup INTEGER, md5sum TEXT)");
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the new row id to the URI, giving download/<id>; a failed insert returns -1
			// and would give download/-1.
			return Uri.withAppendedPath(uri, Long.toString(mDb.insert("download", null, values)));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The selection, its arguments and the sort order are ignored. The lookup always uses
			// the last path segment as _id, so only download/<id> URIs find a row.
			return mDb.query("download", projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// update and delete change nothing and return 0.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void queuedRequestReadsBackItsTime() {
		Robolectric.setupContentProvider(Downloads.class, DownloadItem.AUTHORITY);
		Context ctx = RuntimeEnvironment.getApplication();
		DownloadItem item = new DownloadItem(null, DownloadItem.NEW, "http://127.0.0.1/fw.bin", "/sdcard/x/fw.bin", 0);
		assertEquals(DownloadItem.SUCCESS, item.queueRequest(ctx, "test"));
		assertEquals(DownloadItem.SUCCESS, item.updateRequest(ctx, "test"));
		// The timestamp is compared in seconds, and the delta of 2 allows for a second boundary
		// passing between queuing and the check.
		assertEquals(System.currentTimeMillis() / 1000, item.getTimestamp(), 2);
	}

	@Test
	public void withoutTheProviderAFileAtDestStays() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File dest = new File(ctx.getFilesDir(), "fw.bin");
		// A one-byte file exists before queuing; the test only checks that it is not removed.
		Files.write(dest.toPath(), new byte[] { 1 });
		DownloadItem item = new DownloadItem(null, DownloadItem.NEW, "http://127.0.0.1/fw.bin", dest.getPath(), 0);
		assertEquals(DownloadItem.SUCCESS, item.queueRequest(ctx, "test"));
		assertTrue(dest.exists());
	}
}
