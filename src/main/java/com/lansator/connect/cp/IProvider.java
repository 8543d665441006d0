/*
 * Exposes a SQLite database and one in-memory record through content URIs under AUTHORITY. Each
 * call matches its URI to a code with MATCHER, maps the code to a table with getTableByURI, and
 * narrows rows by the last path segments (a numeric key, a name, a mac, or a city and state pair
 * built by compoundWhere). Writes that change rows notify observers of the request URI. The
 * occupants record lives in static fields locked on mOccupants: a query on occupants/fetch clears
 * it and sends an IService broadcast, an insert on occupants stores one JSON string, and a query
 * on occupants returns it. onCreate must open mDb before any other call runs.
 */
package com.lansator.connect.cp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.lansator.connect.service.IService;

import java.util.ArrayList;
import java.util.List;

public class IProvider extends ContentProvider {
	
	public static final String TAG = "lansatorConnect";

    public static final String AUTHORITY = "com.lansator.Connect";
    /**
     * query falls back to this order when the caller passes a null or empty sort.
     */
    public static final String DEFAULT_SORT_ORDER = "_id";
	public static final String FIELD_KEY = "_id";
    public static final String FIELD_MAC = "mac";
    public static final String FIELD_SSID = "ssid";
    public static final String FIELD_LASTTIME = "lasttime";
    public static final String FIELD_MODIFIED = "modified";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_VALUE = "value";
    public static final String FIELD_ISJ44 = "isj44";
    public static final String FIELD_PASS = "pass";
    public static final String FIELD_CRYPT = "crypt";
    public static final String FIELD_IDENT = "ident";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_OCCUPANTS = "occupants";

	public static final String DATABASE_NAME = "waysmart.db";
	public static final String TABLE = "data";
	public static final String TABSPOT_TABLE = "tabspot";
	public static final String J44SPOT_TABLE = "j44spot";
	public static final String CITY_TABLE = "cities";
	public static final String OCCUPANTS_TABLE = "occupants";
    public static final String[] CITY_TABLE_PROJECTION =
        new String[] { FIELD_CITY, FIELD_STATE, FIELD_LASTTIME };
 
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on an existing
	 * database.
	 */
	public static final int DATABASE_VERSION = 2;

	/**
	 * Epoch milliseconds of the last occupants insert; 0 after a delete or fetch clears the
	 * record. Read and written only while holding the mOccupants lock.
	 */
	private static long mOccupants_modified = 0;
    /**
     * Holds at most one JSON string, because insert clears the list before adding. The list
     * doubles as the lock for both occupants fields, and being static it is shared by every
     * instance in the process.
     */
    private static ArrayList<String> mOccupants = new ArrayList<String>(1);

