/*
 * Immutable event recording that an employee moved to a new HOS state at a given time, with an
 * optional fob and either a city-state text or integer coordinates for where it happened. Every
 * argument constructor rejects null strings and any hosState that HOSStates.isValidState refuses,
 * throwing IllegalArgumentException; fields not covered by an overload get empty strings or zero.
 * mobileUnitId is the one mutable field and is set after construction through its setter.
 */
package com.lansator.commands;

import com.lansator.hos.HOSStates;

public final class HosStateChange extends LansatorDataType {

    private final int time;
    private final int hosState;
    private final String empID;
    private final String fob;
    private final String cityState;
    private final int lat;
    private final int lng;

    /**
     * Not set by any constructor, so it stays null until setMobileUnitId is called.
     */
    private String mobileUnitId;

    /**
     * Uses HOS_UNKNOWN without the validity check the other constructors apply.
     */
    public HosStateChange() {
        this.time = 0;
        this.hosState = HOSStates.HOS_UNKNOWN;
        this.empID = "";
        this.fob = "";
        this.cityState = "";
        this.lat = 0;
        this.lng = 0;
    }

    /**
     * Joins city and state with a hyphen, e.g. "Austin" and "TX" give "Austin-TX"; lat and lng
     * stay 0 in this form.
     */
    public HosStateChange(int time, int hosState, String empID, String city, String state)
            throws IllegalArgumentException {
        if (empID == null || city == null || state == null || !HOSStates.isValidState(hosState)) {
            throw new IllegalArgumentException();
        }
        this.lat = 0;
        this.lng = 0;
        this.time = time;
        this.cityState = city + "-" + state;
        this.empID = empID;
        this.fob = "";
        this.hosState = hosState;
    }

    /**
     * Adds a required non-null fob to the city-state form.
     */
    public HosStateChange(int time, int hosState, String empID, String fob, String city, String state)
            throws IllegalArgumentException {
        if (empID == null || fob == null || city == null || state == null || !HOSStates.isValidState(hosState)) {
            throw new IllegalArgumentException();
        }
        this.lat = 0;
        this.lng = 0;
        this.time = time;
        this.cityState = city + "-" + state;
        this.empID = empID;
        this.fob = fob;
        this.hosState = hosState;
    }

    public HosStateChange(int time, int hosState, String empID) throws IllegalArgumentException {
        if (empID == null || !HOSStates.isValidState(hosState)) {
            throw new IllegalArgumentException();
        }
        this.lat = 0;
        this.lng = 0;
        this.time = time;
        this.cityState = "";
        this.empID = empID;
        this.fob = "";
        this.hosState = hosState;
    }

    /**
     * Coordinate form: cityState is left empty, so a location is carried either as text or as
     * coordinates, never both by any one constructor.
     */
    public HosStateChange(int time, int hosState, String empID, int lat, int lng) throws IllegalArgumentException {
        if (empID == null || !HOSStates.isValidState(hosState)) {
            throw new IllegalArgumentException();
        }
        this.lat = lat;
        this.lng = lng;
        this.empID = empID;
        this.fob = "";
        this.hosState = hosState;
        this.time = time;
        this.cityState = "";
    }

    /**
     * Same as the coordinate constructor above but also requires a non-null fob.
     */
    public HosStateChange(int time, int hosState, String empID, String fob, int lat, int lng)
            throws IllegalArgumentException {
        if (empID == null || fob == null || !HOSStates.isValidState(hosState)) {
            throw new IllegalArgumentException();
        }
        this.lat = lat;
        this.lng = lng;
        this.empID = empID;
        this.fob = fob;
        this.hosState = hosState;
        this.time = time;
        this.cityState = "";
    }

    public int getTime() {
        return time;
    }

    public int getHosState() {
        return hosState;
    }

    public String getEmpID() {
        return empID;
    }

    public String getFob() {
        return fob;
    }

    public int getLat() {
        return lat;
    }

    public int getLng() {
        return lng;
    }

    public String getCityState() {
        return cityState;
    }

    public void setMobileUnitId(String mobileUnitId) {
        this.mobileUnitId = mobileUnitId;
    }

    public String getMobileUnitId() {
        return mobileUnitId;
    }
}
