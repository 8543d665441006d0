/*
 * Answers every request it receives with 501 Not Implemented after logging the request line.
 * J44WorkerThread registers it under the catch-all pattern, so it gets whatever no more specific
 * pattern matches.
 */
package com.lansator.connect.service;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.RequestLine;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class DefaultHandler implements HttpRequestHandler  {
	/**
	 * Any request not matched by another handler's pattern will be routed
	 * to this handler; this enforces a 501 "Not implemented" response
	 * for any request not handled by another handler
	 */
	public static final String PATTERN = "*";


	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		
		// Only the request line goes in, so a request "GET /foo HTTP/1.1" is logged as
		// "request=GET /foo HTTP/1.1".
		StringBuilder metadata = new StringBuilder();

		// What is the request?
		String statusStr;
		RequestLine reqLine = request.getRequestLine();
		metadata.append(reqLine.toString());
		statusStr = String.format("request=%s", metadata.toString());
		Log.i("lansatorConnect", statusStr);
		
		// No entity is set, so the reply is the status and headers alone.
		response.setStatusCode(HttpStatus.SC_NOT_IMPLEMENTED);
	}

}
