/*
 * A pool thread that owns a complete HttpCore server stack: processor, context, HttpService and a
 * registry mapping URI patterns to request handlers, all built in the constructor with the
 * Messenger the factory passes in. Because each thread has its own stack, handlers and the context
 * are not shared between threads, although the context is reused by every connection this thread
 * serves. handleConnection serves one request per socket and always closes it.
 */
package com.lansator.connect.service;

import android.content.Context;
import android.os.Messenger;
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

/**
 * 
 * The WorkerThread class handles HTTP requests on the sockets handed to it by Worker.
 */
public class WorkerThread extends Thread
{
	private final BasicHttpProcessor mHttpProc;
	private final BasicHttpContext mHttpContext;
	private final HttpService mHttpService;
	private final HttpRequestHandlerRegistry mRegistry;
	private final Context mContext;

	/**
	 * Reports every connection as not reusable, so HttpService stops after one request and
	 * handleConnection can close the connection right away.
	 */
	private class ConnectionStrategy implements ConnectionReuseStrategy
	{
		@Override
		public boolean keepAlive(HttpResponse response, HttpContext context)
		{
			return false;
		}
	}

	public WorkerThread(Runnable runnable, Context context, Messenger messenger )
	{
		// The runnable is the pool's own work loop; passing it through lets this thread run pool
		// tasks such as Worker.
		super( runnable );

		mContext = context;

		mHttpProc = new BasicHttpProcessor();
		mHttpContext = new BasicHttpContext();

		// Some HTTP behaviour
		mHttpProc.addInterceptor(new ResponseDate());
		// These interceptors run on each response and add the Date, Server, content-length or
		// transfer-encoding, and Connection headers.
		mHttpProc.addInterceptor(new ResponseServer());
		mHttpProc.addInterceptor(new ResponseContent());
		mHttpProc.addInterceptor(new ResponseConnControl());

		mHttpService = new HttpService(mHttpProc, new ConnectionStrategy(), new DefaultHttpResponseFactory());

		// Set up request handlers
		mRegistry = new HttpRequestHandlerRegistry();
		mRegistry.register( DriverHandler.PATTERN,
				new DriverHandler( messenger ) );
		mRegistry.register( TabletHandler.PATTERN,
				new TabletHandler( messenger ) );
		mRegistry.register( WasExceptionHandler.PATTERN,
				new WasExceptionHandler() );
		mRegistry.register( DefaultHandler.PATTERN, new DefaultHandler() );

		// Requests are dispatched by matching their URI against the patterns registered above.
		mHttpService.setHandlerResolver(mRegistry);
	}

	/**
	 * Handles the HTTP request received on the given socket, then closes the connection.
	 * 
	 * @param socket The TCP socket the request is received on.
	 */
	public void handleConnection( Socket socket )
	{
		DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
		try
		{
			conn.bind(socket, new BasicHttpParams());
			// The client address is overwritten on the shared context for each connection, so
			// handlers read the address of the current request.
			mHttpContext.setAttribute("clientInetAddress", socket.getInetAddress());
			mHttpService.handleRequest(conn, mHttpContext);
		}
		catch( IOException e )
		{
			// String.valueOf turns a null exception message into "null", since Log.e does not
			// accept a null message.
			Log.e( "lansatorConnect", String.valueOf( e.getLocalizedMessage() ) );
		}
		catch (HttpException e)
		{
			Log.e( "lansatorConnect", String.valueOf( e.getLocalizedMessage() ) );
		}
		finally
		{
			try
			{
				// Closing in finally ends the connection even after an error, which matches the
				// one-request-per-connection rule set by keepAlive.
				conn.close();
			}
			catch( IOException ioe )
			{
				Log.e( "lansatorConnect", String.valueOf( ioe.getLocalizedMessage() ) );
			}
		}
	}
}
