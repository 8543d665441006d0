/*
 * Runs a listening loop on its own thread: it binds a ServerSocket to the configured port, accepts
 * connections one at a time and hands each socket, wrapped in a Worker, to the worker pool.
 * Binding is tried three times, a second apart; if all fail it logs and starts another round while
 * still running, so binding keeps being retried until stopRunning. stopRunning may be called from
 * any thread: it clears mRunning and closes the socket, which makes a blocked accept throw and
 * both loops end.
 */
package com.lansator.connect.service;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;

/**
 * 
 * Thread for the webserver. This thread listens for TCP connections on the server port.
 * When a new TCP connection is received from a client, it will be passed to the thread pool's queue as a work item.
 */
public class WebServer extends Thread
{
	/**
	 * Volatile because stopRunning sets it to null from another thread while run reads it in every
	 * loop test.
	 */
	private volatile ServerSocket mServerSocket = null;
	private final int mServerPort;
	private final ExecutorService mWorkerPool;
	private volatile boolean mRunning = true;		// set by stopRunning from another thread, even before run
	
	/**
	 * Constructs a webserver listening on port [serverPort] and which hands any TCP connections from clients off to the thread pool [workerPool]
	 * @param serverPort
	 * @param workerPool
	 */
	public WebServer( int serverPort, ExecutorService workerPool )
	{
		mServerPort = serverPort;
		mWorkerPool = workerPool;
	}
	
	public void stopRunning()
	{
		mRunning = false;
		if ( mServerSocket != null )
		{
			// The field is cleared before close, so when the blocked accept then throws, run sees
			// null and skips the IOException log.
			ServerSocket tmp = mServerSocket;
			mServerSocket = null;
			try
			{
				tmp.close();
			}
			catch( IOException e )
			{
				Log.e( "lansatorConnect", String.format( "WebServer: Close serverSocket failed, err=%s", e.getLocalizedMessage() ) );
			}
		}
	}
	
	public void run()
	{
		super.run();
		while( mRunning )
		{
			try
			{
				// if there are no sockets, try to get one.
				
				int numTries = 0;
				// mServerSocket is null at the start of each outer pass because the finally below
				// resets it.
				while ( (mRunning) && (numTries < 3) && (mServerSocket == null) )
				{
					try
					{
						// reuse is set before the bind, as it has no effect after it
						ServerSocket serverSocket = new ServerSocket();
						serverSocket.setReuseAddress( true );
						try
						{
							serverSocket.bind( new InetSocketAddress( mServerPort ) );
						}
						catch( IOException e )
						{
							// A socket that failed to bind is closed before rethrowing, so a
							// failed attempt leaves nothing open; the rethrown exception is
							// swallowed by the catches below.
							serverSocket.close();
							throw e;
						}
						mServerSocket = serverSocket;
					}
					catch( SocketException se )
					{
						// nothing to do here
					}
					catch( IOException e )
					{
						// nothing to do here
					}
					if ( mServerSocket == null )
					{
						try
						{
							Thread.yield();
							// The wait only follows a failed attempt. For example, with the port
							// busy every time, attempts come at roughly 0, 1 and 2 seconds before
							// the error log.
							Thread.sleep( 1000 );
						}
						catch( InterruptedException ie )
						{
							// nothing to do here
						}
					}
					numTries++;
				}
				
				
				if ( mServerSocket == null )
				{
					Log.e( "lansatorConnect", String.format( "WebServer: Unable to obtain socket for port %d", mServerPort ) );
				}
				else
				{				
					while( (mRunning) && (mServerSocket != null) )
					{
						try
						{
							Socket socket = mServerSocket.accept();		// blocks!
							Worker worker = new Worker( socket );
							// One thread accepts and the pool serves, so a slow client does not
							// block the next accept.
							mWorkerPool.execute( worker );
						}
						// mServerSocket is probably null here because stopRunning() was called...
						catch( IOException e )
						{	
							if ( mServerSocket != null )
							{
								Log.i( "lansatorConnect", String.format( "WebServer: IOException from accept, err=%s", e.getLocalizedMessage() ) );
							}
						}
						catch( Throwable t )
						{
							Log.e( "lansatorConnect", "WebServer: Unable to execute runnable" );
							t.printStackTrace();
						}
					}
				}
				
			}
			catch( Throwable t )
			{
				Log.i( "lansatorConnect", String.format( "WebServer: Throwable caught, err=%s", t.getLocalizedMessage() ) );
			}
			finally
			{
				// Closing and clearing the socket here lets the next outer pass bind a fresh one.
				if ( mServerSocket != null )
				{
					try
					{
						mServerSocket.close();
					}
					catch( IOException e )
					{
						Log.e( "lansatorConnect", "WebServer: IOException while closing mServerSocket" );
					}
					mServerSocket = null;
				}
			}
		}
		Log.i( "lansatorConnect", "WebServer: exiting" );
	}
}
