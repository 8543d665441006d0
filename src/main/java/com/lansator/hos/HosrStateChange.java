/*
 * Holds one hours-of-service state change (time text, vehicle, odometer, city/state text, state
 * code, click count, remark and exception flags, extra text) and moves it between Android
 * components as a Parcel. The time, vehicle, odometer and city/state values are fixed at
 * construction, while the state, click count, flags and extra text can be changed afterwards
 * through setters. The Parcel constructor must read fields in the same order that writeToParcel
 * writes them, and CREATOR is what Android uses to rebuild instances. Records sort by time, then
 * vehicle, then state code, and toString exposes every field for logging.
 */
package com.lansator.hos;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.LansatorParcelable;

public class HosrStateChange extends LansatorParcelable implements Comparable<HosrStateChange>
{
    /**
     * Stored as text, and compareTo orders records by this string character by character, so its
     * format decides the sort order.
     */
    private final String time;
    private final String vehicleID;
    private final int odometer;
    private final String cityState;

    /**
     * Mutable through setHosState and used as the last tie-breaker in compareTo, so changing it on
     * a record held in a sorted collection can leave that collection out of order.
     */
    private int hosState;
    
    private int numofClicks;
    
    // whether this state change record is shown as a remark
    private boolean showRemark;
    /**
     * Starts false in the value constructors; only the copy and Parcel constructors take it from a
     * source.
     */
    private boolean exceptionTriggered;

    // extra information attached to this state change
    private String extraInfo;

