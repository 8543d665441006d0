/*
 * Collects the intent action names, extra keys and shared constants that senders and receivers of
 * HOS broadcasts and service binding must agree on. Matching only succeeds when both sides use
 * these exact strings. The private constructor keeps the class from being instantiated.
 */
package com.lansator.hosapi;

public class HOSIntents {

	private HOSIntents(){}
	
    public static final String ACTION_HOS_STATE_CHANGE = "com.lansator.hos.record";
    public static final String ACTION_HOS_MERGE_SUMMARY = "com.lansator.hos.summary";
    public static final String ACTION_HOS_LOG_REQUEST = "com.lansator.hos.logrequest";
    public static final String ACTION_HOS_MERGE_DETAILED = "com.lansator.hos.detail";
    public static final String ACTION_HOS_ADD_CODRIVER = "com.lansator.hos.codriver";
    public static final String ACTION_HOS_REMOVE_CODRIVER = "com.lansator.hos.remove_codriver";
    public static final String ACTION_HOS_PURGE_CODRIVER_TABLE = "com.lansator.hos.purge_codriver";
    public static final String ACTION_BIND_TO_HOS = "com.lansator.hos.BIND";

    public static final String PROPERTY_CARRIER_FILE = "propertyCarrier14Hour";
    public static final int DEFAULT_OFFSET = 25;
    
    /**
     * Keys under which the occupant, offset, day of year and employee ID are placed in intent
     * extras.
     */
    public static final String EXTRA_OCCUPANTID = "occupantID";
 	public static final String EXTRA_OFFSET 	= "offset";
	public static final String EXTRA_DAY_OF_YEAR 	= "doy";
	public static final String EXTRA_EMPID 	= "empID";
}
