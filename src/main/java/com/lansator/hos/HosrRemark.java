/*
 * Records one timed remark: a time, a vehicle ID, an odometer reading, the remark text and a
 * city/state string. All fields are final. Instances move through Parcels in a fixed order and
 * sort by time, then by vehicle ID.
 */
package com.lansator.hos;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.LansatorParcelable;

public class HosrRemark extends LansatorParcelable implements Comparable<HosrRemark>
{
    private final String time;
    private final String vehicleID;
    private final int odometer;
    private final String remark;
    private final String cityState;
    
    
    public HosrRemark()
    {
        this.time = "";
        this.vehicleID = "";
        this.odometer = 0;
        this.remark = "";
        this.cityState = "";
    }

    /**
     * Only vehicleID and cityState are checked for null. time and remark are stored as given, even
     * when null.
     */
    public HosrRemark( String time, 
                         String vehicleID,
                         int odometer, 
                         String remark,
                         String cityState
                         ) throws IllegalArgumentException
    {
        if (vehicleID == null || cityState == null)
        {
            throw new IllegalArgumentException();
        }
        this.time = time;
        this.vehicleID = vehicleID;
        this.odometer = odometer;
        this.remark   = remark;
        this.cityState = cityState;
    }
    
    /**
     * Copies each field through its getter. The parameter name shadows the remark field, so
     * remark.getRemark() reads the source object, not this one.
     */
    public HosrRemark(HosrRemark remark) throws IllegalArgumentException
    {
        if (remark == null)
        {
            throw new IllegalArgumentException();
        }
        this.time      = remark.getTime();
        this.vehicleID = remark.getVehicleID();
        this.odometer  = remark.getOdometer();
        this.remark    = remark.getRemark();
        this.cityState = remark.getCityState();
    }
    
    /**
     * Field order must match writeToParcel: time, vehicleID, odometer as an int, remark, then
     * cityState.
     */
    public HosrRemark(Parcel in)
    {
        this.time      = in.readString();
        this.vehicleID = in.readString();
        this.odometer  = in.readInt();
        this.remark    = in.readString();
        this.cityState = in.readString();
    }

    public String getTime()      { return this.time; }
    public String getVehicleID() { return this.vehicleID; }
    public int    getOdometer()  { return this.odometer; }
    public String getRemark()    { return this.remark; }
    public String getCityState() { return this.cityState; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.time);
        dest.writeString(this.vehicleID);
        dest.writeInt(this.odometer);
        dest.writeString(this.remark);
        dest.writeString(this.cityState);
    }

    public static final Parcelable.Creator<HosrRemark> CREATOR = new Parcelable.Creator<HosrRemark>() 
    {
        @Override
        public HosrRemark createFromParcel(Parcel in)
        {
            return new HosrRemark(in);
        }
        
        @Override
        public HosrRemark[] newArray(int size)
        {
            return new HosrRemark[size];
        }
    };

    ///////////////////////////////////////////////////////////////////////
    // Comparable override.
    ///////////////////////////////////////////////////////////////////////
    @Override
    public int compareTo(HosrRemark hosrRemark)
    {
        // Orders by time text, then by vehicle ID. The remark text and odometer never affect the
        // order, so two remarks with the same time and vehicle compare as 0.
        int v = this.time.compareTo(hosrRemark.time);
        if (v == 0)
        {
            v = this.vehicleID.compareTo(hosrRemark.vehicleID);
        }
        return( v );
    }
}
