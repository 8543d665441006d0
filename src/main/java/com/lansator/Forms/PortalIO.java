/*
 * Fetches a route, a user's form list and a form's XML from the forms service over HTTP GET, and
 * posts a finished form instance back as JSON. Each getter builds a path, fills an APIReply
 * through APIClient.serverGet, decodes the body as UTF-8 and parses it with the caller's Gson. The
 * HTTP status goes out through the caller's AtomicInteger, and the parsed result, or null, is the
 * return value. postInstance turns an InstanceItem into a PortalInstance and returns the post
 * result directly. The static methods share no state, so calls can come in any order.
 */
package com.lansator.Forms;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lansator.inthincapilib.APIClient;
import com.lansator.inthincapilib.APIReply;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PortalIO {

    /**
     * Returns the parsed Route, or null when the request or parsing fails. The status is set once,
     * at the end, after any parse failure has been changed to 406, so a 200 status means the body
     * parsed.
     */
    public static Route getRoute(String portalAddr, int portalPort, String mcmID, String externalRouteID, String config, int odometer, Gson gson, AtomicInteger status) {
        Route route = null;
        APIReply reply = new APIReply();

        // A null or empty config would leave an empty path segment, so "0" is sent in its place.
        if ((config == null) || (config.isEmpty())) {
            config = "0";
        }

        // Current time in whole seconds; for example 12,345,678 ms becomes 12,345.
        Integer now = (int) TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        // For mcmID "M1", externalRouteID "R9", config "0", odometer 500 and now 12345 the path is
        // /forms_service/route/M1/R9/0/500/12345.
        String apiPath = String.format("/forms_service/route/%s/%s/%s/%d/%d", mcmID, externalRouteID, config, odometer, now);

        Log.d(FormManager.TAG, String.format("PortalIO: getRoute: host=%s, port=%d, path=%s", portalAddr, portalPort, apiPath));
        int retv = APIClient.serverGet(FormManager.TAG, portalAddr, portalPort, apiPath, reply);
        Log.d(FormManager.TAG, String.format("PortalIO: getRoute: http return status=%d, content is null (%b)", retv, reply.content == null));
        
        if (retv == HttpURLConnection.HTTP_OK) {
            try {
                String responseString = new String(reply.content, "UTF-8");
                // fromJson can return null for an empty body, which the null check below allows
                // for.
                route = gson.fromJson(responseString, Route.class);
                // fix any mal-formed data, such as null IDs
                if ((route != null) && (route.getStops() != null)) {
                    for (Stop stop : route.getStops()) {
                        // Later code unboxes these IDs through int getters and reads them in
                        // equals and compareTo, so nulls are replaced first.
                        stop.fixNullIDs();
                    }
                }
            } catch (NumberFormatException e) {
                Log.e(FormManager.TAG, String.format("PortalIO: getRoute: request failed, %s", e.getLocalizedMessage()));
                retv = HttpURLConnection.HTTP_NOT_ACCEPTABLE;
            } catch (UnsupportedEncodingException e) {
                Log.e(FormManager.TAG, String.format("PortalIO: getRoute: request failed, %s", e.getLocalizedMessage()));
                retv = HttpURLConnection.HTTP_NOT_ACCEPTABLE;
            } catch (JsonParseException e) {
                Log.e(FormManager.TAG, String.format("PortalIO: getRoute: request failed, %s", e.getLocalizedMessage()));
                retv = HttpURLConnection.HTTP_NOT_ACCEPTABLE;
            } 
        } else if (retv == HttpURLConnection.HTTP_NOT_FOUND) {
            Log.e(FormManager.TAG, "PortalIO: getRoute: request failed, vehicle or device not found");
        } else {
            Log.e(FormManager.TAG, String.format("PortalIO: getRoute: request failed, Unknown error %d returned", retv));
        }
        
        // Set after the catch blocks so the caller sees the 406 from a failed parse rather than
        // the raw 200.
        status.set(retv);
        return route;
    }

    /**
     * Returns the forms listed for userName, or null. The status is the raw HTTP code and is set
     * before parsing, so a body that fails to parse gives status 200 with a null result, and
     * callers must check both.
     */
    public static PortalItem[] getList(String portalAddr, int portalPort, String userName, Gson gson, AtomicInteger status) {
        PortalItem[] items = null;
        APIReply reply = new APIReply();

        String apiPath = String.format("/forms_service/form/getList/%s", userName);
        Log.d(FormManager.TAG, String.format("PortalIO: getList: host=%s, port=%d, path=%s", portalAddr, portalPort, apiPath));
        
        int retv = APIClient.serverGet(FormManager.TAG, portalAddr, portalPort, apiPath, reply);
        status.set(retv);
        Log.d(FormManager.TAG, String.format("PortalIO: getList: http return status=%d, content is null (%b)", retv, reply.content == null));
        
        if (retv == HttpURLConnection.HTTP_OK) {
            try {
                String responseString = new String(reply.content, "UTF-8");
                // Gson returns null for an empty body, and a JSON array of zero entries gives a
                // zero-length array.
                items = gson.fromJson(responseString, PortalItem[].class);
            } catch (UnsupportedEncodingException e) {
                Log.e(FormManager.TAG, String.format("PortalIO: getList: request failed, %s", e.getLocalizedMessage()));
            } catch (JsonParseException e) {
                Log.e(FormManager.TAG, String.format("PortalIO: getList: request failed, %s", e.getLocalizedMessage()));
            }
        } else if (retv == HttpURLConnection.HTTP_NOT_FOUND) {
            Log.e(FormManager.TAG, "PortalIO: getList: request failed, vehicle or device not found");          
        } else {
            Log.e(FormManager.TAG, String.format("PortalIO: getList: request failed, Unknown error %d returned", retv));          
        }
        return items;
    }

    /**
     * Returns the form body exactly as received, decoded as UTF-8 with no parsing, or null for any
     * status other than 200.
     */
    public static String getForm(String portalAddr, int portalPort, int formid, AtomicInteger status) {
        String xml = null;
        APIReply reply = new APIReply();

        String apiPath = String.format("/forms_service/form/getForm/%d", formid);
        Log.d(FormManager.TAG, String.format("PortalIO: getForm: host=%s, port=%d, path=%s", portalAddr, portalPort, apiPath));
        
        int retv = APIClient.serverGet(FormManager.TAG, portalAddr, portalPort, apiPath, reply);
        status.set(retv);
        Log.d(FormManager.TAG, String.format("PortalIO: getForm: http return status=%d", retv));
        
        if (retv == HttpURLConnection.HTTP_OK) {
            try {
                xml = new String(reply.content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(FormManager.TAG, String.format("PortalIO: getForm: request failed, %s", e.getLocalizedMessage()));  
            }

        } else {
            Log.e(FormManager.TAG, String.format("PortalIO: getForm: failed, formID=%d, http status=%d", formid, retv));
        }
        return xml;
    }

    /**
     * Sends a completed instance and returns the int result of serverPost unchanged; the Gson
     * serialises the PortalInstance field names as JSON keys.
     */
    public static int postInstance(String portalAddr, int portalPort, String deviceID, InstanceItem instance, String xml, Gson gson) {
        String apiPath = "/forms_service/form/submitForm/true";

        // The instance stores latitude and longitude as integers in millionths of a degree, so
        // 40123456 becomes 40.123456. The division is by a double, which keeps the fraction.
        PortalInstance pi = new PortalInstance(deviceID, instance.getEmpid(), instance.getFormid(), instance.getStopid(), instance.getTimeStarted(), instance.getTimeCompleted(), instance.getLat()
                .intValue() / 1000000.0, instance.getLng().intValue() / 1000000.0, instance.getOdometer(), xml);
        String json = gson.toJson(pi);
        return APIClient.serverPost(FormManager.TAG, portalAddr, portalPort, apiPath, json);
    }
}
