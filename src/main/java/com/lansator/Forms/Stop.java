/*
 * Models one stop on a route: customer, planned times, position, address, product details, a
 * last-stop flag and a map of replacement values. Stops arrive in a Route, either from Gson or
 * from the constructors, and getRoute calls fixNullIDs after parsing. They are parcelled inside a
 * Route and deep-copied by clone. equals uses stopID, formID and plannedArrival; compareTo also
 * uses address.
 */
package com.lansator.Forms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class Stop implements Parcelable, Comparable<Stop>
{
    /**
     * Key in replacementValues whose value getOrderid appends to the order label.
     */
    public static final String ORDER_NAME = "ORDER.name";
    
    private Integer stopID;
    private Integer status;
    private Integer formID;
    private String type;
    
    private String customerName;
    private Integer plannedArrival;
    private Integer plannedDeparture;
    private Double lat;
    private Double lng;
    private String address;
    
    private String productCode;
    private String productKind;
    private String instructions;
    private Boolean isLastStop;
    private ReplacementValues replacementValues;
    
    /**
     * Zeros and empty strings mean the int getters can unbox, and compareTo can read address,
     * without a null check.
     */
    public Stop()
    {
        stopID = 0;
        status = 0;
        formID = 0;
        type = "";
        
        customerName = "";
        plannedArrival = 0;
        plannedDeparture = 0;
        lat = 0.0;
        lng = 0.0;
        address = "";
        
        productCode = "";
        productKind = "";
        instructions = "";
        isLastStop = false;
        replacementValues = new ReplacementValues();
    }
    
    /**
     * The product fields default to empty strings and the map to a new empty one.
     */
    public Stop(Integer stopID, Integer status, Integer formID, String type, String customerName, Integer plannedArrival, Integer plannedDeparture, Double lat, Double lng, String address)
    {
        this.stopID = stopID;
        this.status = status;
        this.formID = formID;
        this.type = type;
        
        this.customerName = customerName;
        this.plannedArrival = plannedArrival;
        this.plannedDeparture = plannedDeparture;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        
        productCode = "";
        productKind = "";
        instructions = "";
        isLastStop = false;
        replacementValues = new ReplacementValues();
    }

    public Stop(Integer stopID, Integer status, Integer formID, String type, String customerName, Integer plannedArrival, Integer plannedDeparture, Double lat, Double lng, String address, String productCode, String productKind, String instructions)
    {
        this.stopID = stopID;
        this.status = status;
        this.formID = formID;
        this.type = type;
        
        this.customerName = customerName;
        this.plannedArrival = plannedArrival;
        this.plannedDeparture = plannedDeparture;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        
        this.productCode = productCode;
        this.productKind = productKind;
        this.instructions = instructions;
        isLastStop = false;
        replacementValues = new ReplacementValues();
    }
    
    /**
     * Keeps the caller's map itself, so later changes to that map show up in this stop.
     */
    public Stop(Integer stopID, Integer status, Integer formID, String type, String customerName, Integer plannedArrival, Integer plannedDeparture, Double lat, Double lng, String address, String productCode, String productKind, String instructions, ReplacementValues replacementValues)
    {
        this.stopID = stopID;
        this.status = status;
        this.formID = formID;
        this.type = type;
        
        this.customerName = customerName;
        this.plannedArrival = plannedArrival;
        this.plannedDeparture = plannedDeparture;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        
        this.productCode = productCode;
        this.productKind = productKind;
        this.instructions = instructions;
        isLastStop = false;
        this.replacementValues = replacementValues;
    }
    
    /**
     * Must read fields in the same order writeToParcel writes them. isLastStop comes back true for
     * any non-zero byte.
     */
    public Stop(Parcel in)
    {
        stopID = in.readInt();
        status = in.readInt();
        formID = in.readInt();
        type = in.readString();

        customerName = in.readString();
        plannedArrival = in.readInt();
        plannedDeparture = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        address = in.readString();
        productCode = in.readString();
        productKind = in.readString();
        instructions = in.readString();
        isLastStop = in.readByte() != 0;
        // readHashMap gives a plain HashMap, so the entries are read into a new ReplacementValues
        replacementValues = new ReplacementValues();
        // readMap adds the parcelled entries into the new map.
        in.readMap(replacementValues, ReplacementValues.class.getClassLoader());
    }
    
    /**
     * Field-by-field copy with new String objects. The map copy comes from HashMap.clone, which
     * shares the keys and values, both immutable strings. The boxed numbers, isLastStop and
     * replacementValues must be non-null, because they are unboxed or cloned here.
     */
    public Stop clone()
    {
        Stop newStop = new Stop();
        newStop.stopID = this.stopID.intValue();
        newStop.status = this.status.intValue();
        newStop.formID = this.formID.intValue();
        newStop.type = (this.type == null) ? null : new String(this.type);
        
        newStop.customerName = (this.customerName == null) ? null : new String(this.customerName);
        newStop.plannedArrival = this.plannedArrival.intValue();
        newStop.plannedDeparture = this.plannedDeparture.intValue();
        newStop.lat = this.lat.doubleValue();
        newStop.lng = this.lng.doubleValue();
        newStop.address = (this.address == null) ? null : new String(this.address);

        newStop.productCode = (this.productCode == null) ? null : new String(this.productCode);
        newStop.productKind = (this.productKind == null) ? null : new String(this.productKind);
        newStop.instructions = (this.instructions == null) ? null : new String(this.instructions);
        newStop.isLastStop = this.isLastStop.booleanValue();
        newStop.replacementValues = (ReplacementValues) this.replacementValues.clone();
        return newStop;
    }
    
    public int describeContents() { return 0; }
    /**
     * writeInt and writeDouble unbox, so the numeric fields must be non-null when a stop is
     * parcelled.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stopID);
        dest.writeInt(status);
        dest.writeInt(formID);
        dest.writeString(type);
        
        dest.writeString(customerName);
        dest.writeInt(plannedArrival);
        dest.writeInt(plannedDeparture);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(address);
        dest.writeString(productCode);
        dest.writeString(productKind);
        dest.writeString(instructions);
        // Parcel has no boolean writer here, so the flag is stored as 1 or 0.
        dest.writeByte((byte) (isLastStop ? 1 : 0));
        dest.writeMap(replacementValues);
    }
     
    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };
    
    /**
     * Compares only stopID, formID and plannedArrival, the last with null allowed on both sides;
     * stopID and formID must be non-null.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Stop)) return false;

        Stop lhs = (Stop)o;
        if (!this.stopID.equals(lhs.stopID))
            return false;
        
        if (!this.formID.equals(lhs.formID))
            return false;
        
        if ((this.plannedArrival == null) ? (lhs.plannedArrival != null) : !this.plannedArrival.equals(lhs.plannedArrival))
            return false;
        return true;
    }

    @Override
    public int compareTo(Stop another) 
    {
        int diff = this.stopID - another.stopID;
        if (diff == 0) {
            diff = this.formID - another.formID;
            if (diff == 0) {
                diff = this.plannedArrival - another.plannedArrival;
                if (diff == 0) {
                    diff = this.address.compareTo(another.address);
                }
            }
        }
        return diff;
    }

    /**
     * Puts defaults into the fields that the int getters unbox and that equals and compareTo read:
     * 0 for the numbers and "unknown" for address. Fields that are already set stay as they are.
     */
    public void fixNullIDs()
    {
        if (stopID == null)
            stopID = 0;
    
        if (formID == null)
            formID = 0;
        
        if (status == null)
            status = 0;
        
        if (plannedArrival == null)
            plannedArrival = 0;
        
        if (address == null)
            address = "unknown";
    }
    
    /**
     * Unboxes, so it depends on stopID being non-null.
     */
    public int getStopID() { return stopID; }
    public int getStatus() { return status; }
    public int getFormID() { return formID; }
    public String getType() { return type; }
    public String getCustomerName() { return customerName; }
    public Integer getPlannedArrival() { return plannedArrival; }
    public Integer getPlannedDeparture() { return plannedDeparture; }
    public Double getLat() { return lat; }
    public Double getLng() { return lng; }
    public String getAddress() { return address; }
    public String getProductCode() { return productCode; }
    public String getProductKind() { return productKind;}
    public String getInstructions() {return instructions; }
    public boolean isLastStop() {return isLastStop; }
    public void setIsLastStop(boolean isLastStop) 
    { 
        this.isLastStop = isLastStop; 
    }
    public ReplacementValues getReplacementValues() { return replacementValues; }
    public void setStatus(int stat) { status = stat; }
    public void setFormID(int fid) { formID = fid; }
    /**
     * Returns " - " plus the value under ORDER_NAME, for example " - A12", or an empty string when
     * the map, the key or the value is missing or empty.
     */
    public String getOrderid()
    {
        String orderid = "";
        if ((replacementValues != null) && replacementValues.containsKey(ORDER_NAME)) {
            String foundName = replacementValues.get(ORDER_NAME);
            if (foundName != null && !foundName.isEmpty())
                orderid = " - " + foundName; 
        }
        return orderid;
    }
    

    /**
     * A named map type gives readMap a class loader to pass and gives the constructors a concrete
     * map type.
     */
    public static class ReplacementValues extends HashMap<String, String>
    {
        /**
         * HashMap is Serializable, so the subclass declares its own serial version.
         */
        private static final long serialVersionUID = 3748751761925318791L;
    }
}
