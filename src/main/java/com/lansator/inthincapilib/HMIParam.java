package com.lansator.inthincapilib;

/**
 * Name/Value pair used on param requests.
 *
 */
public class HMIParam {
    /**
     * Both fields are final, so a pair can't change once built.
     */
    public final String name;
    public final String value;

    public HMIParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
