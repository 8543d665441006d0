/*
 * Supplies the pool's threads as WorkerThread instances, each built with the same Context and
 * Messenger. Every pool thread therefore gets its own HTTP stack, and Worker's cast holds.
 */
package com.lansator.connect.service;

import android.content.Context;
import android.os.Messenger;

import java.util.concurrent.ThreadFactory;

public class WorkerThreadFactory implements ThreadFactory
{
	private final Context mContext;
	private final Messenger mMessenger;
	
	public WorkerThreadFactory( Context context, Messenger messenger )
	{
		mContext = context;
		mMessenger = messenger;
	}
	
	
	@Override
	public Thread newThread( Runnable r )
	{
		return( new WorkerThread( r, mContext, mMessenger ) );
 }
}
