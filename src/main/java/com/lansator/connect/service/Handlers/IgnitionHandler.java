/*
 * Parses an Ignition payload, normalizes its state and sends appState and ignState in an
 * IService.MSG_UPDATE message to the messenger given to the constructor.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lansator.commands.Ignition;
import com.lansator.connect.service.IService;

public class IgnitionHandler extends ITMHandler 
{
	public static final String CMD = "ignition";

	private final Bundle mChanges;
	private final Messenger mMessenger;
	
	public IgnitionHandler( Messenger messenger )
	{
		mMessenger = messenger;
		// Capacity 2 matches the two keys written on each run.
		mChanges = new Bundle( 2 );
	}
	
	@Override
	public void run() 
	{
		final String json = getJson();
		
		final Ignition ign = gson.fromJson( json, Ignition.class );

		// Only 0 and 1 pass through. For example, state 1 gives ignState 1, while state 7 or a
		// null parse result gives 2.
		final int ignState = (ign != null && ((ign.state == 0) || (ign.state == 1))) ? ign.state : 2;	// no body: unknown
		final int appState = 1;  // state is "ON"
		
		// if app state is known, it should always be "ON" (1). But just to be safe, explicitly send it over.
		mChanges.putInt( "appState", appState );			// app state is ON
		mChanges.putInt( "ignState", ignState );	
		Message msg = Message.obtain( null, IService.MSG_UPDATE );
		msg.setData( mChanges );
		try
		{
			mMessenger.send( msg );
		}
		catch( RemoteException e )
		{
			// A failed send only prints the stack trace; the state is not resent.
			e.printStackTrace();
		}
	}

}
