/*
 * Answers a programTrailer command without reading its JSON. It sends a MSG_DATA_PROGRAM_TRAILER
 * message carrying the UNPROGRAMMED state's index under "programTrailerIdState" to the activity
 * messenger from init.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lansator.connect.service.DataStore;

public class ProgramTrailerHandler extends ITMHandler 
{
	public static final String CMD = "programTrailer";

	public ProgramTrailerHandler()
	{
	}
	
	@Override
	public void run() 
	{
		Messenger messenger = getMessenger();

		// Always reports the trailer ID as unprogrammed.
		Bundle b = new Bundle( 1 );
		// The enum is sent by its int index, so the receiver must use the same index order in
		// DataStore.ProgramTrailerIdState.
		b.putInt( "programTrailerIdState", DataStore.ProgramTrailerIdState.UNPROGRAMMED.getIndex() );
		Message msg = Message.obtain( null, DataStore.MSG_DATA_PROGRAM_TRAILER );
		msg.setData( b );
		
		try
		{
			messenger.send( msg );
		}
		catch (RemoteException e)
		{
			// The reply is lost if the send fails; it is only logged.
			Log.e( "lansatorConnect", String.format( "ProgramTrailerHandler: send() failed, err=%s", e.getLocalizedMessage() ) );
		}
	}
}
