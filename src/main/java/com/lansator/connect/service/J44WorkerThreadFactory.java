/*
 * Makes every pool thread a J44WorkerThread sharing one Context, which J44Worker's cast requires.
 */
package com.lansator.connect.service;

import android.content.Context;

import java.util.concurrent.ThreadFactory;

public class J44WorkerThreadFactory implements ThreadFactory {
	private final Context mContext;

	public J44WorkerThreadFactory(Context context) {
		  mContext = context;
	}

	@Override
	public Thread newThread(Runnable r) {
		return new J44WorkerThread(r, mContext);
	}

}
