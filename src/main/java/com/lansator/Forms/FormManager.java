package com.lansator.Forms;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.lansator.inthincapilib.APIUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one sync pass in a fixed order: optional route request, form list, downloads, then uploads.
 * All steps share one FormDB and one status holder.
 */
public class FormManager implements Runnable
{
    public static String TAG = "FormsLib";

    private final Context mContext;
    private final AtomicBoolean mNeedForms;
    private final String mRouteID;
    private final String mDesiredRouteID;
    private final String mTrailerID;
    private final int mOdometer;
    private final String mMcmid;
    private final String mHost;
    private final int mPort;
    private Route mRoute = null;


    /**
     * Manages off-line forms.
     *
     * @param context context
     * @param needforms set true here when the portal reports that all forms are needed; read by the caller after we complete
     */
    public FormManager(Context context, AtomicBoolean needforms, String routeID, String desiredRouteID,
            String trailerID, int odometer, String mcmid, String host, int port) {
        mContext = context;
        mNeedForms = needforms;
        mRouteID = routeID;
        mDesiredRouteID = desiredRouteID;
        mTrailerID = trailerID;
        mOdometer = odometer;
        mMcmid = mcmid;
        mHost = host;
        mPort = port;
    }

    public Route getRoute() {
        return mRoute;
    }

    /**
     * Request a new route from the portal.  If a route is returned, it is kept as the current route
     * and all the forms that will be needed to run it are set up in the local database.
     *
     * @param status will be set by portalIO to the http status code 200 / 201 / 500 / etc.
     * @return int 2  no route and no specific status
     *             3  portal returned an error status
     *             4  portal reports an active route already exists (http 406)
     *             5  new route downloaded, some of its forms are queued for download
     *             6  new route downloaded, all of its forms are already available
     *
     *         Exception errors are not included in these.
     */
    public int requestRoute(String routeID, String trailerID, int odometer, FormDB db,
            Gson gson, AtomicInteger status) {

        int rv = FormConstants.RouteDownloadStatus.NEEDED;
        // mRoute is replaced on every call, so a failed request leaves getRoute() returning null.
        mRoute = PortalIO.getRoute(mHost, mPort, mMcmid, routeID, trailerID, odometer, gson, status);
        if (mRoute != null) {
            mRoute.setSource(Route.SOURCE_PORTAL);
            // If the portal sends no external id, the requested routeID is kept so the route still
            // has a name.
            if (mRoute.getExternalRouteId() == null || mRoute.getExternalRouteId().isEmpty()) {
                mRoute.setExternalRouteId(routeID);
            }

            // we need a 'last stop' flag to easily force some logic
            Stop[] stops = mRoute.getStops();
            if (stops != null && stops.length > 0) {
                // Only the final stop carries the flag.
                stops[stops.length - 1].setIsLastStop(true);
            }

            // Starts at 6 and drops to 5 only if the first pass below has to add a form.
            rv = FormConstants.RouteDownloadStatus.DOWNLOADED;     // we got new route

            Log.d(TAG, String.format("FormManager: requestRoute: downloaded route %s(%d)", mRoute.getExternalRouteId(), mRoute.getId()));

            // work out the list of forms we need
            SparseArray<PortalItem> pitems = new SparseArray<>();
            // Keyed by form id, so stops sharing a form collapse to one entry. For example, three
            // stops using form 12 give one item. A form id of 0 means the stop has no form.
            for (Stop stop : (stops == null) ? new Stop[0] : stops) {
                if (stop.getFormID() != 0) {
                    // The md5 is null here, so processDownloads accepts whatever file it fetches
                    // for these rows.
                    PortalItem pitem = new PortalItem(stop.getFormID(), String.format("form%d", stop.getFormID()), FormDB.TRIGGER_STOP, null);
                    pitems.put(stop.getFormID(), pitem);
                }
            }
            Log.d(TAG, String.format("FormManager: requestRoute: it has %d unique forms", pitems.size()));

            // get the list of forms we have on the phone already
            FormItem[] dbItems = db.getForms(FormDB.TRIGGER_STOP, FormItem.STATUS_ALL);
            SparseArray<FormItem> fitems = new SparseArray<>();
            if (dbItems != null) {
                for (FormItem fitem : dbItems) {
                    // If two rows share a form id, the later one wins.
                    fitems.put(fitem.getFormid(), fitem);
                }
            }

            // first pass
            // look at pitems and add any that are new to the database
            for (int i = 0; i < pitems.size(); i++) {
                PortalItem pitem = pitems.valueAt(i);
                FormItem fitem = fitems.get(pitem.formID);
                if (fitem == null) {
                    String path = FileIO.deriveFormPath(pitem.formID);
                    fitem = new FormItem(pitem.formID, FormItem.STATUS_NEEDED, pitem.trigger, pitem.name, path, pitem.md5Hash, null);
                    db.saveForm(fitem);
                    Log.d(TAG, String.format("FormManager: requestRoute: need form %d", pitem.formID));
                    rv = FormConstants.RouteDownloadStatus.NEED_FORMS;
                }
            }

            // second pass
            // look at fitems and make sure we know which one to delete now
            for (int i = 0; i < fitems.size(); i++) {
                FormItem fitem = fitems.valueAt(i);
                PortalItem pitem = pitems.get(fitem.getFormid());
                if (pitem == null) {
                    // stop form not used by this route
                    fitem.setStatus(FormItem.STATUS_DELETED);
                    db.saveForm(fitem);
                    Log.d(TAG, String.format("FormManager: requestRoute: do NOT need form %d", fitem.getFormid()));
                }
            }
        } else if (status.get() == HttpURLConnection.HTTP_NOT_ACCEPTABLE) {
            rv = FormConstants.RouteDownloadStatus.DOWNLOADED_ERROR;
        } else if (status.get() != HttpURLConnection.HTTP_OK) {
            rv = FormConstants.RouteDownloadStatus.DOWNLOAD_FAILED;
        }

        return rv;
    }

