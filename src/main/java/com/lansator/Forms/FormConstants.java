/*
 * Shared integer constants: a not-connected error code, the port used for form server calls, and
 * status codes describing a route download's outcome.
 */
package com.lansator.Forms;

public class FormConstants {
    public static final int    LCR_ERROR_NOTCONNECTED = 0x01ea;    
    public static final int    LCR_SERVERCALL_PORT_FORM = 8085;
    public static class RouteDownloadStatus {
    	public static final int NO_CHANGE = 0;
    	public static final int NOT_NEEDED = 1;
    	public static final int NEEDED = 2;
    	public static final int DOWNLOAD_FAILED = 3;
    	public static final int DOWNLOADED_ERROR = 4;
    	public static final int NEED_FORMS = 5;
    	public static final int DOWNLOADED = 6;    	
    }
}
