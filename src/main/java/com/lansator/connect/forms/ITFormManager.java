/*
 * Extends FormManager by handing every constructor argument except the Messenger straight to the
 * superclass constructor and keeping the Messenger in a final field of its own.
 */
package com.lansator.connect.forms;

import android.content.Context;
import android.os.Messenger;

import com.lansator.Forms.FormManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class ITFormManager extends FormManager {

	private final Messenger mMessenger;

	public ITFormManager(Context context, Messenger messenger, AtomicBoolean needForms, String routeID, String desiredRouteID, String trailerID, int odometer,
			String mcmid, String host, int port) {
		super(context, needForms, routeID, desiredRouteID, trailerID, odometer, mcmid, host, port);
		mMessenger = messenger;
	}

}
