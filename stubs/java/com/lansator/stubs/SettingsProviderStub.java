/*
 * Keeps the settings in an in-memory SQLite table, which onCreate fills from the properties file.
 * Insert replaces one row and stamps modified with the current time. Update and delete change
 * nothing and return 0, and getType gives null.
 */
package com.lansator.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Stand-in for the settings app's content provider, content://com.lansator.inthincprovider: the
 * settings table (_id, value, modified) in memory, filled from a properties file of ids and values.
 */
public class SettingsProviderStub extends ContentProvider {
	/**
	 * The file of default settings, read when the provider is created and on updateDefaults.
	 */
	public static File file = new File("stubs/settings.properties");

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY, value TEXT, modified TEXT)");
		loadDefaults();
		return true;
	}

	private void loadDefaults() {
		Properties p;
		try {
			p = IvmmStub.properties(file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String id : p.stringPropertyNames()) {
			ContentValues values = new ContentValues();
			values.put("_id", Integer.valueOf(id));
			values.put("value", p.getProperty(id));
			set(values);
		}
	}

	private void set(ContentValues values) {
		values.put("modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		mDb.replace("settings", null, values);
	}

	/**
	 * settings with a selection, or settings/&lt;id&gt; for one setting.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().size() == 2) {
			selection = "_id" + "=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return mDb.query("settings", projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * settings with _id and value sets one setting; updateDefaults sets the file's values again.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getLastPathSegment().equals("updateDefaults")) {
			loadDefaults();
		} else {
			set(new ContentValues(values));
		}
		return uri;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
