/*
 * Turns the capabilities text of a scan result into a crypt name, and a crypt name into a
 * WiFiSecurity class, and seals passwords with AES-GCM. getCrypt and parseCrypt both try PSK types
 * before WPA types, so a name that both enums know resolves as PSK. encrypt and decrypt share one
 * byte layout, a 12 byte IV followed by the ciphertext and its 128 bit tag, and must be given the
 * same key, which getKey derives from the SSID alone.
 */
package com.lansator.connect.wifi.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Maps scan capabilities to the router's crypt names, crypt names to WiFiCrypt.WiFiSecurity, and
 * encrypts stored WiFi passwords with AES-GCM under a key derived from the SSID.
 */
public class WiFiSecurityHelper {
	private static final String CIPHER = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;

	/**
	 * A capabilities string such as "[WPA2-PSK-CCMP][ESS]" gives "psk2"; EAP gives the WPAType name,
	 * WEP "wep", anything else "none".
	 */
	public static String getCrypt(String capabilities) {
		// PSK is tried first, so a string that names a PSK type never reaches the EAP check.
		WiFiCrypt.PSKType psk = WiFiCrypt.PSKType.lookupSystemName(capabilities);
		if (psk != WiFiCrypt.PSKType.UNKNOWN)
			return psk.getName();
		// The WPA lookup runs only on EAP strings; an EAP string whose type WPAType does not know
		// falls through to the WEP test and then to "none".
		if (capabilities.contains("EAP")) {
			WiFiCrypt.WPAType wpa = WiFiCrypt.WPAType.lookupSystemName(capabilities);
			if (wpa != WiFiCrypt.WPAType.UNKNOWN)
				return wpa.getName();
		}
		if (capabilities.contains("WEP"))
			return "wep";
		return "none";
	}

	/**
	 * Never null: an unknown or missing crypt name is NONE.
	 */
	public static WiFiCrypt.WiFiSecurity parseCrypt(String crypt) {
		if (crypt == null)
			return WiFiCrypt.WiFiSecurity.NONE;
		if (WiFiCrypt.PSKType.lookup(crypt) != WiFiCrypt.PSKType.UNKNOWN)
			return WiFiCrypt.WiFiSecurity.PSK;
		if (WiFiCrypt.WPAType.lookup(crypt) != WiFiCrypt.WPAType.UNKNOWN)
			return WiFiCrypt.WiFiSecurity.WPA;
		// Names outside both type enums, such as "wep" or "none" from getCrypt, are left to
		// WiFiSecurity.lookup.
		return WiFiCrypt.WiFiSecurity.lookup(crypt);
	}

	/**
	 * A 128 bit AES key: the first 16 bytes of the SHA-256 digest of the SSID.
	 */
	public static byte[] getKey(String ssid) {
		try {
			// The same SSID always gives the same key, so a password sealed under one SSID opens
			// only with that SSID; a null ssid throws NullPointerException at getBytes.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(ssid.getBytes(StandardCharsets.UTF_8));
			return Arrays.copyOf(digest, 16);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Base64 of a random IV followed by the ciphertext and its tag.
	 */
	public static String encrypt(byte[] key, byte[] plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV on each call makes two encryptions of the same password give
			// different text, and GCM needs an IV that is never reused with one key.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(plain);
			// copyOf pads the IV with zeros up to the full length, and the arraycopy fills that
			// tail; for example, a 10 byte password seals to 26 bytes (10 plus the 16 byte tag),
			// so out holds 38 bytes.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Throws when the text was not encrypted with this key (the tag does not match).
	 */
	public static String decrypt(byte[] key, String enc) throws GeneralSecurityException {
		byte[] in = Base64.decode(enc, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(CIPHER);
		// The first 12 decoded bytes are the IV, and the rest is the ciphertext with its tag,
		// which matches the layout encrypt writes.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
