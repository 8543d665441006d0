/*
 * Answers the waTime command by parsing the JSON payload into a WATime and forwarding it as a
 * Parcelable. The payload is wrapped in a Message tagged DataStore.MSG_DATA_WATIME and sent to the
 * messenger supplied by getMessenger.
 */
package com.lansator.connect.service.Handlers;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lansator.commands.WATime;
import com.lansator.connect.service.DataStore;

public class WorkAloneHandler extends ITMHandler {
	public final static String CMD = "waTime";

	public WorkAloneHandler(DataStore dataStore) {
	}
	
	@Override
	public void run() {
		String jsonString = getJson();
		Messenger messenger = getMessenger();
		WATime object = gson.fromJson(jsonString, WATime.class);
		
		// The capacity of 1 matches the single entry stored under "data".
		Bundle bundle = new Bundle(1);
		
		bundle.putParcelable("data",  object);
        // A null target handler fits here because the message goes out through the Messenger, not
        // a local Handler; obtain reuses a pooled Message.
        Message msg = Message.obtain(null, DataStore.MSG_DATA_WATIME);
        msg.setData(bundle);
        try {
        	Log.d("lansatorConnect", "WorkAloneHandler: sending...");

            messenger.send(msg);
        } catch (RemoteException e) {
        	Log.e("lansatorConnect", String.format("WorkAloneHandler: send() failed, err=%s", e.getLocalizedMessage()));
        }
	}
}