    /**
     * Builds a blank record with empty strings rather than nulls, so compareTo and toString can
     * run on it, zeros for the numbers, and showRemark on.
     */
    public HosrStateChange()
    {
        time = new String();
        vehicleID = new String();
        cityState = new String();
        hosState = 0;
        odometer = 0;
        numofClicks = 0;
        showRemark = true;
        exceptionTriggered = false;
        extraInfo = new String();
    }
    
    
    /**
     * Rejects a null time, vehicle or city/state with IllegalArgumentException, which keeps
     * compareTo from dereferencing null; extra info starts empty and showRemark on.
     */
    public HosrStateChange(String time, String vehicleID, int state, int odometer, int numOfClicks,
            String cityState) throws IllegalArgumentException
    {
        if (time == null || vehicleID == null || cityState == null)
        {
            throw new IllegalArgumentException();
        }
        
        this.time = time;
        this.vehicleID = vehicleID;
        this.hosState = state;
        this.odometer = odometer;
        this.numofClicks = numOfClicks;
        this.cityState = cityState;
        this.showRemark = true;
        this.exceptionTriggered = false;
        this.extraInfo = new String();
    }
    
    
    /**
     * Same checks as the six-argument form, and a null extraInfo is rejected as well.
     */
    public HosrStateChange(String time, String vehicleID, int state, int odometer, int numOfClicks,
            String cityState, String extraInfo) throws IllegalArgumentException
    {
        if (time == null || vehicleID == null || cityState == null || extraInfo == null)
        {
            throw new IllegalArgumentException();
        }
        
        this.time = time;
        this.vehicleID = vehicleID;
        this.hosState = state;
        this.odometer = odometer;
        this.numofClicks = numOfClicks;
        this.cityState = cityState;
        this.showRemark = true;
        this.exceptionTriggered = false;
        this.extraInfo = extraInfo;
    }
    
    
    /**
     * Copies every field, including the mutable flags and extra info, so the copy starts equal
     * under compareTo; strings are shared references, which is harmless because String is
     * immutable.
     */
    public HosrStateChange(HosrStateChange tm) throws IllegalArgumentException
    {
        if (tm == null)
        {
            throw new IllegalArgumentException();
        }
        
        this.time = tm.getTime();
        this.vehicleID = tm.getVehicleID();
        this.hosState = tm.getHosState();
        this.odometer = tm.getOdometer();
        this.numofClicks = tm.getNumofClicks();
        this.cityState = tm.getCityState();
        this.showRemark = tm.getShowRemark();
        this.exceptionTriggered = tm.getExceptionTriggered();
        this.extraInfo = tm.getExtraInfo();
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean was written as one
     * byte, and only a byte of 1 reads back as true.
     */
    public HosrStateChange(Parcel in)
    {
        this.time = in.readString();
        this.vehicleID = in.readString();
        this.hosState = in.readInt();
        this.odometer = in.readInt();
        this.numofClicks = in.readInt();
        this.cityState = in.readString();
        this.showRemark = in.readByte() == 1;
        this.exceptionTriggered = in.readByte() == 1;
        this.extraInfo = in.readString();
    }
    
    
    public String getTime()
    {
    	return this.time;
    }
    
    
    public String getVehicleID()
    {
    	return this.vehicleID;
    }
    
    
    public int getHosState()
    {
    	return this.hosState;
    }
    
    public int getOdometer()
    {
    	return this.odometer;
    }
    
    public int getNumofClicks()
    {
        return this.numofClicks;
    }
    
    public String getCityState()
    {
        return this.cityState;
    }
    
    public boolean getShowRemark()
    {
        return this.showRemark;
    }
    
    public boolean getExceptionTriggered()
    {
        return this.exceptionTriggered;
    }
    
    public String getExtraInfo()
    {
        return this.extraInfo;
    }
    
    public void setNumofClicks(int numofClicks)
    {
        this.numofClicks = numofClicks;
    }
    
    
    public void setHosState(int state)
    {
    	this.hosState = state;
    }
    
    public void setShowRemark(boolean showRemark)
    {
        this.showRemark = showRemark;
    }
    
    public void setExceptionTriggered(boolean triggered)
    {
        this.exceptionTriggered = triggered;
    }
    
    public void setExtraInfo(String info)
    {
        this.extraInfo = info;
    }
    
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    
    /**
     * The order here is the wire format: adding or moving a field needs the same change in the
     * Parcel constructor, or every later field is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.time);
        dest.writeString(this.vehicleID);
        dest.writeInt(this.hosState);
        dest.writeInt(this.odometer);
        dest.writeInt(this.numofClicks);
        dest.writeString(this.cityState);
        dest.writeByte((byte) (this.showRemark ? 1 : 0));
        dest.writeByte((byte) (this.exceptionTriggered ? 1 : 0));
        dest.writeString(this.extraInfo);
    }
    
    public static final Parcelable.Creator<HosrStateChange> CREATOR = new Parcelable.Creator<HosrStateChange>()
    {
        public HosrStateChange createFromParcel(Parcel in)
        {
            return new HosrStateChange(in);
        }
        
        
        public HosrStateChange[] newArray(int size)
        {
            return new HosrStateChange[size];
        }
    };
    
    /**
     * Orders by time text, then vehicle ID, then the difference of state codes; e.g. with equal
     * time and vehicle and states 3 and 1 it returns 3 - 1 = 2, so this record sorts after the
     * other. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(HosrStateChange stateChg)
    {
        int retVal = this.time.compareTo(stateChg.time);
        if (retVal == 0)
        {
            retVal = this.vehicleID.compareTo(stateChg.vehicleID);
            if (retVal == 0)
            {
                retVal = this.hosState - stateChg.hosState;
            }
        }
        
        return retVal;
    }
    
    
    /**
     * Produces one comma-separated key=value line; a blank record gives
     * "time=,state=0,vehicleID=,odometer=0,cityState=,numOfClicks=0,showRemark=true,exceptionTriggered=false,extraInfo=".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(64);
        
        sb.append("time=");
        sb.append(this.time);
        sb.append(",");
        sb.append("state=");
        sb.append(this.hosState);
        sb.append(",");
        sb.append("vehicleID=");
        sb.append(this.vehicleID);
        sb.append(",");
        sb.append("odometer=");
        sb.append(this.odometer);
        sb.append(",");
        sb.append("cityState=");
        sb.append(this.cityState);
        sb.append(",");
        sb.append("numOfClicks=");
        sb.append(this.numofClicks);
        sb.append(",");
        sb.append("showRemark=");
        sb.append(this.showRemark);
        sb.append(",");
        sb.append("exceptionTriggered=");
        sb.append(this.exceptionTriggered);
        sb.append(",");
        sb.append("extraInfo=");
        sb.append(this.extraInfo);
        
        return sb.toString();
    }
}
