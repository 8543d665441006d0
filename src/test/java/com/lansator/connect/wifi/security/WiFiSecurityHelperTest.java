/*
 * Checks two groups of static helpers in WiFiSecurityHelper: encryption keyed by an SSID, and the
 * mapping from scan capability strings to crypt names and from crypt names to
 * WiFiCrypt.WiFiSecurity.
 */
package com.lansator.connect.wifi.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

/**
 * A router password stored for one SSID, and the crypt names the WiFi jobs branch on.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiSecurityHelperTest {
	@Test
	public void passwordDecryptsOnlyWithItsSsidsKey() throws Exception {
		String stored = WiFiSecurityHelper.encrypt(WiFiSecurityHelper.getKey("Truck 12"), "s3cret pass".getBytes("UTF-8"));
		assertNotEquals("s3cret pass", stored);
		assertEquals("s3cret pass", WiFiSecurityHelper.decrypt(WiFiSecurityHelper.getKey("Truck 12"), stored));
		try {
			// A key from another SSID must throw GeneralSecurityException; returning any string,
			// even a wrong one, fails the test.
			WiFiSecurityHelper.decrypt(WiFiSecurityHelper.getKey("Truck 13"), stored);
			fail("decrypted with another SSID's key");
		} catch (GeneralSecurityException expected) {
		}
	}

	@Test
	public void cryptNamesMapToSecurity() {
		// A WPA plus WPA2 PSK capability gives psk-mixed, EAP gives wpa2, and a bare [ESS] gives
		// none.
		assertEquals("psk-mixed", WiFiSecurityHelper.getCrypt("[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"));
		assertEquals("wpa2", WiFiSecurityHelper.getCrypt("[WPA2-EAP-CCMP][ESS]"));
		assertEquals("none", WiFiSecurityHelper.getCrypt("[ESS]"));
		assertEquals(WiFiCrypt.WiFiSecurity.PSK, WiFiSecurityHelper.parseCrypt("psk-mixed"));
		assertEquals(WiFiCrypt.WiFiSecurity.WPA, WiFiSecurityHelper.parseCrypt("mixed-wpa"));
		assertEquals(WiFiCrypt.WiFiSecurity.WEP, WiFiSecurityHelper.parseCrypt("wep"));
		// null is accepted and maps to NONE.
		assertEquals(WiFiCrypt.WiFiSecurity.NONE, WiFiSecurityHelper.parseCrypt(null));
	}
}
