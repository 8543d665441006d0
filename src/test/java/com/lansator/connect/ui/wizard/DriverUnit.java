/*
 * Starts a Host from a copy of the stub driver state with the test's changes applied, and waits
 * for the main screen to connect and show the driver. The state is loaded from the stub properties
 * and changed with forced speed 0 and then the "key=value" changes. It is written to a temporary
 * file, which the Host is built from. submit() presses the wizard's final button and polls the
 * stub's request log for the n-th request on one path.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;
import com.lansator.stubs.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Test helper: the tablet beside a parked vehicle with driver 1001 at the wheel, the unit's state
 * changed where a test asks ("nsats=2"); the wizards' commands as the unit receives them.
 */
class DriverUnit {

	/** Starts the tablet and waits until the main screen shows the connection and the driver */
	static Host start(String... changes) throws IOException {
		Properties state = new Properties();
		InputStream in = new FileInputStream("stubs/ivmm/driver.properties");
		try {
			state.load(in);
		} finally {
			in.close();
		}
		// Speed is set before the changes are applied, so a test can still override it, as
		// AboutTest does with speed=3.
		state.setProperty("speed", "0");
		for (String change : changes) {
			// The limit of 2 keeps any '=' inside the value; a change with no '=' throws
			// ArrayIndexOutOfBoundsException.
			String[] kv = change.split("=", 2);
			state.setProperty(kv[0], kv[1]);
		}
		// The file is made in the target directory and removed when the JVM exits; createTempFile
		// throws IOException if that directory is missing.
		File file = File.createTempFile("unit", ".properties", new File("target"));
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		try {
			state.store(out, null);
		} finally {
			out.close();
		}
		Host host = new Host(file.getPath());
		TextView driver = (TextView) host.main.get().findViewById(R.id.tv_driverid);
		// Waits up to 15000 ms for the connection, then up to 15000 ms more for the driver's name,
		// so a test starts with both on screen.
		assertTrue(host.connected(15000));
		assertTrue(host.pumpUntil(() -> "Dana Whitfield".equals(driver.getText().toString()), 15000));
		return host;
	}

	/** Submits the wizard and gives the n-th (from 1) command on the path that the unit gets */
	static StubServer.Request submit(Host host, WizardDriver wizard, String path, int n) {
		wizard.next();
		List<StubServer.Request> got = new ArrayList<StubServer.Request>();
		// The path is the failure message, so a timeout names the missing command.
		assertTrue(path, host.pumpUntil(() -> received(host, path, got) >= n, 10000));
		// n counts from 1, so the request is at index n - 1.
		return got.get(n - 1);
	}

	private static int received(Host host, String path, List<StubServer.Request> got) {
		// The list is refilled on every poll, so repeated calls never count a request twice.
		got.clear();
		for (StubServer.Request r : host.ivmm.requests()) {
			if (r.path.equals(path)) {
				got.add(r);
			}
		}
		return got.size();
	}
}
