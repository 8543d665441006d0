/*
 * Parcelable wrapper for an inspection type that accepts only the DOT or TRIP constants, or the
 * empty string from the no-argument constructor. Instances order by their type string and write
 * just that string to a parcel.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class InspectionType extends LansatorParcelable implements Comparable<InspectionType> {

    public static final String DOT = "dot";
    public static final String TRIP = "trip";

    private final String type;

    public InspectionType() {
        this.type = "";
    }

    public InspectionType(String type) throws IllegalArgumentException {
        // String.equals is case-sensitive, so "DOT" or "Trip" are rejected along with null.
        if (type == null || (!type.equals(DOT) && !type.equals(TRIP))) {
            throw new IllegalArgumentException();
        }

        this.type = type;
    }

    /**
     * Copies the type without re-validating, so the empty type of a default instance carries over.
     */
    public InspectionType(InspectionType tr) throws IllegalArgumentException {
        if (tr == null) {
            throw new IllegalArgumentException();
        }

        this.type = new String(tr.getType());

    }

    public String getType() {
        return type;
    }

    public static final Parcelable.Creator<InspectionType> CREATOR = new Parcelable.Creator<InspectionType>() {
        public InspectionType createFromParcel(Parcel in) {

            String type = in.readString();

            // The empty type of the no-argument constructor comes back through that constructor;
            // any other type goes through the validating one, so a type other than DOT or TRIP
            // throws IllegalArgumentException.
            return "".equals(type) ? new InspectionType() : new InspectionType(type);
        }

        public InspectionType[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
    }

    /**
     * Plain lexicographic order: the empty type sorts first, then "dot", then "trip".
     */
    @Override
    public int compareTo(InspectionType another) {
        return this.type.compareTo(another.type);
    }
}
