/*
 * Wraps one accepted socket as a pool task whose run passes it to the current pool thread's
 * handleConnection.
 */
package com.lansator.connect.service;

import java.net.Socket;

/**
 * This class's run method is queued up by WebServer to allow for multiple clients at once.
 *
 */
public class Worker implements Runnable
{
    private final Socket mSocket;
    
    public Worker( Socket socket )
    {
        mSocket = socket;
    }
    
    public void run()
    {
    	// The cast requires the pool's threads to come from WorkerThreadFactory; any other thread
    	// makes it throw ClassCastException.
    	WorkerThread wt = (WorkerThread) Thread.currentThread();
    	wt.handleConnection( mSocket );
    }
}
