/*
 * Names the HMI parameter requests and parameter keys, each exposing a URI path built from its
 * constant name.
 */
package com.lansator.inthincapilib;

/**
 * Enumerates the HMI param API.
 */
public enum HMIParamAPI {
    getParam,
    setParam;

    private static final String PATH_PREFIX = "/hmiParam/";
    /**
     * For example, getParam yields /hmiParam/getParam.
     */
    private final String path = PATH_PREFIX + name();

    public String getPath() {
        return path;
    }
    public static final String PATTERN = "/hmiParam*";

    public enum HMIParams  {
        ccid,
        apiVersion,
        apn,
        hmiSerialNum,
        frankenstein,
        hmiOsVersion,
        hmiProductType;

        /**
         * For example, ccid yields /ccid.
         */
        private final String path = "/" + name();
        public  String getPath() {return path;}
    }
}
