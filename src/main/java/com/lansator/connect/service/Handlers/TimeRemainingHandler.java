/*
 * Forwards a timeRemaining request body unparsed, as the "checkHours" string of a
 * MSG_DATASTORE_PASSTHROUGH message, to the activity messenger from init.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lansator.connect.service.DataStore;

/**
 * Receiving "/id/timeRemaining" requests within Connect.
 *
 */
public class TimeRemainingHandler extends ITMHandler 
{
	public static final String CMD = "timeRemaining";
	public static final String PATTERN = "/id/timeRemaining";
	
	private final Bundle mChanges;
	
	public TimeRemainingHandler()
	{
		mChanges = new Bundle( 1 );
	}
	
	@Override
	public void run() 
	{
		Messenger actMessenger = getMessenger();
		String json = getJson();
		// All three conditions must hold. With no activity messenger, or a null or empty body, the
		// run sends nothing and logs nothing.
		if ( (actMessenger != null) && (json != null) && !json.isEmpty() )
		{
			// The Bundle is reused across runs, so each send carries only the latest body.
			mChanges.putString( "checkHours", json );
			Message msg = Message.obtain( null, DataStore.MSG_DATASTORE_PASSTHROUGH );
			msg.setData( mChanges );
			try
			{
				actMessenger.send( msg );
			}
			catch( RemoteException e )
			{
				e.printStackTrace();
			}
		}
	}
}
