/*
 * Turns an alertDriver JSON payload into an AlertDriver object and passes it, as the parcelable
 * under the "data" key of a MSG_DATA_ALERTDRIVER message, to the activity messenger set by init.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lansator.commands.AlertDriver;
import com.lansator.connect.service.DataStore;

public class AlertDriverHandler extends ITMHandler
{
	public static final String CMD = "alertDriver";

	public AlertDriverHandler( DataStore dataStore )
	{
	}

	@Override
	public void run()
	{
		final String json = getJson();
		final Messenger messenger = getMessenger();


		final AlertDriver ad = gson.fromJson( json, AlertDriver.class );

		Bundle b = new Bundle( 1 ); 
		b.putParcelable( "data", ad );

		Message msg = Message.obtain( null, DataStore.MSG_DATA_ALERTDRIVER );
		msg.setData( b );
		
		try
		{
			// The message ID is logged before sending, so each alert can be matched in the log
			// even when the send then fails.
			Log.d( "lansatorConnect", String.format( "AlertDriverHandler: messageID=%d", ad.getMessageID() ) );
			messenger.send( msg );
		}
		catch (RemoteException e)
		{
			// A failed send is only logged; the alert is not retried or kept.
			Log.e( "lansatorConnect", String.format( "AlertDriverHandler: send() failed, err=%s", e.getLocalizedMessage() ) );
		}
	}
}