    /**
     * Process list
     * Request a list of forms that we should have from the portal.  Here we reuse the PortalItem
     * and FormItem classes.  We use the result of getList() to directly affect the status of the
     * forms we now know we actually own.
     *
     * @param status will be set by portalIO to the http status code 200 / 201 / 500 / etc.
     */
    public void processList(FormDB db, Gson gson, AtomicInteger status) {

        // get forms list from the portal
        PortalItem[] pItems = PortalIO.getList(mHost, mPort, mMcmid, gson, status);
        // A null list leaves the database untouched, so nothing is added or deleted.
        if (pItems != null) {
            // get the list of forms we have on the phone already
            // (this may or may not contain stop forms)
            FormItem[] dbItems = db.getForms(FormDB.TRIGGER_ALL, FormItem.STATUS_ALL);
            SparseArray<FormItem> fromDB = new SparseArray<>();
            if (dbItems != null) {
                for (FormItem fitem : dbItems) {
                    fromDB.put(fitem.getFormid(), fitem);
                }
            }

            // add new forms from list to the DB (status=STATUS_NEEDED)
            // or update status of items already in the db & restore deleted or missing forms
            for (PortalItem pitem : pItems) {
                FormItem fitem = fromDB.get(pitem.formID);
                String path = FileIO.deriveFormPath(pitem.formID);
                if (fitem != null) {
                    File file = new File(path);
                    // A row is set back to needed if it was deleted or its file is gone from disk,
                    // so the next download step fetches it again.
                    if (fitem.getStatus() == FormItem.STATUS_DELETED || !file.exists()) {
                        fitem.setStatus(FormItem.STATUS_NEEDED);
                        db.saveForm(fitem);
                        Log.d(TAG, String.format("processList: Marking form %d as needed", fitem.getFormid()));
                    }
                } else {
                    // New rows carry the portal md5, which is checked after download.
                    fitem = new FormItem(pitem.formID, FormItem.STATUS_NEEDED, pitem.trigger, pitem.name, path, pitem.md5Hash, null);
                    db.saveForm(fitem);
                    Log.d(TAG, String.format("processList: need %s", fitem.toString()));
                }
            }

            // mark deleted any non-stop forms we have in the phone that are not in the list
            // from the portal
            // move pitems into indexed structure
            SparseArray<PortalItem> fromPortal = new SparseArray<>(pItems.length);
            for (PortalItem pitem : pItems) {
                fromPortal.put(pitem.formID, pitem);
            }
            // pick up portal forms deleted
            if (dbItems != null) {
                // This walks the snapshot taken before the add loop, so rows just added are not
                // revisited. Stop forms are left to requestRoute.
                for (FormItem fitem : dbItems) {
                    if (fitem.getTrigger() != FormDB.TRIGGER_STOP) {
                        if (fromPortal.indexOfKey(fitem.getFormid()) < 0) {
                            // An empty portal list marks every non-stop form deleted.
                            fitem.setStatus(FormItem.STATUS_DELETED);
                            db.saveForm(fitem);
                            Log.d(TAG, String.format("processList: Marking form %d as deleted", fitem.getFormid()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Process downloads: fetch every form in state _NEEDED, save it and verify its md5.
     *
     * @param status will be set by portalIO to the http status code 200 / 201 / 500 / etc.
     * @return int number of route (stop) forms still not downloaded
     */
    public int processDownloads(FormDB db, AtomicInteger status) {

        int remaining = 0;
        FormItem[] forms = db.getForms(FormDB.TRIGGER_ALL, FormItem.STATUS_NEEDED);
        if (forms != null && forms.length > 0) {
            for (FormItem fitem : forms) {
                Log.d(TAG, String.format("processDownloads: fetch form %d", fitem.getFormid()));
                // A stop form is counted before its fetch and uncounted only after a verified
                // save. A failed fetch, write or hash check keeps it counted and still needed for
                // the next run.
                if (fitem.getTrigger() == FormDB.TRIGGER_STOP) {
                    remaining++;
                }
                String form = PortalIO.getForm(mHost, mPort, fitem.getFormid(), status);
                // A null or empty body is skipped, and the row stays needed.
                if (form != null && form.length() > 0) {
                    String path = FileIO.deriveFormPath(fitem.getFormid());
                    if (FileIO.writeFile(path, form)) {
                        try {
                            byte[] digest = APIUtil.digestOfFile(path);
                            String md5 = APIUtil.toHex(digest);
                            // A null md5 means there is nothing to check, so the file is accepted
                            // as written. The comparison is case-sensitive, so the hex must match
                            // the portal's text exactly.
                            if (fitem.getMd5() == null || md5.compareTo(fitem.getMd5()) == 0) {
                                fitem.setStatus(FormItem.STATUS_READY);
                                db.saveForm(fitem);
                                Log.d(TAG, String.format("processDownloads: saved %s", fitem.toString()));
                                if (fitem.getTrigger() == FormDB.TRIGGER_STOP) {
                                    remaining--;
                                }
                            } else {
                                // The written file stays on disk, but the row stays needed so it
                                // is fetched again.
                                Log.e(TAG, String.format("processDownloads: form %d failed, md5[%s] did not match portals md5[%s]",
                                        fitem.getFormid(), md5, fitem.getMd5()));
                            }

                        } catch (NoSuchAlgorithmException e) {
                            Log.e(TAG, String.format("processDownloads: form %d failed, exception=%s", fitem.getFormid(), e.getLocalizedMessage()));
                        } catch (IOException e) {
                            Log.e(TAG, String.format("processDownloads: form %d failed, exception=%s", fitem.getFormid(), e.getLocalizedMessage()));
                        }
                    }
                }
            }
        }
        return remaining;
    }


    /**
     * Process uploads: post every instance in state _COMPLETED to the portal and mark it uploaded
     * when the portal accepts it.
     *
     * @param status  will be set to the http status code of the last post
     */
    public void processUploads(FormDB db, Gson gson, AtomicInteger status) {

        Log.d(TAG, "processUploads: get completed instances");
        // Only STATUS_COMPLETED rows are selected. STATUS_COMPLETED_FOB rows are not picked up
        // here.
        InstanceItem[] instances = db.getInstances(FormDB.TRIGGER_ALL, InstanceItem.STATUS_COMPLETED);
        if (instances != null && instances.length > 0) {
            for (InstanceItem item : instances) {
                Log.d(TAG, String.format("processUploads: read instance %d", item.getInstanceid()));
                String xml = FileIO.readFile(item.getPath());
                // An unreadable file is skipped. The row stays completed and status is not
                // touched.
                if (xml != null) {

                    Log.d(TAG, String.format("processUploads: post instance %d", item.getInstanceid()));
                    int rc;
                    rc = PortalIO.postInstance(mHost, mPort, mMcmid, item, xml, gson);
                    // Each post overwrites status, so after the loop it holds the last post's
                    // code.
                    status.set(rc);

                    // Only 201 counts as accepted. Any other code leaves the instance completed,
                    // so it is posted again next run.
                    if (rc == HttpURLConnection.HTTP_CREATED) {
                        item.markUploaded();
                        db.saveInstance(item);
                        Log.d(TAG, String.format("Uploaded instance %d", item.getInstanceid()));
                    } else {
                        Log.e(TAG, String.format("processUploads: failed to post instance %d, http status=%d", item.getInstanceid(), rc));
                    }
                }
            }
        }
    }


    /**
     * Get route (optional)
     * Get list
     * Start downloading forms we need on a "want" list
     * Start uploading complete forms
     */
    @Override
    public void run() {

        // If the directory cannot be made, nothing runs and mNeedForms keeps the caller's value.
        if (FileIO.mkdirs()) {
            FormDB db = null;
            int routeFormsRemaining = 0;
            AtomicInteger status = new AtomicInteger();
            // Starts at 200 so a run that makes no request does not read as a failure.
            status.set(HttpURLConnection.HTTP_OK);
            // Cleared every run and set again only in the finally block.
            mNeedForms.set(false);
            try {
                db = new FormDB(mContext);
                Gson gson = new Gson();

                // if a new route was selected, get that route from the portal and set everything up
                if (FormUtil.isNotEqual(mRouteID, mDesiredRouteID)) {
                    requestRoute(mDesiredRouteID, mTrailerID, mOdometer, db, gson, status);
                }

                // ask for the forms we need
                processList(db, gson, status);

                // download what we need; remaining counts route forms still missing
                routeFormsRemaining = processDownloads(db, status);
                Log.e(TAG, String.format("routeFormsRemaining=%d", routeFormsRemaining));

                // check for uploads
                processUploads(db, gson, status);

            } catch (Exception e) {
                // Any exception skips the remaining steps, but the finally block still closes the
                // database.
                Log.e(TAG, String.format("FormManager: exception=%s", e.getLocalizedMessage()));

            } finally {
                if (db != null) {
                    db.close();
                }
                // status is shared by every step, so this fires only when 490 is the last code
                // written.
                if (status.get() == 490) {
                    mNeedForms.set(true);
                }
            }
        }
    }
}
