/*
 * Exposes config settings over HTTP: a POST writes one setting from a JSON body, and a GET returns
 * a chosen set serialized by Gson. Any other request gets 400 with a usage hint. Each request
 * opens its own Settings with the stored Context and device config and closes it in a finally
 * block, so it is released even when a call throws.
 */
package com.lansator.connect.service;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansator.settingslib.Settings;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;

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
 * Handles requests matching the regular expression /is/*
 * 
 * Reads and writes config settings through the Settings library,
 *   exchanging values with the client as JSON.
 */
public class SettingsHandler implements HttpRequestHandler {

	public static final String PATTERN = "/is/*";
	private Context mContext = null;
	private int mDevConfig = 0;
	
	public SettingsHandler(Context ctx, int devConfig) {
		super();
		mContext = ctx;
		mDevConfig = devConfig;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {

		RequestLine reqLine = request.getRequestLine();
		String uriString = reqLine.getUri();
		Uri uri = Uri.parse(uriString);      
		List<String> pathSegments = uri.getPathSegments();
		// Segment 0 is "is", so segment 1 is the action and, for setParam, later segments hold the
		// id.
		int n = pathSegments.size();
		
		// Log the path segments of the request
		String path = "path";
		for (int i = 0; i < n; i++) {
			// For "/is/getParam" this logs "path 0=is 1=getParam".
			path += String.format(" %d=%s", i, pathSegments.get(i));
		}
		Log.i("lansatorConnect", String.format("settingsHandler: %s", path));

		String method = reqLine.getMethod();
		Log.i("lansatorConnect", String.format("method=%s, pathSegment[1]=%s, n=%d", method, n > 1 ? pathSegments.get(1) : null, n));

		if ( (n > 2) && (pathSegments.get(1).equalsIgnoreCase("setParam")) && (method.equalsIgnoreCase("POST")) ) {
			// POST /is/setParam/{num}
			//   {"value":"123"}
			String settingID = pathSegments.get(n-1);
			
			BasicHttpEntityEnclosingRequest pReq = (BasicHttpEntityEnclosingRequest) request;
			HttpEntity entity = pReq.getEntity();
			String body = HttpBody.getBody(entity,"settingsHandler");
			
			Gson g = new Gson();
			// Input that is not a JSON object of string values makes Gson throw
			// JsonSyntaxException, which leaves handle uncaught.
			TreeMap<String, String> map = g.fromJson(body, new TypeToken<TreeMap<String, String>>() {}.getType() );
			if (map == null) {		// an empty body
				response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
				return;
			}
			// A body without a "value" key passes null as the value.
			String value = map.get("value");
			Log.i("lansatorConnect", String.format("setParam: body=%s, map=%s", body, map.toString()));
			Log.i("lansatorConnect", String.format("setParam: settingID=%s, value=%s, devConfig=%d", settingID,value,mDevConfig));
			Settings is = new Settings(mContext, mDevConfig);
			boolean success;
			try {
				// A non-numeric id throws NumberFormatException out of handle after Settings is
				// closed.
				success = is.setConfigSetting(Integer.parseInt(settingID), value);
			} finally {
				is.close();
			}
			// On success no status is set here, so the service's default 200 stands.
			if (!success)
				response.setStatusCode(420);
				// 420 is not a standard HTTP status code
			
		} else if ( (n > 1) && (pathSegments.get(1).equalsIgnoreCase("getParam")) && (method.equalsIgnoreCase("GET")) && (uri.getQueryParameter("ids") != null) ) {
			// GET /is/getParam?ids=all -OR- ?ids=changed -OR- ?ids=since&time={time} -OR- ?ids={id1},{id2},...,{idn}
			Settings is = new Settings(mContext, mDevConfig);
			String thisTime, settingIDs = uri.getQueryParameter("ids");	
			Log.i("lansatorConnect", String.format("getParam: ids=%s, devConfig=%d", settingIDs, mDevConfig));

			Settings.SettingsMap map=null;
			try {
				if (settingIDs.equalsIgnoreCase("all")) {
					map = is.getAllConfigSettings();
				} else if (settingIDs.equalsIgnoreCase("changed")) {
					map = is.getChangedConfigSettings();
				} else if (settingIDs.equalsIgnoreCase("since")) {
					// Passed on as the raw string, or null when the time parameter is absent.
					thisTime = uri.getQueryParameter("time");
					map = is.getConfigSettingsSince(thisTime);
				} else {
					// For ids=3,17 this builds {3, 17}. An item like the "" in "3,,4" or " 17"
					// makes parseInt throw NumberFormatException.
					String[] ids = settingIDs.split(",");
					int[] idArray = new int[ids.length];
					for (int i=0; i < ids.length; i++) {
						idArray[i] = Integer.parseInt(ids[i]);
					}
					map = is.getConfigSettings(idArray);
				}
			} finally {
				is.close();
			}
			Gson gson = new Gson(); 
			String json = gson.toJson(map);
			Log.i("lansatorConnect", String.format("getParam: json=%s", json));
			// No status is set, so a successful read replies 200 with the JSON map as a plain-text
			// entity.
			response.setEntity(new StringEntity(json));
		} else {
			String body = "Expecting GET /is/getParam?ids=... -OR- POST /is/setParam/{settingID}";
			response.setEntity(new StringEntity(body));
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
		}
	}
}
