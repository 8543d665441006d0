/*
 * Forwards the hosLogData JSON unparsed, as a string under "hosLogData" in a
 * MSG_DATASTORE_PASSTHROUGH message, to the activity messenger from init. When no activity
 * messenger was given, it logs a warning and sends nothing.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lansator.connect.service.DataStore;

/**
 * Passes the received hosLogData property on to the active Activity.
 *
 */
public class HosLogDataHandler extends ITMHandler 
{
	public static final String CMD = "hosLogData";
	
	private final Bundle mChanges;
	
	public HosLogDataHandler()
	{
		mChanges = new Bundle( 1 );
	}
	
	@Override
	public void run() 
	{
		Messenger actMessenger = this.getMessenger();
		// The activity messenger comes from init and may be null; checking it keeps the run from
		// throwing when no activity is listening.
		if ( actMessenger != null )
		{
			String json = getJson();
			// The single Bundle is reused, so each run overwrites the previous hosLogData value.
			mChanges.putString( "hosLogData", json );
			Message msg = Message.obtain( null, DataStore.MSG_DATASTORE_PASSTHROUGH );
			msg.setData( mChanges );
			try
			{
				actMessenger.send( msg );
			}
			catch( RemoteException e )
			{
				Log.e( "lansatorConnect", String.format( "HosLogDataHandler: send failed, err=%s", e.getLocalizedMessage() ) );
			}
		}
		else
		{
			Log.w( "lansatorConnect", "HosLogDataHandler: no active Activity to send data to" );
		}
	}
}
