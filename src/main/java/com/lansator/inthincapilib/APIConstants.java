/*
 * Gives the fixed loopback host for device configuration 6 and an empty string for every other
 * value, which callers must handle.
 */
package com.lansator.inthincapilib;

/**
 * Default address of the in-vehicle unit for a device configuration.
 */
public class APIConstants {
    /**
     * Configuration 6 runs the unit beside the tablet, on loopback; no other configuration has a
     * fixed address, so it gets an empty host.
     */
    public static String getIvmmHost(int devConfig) {
        return (devConfig == 6) ? "127.0.0.1" : "";
    }
}
