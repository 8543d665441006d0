/*
 * Registered under the checkForms command and the /id/checkForms pattern, it keeps a data store, a
 * messenger, a needForms flag shared with its creator and a thread pool, all fixed at
 * construction; run does no work with them.
 */
package com.lansator.connect.service.Handlers;

import android.os.Messenger;

import com.lansator.connect.service.DataStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckForms extends ITMHandler
{
	public static final String CMD = "checkForms";
	public static final String PATTERN = "/id/checkForms";

	private final DataStore mDataStore;
	private final AtomicBoolean mNeedForms;
	private final ExecutorService mThreadPool;
	private final Messenger mMessenger;

	public CheckForms( DataStore dataStore, Messenger messenger, AtomicBoolean needForms, ExecutorService threadPool )
	{
		mDataStore = dataStore;
		mMessenger = messenger;
		mNeedForms = needForms;
		mThreadPool = threadPool;
	}

	@Override
	public void run()
	{
	}
}
