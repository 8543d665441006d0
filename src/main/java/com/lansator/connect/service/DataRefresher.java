/*
 * Declares one callback that takes a Context and a DataStore and returns a Bundle.
 */
package com.lansator.connect.service;

import android.content.Context;
import android.os.Bundle;

public interface DataRefresher {
	Bundle refresh(Context ctx, DataStore dataStore);
}
