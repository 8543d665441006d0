/*
 * Reads and writes a per-type history through the provider under IProvider.AUTHORITY, with a
 * subclass supplying the row mapping for one ClientDataType. load queries the whole table in the
 * type's sort order, merges each row's map into one insertion-ordered map, and returns it as JSON
 * in a Bundle keyed by the table name. save looks for a Bundle entry under that same name, updates
 * that value's own row, and inserts a fresh row when the update does not touch exactly one. Both
 * methods acquire a ContentProviderClient per call and release it before returning.
 */
package com.lansator.connect.cp;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.commands.City;
import com.lansator.commands.LansatorParcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base for clients that keep a per-type history in the com.lansator.Connect provider. Subclasses
 * map a value to its row URI and columns, and a row back to JSON.
 */
public abstract class HistoricalProviderClient<T extends LansatorParcelable> implements IProviderClient {

    /**
     * Each constant ties a value class to its table, ORDER BY clause and column projection; CITY
     * is the only constant.
     */
    public enum ClientDataType {

        CITY(IProvider.CITY_TABLE, "lasttime DESC", IProvider.CITY_TABLE_PROJECTION, City.class);

        private final String table;
        private final String sort;
        private final String[] projection;
        private final Class clazz;

        ClientDataType(String table, String sort, String[] projection, Class<?> clazz) {
            this.table = table;
            this.sort = sort;
            this.projection = projection;
            this.clazz = clazz;
        }

        public Class getClazz() { return clazz; }

        public String getTable() {
            return table;
        }

        public String getSort() {
            return sort;
        }

        public String[] getProjection() {
            return projection;
        }

        /**
         * Linear search comparing exact classes, so a subclass of City would not match; a miss
         * logs an error and returns null.
         */
        public static ClientDataType getTypeByClazz(Class clazz) {
            for (ClientDataType type : ClientDataType.values()) {
                if (type.getClazz().equals(clazz)) {
                    return type;
                }
            }

            Log.e(TAG, String.format("Type not found for clazz: %s", clazz));

            return null;
        }
    }

    public static final String TAG = "lansatorConnect";

    /**
     * Used by load, save and the subclass, so stored lasttime text and the map keys built from it
     * share one second-resolution pattern.
     */
    public static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    protected final ClientDataType mDataType;

    private final Context mContext;
    private final Gson mGson;
    private final ContentResolver mResolver;

    public HistoricalProviderClient(Context context, Gson gson, ClientDataType dataType) {
        this.mContext = context;
        this.mGson = gson;

        this.mResolver = mContext.getContentResolver();

        this.mDataType = dataType;
    }

    @Override
    public Bundle load() {
        // Null when no provider answers for the authority, in which case load returns an empty
        // Bundle.
        final ContentProviderClient cpc = mResolver.acquireContentProviderClient(IProvider.AUTHORITY);
        Bundle bundle = new Bundle();

        if (cpc != null) {
            final Uri tableUri = Uri.parse("content://com.lansator.Connect/" + mDataType.getTable());
            Cursor cursor = null;

            try {
                // No selection is given, so every row is read; the sort puts the newest lasttime
                // first.
                cursor = cpc.query(tableUri, mDataType.getProjection(), null, null, mDataType.getSort());

                Map<String, String> rowMap = new LinkedHashMap<String, String>();

                // Cursor is going to come back in date order desc

                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        // LinkedHashMap.putAll keeps a key's first-seen position, so the newest
                        // row fixes each timestamp's place while an older row with the same key
                        // replaces its value.
                        rowMap.putAll(getRowValue(cursor));

                    } while (cursor.moveToNext());

                    // Written only when at least one row exists, so an empty table yields no key
                    // at all. Each value is already a JSON string, so Gson embeds it as a quoted
                    // string, not a nested object.
                    bundle.putString(mDataType.getTable(), mGson.toJson(rowMap, Map.class));
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Released after the finally block has closed the cursor; RemoteException is caught
            // inside the try, so this line is still reached.
            cpc.release();
        }

        return bundle;
    }

    @Override
    public void save(final Bundle changes) {

        if (changes != null && changes.size() > 0) {

            Set<String> keyNames = changes.keySet();
            if (keyNames != null && keyNames.size() > 0) {

                final ContentProviderClient cpc = mResolver.acquireContentProviderClient(IProvider.AUTHORITY);

                if (cpc != null) {

                    // Bundle keys are unique, so at most one entry matches the table name and at
                    // most one value is written per call; other keys are ignored.
                    for (final String key : keyNames) {
                        if (key.equals(mDataType.getTable())) {

                            T bundleValue = getBundleValue(changes, key);

                            ContentValues updateValues = getUpdateValues(bundleValue);

                            try {
                                Uri rowUri = getRowUri(bundleValue);

                                // The row URI carries the city and state, so an existing pair can
                                // be matched and its lasttime refreshed.
                                int nRows = cpc.update(rowUri, updateValues, null, null);

                                // Any count other than one leads to an insert: zero for a new
                                // pair, and also several. Saving a pair already stored updates one
                                // row and stops here.
                                if (nRows != 1) {
                                    Uri homeUri = Uri.parse("content://com.lansator.Connect/" + mDataType.getTable());

                                    ContentValues insertValues = new ContentValues(4);
                                    insertValues.putAll(updateValues);
                                    // The insert targets the table URI rather than the row URI and
                                    // reuses the columns built for the update.
                                    cpc.insert(homeUri, insertValues);
                                }
                            } catch (RemoteException e) {
                                Log.e(HistoricalProviderClient.TAG, String.format("save: key=%s, err=%s", key, e.getLocalizedMessage()));
                            }

                        }
                    }

                    cpc.release();
                }

            }
        }

    }

    /**
     * save calls this only for the key equal to the table name.
     */
    abstract T getBundleValue(Bundle changes, String key);

    abstract ContentValues getUpdateValues(T existingData);

    abstract Uri getRowUri(T existingData);

    /**
     * load calls this once per row and drives moveToNext itself, so the row is read at the
     * cursor's current position.
     */
    abstract Map<String, String> getRowValue(Cursor cursor);

}
