/*
 * Carries a vehicle ID, its mileage and an optional license string between Android components as a
 * Parcel. All three fields are fixed at construction. The Parcel constructor must read them in the
 * order writeToParcel writes them, and CREATOR rebuilds instances from that order. Sorting uses
 * only the vehicle ID.
 */
package com.lansator.hos;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.LansatorParcelable;

public class HosrVehicleMiles extends LansatorParcelable implements Comparable<HosrVehicleMiles>
{
    private final String vehicleID;
    private final String license;
    private final int miles;
    
    public HosrVehicleMiles()
    {
        this.vehicleID = new String();
        this.license = new String();
        this.miles = 0;
    }
    
    
    /**
     * Only the vehicle ID is checked for null, because compareTo dereferences it; the license
     * defaults to an empty string.
     */
    public HosrVehicleMiles(String vehicleID, int miles) throws IllegalArgumentException
    {
        if (vehicleID == null)
        {
            throw new IllegalArgumentException();
        }
        
        this.vehicleID = vehicleID;
        this.license = new String();
        this.miles = miles;
    }
    
    
    /**
     * The license is stored as given and may be null; toString then prints "license=null".
     */
    public HosrVehicleMiles(String vehicleID, int miles, String license) throws IllegalArgumentException
    {
        if (vehicleID == null)
        {
            throw new IllegalArgumentException();
        }
        
        this.vehicleID = vehicleID;
        this.license = license;
        this.miles = miles;
    }
    
    
    /**
     * Copies the strings into new String objects and keeps a null license as null, because new
     * String(null) would throw.
     */
    public HosrVehicleMiles(HosrVehicleMiles vm) throws IllegalArgumentException
    {
        if (vm == null)
        {
            throw new IllegalArgumentException();
        }
        
        this.vehicleID = new String(vm.getVehicleID());
        this.license = (vm.getLicense() == null) ? null : new String(vm.getLicense());
        this.miles = vm.getMiles();
    }
    
    /**
     * Reads vehicle ID, license and miles in the same order writeToParcel writes them.
     */
    public HosrVehicleMiles(Parcel in)
    {
        vehicleID = in.readString();
        license = in.readString();
        miles = in.readInt();
    }
    
    
    public String getVehicleID()
    {
        return this.vehicleID;
    }
    
    public String getLicense()
    {
        return this.license;
    }
    
    public int getMiles()
    {
        return this.miles;
    }
    
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.vehicleID);
        dest.writeString(this.license);
        dest.writeInt(this.miles);
    }
    
    
    public static final Parcelable.Creator<HosrVehicleMiles> CREATOR = new Parcelable.Creator<HosrVehicleMiles>()
    {
        
        
        public HosrVehicleMiles createFromParcel(Parcel in)
        {
            return new HosrVehicleMiles(in);
        }
        
        
        public HosrVehicleMiles[] newArray(int size)
        {
            return new HosrVehicleMiles[size];
        }
        
    };
    
    
    /**
     * Compares vehicle IDs only, so two entries for the same vehicle with different miles compare
     * as 0.
     */
    public int compareTo(HosrVehicleMiles vm)
    {
        return vehicleID.compareTo(vm.vehicleID);
    }
    
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(32);
        
        sb.append("vehicle=");
        sb.append(vehicleID);
        sb.append(",");
        sb.append("miles=");
        sb.append(miles);
        sb.append(",");
        sb.append("license=");
        sb.append(license);
        
        return sb.toString();
    }
}
