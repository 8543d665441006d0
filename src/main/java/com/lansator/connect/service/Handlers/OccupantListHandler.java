/*
 * Publishes an occupant list JSON in two places. It first inserts the raw string as the
 * "occupants" value into the occupants table of the com.lansator.Connect content provider. Then,
 * if init supplied an activity messenger, it forwards the same string in a
 * MSG_DATASTORE_PASSTHROUGH message. The provider write does not depend on an activity being
 * present, but it needs mContext from init.
 */
package com.lansator.connect.service.Handlers;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lansator.connect.service.DataStore;

public class OccupantListHandler extends ITMHandler 
{
	public static final String CMD = "occupantList";

	private final Bundle mChanges;
	 
	public OccupantListHandler()
	{
		mChanges = new Bundle( 1 );
	}
	
	@Override
	public void run() 
	{
		final String json = getJson();
		// A null or empty payload ends the run before anything is stored or sent.
		if ( (json == null) || json.isEmpty() )
		{
			return;
		}

		Log.d( "lansatorConnect", String.format( "OccupantListHandler: received %s", json ) );

		// put this new Occupant List into our ContentProvider for other apps to get at!
		ContentResolver cr = mContext.getContentResolver();
		if ( cr != null )
		{
			// The client is acquired by authority, and is null when no provider with that
			// authority is available; in that case the insert is skipped and only the passthrough
			// below can happen.
			ContentProviderClient cpc = cr.acquireContentProviderClient( "com.lansator.Connect" );
			if ( cpc != null )
			{
				ContentValues cvs = new ContentValues(1);
				cvs.put( "occupants", json );
				Uri uriTable = Uri.parse( "content://com.lansator.Connect/occupants" );
				try
				{
					cpc.insert( uriTable, cvs );
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				// release runs after the insert whether or not it threw, because the
				// RemoteException is caught above; a failed insert still lets the passthrough go
				// out.
				cpc.release();
			}
		}
		
		Messenger actMessenger = getMessenger();
		if ( actMessenger != null )
		{
			mChanges.putString( "occupants", json );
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
