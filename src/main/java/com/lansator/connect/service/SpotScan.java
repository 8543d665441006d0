/*
 * Wraps the Android WifiManager to turn scan results into Spot objects and to add, enable, disable
 * or remove saved network configurations for a Spot. The constructor turns Wi-Fi on when it is
 * off, and every method uses the system service it stored. Saved configurations are matched to
 * spots by quoted SSID through findConfig. That match is how scan marks OS-remembered spots, how
 * connect reuses an existing network id and how forget finds what to remove. connect returns the
 * network id that disconnect later needs.
 */
package com.lansator.connect.service;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lansator.connect.wifi.security.WiFiCrypt;
import com.lansator.connect.wifi.security.WiFiSecurityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SpotScan uses WiFi commands to provide a scan, connect, disconnect capabilities.
 * It wraps the android WiFi mechanisms and exports a Spot abstraction.
 */
public class SpotScan {

	private final WifiManager		mWifiMan;
	
	/**
	 * Construct a SpotScan object that is bound to the current android context.
	 * @param context of the current android context
	 */
	public SpotScan(Context context) {
		mWifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// setWifiEnabled only requests the change, so a scan made right after construction may
		// still find Wi-Fi off and return null.
		if (!mWifiMan.isWifiEnabled()) {
			mWifiMan.setWifiEnabled(true);
		}
	}

	
	/** 
	 * Scan for spots around.
	 * @return list of spots.
	 */
	public List<Spot> scan() {

		// This stays null, not empty, when Wi-Fi is off, the scan request is refused or there are
		// no results, so callers must check for null.
		List<Spot> spots = null;
		
		if (mWifiMan != null && mWifiMan.isWifiEnabled()) {

			// Gather the network configuration.
			// We will use this to see if an item has been remembered.
			List<WifiConfiguration> configuredNetworks = mWifiMan.getConfiguredNetworks();

			// Request the wifi scan
			if (mWifiMan.startScan()) {

				// Extract the spots from the scan results
				// The scan results contain level and raw capabilities
				// Use the level to calculate a signal level [0 to 4]
				// Use the raw capabilities to extract the crypt (symbolic)
				List<ScanResult> results = mWifiMan.getScanResults();
				
				// startScan only asks for a new scan, and getScanResults returns whatever results
				// the system holds at that moment.
				if (results != null && !results.isEmpty()) {
					spots = new ArrayList<Spot>(results.size());
					for (ScanResult result : results) {
	
						String caps = result.capabilities;
						// A missing capabilities string becomes empty, so getCrypt always receives
						// a string.
						if (caps == null) {
							caps = "";
						}
						
						// Maps the RSSI in dBm to one of 5 buckets, 0 to 4. A stronger signal
						// gives a higher bucket, which compareTo ranks first among unstored spots.
						int level = WifiManager.calculateSignalLevel(result.level, 5);
						String crypt = WiFiSecurityHelper.getCrypt(caps);
	
						Spot it = new Spot();
						it.setMac(result.BSSID);
						it.setSsid(result.SSID);
						it.setCrypt(crypt);
						it.setLevel(level);
						// The match is by SSID only, so every BSSID broadcasting a saved SSID is
						// marked OS-remembered. Other spots keep STATUS_NOT_REMEMBERED.
						WifiConfiguration config = findConfig(result.SSID, configuredNetworks);
						if (config != null) {
							it.setRemembered(Spot.STATUS_OS_REMEMBERED);
						}
						spots.add(it);
					}
				}
			}
		}
		
		return spots;
	
	}

	
	/**
	 * Connect to an access point. Register the network configuration
	 * so that "forget" command can find and remove the config.
	 * 
	 * @param spot to be connected to.
	 * @return -1 on failure otherwise the network id. 
     */
	public int connect(Spot spot) {

		// -1 is also what addNetwork returns on failure, so the single check below covers both
		// cases.
		int id = -1;
		
		// Connect to the AP as follows:
		//    - Search the configured networks for this SSID
		//    - If found then use the existing network id
		//    - If not found, add a new configuration
		//    - Enable the network and reconnect
	
		// Lookup the configuration using the SSID as the name
		List<WifiConfiguration> configuredNetworks = mWifiMan.getConfiguredNetworks();
		// An existing saved network for this SSID is reused as it is, so the spot's pass, crypt
		// and ident play no part in that case.
		WifiConfiguration config = findConfig(spot.getSsid(), configuredNetworks);
		if (config != null) {
			// WiFi config exists so use the existing ID for reconnection
			id = config.networkId;
			Log.d("lansatorConnect", String.format("SpotScan: connect: use existing config for %d %s %s", id, config.BSSID, config.SSID));
		} else {
			// The crypt string is parsed into a security type that selects one of the four
			// branches. Any other value falls through to the last branch.
			WiFiCrypt.WiFiSecurity security = WiFiSecurityHelper.parseCrypt(spot.getCrypt());
			// WiFi config not found so add a new config
			config = new WifiConfiguration();
			// WifiConfiguration expects a text SSID in double quotes, which is also the form
			// findConfig matches later.
			config.SSID = "\"" + spot.getSsid() + "\"";
			config.BSSID = spot.getMac();
			config.status = WifiConfiguration.Status.DISABLED;
			config.priority = 40;
			if (security == WiFiCrypt.WiFiSecurity.WPA) {
				// The WPA value is set up as enterprise EAP, with the spot's ident and pass sent
				// as identity and password.
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				config.enterpriseConfig.setIdentity(spot.getIdent());
				config.enterpriseConfig.setPassword(spot.getPass());
				Log.d("lansatorConnect", "SpotScan: connect: security=WPA");
			} else if (security == WiFiCrypt.WiFiSecurity.WEP) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);		
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				String pass = spot.getPass();
				// Example: 1234567890 matches the hex pattern and is stored as is, while Secret1
				// is stored as "Secret1" and treated as ASCII.
				if (pass.matches("^[0-9a-fA-F]+$")) {			// hex keys are passed without quotes
					config.wepKeys[0] = pass;
				} else {
					config.wepKeys[0] = "\"" + pass + "\"";			
				}
				config.wepTxKeyIndex = 0;
				Log.d("lansatorConnect", "SpotScan: connect: security=WEP");
			} else if (security == WiFiCrypt.WiFiSecurity.PSK) {
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA); 
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN); 				
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
	            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
	            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
	            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	            // The passphrase is quoted so that it is taken as an ASCII passphrase and not as a
	            // raw hex key.
	            config.preSharedKey = "\"" + spot.getPass() + "\"";
	            Log.d("lansatorConnect", "SpotScan: connect: security=PSK");
			} else {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);		
				config.allowedAuthAlgorithms.clear();
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
      			Log.d("lansatorConnect", "SpotScan: connect: security=NONE");
			}
			Log.d("lansatorConnect", String.format("SpotScan: connect(%s, %s): addNetwork", config.BSSID, config.SSID)); 
			// Returns the new network id, or -1 when the system rejects the configuration.
			id = mWifiMan.addNetwork(config);
		}

		if (id != -1) {
		    // disable current network if there is already a network connected
			WifiInfo info = mWifiMan.getConnectionInfo();
		    if (info != null) {
		    	int currentNetId = info.getNetworkId();
			    if (currentNetId != -1 && currentNetId != id) {
			    	mWifiMan.disableNetwork(currentNetId);
			    }
				mWifiMan.disconnect();
		    }
			// Passing true disables every other configured network. saveConfiguration then
			// persists the config before reconnect starts the association.
			mWifiMan.enableNetwork(id, true);
			mWifiMan.saveConfiguration();
			
			// Initiate the connection request to the AP
			Log.d("lansatorConnect", String.format("SpotScan: connect(%s, %s): reconnect", config.BSSID, config.SSID));
			mWifiMan.reconnect();
		}
		
		return id;
	}
	
	
	/**
	 * Disconnect from the current AP
	 */
	public void disconnect(int networkId) {
		// networkId is the value that connect returned. Disabling keeps the config saved but stops
		// automatic reconnection to it.
		mWifiMan.disableNetwork(networkId);
		mWifiMan.disconnect();
	}

	
	/**
	 * Forget the access point configuration. This will remove the configuration
	 * such that a reconnect would reprompt for password and ident info.
	 * 
	 * @param ssid to be removed.
	 */
	public void forget(String ssid) {

		// Lookup the WiFi configuration by SSID and remove the configuration from being remembered.
		List<WifiConfiguration> configuredNetworks = mWifiMan.getConfiguredNetworks();
		// When no saved config has this SSID, nothing happens. When one is found, it is disabled
		// and then removed.
		WifiConfiguration config = findConfig(ssid, configuredNetworks);
		if (config != null) {
			mWifiMan.disableNetwork(config.networkId);
			mWifiMan.removeNetwork(config.networkId);
		}
		
	}
	
	
	/**
	 * Returns the first config with an equal BSSID, or null. Configs without a BSSID never match.
	 */
	private WifiConfiguration findConfigMac(String BSSID, List<WifiConfiguration> apConfigs) {
		
		WifiConfiguration config = null;
		for (WifiConfiguration c : apConfigs) {
			if (c.BSSID != null && c.BSSID.equals(BSSID)) {
				config = c;
				break;
			}
		}
		
		return config;
	}


	private WifiConfiguration findConfig(String SSID, List<WifiConfiguration> apConfigs) {
		
		WifiConfiguration config = null;
    	// Example: Home is looked up as "Home", and the first config whose SSID equals that string
    	// wins.
    	String id = "\"" + SSID + "\"";
		if (apConfigs == null) return null;		// WiFi is off
		for (WifiConfiguration c : apConfigs) {
			if (c.SSID != null && c.SSID.equals(id)) {
				config = c;
				break;
			}
		}
		
		return config;
	}


}
