/*
 * Relays each request to a Messenger and never writes to the HTTP response, so the client gets the
 * HTTP service's default status whether or not delivery succeeds.
 */
package com.lansator.connect.service;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Handles requests matching the regular expression /id/*
 * The request path and body are forwarded to the service through the Messenger.
 */
public class DriverHandler implements HttpRequestHandler {
	public static final String PATTERN = "/id/*";
	private final Messenger mMessenger;
	/**
	 * Sized for the two keys "path" and "body"; both are overwritten on every request, so no value
	 * from an earlier request survives.
	 */
	private final Bundle mBundle = new Bundle(2);

	public DriverHandler(Messenger messenger) {
		super();
		mMessenger = messenger;
	}
	
	/**
	 * Passes the request on to the service as a message (what = 1) carrying
	 * the "path" and, for POST requests, the "body".
	 */
	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {

		// What is the request?
		RequestLine reqLine = request.getRequestLine();
		String uriString = reqLine.getUri();
		Uri uri = Uri.parse(uriString);         
		// getPath drops the query string, so "/id/7?x=1" is forwarded as "/id/7".
		String path = uri.getPath();
		// Non-POST requests forward an empty string as the body, never null.
		String body = "";
		
		String method = reqLine.getMethod();
		if (method.equalsIgnoreCase("POST")) {
			BasicHttpEntityEnclosingRequest pReq = (BasicHttpEntityEnclosingRequest) request;
			HttpEntity entity = pReq.getEntity();
			// The cast assumes POST requests arrive as entity-enclosing requests. If the content
			// cannot be obtained, getBody returns null and null is stored under "body".
			body = HttpBody.getBody(entity,"driverHandler");
		}
		mBundle.putString("path", path);
		mBundle.putString("body", body);
		Log.d("lansatorConnect", "DriverHandler: http request for " + path + " received");
		Message msg = Message.obtain(null, 1);
		msg.setData(new Bundle(mBundle));		// a copy: the next request on this thread refills mBundle
		msg.what = 1;
		try {
			mMessenger.send(msg);
		} catch (RemoteException e) {
			// Failure is only logged, and handle still returns normally.
			Log.e("lansatorConnect", String.format("DriverHandler: send() failed, err=%s", e.getLocalizedMessage()));
		}
	}

}
