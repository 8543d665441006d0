/*
 * Reads one column from the first row a content provider returns for a URI. It returns an empty
 * string when there is no provider, no row, or a RemoteException.
 */
package com.lansator.connect.ui.wizard;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

public class FetchExtField {
    public static String fetchString(Context context, String providerUriStr, String field) {
        String retVal = "";
        Uri providerUri = Uri.parse(providerUriStr);

        ContentResolver cr = context.getContentResolver();
        ContentProviderClient cp = null;
        try {
            // The client is acquired by the URI's authority and released in the outer finally, and
            // the cursor is closed in the inner one. Both are freed even when query throws
            // something other than RemoteException, which then propagates to the caller.
            cp = cr.acquireContentProviderClient(providerUri.getAuthority());
            if (cp != null) {
            	// The projection holds only the requested field, so it is column 0 of the result.
            	// Selection and sort order are null, so the provider's own first row is used.
            	String[] projection = new String[] { field };
                
                Cursor cursor = null;
                try {
                    cursor = cp.query(providerUri, projection,
                                      null, null,
                                      null);
                    // A null cursor and an empty cursor are both logged and leave the empty-string
                    // default.
                    if ((cursor != null) && cursor.moveToFirst()) {
                        retVal = cursor.getString(0);
                    } else {
                        Log.e("lansatorConnect", "fetchString: nothing selected for " + providerUri.getPath() + " : " + field);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                Log.e("lansatorConnect", "fetchString: no content provider for " + providerUriStr);
            }
        } finally {
            if (cp != null) {
                cp.release();
            }
        }

        return retVal;
    }
}
