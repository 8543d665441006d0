/*
 * Starts IService under Robolectric with a Messenger that plays the activity. The test then talks
 * to the service as the unit would, by POSTing JSON to its server on port 8291, and as the
 * activity would, through messages. Every message the service sends is copied into received. The
 * await helpers idle the main looper in a loop until the expected message number and keys appear
 * or ten seconds pass. Each test gets a fresh service, and stopService destroys it.
 */
package com.lansator.connect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.Gson;
import com.lansator.commands.City;
import com.lansator.commands.CmdResult;
import com.lansator.connect.cp.CityProviderClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The running IService: the unit's pushes to port 8291, the cities history, the occupants provider.
 */
@RunWith(RobolectricTestRunner.class)
public class IServiceTest {
	private final List<Message> received = new ArrayList<Message>();
	private ServiceController<IService> service;

	@Before
	public void startService() {
		Messenger activity = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Message copy = Message.obtain(msg);
				// The data Bundle is copied as well, so the stored message keeps its data after
				// Android reuses msg.
				copy.setData(new Bundle(msg.getData()));
				received.add(copy);
			}
		});
		// Robolectric has no DhcpInfo; one with no gateway makes config 0 ask no router
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		Intent intent = new Intent(ctx, IService.class).putExtra("messenger", activity);
		// startCommand(0, 1) delivers the intent carrying the messenger as the service's first
		// start.
		service = Robolectric.buildService(IService.class, intent).create().startCommand(0, 1);
	}

	@After
	public void stopService() {
		service.destroy();
	}

	@Test
	public void ivmmDataPostReachesDataStoreAndActivity() throws Exception {
		// The full state sent at the start holds the fields that updates carry too
		Bundle full = awaitMessage(1, "empID").getData();
		assertTrue(full.keySet().containsAll(Arrays.asList("limitUnknown", "gprsServiceStatus", "desiredRouteID")));
		post("/it/ivmmData", "{\"empID\":\"E77\",\"hosState\":4,\"drivingTimeRemaining\":3600,"
				+ "\"onDutyTimeRemaining\":7200,\"hosRuleset\":5,\"incMask\":24}");
		// The keys are the service's names, not the JSON ones: drivingTimeRemaining comes back as
		// drivingTime and onDutyTimeRemaining as onDutyTime.
		Bundle update = awaitUpdate("empID", "hosState", "drivingTime", "onDutyTime", "hosRuleset", "postTripCompleted");
		assertEquals("E77", update.getString("empID"));
		assertEquals(4, update.getInt("hosState"));
		assertEquals(3600, update.getInt("drivingTime"));
		assertEquals(7200, update.getInt("onDutyTime"));
		assertEquals(5, update.getInt("hosRuleset"));
		assertFalse(update.getBoolean("postTripCompleted"));	// incMask bit 0x80 clear
		// DataStore persisted what it applied
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.lansator.Connect/data/name/hosRuleset"), new String[] { "value" }, null, null, null);
		assertTrue(c.moveToFirst());
		// The value is stored as text, so ruleset 5 reads back as "5".
		assertEquals("5", c.getString(0));
		c.close();
	}

	@Test
	public void cityFromHistoricalUpdateComesBackFromCityProvider() throws Exception {
		// The service sends its own Messenger in message 13, and the test sends on it as the
		// activity would.
		Messenger serviceMessenger = awaitMessage(13, "messenger").getData().getParcelable("messenger");
		Bundle b = new Bundle();
		b.putParcelable("cities", new City("Ogden", "UT"));
		Message msg = Message.obtain(null, IService.MSG_HISTORICAL_UPDATE);
		msg.setData(b);
		serviceMessenger.send(msg);
		// The test relies on the handler finishing its write during this one idle, before the
		// provider is read.
		shadowOf(Looper.getMainLooper()).idle();
		String cities = new CityProviderClient(RuntimeEnvironment.getApplication(), new Gson()).load().getString("cities");
		Map<?, ?> rows = new Gson().fromJson(cities, Map.class);	// lasttime -> row JSON
		// Exactly one stored row, its JSON printed inside the list brackets; a second row would
		// add another entry.
		assertEquals("[{\"city\":\"Ogden\",\"state\":\"UT\"}]", rows.values().toString());
	}

	@Test
	public void occupantsProviderGivesTheNewestList() throws Exception {
		post("/it/occupantList", "{\"occupants\":[{\"empID\":\"A1\"}]}");
		awaitMessage(3, "occupants");
		// Clearing makes the second wait match only the newer list's message, not the first one.
		received.clear();
		post("/it/occupantList", "{\"occupants\":[{\"empID\":\"B2\"}]}");
		awaitMessage(3, "occupants");
		Context ctx = RuntimeEnvironment.getApplication();
		Cursor c = ctx.getContentResolver().query(Uri.parse("content://com.lansator.Connect/occupants"), null, null, null, null);
		assertTrue(c.moveToFirst());
		// The first column of the first row must hold the newer list, and the failure message
		// shows what it held.
		assertTrue(c.getString(0), c.getString(0).contains("B2"));
		c.close();
	}

	@Test
	public void pushesQueuedTogetherKeepTheirOwnBodies() throws Exception {
		// The fifth push goes to one of the four worker threads while the service has run none
		for (int i = 1; i <= 5; i++)
			post("/it/cmdResult", "{\"cmd\":" + i + ",\"success\":true}");
		// A single idle after all five posts must deliver every message 22.
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> cmds = new ArrayList<Integer>();
		for (Message m : received)
			if (m.what == 22)
				cmds.add(((CmdResult) m.getData().getParcelable("data")).getCmd());
		// Sorted because the worker threads may deliver results in any order; comparing the whole
		// list also catches a command that arrives twice.
		Collections.sort(cmds);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), cmds);
	}

	@Test
	public void ownActionsAreTakenFromThisAppAlone() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// The second package is installed so its context can send the same action; only the
		// broadcast from this app may be taken.
		shadowOf(ctx.getPackageManager()).installPackage(other);
		ctx.createPackageContext("com.example.other", 0).sendBroadcast(new Intent(IService.ACTION_FETCH_OCCUPANTS));
		ctx.sendBroadcast(new Intent(IService.ACTION_FETCH_OCCUPANTS));
		shadowOf(Looper.getMainLooper()).idle();
		int taken = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.equals("IService: " + IService.ACTION_FETCH_OCCUPANTS + " received"))
				taken++;
		// Counts the log lines the service writes when it takes the action, so 1 means the other
		// package's broadcast was ignored.
		assertEquals(1, taken);
	}

	/** POSTs to the service's own server on 127.0.0.1:8291, retrying while it binds. */
	private void post(String path, String json) throws Exception {
		// A ConnectException while the server is still binding is retried every 100 ms for up to
		// 10 seconds; any other error, or an answer other than 200, fails at once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:8291" + path).openConnection();
				con.setDoOutput(true);
				con.setRequestProperty("Content-type", "application/json");
				OutputStream os = con.getOutputStream();
				os.write(json.getBytes(StandardCharsets.UTF_8));
				os.close();
				// getResponseCode completes the exchange, so the post has been answered before the
				// method returns.
				assertEquals(200, con.getResponseCode());
				con.disconnect();
				return;
			} catch (java.net.ConnectException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/**
	 * The updates the activity got, merged, once they hold all the keys: the service's own threads
	 * may send a part of one change before the rest.
	 */
	private Bundle awaitUpdate(String... keys) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Bundle merged = new Bundle();
			for (Message m : received)
				if (m.what == 2)
					merged.putAll(m.getData());
			// Returns as soon as all the keys are present, even when some come from older updates.
			if (merged.keySet().containsAll(Arrays.asList(keys)))
				return merged;
			Thread.sleep(20);
		}
		throw new AssertionError("no updates with all of the keys");
	}

	/** Idles the main looper until the activity got a message `what` holding `key`. */
	private Message awaitMessage(int what, String key) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : received)
				if (m.what == what && m.getData().containsKey(key))
					return m;
			Thread.sleep(20);
		}
		throw new AssertionError("no message " + what + " with " + key);
	}
}
