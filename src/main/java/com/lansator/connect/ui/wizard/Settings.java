/*
 * Runs a three-page wizard that edits carrier settings stored as name/value rows in the
 * com.lansator.Connect content provider: a numeric password page, a page of carrier fields, then a
 * review. onNewRootPageList fills the fields from the stored rows through fetchCarrierData.
 * onNextButton keeps the user on the password page unless the entry equals the servicepassword
 * string resource. onComplete collects the review items into a Bundle keyed by the FIELD_
 * constants, and storeCarrierData writes one row per key. PASSWORD is set only in
 * onNewRootPageList, so that must run before onNextButton or onComplete.
 */
package com.lansator.connect.ui.wizard;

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
import com.lansator.connect.R;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.MultiTextFieldPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Settings extends AbstractWizardModel {

    /**
     * Localized title of the password page. It names the page and is later used to recognise the
     * page and its review item.
     */
    private String PASSWORD;
    /**
     * These constants are the row names in the provider's data table and the Bundle keys passed
     * between fetchCarrierData, onComplete and storeCarrierData.
     */
    public static final String FIELD_CARRIER_OPERATOR = "carrier_operator";
    public static final String FIELD_CARRIER_NAME = "carrier_name";
    public static final String FIELD_CARRIER_ADDRESS = "carrier_address";
    public static final String FIELD_CARRIER_CITY = "carrier_city";
    public static final String FIELD_CARRIER_STATE = "carrier_state";
    public static final String FIELD_CARRIER_ZIP = "carrier_zip";

    public Settings(final Context context, final Gson gson, final UIData uiData) {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList() {
        PASSWORD = mContext.getString(R.string.password);

        // A row that is not stored leaves its key out of the Bundle, and the matching field then
        // starts empty through the "" default.
        Bundle b = fetchCarrierData();

        PageList pl = new PageList(
                new SingleTextFieldPage(this, PASSWORD)
                        .setPassword(true)
                        .setRequired(true)
                        .setNumeric(true),
                new MultiTextFieldPage(this, mContext.getString(R.string.settings))
                        .addField(mContext.getString(R.string.dotopid), b.getString(FIELD_CARRIER_OPERATOR, ""), true, false, false, true)
                        .addField(mContext.getString(R.string.carriername), b.getString(FIELD_CARRIER_NAME, ""), true, false, false, true)
                        .addField(mContext.getString(R.string.carrieraddr), b.getString(FIELD_CARRIER_ADDRESS, ""), true, false, false, true)
                        .addField(mContext.getString(R.string.carriercity), b.getString(FIELD_CARRIER_CITY, ""), true, false, false, true)
                        .addField(mContext.getString(R.string.carrierstate), b.getString(FIELD_CARRIER_STATE, ""), true, false, false, false)
                        .addField(mContext.getString(R.string.carrierzip), b.getString(FIELD_CARRIER_ZIP, ""), true, true, false, true)
                        .setRequired(true),
                new ReviewPage(this, mContext.getString(R.string.review))
        );
        return pl;
    }

    @Override
    public boolean onNextButton(final Page page) {
        boolean ret = true;
        // Only the page whose title equals PASSWORD is checked. Every other page may always
        // advance.
        if (PASSWORD.compareTo(page.getTitle()) == 0) {
            // The single-field page keeps its entered text under the key "_".
            String pwd = page.getData().getString("_");
            if (mContext.getString(R.string.servicepassword).compareTo(pwd) != 0) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public void onComplete(final List<Page> pageSequence) {
        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
        for (Page page : pageSequence) {
            page.getReviewItems(reviewItems);
        }
        // Capacity 6 matches the six carrier fields that can be collected.
        Bundle values = new Bundle(6);

        for (ReviewItem item : reviewItems) {
            String title = item.getTitle();
            String value = item.getDisplayValue();
            // The password value is masked only for the log line below. It is never put into
            // values, so it is never stored.
            if (PASSWORD.equals(title)) {
                value = "*****";
            } else if (title.equals(mContext.getString(R.string.dotopid))) {
                values.putString(FIELD_CARRIER_OPERATOR, value);
            } else if (title.equals(mContext.getString(R.string.carriername))) {
                values.putString(FIELD_CARRIER_NAME, value);
            } else if (title.equals(mContext.getString(R.string.carrieraddr))) {
                values.putString(FIELD_CARRIER_ADDRESS, value);
            } else if (title.equals(mContext.getString(R.string.carriercity))) {
                values.putString(FIELD_CARRIER_CITY, value);
            } else if (title.equals(mContext.getString(R.string.carrierstate))) {
                values.putString(FIELD_CARRIER_STATE, value);
            } else if (title.equals(mContext.getString(R.string.carrierzip))) {
                values.putString(FIELD_CARRIER_ZIP, value);
            }
            Log.d("lansatorConnect", String.format("\t%s=%s", title, value));
        }

        // Only keys present in values are written. A field missing from the review leaves its
        // stored row as it was.
        storeCarrierData(values);
    }
    private Bundle fetchCarrierData() {
        Bundle b = new Bundle(6);
        ContentResolver cr = mContext.getContentResolver();
        if (cr != null) {
            // If the authority cannot be resolved, cpc is null and an empty Bundle is returned, so
            // every field starts empty.
            ContentProviderClient cpc = cr.acquireContentProviderClient("com.lansator.Connect");

            if (cpc != null) {
                String[] projection = {
                    "name",
                    "value"
                };
                String sort = null;
                // Builds one OR of name equality tests, for example name='carrier_operator' OR
                // name='carrier_name' and so on, one test for each of the six FIELD_ constants.
                String selection =
                    String.format("%s='%s' OR %s='%s' OR %s='%s' OR %s='%s' OR %s='%s' OR %s='%s'",
                        "name", Settings.FIELD_CARRIER_OPERATOR,
                        "name", Settings.FIELD_CARRIER_NAME,
                        "name", Settings.FIELD_CARRIER_ADDRESS,
                        "name", Settings.FIELD_CARRIER_CITY,
                        "name", Settings.FIELD_CARRIER_STATE,
                        "name", Settings.FIELD_CARRIER_ZIP);

                Cursor cursor = null;
                try {
                    cursor = cpc.query(Uri.parse("content://com.lansator.Connect/data"), projection, selection, null, sort);

                    // An empty result leaves b empty.
                    if (cursor.moveToFirst()) {
                        int nColIdx = cursor.getColumnIndex("name");
                        int vColIdx = cursor.getColumnIndex("value");

                        do {
                            String name = cursor.getString(nColIdx);
                            String value = cursor.getString(vColIdx);
                            // If two rows share a name, the later row overwrites the earlier one
                            // in the Bundle.
                            b.putString(name, value);
                        } while (cursor.moveToNext());
                    }
                } catch (RemoteException e) {
                    // After a RemoteException, whatever rows were read so far are still returned.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // The client is released after the cursor has been closed in the finally block.
                cpc.release();
            }
        }
        return b;
    }
    private void storeCarrierData(final Bundle b) {
        ContentResolver cr = mContext.getContentResolver();
        if (cr != null) {
            ContentProviderClient cpc = cr.acquireContentProviderClient("com.lansator.Connect");

            if (cpc != null) {
                // One ContentValues is reused and cleared for each key, so a name added for one
                // insert does not carry over to the next key.
                ContentValues cvs = new ContentValues(2);
                Set<String> keys = b.keySet();
                for (String name : keys) {
                    Uri uriName = Uri.parse("content://com.lansator.Connect/data/name/" + name);
                    cvs.clear();
                    cvs.put("value", b.getString(name));

                    try {
                        int updates = cpc.update(uriName, cvs, null, null);
                        if (updates != 1) {
                            // no existing row for this name, so insert one
                            Uri uriTable = Uri.parse("content://com.lansator.Connect/data");
                            // The name column is added only for the insert. The update finds its
                            // row through the URI.
                            cvs.put("name", name);
                            cpc.insert(uriTable, cvs);
                        }
                    } catch (RemoteException e) {
                        // A failure is logged for this key only, and the loop goes on with the
                        // remaining keys.
                        Log.e("lansatorConnect", String.format("Settings: storeCarrierData: save: key=%s, err=%s",
                                name, e.getLocalizedMessage()));
                    }
                }
                cpc.release();
            }
        }
    }
}
