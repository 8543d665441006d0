/*
 * Holds one employee's hours-of-service record for one date. It keeps duty-time totals as text, a
 * ruleset number and a haz-mat string, plus seven growable lists: state changes, fuel stops,
 * occupants, vehicle miles, remarks, trailer IDs and service IDs. Callers build a day with one of
 * the constructors and then fill the lists through the add methods or through the lists the
 * getters return, since those are the live lists. writeToParcel and the Parcel constructor must
 * keep the same field order for a day to round-trip. compareTo sorts days by employee ID, then by
 * date.
 */
package com.lansator.hos;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.LansatorParcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HosrDay extends LansatorParcelable implements Comparable<HosrDay> 
{
    /**
     * Final and used first by compareTo. The two argument-taking constructors reject null here,
     * and the default constructor uses an empty string.
     */
    private final String empID;
    private final String date;
    /**
     * Stays 0 from the default constructor. Otherwise it is copied as given, with no range check.
     */
    private final int hosRuleset;
    /**
     * The five duty totals start at "00:00" in the first two constructors. The 7- and 8-day totals
     * and hazMat start empty.
     */
    private String totalOffDuty;
    private String totalDriving;
    private String totalSleep;
    private String totalOnDuty;
    private String totalWaiting;
    private String total7DayRule;
    private String total8DayRule;
    private String hazMat;

    /**
     * The default and argument constructors create every list empty. The copy and Parcel
     * constructors fill them, so no list field is ever left null by a constructor.
     */
    private List<HosrStateChange> stateChanges;
    private List<HosrFuelStop> fuelStops;
    private List<HosrOccupant> occupants;
    private List<HosrVehicleMiles> vehicleMiles;
    private List<HosrRemark> remarks;

    private List<String> trailerIDs;
    private List<String> serviceIDs;

    public HosrDay()
    {
        this.empID = "";
        this.date  = "";
        this.hosRuleset = 0;
        
        this.totalOffDuty = "00:00";
        this.totalDriving  = "00:00";
        this.totalSleep    = "00:00";
        this.totalOnDuty   = "00:00";
        this.totalWaiting  = "00:00";
        this.total7DayRule = "";
        this.total8DayRule = "";
        this.hazMat        = "";
        
        this.stateChanges  = new ArrayList<HosrStateChange>();
        this.fuelStops     = new ArrayList<HosrFuelStop>();
        this.occupants     = new ArrayList<HosrOccupant>();
        this.vehicleMiles  = new ArrayList<HosrVehicleMiles>();
        this.remarks       = new ArrayList<HosrRemark>();

        this.trailerIDs    = new ArrayList<String>();
        this.serviceIDs    = new ArrayList<String>();
    }
    
    /**
     * Only empID is checked. A null date reaches new String(date) and throws NullPointerException
     * rather than IllegalArgumentException.
     */
    public HosrDay(String empID, String date, int hosRuleset) throws IllegalArgumentException
    {
        if (empID == null)
        {
            throw new IllegalArgumentException();
        }
        
        this.empID = empID; // IMMUTABLE String
        // new String makes a separate String object with the same characters. Equality and
        // compareTo results are unchanged.
        this.date  = new String(date); 
        this.hosRuleset = hosRuleset;

        this.totalOffDuty = "00:00";
        this.totalDriving  = "00:00";
        this.totalSleep    = "00:00";
        this.totalOnDuty   = "00:00";
        this.totalWaiting  = "00:00";
        this.total7DayRule = "";
        this.total8DayRule = "";
        this.hazMat        = "";
        
        this.stateChanges  = new ArrayList<HosrStateChange>();
        this.fuelStops     = new ArrayList<HosrFuelStop>();
        this.occupants     = new ArrayList<HosrOccupant>();
        this.vehicleMiles  = new ArrayList<HosrVehicleMiles>();
        this.remarks       = new ArrayList<HosrRemark>();
        
        this.trailerIDs    = new ArrayList<String>();
        this.serviceIDs    = new ArrayList<String>();
    }

    /**
     * Every total goes through new String, so a null total throws NullPointerException. hazMat
     * always starts empty here, and gmtOffset is not stored in any field.
     */
    public HosrDay( String empID, 
                String date,
                int gmtOffset,
                int hosRuleset,
                String totalOffDuty, 
                String totalDriving, 
                String totalSleep, 
                String totalOnDuty,
                String totalWaiting,
                String total7DayRule,
                String total8DayRule
              ) throws IllegalArgumentException
    {
        if (empID == null) 
        {
            throw new IllegalArgumentException();
        }
        
        this.empID = empID; // IMMUTABLE String
        this.date  = new String(date); 
        this.hosRuleset = hosRuleset;
        
        this.totalOffDuty = new String(totalOffDuty);
        this.totalDriving  = new String(totalDriving);
        this.totalSleep    = new String(totalSleep);
        this.totalOnDuty   = new String(totalOnDuty);
        this.totalWaiting  = new String(totalWaiting);
        this.total7DayRule = new String(total7DayRule);
        this.total8DayRule = new String(total8DayRule);
        this.hazMat        = "";
        
        this.stateChanges  = new ArrayList<HosrStateChange>();
        this.fuelStops     = new ArrayList<HosrFuelStop>();
        this.occupants     = new ArrayList<HosrOccupant>();
        this.vehicleMiles  = new ArrayList<HosrVehicleMiles>();
        this.remarks       = new ArrayList<HosrRemark>();
        
        this.trailerIDs    = new ArrayList<String>();
        this.serviceIDs    = new ArrayList<String>();
    }
    
    /**
     * The copy has its own list objects, so adding to or removing from one day's lists does not
     * affect the other. The elements themselves are the same objects in both days.
     */
    public HosrDay(HosrDay day) throws IllegalArgumentException
    {
        if (day == null)
        {
            throw new IllegalArgumentException();
        }

        this.empID         = new String(day.getEmpID());
        this.date          = new String(day.getDate()); 
        this.hosRuleset    = day.getHosRuleset();
        this.totalOffDuty  = new String(day.getTotalOffDuty());
        this.totalDriving  = new String(day.getTotalDriving());
        this.totalSleep    = new String(day.getTotalSleep());
        this.totalOnDuty   = new String(day.getTotalOnDuty());
        this.totalWaiting  = new String(day.getTotalWaiting());
        // Reads the field directly rather than through the getter. The result is the same value.
        this.total7DayRule = new String(day.total7DayRule);
        this.total8DayRule = new String(day.total8DayRule);
        this.hazMat        = day.getHazMat();
        this.stateChanges  = new ArrayList<HosrStateChange>(day.getStateChanges());
        this.fuelStops     = new ArrayList<HosrFuelStop>(day.getFuelStops());
        this.occupants     = new ArrayList<HosrOccupant>(day.getOccupants());
        this.vehicleMiles  = new ArrayList<HosrVehicleMiles>(day.getVehicleMiles());
        this.remarks       = new ArrayList<HosrRemark>(day.getRemarks());
        this.trailerIDs    = new ArrayList<String>(day.getTrailerIDs());
        this.serviceIDs    = new ArrayList<String>(day.getServiceIDs());
    }
    
    /**
     * Reads values in exactly the order writeToParcel writes them: strings and the int first, then
     * the five typed lists and two string lists. Reordering either side shifts every later field.
     */
    public HosrDay(Parcel in)
    {
        this.empID         = in.readString();
        this.date          = in.readString(); 
        this.hosRuleset    = in.readInt();
        this.totalOffDuty  = in.readString();
        this.totalDriving  = in.readString();
        this.totalSleep    = in.readString();
        this.totalOnDuty   = in.readString();
        this.totalWaiting  = in.readString();
        this.total7DayRule = in.readString();
        this.total8DayRule = in.readString();
        this.hazMat        = in.readString();
        
        // The lists must exist before readTypedList, because that call fills a list that is
        // already there.
        this.stateChanges  = new ArrayList<HosrStateChange>();
        this.fuelStops     = new ArrayList<HosrFuelStop>();
        this.occupants     = new ArrayList<HosrOccupant>();
        this.vehicleMiles  = new ArrayList<HosrVehicleMiles>();
        this.remarks       = new ArrayList<HosrRemark>();

        this.trailerIDs    = new ArrayList<String>();
        this.serviceIDs    = new ArrayList<String>();

        // Each CREATOR must match the type written for that slot by writeTypedList in
        // writeToParcel.
        in.readTypedList(this.stateChanges, HosrStateChange.CREATOR);
        in.readTypedList(this.fuelStops,    HosrFuelStop.CREATOR);
        in.readTypedList(this.occupants,    HosrOccupant.CREATOR);
        in.readTypedList(this.vehicleMiles, HosrVehicleMiles.CREATOR);
        in.readTypedList(this.remarks,      HosrRemark.CREATOR);
        in.readStringList(this.trailerIDs);
        in.readStringList(this.serviceIDs);
    }

    public String getEmpID()                       { return this.empID; }
    public String getDate()                        { return this.date; }
    public int    getHosRuleset()                  { return this.hosRuleset; }
    public String getTotalOffDuty()                { return this.totalOffDuty; }
    public String getTotalDriving()                { return this.totalDriving; }
    public String getTotalSleep()                  { return this.totalSleep; }
    public String getTotalOnDuty()                 { return this.totalOnDuty; }
    public String getTotalWaiting()                { return this.totalWaiting; }
    public String getTotal7DayRule()               { return this.total7DayRule; }
    public String getTotal8DayRule()               { return this.total8DayRule; }
    public String getHazMat()                      { return this.hazMat; }
    /**
     * The list getters return the internal lists, not copies, so changes made through them become
     * part of the day and of later parcels.
     */
    public List<HosrStateChange> getStateChanges() { return this.stateChanges; }
    public List<HosrFuelStop>    getFuelStops()    { return this.fuelStops; }
    public List<HosrOccupant>    getOccupants()    { return this.occupants; }
    public List<HosrVehicleMiles> getVehicleMiles(){ return this.vehicleMiles; }
    public List<HosrRemark>      getRemarks()      { return this.remarks; }
    public List<String>          getTrailerIDs()   { return this.trailerIDs; }
    public List<String>          getServiceIDs()   { return this.serviceIDs; }

    /**
     * Each setter stores a new String copy, so a null argument throws NullPointerException.
     * setHazMat stores the reference as given and accepts null.
     */
    public void setTotalOffDuty( String time ) { this.totalOffDuty = new String(time); }
    public void setTotalDriving( String time ) { this.totalDriving = new String(time); }
    public void setTotalSleep( String time ) { this.totalSleep = new String(time); }
    public void setTotalOnDuty( String time ) { this.totalOnDuty = new String(time); }
    public void setTotalWaiting( String time ) { this.totalWaiting = new String(time); }
    public void setTotal7DayRule( String time ) { this.total7DayRule = new String(time); }
    public void setTotal8DayRule( String time ) { this.total8DayRule = new String(time); }
    public void setHazMat( String hazMat ) { this.hazMat = hazMat; }
    
    /**
     * The add methods append in call order and never sort or remove duplicates. They also accept
     * null elements.
     */
    public void addStateChange(HosrStateChange stateChange)
    {
        stateChanges.add(stateChange);
    }

    public void addFuelStop(HosrFuelStop fuelStop)
    {
        fuelStops.add(fuelStop);
    }

    public void addOccupant(HosrOccupant occupant)
    {
        occupants.add(occupant);
    }

    public void addVehicleMiles(HosrVehicleMiles miles)
    {
        vehicleMiles.add(miles);
    }

    public void addRemark(HosrRemark remark)
    {
        remarks.add(remark);
    }

    public void addTrailerID(String trailerID)
    {
        trailerIDs.add(trailerID);
    }
    
    public void addServiceID(String serviceID)
    {
        serviceIDs.add(serviceID);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString( this.empID );
        dest.writeString( this.date );
        dest.writeInt( this.hosRuleset );
        dest.writeString( this.totalOffDuty );
        dest.writeString( this.totalDriving );
        dest.writeString( this.totalSleep );
        dest.writeString( this.totalOnDuty );
        dest.writeString( this.totalWaiting );
        dest.writeString( this.total7DayRule );
        dest.writeString( this.total8DayRule );
        dest.writeString(this.hazMat);
        // Written in the form the Parcel constructor reads back
        dest.writeTypedList( this.stateChanges );
        dest.writeTypedList( this.fuelStops );
        dest.writeTypedList( this.occupants );
        dest.writeTypedList( this.vehicleMiles );
        dest.writeTypedList( this.remarks );
        dest.writeStringList( this.trailerIDs );
        dest.writeStringList( this.serviceIDs );
    }
    
    /**
     * Used by readTypedList, for example in HosrDayList, to rebuild each day from a parcel.
     */
    public static final Parcelable.Creator<HosrDay> CREATOR = new Parcelable.Creator<HosrDay>() 
    {
        @Override
        public HosrDay createFromParcel(Parcel in)
        {
            return new HosrDay(in);
        }
        
        @Override
        public HosrDay[] newArray(int size)
        {
            return new HosrDay[size];
        }
    };

    ///////////////////////////////////////////////////////////////////////
    // Comparable override.
    ///////////////////////////////////////////////////////////////////////
    @Override
    public int compareTo(HosrDay hosrDay)
    {
        // Plain String.compareTo, so both keys compare as text character by character. For
        // example, "A9" sorts before "B1". A date sorts in calendar order only if its text format
        // does.
        int v = this.empID.compareTo(hosrDay.empID);
        if (v == 0)
        {
            v = this.date.compareTo(hosrDay.date);
        }
        return( v );
    }
    
    @Override
    public String toString()
    {
        // 300 is only the starting capacity of the StringBuilder, and it grows as needed. The text
        // covers the date and the five duty totals only, with no empID, ruleset, 7/8-day totals or
        // haz-mat.
        StringBuilder sb = new StringBuilder(300);
        
        sb.append("Date: ");
        sb.append( this.date );
        sb.append("\n");

        sb.append("Total On Duty: ");
        sb.append( this.totalOnDuty );
        sb.append("\n");
        
        sb.append("Total Off Duty: ");
        sb.append( this.totalOffDuty );
        sb.append("\n");
        
        sb.append("Total Driving: ");
        sb.append( this.totalDriving );
        sb.append("\n");
        
        sb.append("Total Sleeper: ");
        sb.append( this.totalSleep );
        sb.append("\n");
        
        sb.append("Total Waiting: ");
        sb.append( this.totalWaiting );
        sb.append("\n");

        // The state changes header is printed even when the list is empty. The fuel stop and
        // vehicle miles sections appear only when non-empty, and occupants, remarks, trailers and
        // service IDs are never printed.
        sb.append("STATE CHANGES: \n");
        Iterator<HosrStateChange> stateI = stateChanges.iterator();
        while (stateI.hasNext())
        {
            HosrStateChange state = stateI.next();
            sb.append( state.toString() );
            sb.append("\n");
        }
        if (!fuelStops.isEmpty())
        {
            sb.append("FUEL STOPS: \n");
            Iterator<HosrFuelStop> fuelI = fuelStops.iterator();
            while (fuelI.hasNext())
            {
                HosrFuelStop fuel = fuelI.next();
                sb.append( fuel.toString() );
                sb.append("\n");
            }
        }
        if (!vehicleMiles.isEmpty())
        {
            sb.append("VEHICLE MILES: \n");
            Iterator<HosrVehicleMiles> vehMiI = vehicleMiles.iterator();
            while (vehMiI.hasNext())
            {
                HosrVehicleMiles vehMi = vehMiI.next();
                sb.append( vehMi.toString() );
                sb.append("\n");
            }
        }
        return(sb.toString());
    }
}
