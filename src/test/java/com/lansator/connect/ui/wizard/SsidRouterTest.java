/*
 * Exercises the router Wi-Fi wizard against two scanned access points: Depot, WPA2 enterprise, and
 * Yard, WPA2 personal. The tablet also already has a network configured for Yard. Each pass
 * reopens the wizard through open(), which picks an access point by SSID, and then walks the
 * remaining pages. posted(n) waits for the n-th request the router stub received and checks its
 * path. The J44 SpotStore is read between passes to confirm what was stored. The last pass checks
 * that forgetting Yard removes its stored spot and the tablet's network while Depot stays.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListAdapter;

import com.lansator.connect.R;
import com.lansator.connect.service.Spot;
import com.lansator.connect.service.SpotStore;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.connect.wifi.security.WiFiSecurityHelper;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/**
 * Router Wi-Fi uplink (SsidRouter) from the options menu once connected, with two access points in
 * range: the router's stand-in receives the wifi_sta_on posts.
 */
@RunWith(RobolectricTestRunner.class)
public class SsidRouterTest {
	private static final String DEPOT_MAC = "00:11:22:33:44:01";
	private static final String YARD_MAC = "00:11:22:33:44:02";
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void joinsNewAndKnownNetworksAndForgetsOne() throws Exception {
		host = new Host("stubs/ivmm/state.properties");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The capability strings decide what the wizard asks for: the EAP one gives crypt wpa2 and
		// an identity field, the PSK one gives psk2 and none.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Depot", DEPOT_MAC, "[WPA2-EAP-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("Yard", YARD_MAC, "[WPA2-PSK-CCMP][ESS]", -60, 2437)));
		// The tablet itself knows Yard too
		WifiConfiguration yard = new WifiConfiguration();
		// SSID carries its own quotes, the form WifiConfiguration uses for a plain network name.
		yard.SSID = "\"Yard\"";
		wifi.addNetwork(yard);
		// Waits up to 15 seconds for the host to connect before the menu is used.
		assertTrue(host.connected(15000));
		SpotStore j44spot = new SpotStore(host.main.get(), SpotStore.DataType.J44);

		// A new WPA network takes an identity and a password, which is required
		WizardDriver wizard = open("Depot");
		assertEquals(wizard.activity.getString(R.string.credentials), wizard.title());
		assertEquals(View.VISIBLE, wizard.page().getView().findViewById(R.id.wizard_text_field).getVisibility());
		wizard.type(R.id.wizard_text_field, "DRIVER17");
		// With an identity but no password, Next stays disabled.
		assertFalse(wizard.next.isEnabled());
		wizard.type(R.id.wizard_text_field_2, "eap-secret");
		wizard.next();
		wizard.next();
		assertEquals("{\"ssid\":\"Depot\",\"pass\":\"eap-secret\",\"crypt\":\"wpa2\",\"ident\":\"DRIVER17\"}", posted(1));
		Spot depot = j44spot.fetchSpot(null, DEPOT_MAC);
		assertEquals("DRIVER17", depot.getIdent());
		// The stored password differs from the typed one and decrypts back only with the key
		// derived from the SSID.
		assertNotEquals("eap-secret", depot.getPass());
		assertEquals("eap-secret", WiFiSecurityHelper.decrypt(WiFiSecurityHelper.getKey("Depot"), depot.getPass()));
		// No captured log line may contain either the password or the identity.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("eap-secret") || l.msg.contains("DRIVER17")));

		// A new PSK network has no identity field and sends none
		wizard = open("Yard");
		assertEquals(View.GONE, wizard.page().getView().findViewById(R.id.wizard_text_field).getVisibility());
		wizard.type(R.id.wizard_text_field_2, "yard-key");
		wizard.next();
		wizard.next();
		// For PSK the body has no ident key at all, not an empty one.
		assertEquals("{\"ssid\":\"Yard\",\"pass\":\"yard-key\",\"crypt\":\"psk2\"}", posted(2));

		// A known network joins with the stored password
		wizard = open("Depot");
		// A network already in the store offers connect or forget instead of the credential page.
		// Connect re-posts exactly the first body, so the stored password decrypts back to the
		// typed value.
		wizard.pick(wizard.activity.getString(R.string.connect));
		wizard.next();
		wizard.next();
		assertEquals(posted(1), posted(3));

		// Forget drops the router's stored network and the tablet's
		wizard = open("Yard");
		wizard.pick(wizard.activity.getString(R.string.forget));
		wizard.next();
		wizard.next();
		assertNull(j44spot.fetchSpot(null, YARD_MAC));
		assertEquals(DEPOT_MAC, j44spot.fetchSpot(null, DEPOT_MAC).getMac());
		// Forget adds no post: the count stays at the three sta_on posts from the earlier passes.
		assertEquals(3, host.router.requests().size());
		// The tablet held only the Yard configuration added above, so forgetting Yard empties it.
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}

	/** Opens SsidRouter, picks the access point with the given SSID and goes to the next page */
	private WizardDriver open(String ssid) {
		host.main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_wifirouter));
		WizardDriver wizard = new WizardDriver(host.nextWizard());
		ListAdapter spots = wizard.list().getAdapter();
		for (int i = 0; i < spots.getCount(); i++) {
			// Adapter items are Spot objects; the first one whose SSID matches is picked, and Next
			// leaves the list page.
			if (((Spot) spots.getItem(i)).getSsid().equals(ssid)) {
				wizard.pick(i);
				wizard.next();
				return wizard;
			}
		}
		throw new AssertionError("no access point " + ssid);
	}

	/** The body of the n-th post the router received */
	private String posted(int n) {
		// n counts from 1. The wait is for at least n requests, so later posts don't stop an
		// earlier one from being read.
		assertTrue(host.pumpUntil(() -> host.router.requests().size() >= n, 10000));
		assertEquals("/lansator/wifi/sta_on", host.router.requests().get(n - 1).path);
		return host.router.requests().get(n - 1).body;
	}
}
