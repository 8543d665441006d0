/*
 * Carries one accepted socket into the worker pool. run hands it to the current thread, which must
 * be a J44WorkerThread or the cast throws ClassCastException.
 */
package com.lansator.connect.service;

import java.net.Socket;

/**
 * Each HTTP client connection socket is handled by a Worker
 *   (runnable object)
 */
public class J44Worker implements Runnable {
	private final Socket mSocket;

	public J44Worker(Socket socket) {
		mSocket = socket;
	}

	/**
	 * Cause the worker runnable to begin processing...
	 */
	@Override
	public void run() {
		J44WorkerThread wt = (J44WorkerThread) Thread.currentThread();
		wt.handleConnection(mSocket);
	}

}
