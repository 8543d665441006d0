package com.lansator.connect.wifi.security;

import android.util.Log;

/**
 * The Class WiFiCrypt.
 */
public class WiFiCrypt {

    /**
     * WEP - Wired Equivalent Privacy. The predominant Wi-Fi security algorithm, defective 
     * and being phased out.
     * WPA - Wi-Fi Protected Access. A successor to WEP.
     * WPA2 - Wi-Fi Protected Access 2. A successor to WPA.
     * WPA-PSK - Wi-Fi Protected Access - Pre-Shared Key. Pre-Shared Key (WPA-PSK) modes 
     * are designed for home and small office networks and don't require an authentication server.
     * WPA2-PSK - Wi-Fi Protected Access 2 - Pre-Shared Key. Home and Small Office network
     * no authentication server.
     */

	/**
	 * The Enum WiFiSecurity.
	 */
	public enum WiFiSecurity {

		NONE("NONE"), 
		WEP("WEP"), 
		
		PSK("PSK"), 
		
		// TODO Do we have difference between WPA2 WPA both are ok
		WPA("EAP");

		/**
		 * The system name for the security type as defined on the wireless
		 * access point.
		 */
		private final String systemName;

		/**
		 * Instantiates a new WiFi security.
		 * 
		 * @param systemName
		 *            the system name
		 */
		private WiFiSecurity(String systemName) {
			this.systemName = systemName;
		}

		/**
		 * Lookup.
		 * 
		 * @param systemName
		 *            the system name
		 * @return the WiFi security
		 */
		public static WiFiSecurity lookup(String systemName) {
			// Matching is a case-insensitive substring test, and a null name throws. Every entry
			// is tested and the last match wins, so the order of the constants decides overlaps.
			// "[WPA-EAP]" gives WPA, and a name holding both "psk" and "eap" also gives WPA. A
			// name with no match gives NONE.
			systemName = systemName.toLowerCase();
			WiFiSecurity security = WiFiSecurity.NONE;
			for (WiFiSecurity entry : WiFiSecurity.values()) {
				String search = entry.getName().toLowerCase();
				if (systemName.contains(search)) {
					security = entry;
				}
			}
			return security;
		}

		/**
		 * Gets the name.
		 * 
		 * @return the name
		 */
		public String getName() {
			return systemName;
		}

	}

	/**
	 * The Enum PSKType.
	 */
	public enum PSKType {
		UNKNOWN(""),
		WPA("psk"), 
		WPA2("psk2"),
		WPA_WPA2("psk-mixed");
		
		/** The name. */
		private final String name;

		/**
		 * Instantiates a new pSK type.
		 *
		 * @param name the name
		 */
		private PSKType(String name) {
			this.name = name;
		}

		/**
		 * Gets the name.
		 *
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * Lookup system name.
		 *
		 * @param systemName the system name
		 * @return the pSK type
		 */
		public static PSKType lookupSystemName(String systemName) {
			// These substring tests are case-sensitive. "WPA2-PSK" does not contain "WPA-PSK", so
			// the two flags are independent. A string carrying both gives WPA_WPA2, and one
			// carrying neither gives UNKNOWN.
			boolean bWPA = systemName.contains("WPA-PSK");
			boolean bWPA2 = systemName.contains("WPA2-PSK");
			PSKType type = PSKType.UNKNOWN;
			if(bWPA2 && bWPA){
				type = PSKType.WPA_WPA2;
			}else if(bWPA2){
				type = PSKType.WPA2;
			}else if(bWPA){
				type = PSKType.WPA;
			}
			return type;
		}
		
		/**
		 * Lookup.
		 *
		 * @param name the name
		 * @return the pSK type
		 */
		public static PSKType lookup(String name) {
			// This is an exact, case-sensitive match on the short name. An empty name maps to
			// UNKNOWN, as does any name not listed.
			PSKType pskType = PSKType.UNKNOWN;
			for (PSKType entry : PSKType.values()) {
				if (name.equals(entry.getName())) {
					pskType = entry;
				}
			}
			Log.d("lansatorConnect",String.format("PSKType:%s", pskType));
			return pskType;
		}
	  }
	
	/**
	 * The Enum WPAType.
	 */
	public enum WPAType {
        WPA("wpa"), 
        WPA2("wpa2"),
        MIXED_WPA("mixed-wpa"),
        UNKNOWN("");
		/** The name. */
		private final String name;

		/**
		 * Instantiates a new wPA type.
		 *
		 * @param name the name
		 */
		private WPAType(String name) {
			this.name = name;
		}

		/**
		 * Gets the name.
		 *
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * Lookup system name.
		 *
		 * @param systemName the system name
		 * @return the wPA type
		 */
		public static WPAType lookupSystemName(String systemName) {
			// This compares against the constant names ("WPA", "WPA2", "MIXED_WPA", "UNKNOWN"),
			// not the lowercase getName values, and is case-sensitive. The last match wins, so
			// "WPA2" beats "WPA" only because WPA2 is declared later. A string containing
			// "UNKNOWN" gives UNKNOWN.
			WPAType wpaType = WPAType.UNKNOWN;
			for (WPAType entry : WPAType.values()) {
				if (systemName.contains(entry.name())) {
					wpaType = entry;
				}
			}
			return wpaType;
		}
		
		/**
		 * Lookup.
		 *
		 * @param name the name
		 * @return the wPA type
		 */
		public static WPAType lookup(String name) {
			WPAType wpaType = WPAType.UNKNOWN;
			for (WPAType entry : WPAType.values()) {
				if (name.equals(entry.getName())) {
					wpaType = entry;
				}
			}
			Log.d("lansatorConnect",String.format("WPAType:%s", wpaType));
			return wpaType;
		}
	  }
}
