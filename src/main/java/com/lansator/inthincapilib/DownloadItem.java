/*
 * Models one file transfer request and runs it through one of two back ends. The first is a
 * content provider under AUTHORITY, used when a client for it can be acquired; the second is the
 * platform DownloadManager, used otherwise. queueRequest checks src and dest, submits the request
 * and stores the returned id, which removeRequest and updateRequest then use to delete or refresh
 * the request; removeAllRequests clears the provider table. Each operation acquires the provider
 * client itself and releases it in a finally block. Once any call finds no provider, useAndroid
 * stays true for the instance, so later calls keep using DownloadManager.
 */
package com.lansator.inthincapilib;

import android.app.DownloadManager;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DownloadItem {
    public static final String AUTHORITY = "com.lansator.downloadprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    final public static String FIELD_ID = "_id";
    final public static String FIELD_STATUS = "status";
    final public static String FIELD_SRC = "src";
    final public static String FIELD_DEST = "dest";
    final public static String FIELD_TIMESTAMP = "timestamp";
    final public static String FIELD_DOWNUP = "downup";
    final public static String FIELD_MD5SUM = "md5sum";
    /**
     * Projection for provider queries; updateRequest looks each column up by name, so the order
     * here does not affect reads.
     */
    final public static String[] COLUMNS = {DownloadItem.FIELD_ID, DownloadItem.FIELD_STATUS,
            DownloadItem.FIELD_SRC, DownloadItem.FIELD_DEST, DownloadItem.FIELD_TIMESTAMP,
            DownloadItem.FIELD_DOWNUP, DownloadItem.FIELD_MD5SUM};

    public static final int DOWNLOAD = 0;
    public static final int UPLOAD = 1;

    // return status, used to indicate the success/failure of API call
    public static final int SUCCESS = 0;    // returned on successful completion of API request
    /**
     * NEW, INPROGRESS, COMPLETED and FAILED are request states kept in status, while the others
     * are method results; they share values, so 2 means CONFLICT as a result and INPROGRESS as a
     * status, and the meaning depends on which one is read.
     */
    public static final int NEW = 1;        // queued request, not started
    public static final int INPROGRESS = 2; // request in-progress
    public static final int COMPLETED = 3;  // request completed
    public static final int FAILED = 5;     // request failed
    public static final int FAILURE = 1;    // returned on failure to complete API request (also aliased to NEW)
    public static final int CONFLICT = 2;   // returned on conflict with existing entries (also aliased to INPROGRESS)
    public static final int BAD_ARGS = 3;
    public static final int NO_PROVIDER = 4;
    public static final int CHECKSUM_FAILED = 6;
    /**
     * NOTFOUND shares 0 with SUCCESS, so the two cannot be told apart by value.
     */
    public static final int NOTFOUND = 0;

    /**
     * Holds the provider row id parsed from the insert result, or the DownloadManager id cast to
     * int; removeRequest and updateRequest return FAILURE while it is null.
     */
    private Integer id;
    private Integer status;
    private String src;
    private String dest;
    /**
     * updateRequest refills this in epoch seconds, while queueRequest sends the provider the
     * current time in milliseconds and ignores this field.
     */
    private Integer timestamp;
    /**
     * Direction, DOWNLOAD or UPLOAD; the one-argument constructor leaves it null.
     */
    private Integer downup;
    private String md5sum;
    /**
     * Chooses the back end; queueRequest, removeRequest and updateRequest set it true when the
     * provider cannot be acquired, and nothing here sets it back to false.
     */
    private Boolean useAndroid;

    /**
     * Starts an empty NEW request; src and dest must be set before queueRequest, which otherwise
     * returns BAD_ARGS.
     */
    public DownloadItem(Integer id) {
        this.id = id;
        this.status = DownloadItem.NEW;
        this.src = null;
        this.dest = null;
        this.md5sum = null;
        this.timestamp = 0;
        this.useAndroid = false;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public Integer getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getDownUp() {
        return downup;
    }

    public String getMD5sum() {
        return md5sum;
    }

    public void setDownUp(Integer downup) {
        this.downup = downup;
    }

    public Boolean getUseAndroid() {
        return useAndroid;
    }



    /**
     * Treats the request as a download with no checksum.
     */
    public DownloadItem(Integer id, Integer status, String src, String dest, Integer timestamp) {
        this.id = id;
        this.status = status;
        this.src = src;
        this.dest = dest;
        this.md5sum = null;
        this.timestamp = timestamp;
        this.downup = DownloadItem.DOWNLOAD;
        this.useAndroid = false;
    }

    /**
     * action is stored as the direction, DOWNLOAD or UPLOAD.
     */
    public DownloadItem(Integer id, Integer status, String src, String dest, Integer timestamp, Integer action) {
        this.id = id;
        this.status = status;
        this.src = src;
        this.dest = dest;
        this.md5sum = null;
        this.timestamp = timestamp;
        this.downup = action;
        this.useAndroid = false;
    }

    public DownloadItem(Integer id, Integer status, String src, String dest, Integer timestamp, String md5sum) {
        this.id = id;
        this.status = status;
        this.src = src;
        this.dest = dest;
        this.md5sum = md5sum;
        this.timestamp = timestamp;
        this.downup = DownloadItem.DOWNLOAD;
        this.useAndroid = false;
    }

    public DownloadItem(Integer id, Integer status, String src, String dest, Integer timestamp, Integer downup, String md5sum) {
        this.id = id;
        this.status = status;
        this.src = src;
        this.dest = dest;
        this.md5sum = md5sum;
        this.timestamp = timestamp;
        this.downup = downup;
        this.useAndroid = false;
    }

    /**
     * Returns SUCCESS, BAD_ARGS for a null or empty src or dest, CONFLICT when the provider
     * answers with id -1, or FAILURE when the provider returns null or throws RemoteException.
     * After validation, status is reset to NEW on both back ends, and on SUCCESS id holds the new
     * request's id.
     */
    public int queueRequest(Context context, String TAG) {
        int err = DownloadItem.FAILURE;

        // when queueing a request, we need to know:
        // - src:  where to download from
        // - dest: where to save the item (with file name)
        // - status: status of the request; should be queued if the item is successfully added to the table
        // - timestamp: when the request was submitted
        // - downup: direction

        if (src == null || src.isEmpty()) {
            Log.w(TAG, "queueRequest: failed, src not specified");
            return DownloadItem.BAD_ARGS;
        }
        if (dest == null || dest.isEmpty()) {
            Log.w(TAG, "queueRequest: failed, dest not specified");
            return DownloadItem.BAD_ARGS;
        }

        this.status = DownloadItem.NEW;

        // A null client means the provider is absent, so the DownloadManager branch is taken
        // instead.
        ContentProviderClient cpc = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        if (cpc == null)
        {
            this.useAndroid = true;
        }

        try {
            if (useAndroid) {
                Log.i(TAG, String.format("queueRequest(android): src=%s", src));
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request r = new DownloadManager.Request(Uri.parse(src));
                // build date information for HTTP header
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
                // The Date header uses English day and month names in GMT, as HTTP dates require,
                // whatever the device locale and time zone.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                String date = formatter.format(new Date(System.currentTimeMillis()));
                r.addRequestHeader("Date", date);

                // if file exists delete it
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), new File(dest).getName());
                // An existing file where the download is saved is deleted before queueing; dest
                // itself is left as it is.
                if (f.exists()) {
                    f.delete();
                }
                // f holds only the file name of dest inside the Download directory, so a dest of
                // /sdcard/app/fw.bin is saved there as fw.bin.
                String filename = f.getName();
                // configure file to be stored in the public Download directory under the dest file name
                r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                // set the download to visible in the Download application
                r.setVisibleInDownloadsUi(true);
                // enqueue request handed off to Android which will process the streaming based on DownloadManager.Request attributes
                this.id = (int) dm.enqueue(r);
                err = DownloadItem.SUCCESS;
            } else {
                ContentValues values = new ContentValues();
                values.put(DownloadItem.FIELD_STATUS, status);
                values.put(DownloadItem.FIELD_SRC, src);
                values.put(DownloadItem.FIELD_DEST, dest);
                // The provider row gets the current time in milliseconds rather than
                // this.timestamp; updateRequest divides it by 1000 when reading it back.
                values.put(DownloadItem.FIELD_TIMESTAMP, System.currentTimeMillis());
                values.put(DownloadItem.FIELD_DOWNUP, downup);
                values.put(DownloadItem.FIELD_MD5SUM, md5sum);

                try {
                    // Inserts go to CONTENT_URI/download, and the URI the provider returns ends in
                    // the new row id.
                    Uri path = Uri.parse(DownloadItem.CONTENT_URI + "/download");
                    Uri result_path = cpc.insert(path, values);
                    if (result_path == null) {
                        err = DownloadItem.FAILURE;
                    } else {
                        // A last segment of -1 signals a conflicting existing entry; any other
                        // segment is parsed as the id, so .../download/42 sets id to 42.
                        if (result_path.getLastPathSegment().equals("-1")) {
                            err = DownloadItem.CONFLICT;
                        } else {
                            String sid = result_path.getLastPathSegment();
                            this.id = Integer.parseInt(sid);
                            err = DownloadItem.SUCCESS;
                        }
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("queueRequest(lansator): failed, %s", e.getLocalizedMessage()));
                }
            }
        } finally {
            // cpc is null on the DownloadManager branch taken for a missing provider, so release
            // is guarded.
            if (cpc != null) {
                cpc.release();
            }
        }

        return err;
    }

    /**
     * Deletes this request by id and returns SUCCESS or FAILURE; FAILURE also covers a null id, a
     * RemoteException, or a provider delete that removes no rows.
     */
    public int removeRequest(Context context, String TAG) {
        int err = DownloadItem.FAILURE;

        if (id == null) {
            return err;
        }

        ContentProviderClient cpc = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        if (cpc == null)
        {
            this.useAndroid = true;
        }

        try {
            if (useAndroid) {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // SUCCESS here follows from the call returning; the count that remove returns is
                // not examined.
                dm.remove(id);
                err = DownloadItem.SUCCESS;
            } else {
                try {
                    // The row is addressed as CONTENT_URI/download/<id>, for example
                    // .../download/42.
                    Uri path = Uri.parse(DownloadItem.CONTENT_URI + "/download/" + id);
                    int rows_deleted = cpc.delete(path, null, null);
                    if (rows_deleted > 0) {
                        err = DownloadItem.SUCCESS;
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("removeRequest(lansator): failed, %s", e.getLocalizedMessage()));
                }
            }
        } finally {
            if (cpc != null) {
                cpc.release();
            }
        }

        return err;
    }

    /**
     * Deletes every row of the provider table and never uses DownloadManager, so it returns
     * FAILURE when the provider is absent, when this item has already switched to useAndroid, or
     * when the table had no rows.
     */
    public int removeAllRequests(Context context, String TAG) {
        int err = DownloadItem.FAILURE;

        ContentProviderClient cpc = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        if (cpc == null)
        {
            // only the lansator provider supports removing all requests
            return err;
        }

        if (!useAndroid) {
            try {
                Uri path = Uri.parse(DownloadItem.CONTENT_URI + "/download");
                int rows_deleted = cpc.delete(path, null, null);
                if (rows_deleted > 0) {
                    err = DownloadItem.SUCCESS;
                }
            } catch (RemoteException e) {
                Log.e(TAG, String.format("removeAllRequests(lansator): failed, %s", e.getLocalizedMessage()));
            } finally {
                cpc.release();
            }
        } else {
            // The client acquired above must still be released on this path.
            cpc.release();
        }

        return err;
    }

    /**
     * Refreshes this item's fields from whichever back end holds id and returns SUCCESS when a
     * matching entry was read; otherwise the fields stay as they were and FAILURE is returned.
     */
    public int updateRequest(Context context, String TAG) {
        int err = DownloadItem.FAILURE;

        if (id == null) {
            return err;
        }

        ContentProviderClient cpc = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
        if (cpc == null)
        {
            this.useAndroid = true;
        }

        Cursor cursor = null;
        try {
            if (useAndroid) {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(this.id);
                cursor = dm.query(q);
                // Only the first matching row is read; an empty result leaves err at FAILURE.
                if ((cursor != null) && (cursor.moveToNext())) {
                    // fill in this item with the information from Android query...
                    src = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    String local_uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (local_uri != null) {
                        // Every occurrence of file:/ is removed from the local URI to form dest;
                        // while the platform reports no local file, dest keeps its old value.
                        dest = local_uri.replace("file:/", "");
                    }
                    // map Android state into lansator state
                    int aStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Pending and running both map to INPROGRESS and successful maps to COMPLETED;
                    // any other platform state, paused included, is recorded as FAILED.
                    switch (aStatus) {
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            status = DownloadItem.INPROGRESS;
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            status = DownloadItem.COMPLETED;
                            break;
                        default:
                            status = DownloadItem.FAILED;
                            break;
                    }
                    err = DownloadItem.SUCCESS;
                }
                // This log runs even when no row was found and then shows the unchanged fields.
                Log.i(TAG, String.format("updateRequest(android): status=%d, dest=%s, src=%s", status, dest, src));
            } else {
                try {
                    Uri path = Uri.parse(DownloadItem.CONTENT_URI + "/download/" + this.id);
                    cursor = cpc.query(path, DownloadItem.COLUMNS, null, null, null);
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        int statusColumn = cursor.getColumnIndex(DownloadItem.FIELD_STATUS);
                        int srcColumn = cursor.getColumnIndex(DownloadItem.FIELD_SRC);
                        int destColumn = cursor.getColumnIndex(DownloadItem.FIELD_DEST);
                        int timestampColumn = cursor.getColumnIndex(DownloadItem.FIELD_TIMESTAMP);
                        int downupColumn = cursor.getColumnIndex(DownloadItem.FIELD_DOWNUP);
                        int md5sumColumn = cursor.getColumnIndex(DownloadItem.FIELD_MD5SUM);

                        // refresh the fields from the provider row
                        this.status = cursor.getInt(statusColumn);
                        this.src = cursor.getString(srcColumn);
                        this.dest = cursor.getString(destColumn);
                        // The row holds epoch milliseconds; the item keeps epoch seconds, which fit.
                        this.timestamp = (int) (cursor.getLong(timestampColumn) / 1000);
                        this.downup = cursor.getInt(downupColumn);
                        // A null md5sum column is kept as null rather than read as a string.
                        this.md5sum = cursor.isNull(md5sumColumn) ? null : cursor.getString(md5sumColumn);
                        err = DownloadItem.SUCCESS;
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, String.format("updateRequest(lansator): failed, %s", e.getLocalizedMessage()));
                }
            }
        } finally {
            // The cursor is closed before the client is released, on every path, including
            // exceptions thrown inside the try.
            if (cursor != null) {
                cursor.close();
            }
            if (cpc != null) {
                cpc.release();
            }
        }

        return err;
    }

} // public class DownloadItem {...