	/**
	 * Codes returned by MATCHER; the same code drives the table choice in getTableByURI and the
	 * branch taken in each operation.
	 */
	private static final int MATCH_TABLE = 1;
	private static final int MATCH_ID = 2;
	private static final int MATCH_NAME = 3;
	private static final int MATCH_TABSPOT_TABLE = 4;
	private static final int MATCH_TABSPOT_ID = 5;
    private static final int MATCH_TABSPOT_MAC = 6;
	private static final int MATCH_J44SPOT_TABLE = 7;
	private static final int MATCH_J44SPOT_ID = 8;
    private static final int MATCH_J44SPOT_MAC = 9;
    private static final int MATCH_CITY_TABLE = 10;
    private static final int MATCH_CITY_ID = 11;
    private static final int MATCH_CITY_STATE = 12;
    private static final int MATCH_OCCUPANTS_FETCH = 13;
    private static final int MATCH_OCCUPANTS_TABLE = 14;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		// In these patterns "#" matches one numeric segment and "*" matches any one segment.
		MATCHER.addURI(AUTHORITY, TABLE, MATCH_TABLE);
		MATCHER.addURI(AUTHORITY, TABLE + "/#", MATCH_ID);
		// data/name/<value> selects the row whose name column equals the segment.
		MATCHER.addURI(AUTHORITY, TABLE + "/" + FIELD_NAME + "/*", MATCH_NAME);
        MATCHER.addURI(AUTHORITY, TABSPOT_TABLE, MATCH_TABSPOT_TABLE);
        MATCHER.addURI(AUTHORITY, TABSPOT_TABLE + "/#", MATCH_TABSPOT_ID);
		MATCHER.addURI(AUTHORITY, TABSPOT_TABLE + "/" + FIELD_MAC + "/*", MATCH_TABSPOT_MAC);
        MATCHER.addURI(AUTHORITY, J44SPOT_TABLE, MATCH_J44SPOT_TABLE);
        MATCHER.addURI(AUTHORITY, J44SPOT_TABLE + "/#", MATCH_J44SPOT_ID);
		MATCHER.addURI(AUTHORITY, J44SPOT_TABLE + "/" + FIELD_MAC + "/*", MATCH_J44SPOT_MAC);
        MATCHER.addURI(AUTHORITY, CITY_TABLE, MATCH_CITY_TABLE);
        MATCHER.addURI(AUTHORITY, CITY_TABLE + "/#", MATCH_CITY_ID);
        // Matches cities/city/<city>/state/<state>; compoundWhere reads the two values back from
        // the path.
        MATCHER.addURI(AUTHORITY, CITY_TABLE + "/" + FIELD_CITY + "/*/" + FIELD_STATE + "/*", MATCH_CITY_STATE);
        MATCHER.addURI(AUTHORITY, OCCUPANTS_TABLE, MATCH_OCCUPANTS_TABLE);
        // Only query acts on this URI; delete and insert throw for it, and update returns 0.
        MATCHER.addURI(AUTHORITY, OCCUPANTS_TABLE + "/fetch", MATCH_OCCUPANTS_FETCH);
	}

	/**
	 * Opened once in onCreate and shared by every operation.
	 */
	private SQLiteDatabase mDb;

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			// In the data table the name is unique, so a second row with the same name fails the
			// constraint.
			String sql = String.format(
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE(%s))",
                TABLE, FIELD_KEY, FIELD_NAME, FIELD_VALUE, FIELD_MODIFIED, FIELD_NAME);
			db.execSQL(sql);
			// Runs an UPDATE that sets modified to DATETIME('now') on the row being changed;
			// insert and update strip modified from the values, so callers cannot set it
			// themselves.
			sql = String.format(
                "CREATE TRIGGER update_%s BEFORE UPDATE ON %s BEGIN UPDATE %s SET %s = DATETIME('now') WHERE rowid = new.rowid; END;",
                TABLE, TABLE, TABLE, FIELD_MODIFIED);
			db.execSQL(sql);
            // No trigger exists for tabspot, j44spot or cities, so their modified column only gets
            // its default at insert time.
            sql = String.format(
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TIMESTAMP, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE(%s))",
                TABSPOT_TABLE, FIELD_KEY, FIELD_MAC, FIELD_SSID, FIELD_LASTTIME, FIELD_ISJ44,
				FIELD_PASS, FIELD_CRYPT, FIELD_IDENT, FIELD_MODIFIED, FIELD_MAC);
            db.execSQL(sql);
            // Same columns and unique mac as tabspot.
            sql = String.format(
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TIMESTAMP, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE(%s))",
                J44SPOT_TABLE, FIELD_KEY, FIELD_MAC, FIELD_SSID, FIELD_LASTTIME, FIELD_ISJ44,
				FIELD_PASS, FIELD_CRYPT, FIELD_IDENT, FIELD_MODIFIED, FIELD_MAC);
            db.execSQL(sql);
            // A city name may repeat across states, but each city and state pair can appear only
            // once.
            sql = String.format(
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TIMESTAMP, %s TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE(%s, %s))",
                CITY_TABLE, FIELD_KEY, FIELD_CITY, FIELD_STATE, FIELD_LASTTIME, FIELD_MODIFIED, FIELD_CITY, FIELD_STATE);
			db.execSQL(sql);
        }

		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A database below version 2 gets the three tables that onCreate makes besides data;
			// the data table is left as it is.
			if (oldVersion < 2) {
                String sql = String.format(
                    "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TIMESTAMP, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE(%s))",
                    TABSPOT_TABLE, FIELD_KEY, FIELD_MAC, FIELD_SSID, FIELD_LASTTIME, FIELD_ISJ44,
					FIELD_PASS, FIELD_CRYPT, FIELD_IDENT, FIELD_MODIFIED, FIELD_MAC);
                db.execSQL(sql);
                sql = String.format(
                    "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TIMESTAMP, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE(%s))",
                    J44SPOT_TABLE, FIELD_KEY, FIELD_MAC, FIELD_SSID, FIELD_LASTTIME, FIELD_ISJ44,
					FIELD_PASS, FIELD_CRYPT, FIELD_IDENT, FIELD_MODIFIED, FIELD_MAC);
                db.execSQL(sql);
                sql = String.format(
                    "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TIMESTAMP, %s TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE(%s, %s))",
                    CITY_TABLE, FIELD_KEY, FIELD_CITY, FIELD_STATE, FIELD_LASTTIME, FIELD_MODIFIED, FIELD_CITY, FIELD_STATE);
                db.execSQL(sql);
			}
		}

    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Stays 0 for the occupants branch, so clearing occupants returns 0 and sends no
		// notification.
		int rows = 0;
		String where;
		int matchType = MATCHER.match(uri);
		String table = getTableByURI(matchType);
		switch (matchType) {
		case MATCH_TABLE:
		case MATCH_TABSPOT_TABLE:
		case MATCH_J44SPOT_TABLE:
		case MATCH_CITY_TABLE:
			rows = mDb.delete(table, selection, selectionArgs);
			break;
		case MATCH_ID:
		case MATCH_TABSPOT_ID:
		case MATCH_J44SPOT_ID:
        case MATCH_CITY_ID:
			where = FIELD_KEY + "=" + uri.getLastPathSegment();
			rows = mDb.delete(table, where, null);
			break;
		case MATCH_NAME:
			where = FIELD_NAME + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			rows = mDb.delete(table, where, null);
			break;
		case MATCH_TABSPOT_MAC:
		case MATCH_J44SPOT_MAC:
			where = FIELD_MAC + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			rows = mDb.delete(table, where, null);
			break;
        case MATCH_CITY_STATE:
            where = compoundWhere(uri, new String[] {FIELD_CITY, FIELD_STATE});
            rows = mDb.delete(table, where, null);
            break;
        case MATCH_OCCUPANTS_TABLE:
            synchronized (mOccupants) {
                mOccupants.clear();
                mOccupants_modified = 0;
            }
            break;
		default:
			// The fetch URI also lands here, as does any URI MATCHER does not know.
			throw new IllegalArgumentException("IProvider: delete: Unknown URI: " + uri);
		}
		// Observers are told only when at least one row was removed.
		if (rows > 0)
            getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		int matchType = MATCHER.match(uri);
		String table = getTableByURI(matchType);
		// The default covers the tabspot, j44spot and cities id codes; for a URI with no table the
		// concatenation yields "com.lansator.cursor.item/null".
		String type = "com.lansator.cursor.item/" + table;
		switch (matchType) {
		case MATCH_ID:
			type = "com.lansator.cursor.item/" + table;
			break;
		case MATCH_NAME:
			type = "com.lansator.cursor.item/name";
			break;
        case MATCH_OCCUPANTS_FETCH:
            type = "com.lansator.cursor.item/fetch";
            break;
        case MATCH_TABLE:
		case MATCH_TABSPOT_TABLE:
		case MATCH_J44SPOT_TABLE:
        case MATCH_CITY_TABLE:
			type = "com.lansator.cursor.dir/" + table;
			break;
		case MATCH_TABSPOT_MAC:
		case MATCH_J44SPOT_MAC:
			type = "com.lansator.cursor.item/mac";
			break;
        case MATCH_CITY_STATE:
            type = "com.lansator.cursor.item/city";
            break;
        case MATCH_OCCUPANTS_TABLE:
            type = "com.lansator.cursor.dir/";
           break;
        }
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The catch blocks below turn a constraint failure into -1 and any other SQLite error into
		// -2.
		long id = -1;
		// Removing _id and modified lets SQLite assign the key and the default timestamp.
		if (values.containsKey(FIELD_KEY))
			values.remove(FIELD_KEY);
		if (values.containsKey(FIELD_MODIFIED))
			values.remove(FIELD_MODIFIED);
        String json = "";
        int matchType = MATCHER.match(uri);
		String table = getTableByURI(matchType);
		switch (matchType) {
        case MATCH_TABLE:
		case MATCH_TABSPOT_TABLE:
		case MATCH_J44SPOT_TABLE:
		case MATCH_CITY_TABLE:
			try {
                id = mDb.insert(table, null, values);
            } 
            catch (SQLiteConstraintException e) {
                id = -1;
                Log.w(TAG, "IProvider: insert: constraint failed: " + e.getLocalizedMessage());
            }
            catch (SQLiteException e) {
                id = -2;
                Log.w(TAG, "IProvider: insert: caught exception: " + e.getLocalizedMessage());
            }
			// Observers are told only when a row was stored.
			if (id > 0)
				getContext().getContentResolver().notifyChange(uri, null);
            return Uri.parse("content://" + AUTHORITY + "/" + table + "/" + id);
		case MATCH_OCCUPANTS_TABLE:
            // Without the key, the stored record is an empty string.
            if (values.containsKey(FIELD_OCCUPANTS))
                json = values.getAsString(FIELD_OCCUPANTS); 
            synchronized (mOccupants) {
                if (!mOccupants.isEmpty())
                    mOccupants.clear();
                // After this the list holds exactly this one entry.
                mOccupants.add(json);
                mOccupants_modified = System.currentTimeMillis();
                // Returns the request URI itself rather than one with an id.
                getContext().getContentResolver().notifyChange(uri, null);
                return uri;
            }
        default:
            // Also reached by the fetch URI.
            throw new IllegalArgumentException("IProvider: insert: Unknown URI: " + uri);
        }
	}

	@Override
	public boolean onCreate() {
		// The helper runs onCreate or onUpgrade here when the database is new or older than
		// DATABASE_VERSION.
		mDb = new DatabaseHelper(getContext()).getWritableDatabase();
		return (mDb == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sort) {
        Cursor cursor = null;
        Context context = getContext();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int matchType = MATCHER.match(uri);
        // The fetch and occupants branches return before the table lookup, because getTableByURI
        // has no table for them.
        if (matchType == MATCH_OCCUPANTS_FETCH) {
            synchronized (mOccupants) {
                // Clearing first means an occupants query returns null until an insert stores a
                // fresh record.
                mOccupants.clear();
                mOccupants_modified = 0;
            }
            Intent intent = new Intent();
            intent.setAction(IService.ACTION_FETCH_OCCUPANTS);
            // Asks IService through a broadcast; no cursor is returned for this URI.
            context.sendBroadcast(intent);
            return null;
        }
        else if (matchType == MATCH_OCCUPANTS_TABLE) {
            synchronized (mOccupants) {
                // Callers get null, not an empty cursor, when no record is stored.
                if (mOccupants.isEmpty())
                    return null;
                MatrixCursor c = new MatrixCursor(new String[] { FIELD_OCCUPANTS, FIELD_MODIFIED });
                // Insert keeps only the newest entry, the one returned here. The
                // modified time goes out as a millisecond string.
                String json = mOccupants.get(0);
                String modified = Long.toString(mOccupants_modified);
                c.addRow(new Object[] { json, modified });
                // Lets an occupants insert, which notifies this URI, refresh observers of the
                // cursor.
                c.setNotificationUri(context.getContentResolver(), uri);
                return c;
            }
        }
		String table = getTableByURI(matchType);
		qb.setTables(table);
		switch (matchType) {
		case MATCH_ID:
		case MATCH_TABSPOT_ID:
		case MATCH_J44SPOT_ID:
        case MATCH_CITY_ID:
			// The builder combines this clause with the caller's selection using AND.
			qb.appendWhere(FIELD_KEY + "=" + uri.getLastPathSegment());
			break;
		case MATCH_NAME:
			qb.appendWhere(FIELD_NAME + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;
        case MATCH_CITY_STATE:
            // For cities/city/Springfield/state/IL this appends city='Springfield' AND state='IL'.
            String where = compoundWhere(uri, new String[] {FIELD_CITY, FIELD_STATE});
            qb.appendWhere(where);
            break;
		case MATCH_TABLE:
		case MATCH_TABSPOT_TABLE:
		case MATCH_J44SPOT_TABLE:
        case MATCH_CITY_TABLE:
			break;
		case MATCH_TABSPOT_MAC:
		case MATCH_J44SPOT_MAC:
			qb.appendWhere(FIELD_MAC + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			break;
		default:
            throw new IllegalArgumentException("IProvider: query: Unknown URI: " + uri);
		}
		if (sort == null || sort.isEmpty())
			sort = DEFAULT_SORT_ORDER;
		// selectionArgs bind only the ? marks in the caller's selection, since every clause built
		// from the URI is already literal.
		cursor = qb.query(mDb, projection, selection, selectionArgs, null, null, sort);
		// Changes notified on this URI make the cursor's observers reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String where;
		int rows = 0;
		// Key and modified are never taken from the caller; the data table's trigger sets modified
		// itself.
		if (values.containsKey(FIELD_KEY))
			values.remove(FIELD_KEY);
		if (values.containsKey(FIELD_MODIFIED))
			values.remove(FIELD_MODIFIED);
		int matchType = MATCHER.match(uri);
        // Both occupants URIs return 0 and change nothing; only insert and delete alter the
        // record.
        if (matchType == MATCH_OCCUPANTS_FETCH) {
            return rows;
        }
        else if (matchType == MATCH_OCCUPANTS_TABLE) {
            return rows;
        }
		String table = getTableByURI(matchType);
		switch (matchType) {
		case MATCH_ID:
		case MATCH_TABSPOT_ID:
		case MATCH_J44SPOT_ID:
        case MATCH_CITY_ID:
			where = FIELD_KEY + "=" + uri.getLastPathSegment();
			if (selection != null && !selection.isEmpty())
				where += " AND (" + selection + ")";
            try {
                rows = mDb.update(table, values, where, selectionArgs);
            } catch (SQLiteConstraintException e) {
                // This branch catches only constraint failures; other SQLite errors propagate to
                // the caller.
                rows = -1;
                Log.w(TAG, "IProvider: update: constraint failed");
            }
            break;
		case MATCH_TABLE:
		case MATCH_TABSPOT_TABLE:
		case MATCH_J44SPOT_TABLE:
        case MATCH_CITY_TABLE:
            try {
                // With a null selection every row in the table is updated.
                rows = mDb.update(table, values, selection, selectionArgs);
            } catch (SQLiteConstraintException e) {
                rows = -1;
                Log.w(TAG, "IProvider: update: constraint failed");
            }
			break;
		case MATCH_NAME:
			where = FIELD_NAME + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			if (selection != null && !selection.isEmpty())
				where += " AND (" + selection + ")";
            try {
                rows = mDb.update(table, values, where, selectionArgs);
            }
            catch (SQLiteConstraintException e) {
                // For example, setting a row's name to one another row already has breaks
                // UNIQUE(name) and gives -1.
                rows = -1;
                Log.w(TAG, "IProvider: update: constraint failed: " + e.getLocalizedMessage());
            }
            catch (SQLiteException e) {
                // Any other SQLite error gives -2; negative results skip the notification below.
                rows = -2;
                Log.w(TAG, String.format("IProvider: update: (%s) caught exception: %s", where, e.getLocalizedMessage()));
            }
			break;
		case MATCH_TABSPOT_MAC:
		case MATCH_J44SPOT_MAC:
			where = FIELD_MAC + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			if (selection != null && !selection.isEmpty())
				where += " AND (" + selection + ")";
            try {
                rows = mDb.update(table, values, where, selectionArgs);
            }
            catch (SQLiteConstraintException e) {
                rows = -1;
                Log.w(TAG, "IProvider: update: constraint failed: " + e.getLocalizedMessage());
            }
            catch (SQLiteException e) {
                rows = -2;
                Log.w(TAG, String.format("IProvider: update: (%s) caught exception: %s", where, e.getLocalizedMessage()));
            }
			break;
        case MATCH_CITY_STATE:
            where = compoundWhere(uri, new String[] {FIELD_CITY, FIELD_STATE});
            if (selection != null && !selection.isEmpty())
                where += " AND (" + selection + ")";
            try {
                rows = mDb.update(table, values, where, selectionArgs);
            }
            catch (SQLiteConstraintException e) {
                rows = -1;
                Log.w(TAG, "IProvider: update: constraint failed: " + e.getLocalizedMessage());
            }
            catch (SQLiteException e) {
                rows = -2;
                Log.w(TAG, String.format("IProvider: update: (%s) caught exception: %s", where, e.getLocalizedMessage()));
            }
            break;
		default:
			throw new IllegalArgumentException("IProvider: update: Unknown URI: " + uri);
        }
		// Only a positive count notifies, so 0 and the negative error codes stay silent.
		if (rows > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}
	
	/**
	 * Returns null for the occupants codes and for NO_MATCH; callers handle those codes before
	 * using the table.
	 */
	private String getTableByURI(int matchType) {
		String table = null;
		switch (matchType) {
		case MATCH_TABLE:
		case MATCH_ID:
		case MATCH_NAME:
			table = TABLE;
			break;
		case MATCH_TABSPOT_TABLE:
		case MATCH_TABSPOT_ID:
		case MATCH_TABSPOT_MAC:
			table = TABSPOT_TABLE;
			break;
		case MATCH_J44SPOT_TABLE:
		case MATCH_J44SPOT_ID:
		case MATCH_J44SPOT_MAC:
			table = J44SPOT_TABLE;
			break;
        case MATCH_CITY_TABLE:
        case MATCH_CITY_ID:
        case MATCH_CITY_STATE:
            table = CITY_TABLE;
            break;
        }
		return table;
	}

    // Builds "field1='v1' AND field2='v2'" where each value is the path segment
    // that follows its field name at the end of the URI.
    private String compoundWhere(Uri uri, String[] fields) {
        // fields must not be empty: with none the builder stays empty and the substring below gets
        // a negative end and throws.
        final int fieldsSize = fields.length;
        List<String> pathSegments = uri.getPathSegments();
        final int pathSegmentsSize = pathSegments.size();
        StringBuilder whereBuilder = new StringBuilder();

        // Each value segment sits right after its field-name segment, so consecutive values are
        // two segments apart.
        final int diffBetweenSegments = 2;

        int segmentIndex;
        for (int i = 0; i < fieldsSize; i++) {
            // For cities/city/Springfield/state/IL the segments number 5 and the fields 2: i=0
            // gives 5-(1*2+1)=2, "Springfield"; i=1 gives 5-(0*2+1)=4, "IL".
            segmentIndex = pathSegmentsSize - ((fieldsSize - 1 - i) * diffBetweenSegments + 1);
            whereBuilder.append(fields[i]).append("=").append(DatabaseUtils.sqlEscapeString(pathSegments.get(segmentIndex))).append(" AND ");
        }
        // Drops the trailing " AND " added after the last field.
        return whereBuilder.substring(0, whereBuilder.length() - " AND ".length());
    }
}
