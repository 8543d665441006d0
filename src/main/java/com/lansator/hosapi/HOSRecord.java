/*
 * Represents one HOS record: employee, state code, timestamp in seconds, latitude, longitude,
 * vehicle and odometer are fixed at construction, while extras keyed by the integer constants
 * below and flag bits can still be added. Flags live as a decimal string under the HOSFLAGS extra,
 * which each public constructor seeds with "0"; addFlag and isFlagSet parse and rewrite that
 * string. To cross process boundaries, writeToParcel moves the extras into a Bundle keyed by the
 * integer keys as strings, and the Parcel constructor reverses both steps in the same field order.
 */
package com.lansator.hosapi;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.hos.HOSStates;

import java.util.HashMap;
import java.util.Map;

public class HOSRecord implements Parcelable
{

    
	
	/**
	 * Bit values kept in the low byte of the HOSFLAGS extra; each flag occupies one bit from 16 to
	 * 128, so flags combine with OR without overlapping.
	 */
	public enum HOSFlags{
		HOS_FLAG_KIOSK_MODE (1<<4),  //kiosk mode
		HOS_FLAG_CLEAR_DRIVER (1<<5), 
		HOS_FLAG_INSPECTION_DONE (1<<6), 
		HOS_FLAG_INSPECTION_REPORT (1<<7);  
		
	    int val = 0;
	    private HOSFlags(int val){ 
	    	this.val = val;
	    }
	    public int getVal()
	    {
	    	// Masks to the low eight bits, the same mask getFlags applies, so every defined flag
	    	// passes through unchanged.
	    	return val & 0x000000FF;
	    }
	}
	
	
    /**
     * Integer keys for putExtra, getExtra and containsExtra; the values are distinct, so each
     * names one slot in the extras map.
     */
    public static final transient int MOBILE_UNIT_ID = 13;
    public static final transient int PORTAL_EDIT = 12;
    public static final transient int LICENSE = 11;
    public static final transient int CITY_STATE = 10;
    public static final transient int HOSFLAGS = 9;
    
    public static final transient int NEWLOAD = 8;
    public static final transient int HAZMAT = 7;
    public static final transient int SERVICE_ID = 6;
    public static final transient int TRAILER_ID = 5;
    public static final transient int TRAILER_FUEL = 4;
    public static final transient int VEHICLE_FUEL = 3;
    public static final transient int RULESET = 2;

    /**
     * Placeholder record with empty strings, unknown state and zeros; like every record built by
     * the public constructors, its flags extra starts at "0".
     */
    public static final HOSRecord EMPTY_RECORD = new HOSRecord("", HOSStates.HOS_UNKNOWN, 0,
            0, 0, "" , 0);
    
    // The time stamp for this record, in seconds
    private final long timestamp;

    // The vehicle ID string
    private final String vehicleID;

    // Misc storage unit for extra data
    private final Map<Integer, String> extraData;
    
    // the employee id this record belongs to
    private final String empID;
    
    // flags for portal edits and manual state switches
    private boolean isPortalEdit = false;
    private boolean isManualStateSwitch = false;
    
    // *** primary data items ***
    // the state value
    private final int hosState;
    
    // latitude
    private final int lat;
    
    // longitude
    private final int lng;
    
    // the odometer value
    private final int odometer;

    /**
     * Mirrors writeToParcel field by field; extras come back from a Bundle whose string keys are
     * parsed back to Integer, so a key written as "9" becomes 9 again.
     */
    protected HOSRecord(Parcel in) {
        this.empID = in.readString();
        this.hosState = in.readInt();
        this.timestamp = in.readLong();
        this.lat = in.readInt();
        this.lng = in.readInt();
        this.vehicleID = in.readString();
        this.isPortalEdit = in.readByte() != 0;
        this.odometer = in.readInt();
        this.isManualStateSwitch = in.readByte() != 0;
        Bundle extraDataBundle = in.readBundle();
        this.extraData = new HashMap<Integer, String>(extraDataBundle.size());
        for (String key : extraDataBundle.keySet()) {
            extraData.put(Integer.valueOf(key), extraDataBundle.getString(key));
        }
    }

    /**
     * The extras map is created before putExtra seeds the flags as "0", because putExtra writes
     * into it; portal edit and manual switch stay false.
     */
    public HOSRecord(String empID , int state,  long time, int lat, int lng, String vehicleID, int odometerMeters)
	{
		this.empID = empID;
		this.extraData = new HashMap<Integer, String>();
        this.hosState = state;
		this.timestamp = time;
		this.lat = lat;
		this.lng = lng;
		this.vehicleID = vehicleID;
		this.odometer = odometerMeters;
        this.putExtra(HOSFLAGS, String.valueOf(0));
	}
    
    public HOSRecord(String empID , int state, long time, int lat, int lng, String vehicleID, int odometer, boolean portalEdit)
    {
        this.empID = empID;
        this.extraData = new HashMap<Integer, String>();
        this.hosState = state;
        this.timestamp = time;
        this.lat = lat;
        this.lng = lng;
        this.vehicleID = vehicleID;
        this.odometer = odometer;
        this.putExtra(HOSFLAGS, String.valueOf(0));
        this.isPortalEdit = portalEdit;
    }
    
