/*
 * Serves fixed values for device queries. Paths are compared whole and case-insensitively, and
 * each hit yields a single-quoted JSON-like string with status 200. Unknown paths get "{}" with
 * 501, and a POST gets no status or entity from this handler.
 */
package com.lansator.connect.service;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.RequestLine;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Handles requests matching the regular expression /lansator/*
 *
 * Non-POST requests are answered with fixed placeholder values
 * (apn, iccid, imei, imsi, connection state, ip address, OS version,
 * wifi ssid/mac, app versions); POST bodies are read and discarded.
 */
public class LansatorHandler implements HttpRequestHandler {
	public static final String PATTERN = "/lansator/*";


	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {

		// What is the request?
		RequestLine reqLine = request.getRequestLine();
		String uriString = reqLine.getUri();
		Uri uri = Uri.parse(uriString);      
		String path = uri.getPath();
		// For "/lansator/version/maps" the segments are [lansator, version, maps]; the version and
		// wifi branches index into this list.
		List<String> pathSegments = uri.getPathSegments();
		
		String method = reqLine.getMethod();
		Log.d("lansatorConnect", "LansatorHandler: http request for " + path + " received");
		if (method.equalsIgnoreCase("POST")) {
			BasicHttpEntityEnclosingRequest pReq = (BasicHttpEntityEnclosingRequest) request;
			HttpEntity entity = pReq.getEntity();
			HttpBody.getBody(entity,"lansatorHandler");
		} else {
			// Defaults kept when a matched branch sets nothing, as the wifi branch does for an
			// unrecognised segment.
			String rJson = "{}";
			int rCode = HttpStatus.SC_OK;

			if (path.equalsIgnoreCase("/lansator/apn")) {
				rJson = "{'apn':'N/A'}\r\n";
				
			} else if (path.equalsIgnoreCase("/lansator/iccid")) {
				rJson = "{'iccid':'N/A'}\r\n";
				
	        } else if (path.equalsIgnoreCase("/lansator/imei")){
	            rJson = "{'imei':'N/A'}\r\n";
	            
	        }  else if (path.equalsIgnoreCase("/lansator/imsi")){
	            rJson = "{'imsi':'N/A'}\r\n";
	            
	        }  else if (path.equalsIgnoreCase("/lansator/is_connected")){
	            rJson = "{'is_connected':'true'}\r\n";
	            
	        }  else if (path.equalsIgnoreCase("/lansator/is_roaming")){
	            rJson = "{'is_roaming':'false'}\r\n";
	            
	        } else if (path.equalsIgnoreCase("/lansator/ivmm/ipaddr")){
	            rJson = "{'ipaddr':'127.0.0.1'}\r\n";
	            
	        }  else if (path.equalsIgnoreCase("/lansator/osver")){
	            rJson = "{'osver':'20150626.000000'}\r\n";
	            
	        }  else if (path.equalsIgnoreCase("/lansator/ssid")){
	            rJson = "{'ssid':'local'}\r\n";
	            
	        } else if (path.equalsIgnoreCase("/lansator/wifi") || path.toLowerCase().startsWith("/lansator/wifi/")){
	        	// The last path segment selects the wifi value, e.g. /lansator/wifi/ssid
	        	String thisParm = getLastSegment(pathSegments);
	        	if (thisParm.equalsIgnoreCase("ssid")) {
	        		 rJson = "{'ssid':'local'}\r\n";
	        	} else if (thisParm.equalsIgnoreCase("mac")) {
	        		rJson = "{'mac':'00:00:00:00:00'}\n";
	        	}
	            
	        } else if (path.equalsIgnoreCase("/lansator/wifimac")) {
	            rJson = "{'mac':'00:00:00:00:00'}\r\n";         
	        } else if (path.startsWith("/lansator/version/")) {
	        	String app = pathSegments.get(2);
	        	// Segment 2 names the app, so "/lansator/version/maps/x" still answers
	        	// {'maps':'0000.00.00'}.
	        	rJson = "{'" + app + "':'0000.00.00'}\r\n";
	        }
			else {
				rJson = "{}";
				rCode = HttpStatus.SC_NOT_IMPLEMENTED;
			} 
			response.setStatusCode(rCode);
			// StringEntity(String) tags the body as plain text, not JSON.
			response.setEntity(new StringEntity(rJson));
		}
		
	}
	
	/**
	 * Expects a non-empty list. It is reached only from the wifi branch, where the path has at
	 * least two segments.
	 */
	private String getLastSegment(List<String> pathSegments) {
		int cnt = pathSegments.size();
		return pathSegments.get(cnt - 1);
	}

}
