/*
 * Names each router parameter with two strings, a request path and a JSON key, which callers read
 * through the getters.
 */
package com.lansator.inthincapilib;

/**
 * The cradle router's parameters: the path to reach each one and its key in the JSON bodies.
 */
public class APIRouterData {
    /**
     * The constant names match neither string, for example wifi_ssid against "ssid", so name() is
     * not the value to send.
     */
    public enum RouterParam {
        ivmm_ipaddr("/lansator/ivmm/ipaddr", "ipaddr"),
        wifi_ssid("/lansator/wifi/ssid", "ssid"),
        wifi_pass("/lansator/wifi/pass", "pass"),
        wifi_sta_on("/lansator/wifi/sta_on", "sta_on");

        private final String path;
        private final String json;

        private RouterParam(String path, String json) {
            this.path = path;
            this.json = json;
        }

        public String getPath() {
            return path;
        }

        public String getJson() {
            return json;
        }
    }
}