    public HOSRecord(String empID, int state, long time, int lat, int lng, String vehicleID, int odometer, boolean portalEdit, boolean manualStateSwitch)
    {
        this.empID = empID;
        this.extraData = new HashMap<Integer, String>();
        this.hosState = state;
        this.timestamp = time;
        this.lat = lat;
        this.lng = lng;
        this.vehicleID = vehicleID;
        this.odometer = odometer;
        this.putExtra(HOSFLAGS, String.valueOf(0));
        this.isPortalEdit = portalEdit;
        this.isManualStateSwitch = manualStateSwitch;
    }
    
   
	
    public int getHosState()
    {
    	return hosState;
    }
    
    public long getTimestampSeconds()
    {
    	return timestamp;
    }
    
    public int getLat()
    {
    	return lat;
    }
    
    public int getLng()
    {
    	return lng;
    }
    
    /**
     * Replaces any existing value under the same key, so the flags extra can also be overwritten
     * here without going through addFlag.
     */
    public void putExtra(int key, String value)
    {
        this.extraData.put(key, value);
    }
    
    
    public String getVehicleID()
    {
    	return vehicleID;
    }
     
    /**
     * @return the stored odometer value multiplied by 100
     */
    public int getOdometer()
    {
    	return odometer * 100;
    }
    
    public String  getExtra(int key)
    {
    	return extraData.get(key);
    }
    
    public String  getEmpID()
    {
    	return this.empID;
    }
    
    public boolean isStateSwitchedManually(){
    	return this.isManualStateSwitch;
    }
    
    public boolean containsExtra(int extra){
    	return extraData.containsKey(extra);
    }

    /**
     * Parses the flags extra and keeps its low byte; if the extra is missing or not a number,
     * Integer.valueOf throws NumberFormatException and 0 is returned. E.g. "48" gives 48, "abc"
     * gives 0.
     */
    public int getFlags(){
    	int flags = 0;
    	try
    	{
    		flags = Integer.valueOf(getExtra(HOSFLAGS)).intValue() & 0x000000FF;
    	}
    	catch(NumberFormatException e)
    	{
    	}
		return flags;
    }
    
    /**
     * Reads the flags, ORs in the new bit and writes the result back as decimal text; starting
     * from "0", adding KIOSK_MODE stores "16", then CLEAR_DRIVER stores "48". Adding the same flag
     * twice leaves the value unchanged.
     */
    public void addFlag(HOSFlags flag)
    {
    	int flags = getFlags();
    	flags |= flag.getVal();
    	extraData.put(HOSFLAGS, String.valueOf(flags));
    }
    
    /**
     * True only when every bit of the flag is present; with flags 48, INSPECTION_DONE (64) gives
     * 64 & 48 = 0, so the result is false.
     */
    public boolean isFlagSet(HOSFlags flag){
    	int flags = getFlags();
    	return ((flag.getVal() & flags) == flag.getVal());
    	
    }
    
    /**
     * returns the value of the isPortalEdit
     */
    public boolean isPortalEdit(){
    	return this.isPortalEdit;
    }
    
    /**
     * Prints the raw stored odometer, not the scaled getOdometer value, and appends each extra as
     * "key,value," in HashMap iteration order, which is unspecified; a fresh record ends with
     * "extras: 9,0,".
     */
    public String toString()
    {
    	StringBuilder sb = new StringBuilder(255);
    	
    	sb.append(String.format("time=%d,state=%d,odo=%d,vehicle=%s,extras: ", timestamp, hosState, odometer, vehicleID));
    	
    	for (Integer k : extraData.keySet())
    	{
    		sb.append(String.format("%d,%s", k, extraData.get(k)));
    		sb.append(",");
    	}
    	
    	return sb.toString();
    }

     @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format the Parcel constructor depends on; integer extra keys are
     * written as decimal strings because Bundle keys must be strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(empID);
        dest.writeInt(hosState);
        dest.writeLong(timestamp);
        dest.writeInt(lat);
        dest.writeInt(lng);
        dest.writeString(vehicleID);
        dest.writeByte((byte) (isPortalEdit ? 1 : 0));
        dest.writeInt(odometer);
        dest.writeByte((byte) (isManualStateSwitch ? 1 : 0));
        Bundle extraDataBundle = new Bundle(extraData.size());
        for (Map.Entry<Integer, String> entry : extraData.entrySet()) {
            extraDataBundle.putString(String.valueOf(entry.getKey()), entry.getValue());
        }
        dest.writeBundle(extraDataBundle);

    }

    public static final Parcelable.Creator<HOSRecord> CREATOR = new Parcelable.Creator<HOSRecord>() {
        @Override
        public HOSRecord createFromParcel(Parcel source) {
            return new HOSRecord(source);
        }

        @Override
        public HOSRecord[] newArray(int size) {
            return new HOSRecord[size];
        }
    };

}
