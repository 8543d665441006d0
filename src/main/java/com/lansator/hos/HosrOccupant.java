/*
 * Pairs an employee ID with a vehicle ID, recording who occupied which vehicle. Both values are
 * final. Instances sort by employee ID, then by vehicle ID, and move through Parcels as two
 * strings.
 */
package com.lansator.hos;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.LansatorParcelable;

public class HosrOccupant extends LansatorParcelable implements Comparable<HosrOccupant>
{
    private final String empID;
    private final String vehicleID;
    
    public HosrOccupant()
    {
        this.empID = "";
        this.vehicleID = "";
    }

    /**
     * Both IDs must be non-null, or it throws IllegalArgumentException. Empty strings are
     * accepted.
     */
    public HosrOccupant( String empID,
                         String vehicleID
                         ) throws IllegalArgumentException
    {
        if (empID == null || vehicleID == null)
        {
            throw new IllegalArgumentException();
        }
        this.empID = empID;
        this.vehicleID = vehicleID;
    }
    
    /**
     * new String makes separate String objects with the same characters as the source occupant, so
     * comparisons are unchanged.
     */
    public HosrOccupant(HosrOccupant occupant) throws IllegalArgumentException
    {
        if (occupant == null)
        {
            throw new IllegalArgumentException();
        }

        this.empID = new String( occupant.getEmpID() );
        this.vehicleID = new String(occupant.getVehicleID() );
    }
    
    /**
     * Reads empID and then vehicleID, matching the order of writeToParcel.
     */
    public HosrOccupant(Parcel in)
    {
        this.empID = in.readString();
        this.vehicleID = in.readString();
    }

    public String getEmpID() 
    { 
        return this.empID; 
    }
    
    public String getVehicleID()   
    { 
        return this.vehicleID; 
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.empID);
        dest.writeString(this.vehicleID);
    }
    
    public static final Parcelable.Creator<HosrOccupant> CREATOR = new Parcelable.Creator<HosrOccupant>() 
    {
        @Override
        public HosrOccupant createFromParcel(Parcel in)
        {
            return new HosrOccupant(in);
        }
        
        @Override
        public HosrOccupant[] newArray(int size)
        {
            return new HosrOccupant[size];
        }
    };
   
    ///////////////////////////////////////////////////////////////////////
    // Comparable override.
    ///////////////////////////////////////////////////////////////////////
    @Override
    public int compareTo(HosrOccupant occupant)
    {
        // String order: ("E1","V2") sorts before ("E1","V3"), and any "E0" entry sorts before
        // both.
        int v = this.empID.compareTo(occupant.empID);
        if (v == 0)
        {
            v = this.vehicleID.compareTo(occupant.vehicleID);
        }
        return( v );
    }
}
