/*
 * Contract for objects that save their state to a Bundle and load it back.
 */
package com.lansator.connect.cp;

import android.os.Bundle;

public interface IProviderClient {
	void save(Bundle bundle);
	Bundle load();
}
