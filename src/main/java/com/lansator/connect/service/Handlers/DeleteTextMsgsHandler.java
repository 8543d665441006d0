/*
 * Parses a deleteTextMsgs JSON payload into a TextMsgList and sends it as the parcelable "data" of
 * a MSG_DATA_TEXTMSGS_DEL message to the activity messenger set by init.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lansator.commands.TextMsgList;
import com.lansator.connect.service.DataStore;

public class DeleteTextMsgsHandler extends ITMHandler
{
	public static final String CMD = "deleteTextMsgs";

	@Override
	public void run()
	{
		final String json = getJson();
		final Messenger messenger = getMessenger();

		// The payload type is the same one textMsgs uses, so only the message code tells receivers
		// which command this was.
		final TextMsgList msglist = gson.fromJson( json, TextMsgList.class );

		Bundle b = new Bundle( 1 ); 
		b.putParcelable( "data", msglist );

		Message msg = Message.obtain( null, DataStore.MSG_DATA_TEXTMSGS_DEL );
		msg.setData( b );
		
		try
		{
			Log.d( "lansatorConnect", "DeleteTextMsgsHandler: sending..." );
			messenger.send( msg );
		}
		catch (RemoteException e)
		{
			Log.e( "lansatorConnect", String.format( "DeleteTextMsgsHandler: send() failed, err=%s", e.getLocalizedMessage() ) );
		}
	}
}
