/*
 * Reads an Enabled flag from the JSON and sends it as the "fourteenhour" boolean of an
 * IService.MSG_UPDATE message to the messenger given to the constructor, not to the activity
 * messenger from init.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lansator.Enabled;
import com.lansator.connect.service.IService;

/**
 * Enables or disables the 14 hour feature.
 *
 */
public class FourteenHourHandler extends ITMHandler 
{
	public static final String CMD = "14hour";

	/**
	 * One Bundle is kept and rewritten on every run; it only ever holds the fourteenhour key.
	 */
	private final Bundle mChanges;
	private final Messenger mMessenger;
	
	public FourteenHourHandler( Messenger messenger )
	{
		mMessenger = messenger;
		mChanges = new Bundle( 1 );
	}
	
	@Override
	public void run() 
	{
		final String json = getJson();
		
		final Enabled data = gson.fromJson( json, Enabled.class );

		final boolean enabled = data.isEnabled();
		
		mChanges.putBoolean( "fourteenhour", enabled );
		Message msg = Message.obtain( null, IService.MSG_UPDATE );
		msg.setData( mChanges );
		try
		{
			mMessenger.send( msg );
		}
		catch( RemoteException e )
		{
			// A failed send only prints the stack trace, and the change is not retried.
			e.printStackTrace();
		}
	}
}
