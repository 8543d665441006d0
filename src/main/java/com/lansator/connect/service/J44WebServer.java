/*
 * Runs the accept loop on its own thread: it binds a ServerSocket to the port, accepts clients,
 * and queues each socket on the executor as a J44Worker. stopRunning, called from another thread,
 * clears the flag and closes the socket, which breaks the blocked accept. After any failure the
 * socket is dropped and, while still running, the outer loop binds afresh.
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
 * Instantiate an HTTP Web Server for processing client requests in forked
 * threads
 */
public class J44WebServer extends Thread {
	private final int mServerPort;
	/**
	 * Volatile because run reads it while stopRunning closes and clears it from another thread.
	 */
	private volatile ServerSocket mServerSocket = null;
	private volatile boolean mRunning = true;	// set by stopRunning from another thread, even before run

	/**
	 * Handles assignment of threads for incoming socket connections
	 */
	private final ExecutorService mWorkerPool;

	public J44WebServer(int serverPort, ExecutorService workerPool) {
		mServerPort = serverPort;
		mWorkerPool = workerPool;
	}

	/**
	 * Requests that the Listener halt its activities
	 */
	public void stopRunning() {
		mRunning = false;
		if (mServerSocket != null) {
			ServerSocket tmp = mServerSocket;
			// Clearing the field before closing lets run's accept handler see null and skip
			// logging the exception the close causes.
			mServerSocket = null;
			try {
				tmp.close();
			} catch (IOException e) {
				Log.e("lansatorConnect",
						String.format(
								"J44WebServer: Close serverSocket failed, err=%s",
								e.getLocalizedMessage()));
			}
		}
	}

	@Override
	public void run() {
		super.run();

		while (mRunning) {
			try {	// For any throwable happens during the life of the thread
				int portAttempts = 0;
				// The post-increment compares 0, 1 and 2, so each round tries at most three binds.
				while (mRunning && (portAttempts++ < 3)
						&& (mServerSocket == null)) {
					// Try to bind the port, retrying up to three times
					try {
						// reuse is set before the bind, as it has no effect after it
						ServerSocket serverSocket = new ServerSocket();
						serverSocket.setReuseAddress(true);
						try {
							serverSocket.bind(new InetSocketAddress(mServerPort));
						} catch (IOException e) {
							// Closing the unbound socket keeps each failed attempt from leaking
							// it.
							serverSocket.close();
							throw e;
						}
						mServerSocket = serverSocket;
					} catch (SocketException e) {
					} catch (IOException e) {
					}
					if (mServerSocket == null) {
						try {
							// Wait before retry, try to yield processor first
							Thread.yield();
							// Every failed attempt, the last included, waits a second, so rounds
							// repeat no faster than about every three seconds.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
				}

				if (mServerSocket == null) {
					Log.e("lansatorConnect", String.format(
							"J44WebServer: Unable to obtain socket for port %d",
							mServerPort));
				} else {
					// Listen for incoming socket connection
					// Accept each client connection and Fork a WorkerThread to
					// handle the request
					while (mRunning && (mServerSocket != null)) {
						try {
							// Wait for a client to connect and open a socket
							Socket socket = mServerSocket.accept();

							// Set up a runnable object for this socket
							J44Worker j44Worker = new J44Worker(socket);
							// and launch it within a worker thread
							mWorkerPool.execute(j44Worker);

						} catch (IOException e) {
							if (mServerSocket != null) {
								Log.i("lansatorConnect", String
										.format("J44WebServer: IOException from accept, err=%s",
												e.getLocalizedMessage()));
							}
						} catch (Throwable e) {
							Log.e("lansatorConnect",
									"J44WebServer: Unable to execute runnable");
							e.printStackTrace();
						}
					}
				}
			} catch (Throwable t) {
				Log.i("lansatorConnect", String.format(
						"J44WebServer: Throwable caught, err=%s", 
						t.getLocalizedMessage()));
			} finally {
				// Closing here forces the next outer iteration to bind a fresh socket.
				if (mServerSocket != null) {
					try {
						mServerSocket.close();
					} catch (IOException e) {
						Log.e("lansatorConnect",
								"J44WebServer: IOException while closing mServerSocket");
					}
					mServerSocket = null;
				}
			}
		}
	}
}
