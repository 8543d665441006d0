/*
 * Deserializes a cmdResult JSON payload into a CmdResult and forwards it to the activity messenger
 * set by init, as the parcelable "data" of a MSG_DATA_RESULT message.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lansator.commands.CmdResult;
import com.lansator.connect.service.DataStore;

public class CmdResultHandler extends ITMHandler
{
	public static final String CMD = "cmdResult";

	public CmdResultHandler( DataStore dataStore )
	{
	}

	@Override
	public void run()
	{
		final String json = getJson();
		final Messenger messenger = getMessenger();


		final CmdResult cr = gson.fromJson( json, CmdResult.class );

		// The Bundle is sized for its single "data" entry, which is the key receivers read the
		// result from.
		Bundle b = new Bundle( 1 ); 
		b.putParcelable( "data", cr );

		Message msg = Message.obtain( null, DataStore.MSG_DATA_RESULT );
		msg.setData( b );
		
		try
		{
			Log.d( "lansatorConnect", "CmdResultHandler: sending..." );
			messenger.send( msg );
		}
		catch (RemoteException e)
		{
			// On failure the result is logged and dropped, with no retry.
			Log.e( "lansatorConnect", String.format( "CmdResultHandler: send() failed, err=%s", e.getLocalizedMessage() ) );
		}
	}
}
