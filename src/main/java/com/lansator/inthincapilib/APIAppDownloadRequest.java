/*
 * Immutable holder for an app download request in one of three shapes: name, path, auth and date
 * with id, status and reason all -1; an id alone; or an id with status and reason. String fields
 * are left empty in the id-based forms.
 */
package com.lansator.inthincapilib;

public class APIAppDownloadRequest {
    public final String appName;
    public final String path;
    public final String auth;
    public final String date;
    public final long id;
    public final int status;
    public final int reason;

    public APIAppDownloadRequest(String app, String path, String auth, String date) {
        appName = app;
        this.path = path;
        this.auth = auth;
        this.date = date;
        // -1 marks the id as unset for this form, because a long field cannot be null.
        this.id = -1;
        status = -1;
        reason = -1;
    }

    public APIAppDownloadRequest(long id) {
        appName = "";
        path = "";
        auth = "";
        date = "";
        this.id = id;
        status = -1;
        reason = -1;
    }

    public APIAppDownloadRequest(long id, int status, int reason) {
        appName = "";
        path = "";
        auth = "";
        date = "";
        this.id = id;
        this.status = status;
        this.reason = reason;
    }
}
