/*
 * Records one fuel stop: a time, a vehicle ID, an odometer reading, two integer fuel amounts for
 * vehicle and trailer, and a city/state string. Every field is final, so an instance never changes
 * after construction. Instances move through Parcels with a fixed field order and sort by time,
 * then by vehicle ID.
 */
package com.lansator.hos;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.LansatorParcelable;

public class HosrFuelStop extends LansatorParcelable implements Comparable<HosrFuelStop>
{
    private final String time;
    private final String vehicleID;
    private final int odometer;
    private final int fuelVehicle;
    private final int fuelTrailer;
    private final String cityState;
    
    public HosrFuelStop()
    {
        this.time = "";
        this.vehicleID = "";
        this.odometer = 0;
        this.fuelVehicle = 0;
        this.fuelTrailer = 0;
        this.cityState = "";
    }

    /**
     * Only vehicleID and cityState are checked for null. time is stored as given, and the numbers
     * are not range-checked.
     */
    public HosrFuelStop( String time, 
                         String vehicleID,
                         int odometer, 
                         int fuelVehicle,
                         int fuelTrailer,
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
        this.fuelVehicle = fuelVehicle;
        this.fuelTrailer = fuelTrailer;
        this.cityState = cityState;
    }
    
    /**
     * Copies field values through the getters. The Strings are shared, which is harmless because
     * Strings are immutable.
     */
    public HosrFuelStop(HosrFuelStop fuelStop) throws IllegalArgumentException
    {
        if (fuelStop == null)
        {
            throw new IllegalArgumentException();
        }
        this.time        = fuelStop.getTime();
        this.vehicleID   = fuelStop.getVehicleID();
        this.odometer    = fuelStop.getOdometer();
        this.fuelVehicle = fuelStop.getFuelVehicle();
        this.fuelTrailer = fuelStop.getFuelTrailer();
        this.cityState   = fuelStop.getCityState();
    }
    
    /**
     * Reads values in writeToParcel's order: time, vehicleID, three ints, then cityState. Changing
     * one side without the other shifts every later field.
     */
    public HosrFuelStop(Parcel in)
    {
        this.time        = in.readString();
        this.vehicleID   = in.readString();
        this.odometer    = in.readInt();
        this.fuelVehicle = in.readInt();
        this.fuelTrailer = in.readInt();
        this.cityState   = in.readString();
    }

    public String getTime()        { return this.time; }
    public String getVehicleID()   { return this.vehicleID; }
    public int    getOdometer()    { return this.odometer; }
    public int    getFuelVehicle() { return this.fuelVehicle; }
    public int    getFuelTrailer() { return this.fuelTrailer; }
    public String getCityState()   { return this.cityState; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.time);
        dest.writeString(this.vehicleID);
        dest.writeInt(this.odometer);
        dest.writeInt(this.fuelVehicle);
        dest.writeInt(this.fuelTrailer);
        dest.writeString(this.cityState);
    }

    public static final Parcelable.Creator<HosrFuelStop> CREATOR = new Parcelable.Creator<HosrFuelStop>() 
    {
        @Override
        public HosrFuelStop createFromParcel(Parcel in)
        {
            return new HosrFuelStop(in);
        }
        
        @Override
        public HosrFuelStop[] newArray(int size)
        {
            return new HosrFuelStop[size];
        }
    };

    ///////////////////////////////////////////////////////////////////////
    // Comparable override.
    ///////////////////////////////////////////////////////////////////////
    @Override
    public int compareTo(HosrFuelStop fuelStop)
    {
        // Times compare as text, not as clock values. "08:00" sorts before "10:30", but "9:00"
        // sorts after "10:00" because '9' is greater than '1'. Equal times fall back to the
        // vehicle ID.
        int v = this.time.compareTo(fuelStop.time);
        if (v == 0)
        {
            v = this.vehicleID.compareTo(fuelStop.vehicleID);
        }
        return( v );
    }
    
    @Override
    public String toString()
    {
        // Fields are printed in a different order from their declarations, and every field,
        // including the last, is followed by a comma. An example is
        // "time=08:00,vehicleID=T1,odometer=5,cityState=X,fuelVehicle=2,fuelTrailer=0,".
        StringBuilder sb = new StringBuilder(64);
        sb.append("time="); 
        sb.append(this.time); sb.append(",");
        sb.append("vehicleID="); 
        sb.append(this.vehicleID); sb.append(",");
        sb.append("odometer="); 
        sb.append(this.odometer); sb.append(",");

        sb.append("cityState="); 
        sb.append(this.cityState); sb.append(",");

        sb.append("fuelVehicle="); 
        sb.append(this.fuelVehicle); sb.append(",");

        sb.append("fuelTrailer="); 
        sb.append(this.fuelTrailer); sb.append(",");

        return sb.toString();
    }
    
}
