/*
 * Forwards each HTTP request that matches PATTERN to a Messenger as a Message with code 4. The
 * message carries the request path and, for POST requests, the body. The query string is dropped,
 * so only the path is sent. The response is left untouched, and a failed send is only logged.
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
 * Pass commands sent by a tablet onto Connect Engine.
 * 
 * The path and body of the request are passed onto the Connect Engine.
 */
public class TabletHandler implements HttpRequestHandler {

	public static final String PATTERN		= "/it/*";
	
	private final Messenger 	mMessenger;
	private final Bundle 		mBundle	= new Bundle(2);

	
	/**
	 * Construct a handler that forwards requests to the given messenger.
	 */
	public TabletHandler(Messenger messenger) {
		mMessenger = messenger;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		
		// Extract the body from within the message
		
		RequestLine requestLine = request.getRequestLine();
		String urlString = requestLine.getUri();
		Uri url = Uri.parse(urlString);
		String pathName = url.getPath();
				
		// Requests that are not POST send an empty body.
		String body = "";
			
			if (requestLine.getMethod().equalsIgnoreCase("POST")) {
				// Any POST is expected to be the entity-enclosing request type, so the cast
				// depends on that.
				BasicHttpEntityEnclosingRequest entityRequest = (BasicHttpEntityEnclosingRequest) request;
				HttpEntity httpEntity = entityRequest.getEntity();
				body = HttpBody.getBody(httpEntity, "tabletHandler");
			}

    	// Send the path and body to the service
        mBundle.putString("path", pathName);
        mBundle.putString("body", body);
        
        // The message data holds two strings, under the keys path and body.
        Message msg = Message.obtain(null, 4);
        msg.setData(new Bundle(mBundle));		// a copy: the next request on this thread refills mBundle
        msg.what = 4;
        
        try {
            // A dead target raises RemoteException, which is logged and otherwise ignored.
            mMessenger.send(msg);
        } catch (RemoteException e) {
			Log.e("lansatorConnect", String.format("TabletHandler: send() failed, err=%s", e.getLocalizedMessage()));
		}
		
	}
	
	
}
