/*
 * Accepts an exception report posted as JSON, turns it into ExceptionInfo with Gson, passes its
 * type and message to the shared LogUncaughtExceptionHandler, and then answers 200.
 */
package com.lansator.connect.service;

import com.google.gson.Gson;
import com.lansator.ExceptionInfo;
import com.lansator.LogUncaughtExceptionHandler;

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
 * Log an exception reported in the body of a request.
 * 
 */
public class WasExceptionHandler implements HttpRequestHandler {

	public static final String PATTERN		= "/wasexception";
	/**
	 * One Gson instance is kept and reused for every request.
	 */
	public final Gson 			mGson				= new Gson();

	
	public WasExceptionHandler() {
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		
		// Extract the body from within the message
		
		RequestLine requestLine = request.getRequestLine();
				
		String body = "";
			
			if (requestLine.getMethod().equalsIgnoreCase("POST")) {
				BasicHttpEntityEnclosingRequest entityRequest = (BasicHttpEntityEnclosingRequest) request;
				HttpEntity httpEntity = entityRequest.getEntity();
				body = HttpBody.getBody(httpEntity, "WasExceptionHandler");
			}

        // Malformed JSON makes Gson throw, so handle exits before the status is set.
        ExceptionInfo exinfo = mGson.fromJson(body, ExceptionInfo.class);
        
        if (exinfo != null)		// an empty body (a GET) reports nothing
        	LogUncaughtExceptionHandler.INSTANCE.reportException(exinfo.exceptionType, exinfo.exceptionMsg);
        
        // This status is sent for every request whose body parses, whether or not anything was
        // reported.
        response.setStatusCode(200);
        
		return;
	}
	
	
}
