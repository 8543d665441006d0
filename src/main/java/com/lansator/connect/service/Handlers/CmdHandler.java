/*
 * Deserializes a cmd JSON payload into a Cmd and forwards it to the activity messenger set by
 * init, as the parcelable "data" of a MSG_DATA_CMD message.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lansator.commands.Cmd;
import com.lansator.connect.service.DataStore;

public class CmdHandler extends ITMHandler
{
	public static final String CMD = "cmd";

	public CmdHandler( DataStore dataStore )
	{
	}

	@Override
	public void run()
	{
		final String json = getJson();
		final Messenger messenger = getMessenger();


		// Parsing uses the Gson instance that the base class creates for each handler.
		final Cmd cmd = gson.fromJson( json, Cmd.class );

		Bundle b = new Bundle( 1 ); 
		b.putParcelable( "data", cmd );

		Message msg = Message.obtain( null, DataStore.MSG_DATA_CMD );
		msg.setData( b );
		
		try
		{
			Log.d( "lansatorConnect", "CmdHandler: sending..." );
			messenger.send( msg );
		}
		catch (RemoteException e)
		{
			// A RemoteException, raised when the receiving side is gone, is logged and the command
			// is dropped.
			Log.e( "lansatorConnect", String.format( "CmdHandler: send() failed, err=%s", e.getLocalizedMessage() ) );
		}
	}
}
