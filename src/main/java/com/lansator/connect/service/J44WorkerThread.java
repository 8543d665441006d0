/*
 * Pool thread that serves HTTP on accepted sockets with the Apache HttpCore service stack. The
 * constructor builds the processor, context, service and handler registry once per thread.
 * handleConnection reuses them for every socket that thread receives, serving one request and then
 * closing the connection.
 */
package com.lansator.connect.service;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class J44WorkerThread extends Thread {
	private final Context mContext;
	private final BasicHttpProcessor mHttpProc;
	/**
	 * Shared by all connections this thread serves; its clientInetAddress attribute is overwritten
	 * for each one.
	 */
	private final BasicHttpContext mHttpContext;
	private final HttpService mHttpService;
	private final HttpRequestHandlerRegistry mRegistry;

	/**
	 * Replaces the default reuse strategy, so a client asking for keep-alive still has its
	 * connection closed, in line with handleConnection's one request per socket.
	 */
	private class ConnectionStrategy implements ConnectionReuseStrategy {
		public boolean keepAlive(HttpResponse response, HttpContext context) {
			return false; // Always close connection to client.
		}
	}

	/**
	 * Constructs an HTTP server worker thread
	 * 
	 * @param r
	 * @param context
	 */
	public J44WorkerThread(Runnable r, Context context) {
		// r is the executor's task loop, so J44Worker tasks later run on this thread and find it
		// through Thread.currentThread.
		super(r);

		mContext = context;

		// Set up the HTTP protocol processor
		mHttpProc = new BasicHttpProcessor();
		mHttpContext = new BasicHttpContext();

		// These interceptors fill in standard response headers such as Date, Content-Length and
		// Connection before each response is sent.
		mHttpProc.addInterceptor(new ResponseDate());
		mHttpProc.addInterceptor(new ResponseServer());
		mHttpProc.addInterceptor(new ResponseContent());
		mHttpProc.addInterceptor(new ResponseConnControl());

		// Set up the HTTP service using the protocol processor, HTTP request
		// handlers, and a connection strategy defined above.
		// This policy ensures that an HTTP connection is closed after each request.
		mHttpService = new HttpService(mHttpProc, new ConnectionStrategy(),
				new DefaultHttpResponseFactory());

		// Set up the request handler registry. This is used to route HTTP
		// request URIs onto
		// the appropriate handler logic.
		mRegistry = new HttpRequestHandlerRegistry();

		// Create handlers for each of the URI "families" that we support
		mRegistry.register(LansatorHandler.PATTERN, new LansatorHandler());

		// Treat any request not handled above with 501 Not implemented
		mRegistry.register(DefaultHandler.PATTERN, new DefaultHandler());

		// Set the request handler resolver, which maps requests to handlers.
		mHttpService.setHandlerResolver(mRegistry);			
		 
	}

	/**
	 * Acknowledge the client's connection and prepare for transfer of
	 * incoming data
	 * 
	 * @param socket
	 */
	public void handleConnection(Socket socket) {
		DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();

		try {
			// Bind connection to the socket
			serverConnection.bind(socket, new BasicHttpParams());

			// Stored so handlers can read the client address from the HttpContext.
			mHttpContext.setAttribute("clientInetAddress",
					socket.getInetAddress());

			// Parses one request, dispatches it through the registry and writes the response.
			mHttpService.handleRequest(serverConnection, mHttpContext);
		} catch (IOException e) {
			// String.valueOf turns a null exception message into "null", which Log.e accepts.
			Log.e("lansatorConnect", String.valueOf(e.getLocalizedMessage()));
		} catch (HttpException e) {
			Log.e("lansatorConnect", String.valueOf(e.getLocalizedMessage()));
		} finally {
			try {
				serverConnection.close();
			} catch (IOException e) {
				Log.e("lansatorConnect", String.valueOf(e.getLocalizedMessage()));
			}
		}

	}

}
