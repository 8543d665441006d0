/*
 * Parcelable entry pairing an employee id with an HOS state and a return IP address, ordered by
 * employee id. Argument constructors reject a null id or a state refused by
 * HOSStates.isValidState, and CREATOR rebuilds through that check, so a parcel with such values
 * throws IllegalArgumentException.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.hos.HOSStates;

public class Occupant extends LansatorParcelable implements Comparable<Occupant> {

    private final String empID;
    private final int hosState;
    private String ipAddr;

    public Occupant() {
        this.empID = "";
        this.hosState = HOSStates.HOS_UNKNOWN;
        this.ipAddr = "";
    }

    public Occupant(String empID, int hosState) throws IllegalArgumentException {
        if (empID == null || !HOSStates.isValidState(hosState)) {
            throw new IllegalArgumentException();
        }

        this.empID = empID;
        this.hosState = hosState;
        this.ipAddr = "";
    }

    /**
     * ipAttr is stored as given and becomes the value returned by getReturnIPAddress.
     */
    public Occupant(String empID, int hosState, String ipAttr) throws IllegalArgumentException {
        if (empID == null || !HOSStates.isValidState(hosState)) {
            throw new IllegalArgumentException();
        }

        this.empID = empID;
        this.hosState = hosState;
        this.ipAddr = ipAttr;
    }

    /**
     * Copies another occupant field by field; the state isn't re-validated, so a default
     * instance's HOS_UNKNOWN carries over.
     */
    public Occupant(Occupant o) throws IllegalArgumentException {
        if (o == null) {
            throw new IllegalArgumentException();
        }

        this.empID = new String(o.getEmpID());
        this.hosState = o.getHosState();
        this.ipAddr = o.getReturnIPAddress();
    }

    public String getEmpID() {
        return empID;
    }

    public int getHosState() {
        return hosState;
    }

    public String getReturnIPAddress() {
        return ipAddr;
    }

    public static final Parcelable.Creator<Occupant> CREATOR = new Parcelable.Creator<Occupant>() {
        public Occupant createFromParcel(Parcel in) {
            String empID = in.readString();
            int hosState = in.readInt();
            String returnIPAddress = in.readString();

            return new Occupant(empID, hosState, returnIPAddress);
        }

        public Occupant[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes empID, hosState, then ipAddr, the order CREATOR reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.empID);
        dest.writeInt(this.hosState);
        dest.writeString(this.ipAddr);
    }

    /**
     * Compares only empID lexicographically, so two occupants with the same id but different
     * states compare as equal.
     */
    @Override
    public int compareTo(Occupant another) {
        return this.empID.compareTo(another.empID);
    }

}
