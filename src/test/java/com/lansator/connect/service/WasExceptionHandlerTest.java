/*
 * Checks that an exception report posted over HTTP to the running app's /wasexception endpoint is
 * stored in the "exception" shared preferences. The test first resets the uncaught-exception
 * handler's one-time flag by reflection. It then starts a Host from a stub state file and waits
 * for the main screen to show that state. Next it posts a JSON body and reads the type, message
 * and time back from the preferences. The Host lives in a field so that the @After method can stop
 * it even when an assertion fails.
 */
package com.lansator.connect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.lansator.LogUncaughtExceptionHandler;
import com.lansator.connect.R;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An exception the unit reports to /wasexception is kept in the "exception" preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class WasExceptionHandlerTest {
	/**
	 * Held in a field rather than a local so that stop() can reach it after a failed assertion.
	 */
	private Host host;

	@After
	public void stop() {
		// Null when the test failed before the Host was built.
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void reportedExceptionIsKeptInThePreferences() throws Exception {
		// The handler takes the first context of the process; each test here brings a new app
		Field initialized = LogUncaughtExceptionHandler.class.getDeclaredField("initialized");
		// The flag is not public, so access has to be forced before it can be cleared; without the
		// reset the handler would keep the context of an earlier test's application.
		initialized.setAccessible(true);
		((AtomicBoolean) initialized.get(LogUncaughtExceptionHandler.INSTANCE)).set(false);

		host = new Host("stubs/ivmm/state.properties");
		// Waits up to 20000 ms for the truck-number label to read "local" before posting, so the
		// request is sent only after the app is running on the stub state.
		assertTrue(host.pumpUntil(() -> ((TextView) host.main.get().findViewById(R.id.tv_truckno)).getText().toString().equals("local"), 20000));
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:8291/wasexception").openConnection();
		// Writing to the output stream turns the request into a POST that carries the JSON body.
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write("{\"exceptionType\":2,\"exceptionMsg\":\"vehicle bus lost\"}".getBytes(StandardCharsets.UTF_8));
		out.close();
		// getResponseCode sends the request and blocks for the status, so the preferences are read
		// only after the app has answered.
		assertEquals(200, con.getResponseCode());

		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("exception", Context.MODE_PRIVATE);
		assertEquals(2, prefs.getInt(LogUncaughtExceptionHandler.EXCEPTION_TYPE, -1));
		assertEquals("vehicle bus lost", prefs.getString(LogUncaughtExceptionHandler.EXCEPTION_MSG, null));
		// The default of 0 is returned when no time was stored, so a positive value shows that one
		// was written.
		assertTrue(prefs.getLong(LogUncaughtExceptionHandler.EXCEPTION_TIME, 0) > 0);
	}
}
