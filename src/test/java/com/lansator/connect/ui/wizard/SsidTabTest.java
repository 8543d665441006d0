/*
 * Walks the tablet Wi-Fi wizard over three scanned access points: Depot and Yard with WPA2
 * personal, and Office with WPA2 enterprise. Yard is already configured on the tablet. Each pass
 * opens a fresh wizard with open() and picks a network with pick(). Results are checked through
 * the shadow WifiManager, its configured networks and last enabled network, and through the TAB
 * SpotStore. The passes depend on each other: Depot, added in the first pass, is the one forgotten
 * in the third, and the two networks counted in the second pass are Depot and Yard.
 */
package com.lansator.connect.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;

import com.lansator.connect.R;
import com.lansator.connect.service.Spot;
import com.lansator.connect.service.SpotStore;
import com.lansator.connect.ui.WizardDriver;
import com.lansator.stubs.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;

/**
 * Tablet Wi-Fi (SsidTab) from the options menu, with the host's radio seeing two access points.
 */
@RunWith(RobolectricTestRunner.class)
public class SsidTabTest {
	private static final String DEPOT_MAC = "00:11:22:33:44:01";
	private static final String YARD_MAC = "00:11:22:33:44:02";
	private static final String OFFICE_MAC = "00:11:22:33:44:03";
	private Host host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void connectsANewAndAKnownAccessPointAndForgetsOne() throws Exception {
		host = new Host("stubs/ivmm/state.properties");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ShadowWifiManager radio = shadowOf(wifi);
		radio.setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Depot", DEPOT_MAC, "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("Yard", YARD_MAC, "[WPA2-PSK-CCMP][ESS]", -60, 2437),
				ShadowScanResult.newInstance("Office", OFFICE_MAC, "[WPA2-EAP-CCMP][ESS]", -70, 2462)));
		WifiConfiguration yard = new WifiConfiguration();
		yard.SSID = "\"Yard\"";
		// addNetwork returns the id that the known-network pass expects the wizard to enable.
		int yardId = wifi.addNetwork(yard);
		SpotStore tabspot = new SpotStore(host.main.get(), SpotStore.DataType.TAB);

		// A new one asks for its password, which is required
		WizardDriver wizard = open();
		pick(wizard, "Depot");
		// A new network gets three pages: the list, the password and the review.
		assertEquals(Arrays.asList(wizard.activity.getString(R.string.ssid_title), wizard.activity.getString(R.string.password),
				wizard.activity.getString(R.string.review)), wizard.titles());
		wizard.next();
		// On the password page, Next stays disabled until something is typed.
		assertFalse(wizard.next.isEnabled());
		wizard.type(R.id.wizard_text_field, "depot-key");
		wizard.next();
		wizard.next();
		assertTrue(wizard.activity.isFinishing());
		Spot depot = tabspot.fetchSpot(null, DEPOT_MAC);
		assertEquals("Depot", depot.getSsid());
		assertEquals("psk2", depot.getCrypt());
		WifiConfiguration given = find(wifi, "\"Depot\"");
		// preSharedKey is kept in quotes, the form WifiConfiguration uses for a text passphrase.
		assertEquals("\"depot-key\"", given.preSharedKey);
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("depot-key")));
		// The network enabled last must be the configuration just created for Depot.
		assertEquals(given.networkId, (int) radio.getLastEnabledNetwork().first);

		// A known one connects with the network the tablet already has
		wizard = open();
		pick(wizard, "Yard");
		wizard.next();
		wizard.pick(wizard.activity.getString(R.string.connect));
		wizard.next();
		wizard.next();
		assertEquals(yardId, (int) radio.getLastEnabledNetwork().first);
		// Still two configured networks, Depot and Yard, so connecting to Yard did not add a copy.
		assertEquals(2, wifi.getConfiguredNetworks().size());

		// Forget drops the network and the stored spot
		wizard = open();
		pick(wizard, "Depot");
		wizard.next();
		wizard.pick(wizard.activity.getString(R.string.forget));
		wizard.next();
		wizard.next();
		// Forgetting removes both the Depot configuration and its stored spot, while Yard's
		// configuration stays.
		assertNull(find(wifi, "\"Depot\""));
		assertNull(tabspot.fetchSpot(null, DEPOT_MAC));
		assertNotNull(find(wifi, "\"Yard\""));

		// An enterprise one gets its password as the EAP password
		wizard = open();
		pick(wizard, "Office");
		wizard.next();
		wizard.type(R.id.wizard_text_field, "office-key");
		wizard.next();
		wizard.next();
		// Office's EAP capability makes the typed key the enterpriseConfig password instead of a
		// preSharedKey.
		assertEquals("office-key", find(wifi, "\"Office\"").enterpriseConfig.getPassword());
	}

	private WizardDriver open() {
		host.main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_wifitablet));
		return new WizardDriver(host.nextWizard());
	}

	/** Picks the scanned access point with the given SSID */
	private static void pick(WizardDriver wizard, String ssid) {
		// Unlike SsidRouterTest's open(), this only picks and does not press Next; callers advance
		// themselves.
		ListAdapter spots = wizard.list().getAdapter();
		for (int i = 0; i < spots.getCount(); i++) {
			if (((Spot) spots.getItem(i)).getSsid().equals(ssid)) {
				wizard.pick(i);
				return;
			}
		}
		throw new AssertionError("no access point " + ssid);
	}

	private static WifiConfiguration find(WifiManager wifi, String ssid) {
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			// c.SSID keeps its quotes, so callers pass the quoted name; null comes back when
			// nothing matches.
			if (ssid.equals(c.SSID)) {
				return c;
			}
		}
		return null;
	}
}
