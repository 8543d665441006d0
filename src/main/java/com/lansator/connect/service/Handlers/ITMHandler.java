/*
 * Base for command handlers. init stores the activity messenger, raw JSON and Context that run
 * later reads through getJson, getMessenger and mContext, so init must come before run; until then
 * all three are null.
 */
package com.lansator.connect.service.Handlers;

import android.content.Context;
import android.os.Messenger;

import com.google.gson.Gson;

public abstract class ITMHandler implements Runnable
{
	private String mJson = null;
	private Messenger mActMessenger = null;

	/**
	 * Each handler gets its own Gson, built in the constructor.
	 */
	protected final Gson gson;
	protected Context mContext = null;
	public ITMHandler()
	{
		gson = new Gson();
	}
	
	public void init( Messenger actMessenger, String json, Context context )
	{
		mActMessenger = actMessenger;
		mJson = json;
		mContext = context;
	}
	
	public String getJson()
	{
		return( mJson );
	}
	
	public Messenger getMessenger()
	{
		return( mActMessenger );
	}
	
}
