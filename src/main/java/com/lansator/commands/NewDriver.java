/*
 * Immutable record of a driver starting work: a time, employee id and optional fob, the inspection
 * and safety flags, whether the trip is a DOT trip, and two JSON strings carrying HOS and haul
 * data. Every argument constructor throws IllegalArgumentException for a null employee id, and all
 * but the two-argument one also for null JSON. Overloads differ only in whether fob and
 * postTripInspection are supplied; what isn't supplied becomes an empty string or false, with
 * safeToOperate defaulting to true.
 */
package com.lansator.commands;

public class NewDriver extends LansatorDataType {

    /**
     * Shared empty instance: zero time, empty strings, all flags false except safeToOperate.
     */
    public static final transient NewDriver DEFAULT = new NewDriver();

    private final int time;
    private final String empID;
    private final String fob;
    private final boolean preTripInspection;
    private final boolean postTripInspection;
    private final boolean isDOTrip;
    private final boolean safeToOperate;
    private final String hosJson;
    private final String haulJson;

    public NewDriver() {
        this.time = 0;
        this.empID = "";
        this.fob = "";
        this.preTripInspection = false;
        this.postTripInspection = false;
        this.isDOTrip = false;
        this.safeToOperate = true;
        this.hosJson = "";
        this.haulJson = "";
    }

    /**
     * Minimal form: with no inspection data the driver is treated as safe to operate and no JSON
     * is attached.
     */
    public NewDriver(int time, String empID) throws IllegalArgumentException {
        if (empID == null) {
            throw new IllegalArgumentException();
        }

        this.time = time;
        this.empID = empID;
        this.fob = "";
        this.preTripInspection = false;
        this.postTripInspection = false;
        this.isDOTrip = false;
        this.safeToOperate = true;
        this.hosJson = "";
        this.haulJson = "";
    }

    /**
     * Overloads without a fob argument store the empty string; overloads without
     * postTripInspection store false.
     */
    public NewDriver(int time, String empID, boolean preTripInspection, boolean safeToOperate, boolean isDOTTrip,
            String hosJson, String haulJson) throws IllegalArgumentException {
        if (empID == null || hosJson == null || haulJson == null) {
            throw new IllegalArgumentException();
        }

        this.time = time;
        this.empID = empID;
        this.fob = "";
        this.preTripInspection = preTripInspection;
        this.safeToOperate = safeToOperate;
        this.isDOTrip = isDOTTrip;
        this.hosJson = hosJson;
        this.haulJson = haulJson;
        this.postTripInspection = false; //default to false
    }

    /**
     * Takes the fob as given; only the employee id and the two JSON strings are checked for null.
     */
    public NewDriver(int time, String empID, String fob, boolean preTripInspection, boolean safeToOperate,
            boolean isDOTTrip, String hosJson, String haulJson) throws IllegalArgumentException {
        if (empID == null || hosJson == null || haulJson == null) {
            throw new IllegalArgumentException();
        }

        this.time = time;
        this.empID = empID;
        this.fob = fob;
        this.preTripInspection = preTripInspection;
        this.safeToOperate = safeToOperate;
        this.isDOTrip = isDOTTrip;
        this.hosJson = hosJson;
        this.haulJson = haulJson;
        this.postTripInspection = false; //default to false
    }

    /**
     * Differs from the seven-argument form by the postTripInspection flag placed between
     * preTripInspection and safeToOperate, so boolean arguments must be passed in this exact
     * order.
     */
    public NewDriver(int time, String empID, boolean preTripInspection, boolean postTripInspection, boolean safeToOperate,
            boolean isDOTTrip, String hosJson, String haulJson) throws IllegalArgumentException {
        if (empID == null || hosJson == null || haulJson == null) {
            throw new IllegalArgumentException();
        }

        this.time = time;
        this.empID = empID;
        this.fob = "";
        this.preTripInspection = preTripInspection;
        this.safeToOperate = safeToOperate;
        this.isDOTrip = isDOTTrip;
        this.hosJson = hosJson;
        this.haulJson = haulJson;
        this.postTripInspection = postTripInspection;
    }

    /**
     * Full form covering every field; the other argument constructors are subsets of it with an
     * empty fob or a false postTripInspection.
     */
    public NewDriver(int time, String empID, String fob, boolean preTripInspection, boolean postTripInspection, boolean safeToOperate,
            boolean isDOTTrip, String hosJson, String haulJson) throws IllegalArgumentException {
        if (empID == null || hosJson == null || haulJson == null) {
            throw new IllegalArgumentException();
        }
        
        this.time = time;
        this.empID = empID;
        this.fob = fob;
        this.preTripInspection = preTripInspection;
        this.safeToOperate = safeToOperate;
        this.isDOTrip = isDOTTrip;
        this.hosJson = hosJson;
        this.haulJson = haulJson;
        this.postTripInspection = postTripInspection;
    }
    
    public boolean isDOTrip() {
        return isDOTrip;
    }

    public boolean didPreTripInspection() {
        return this.preTripInspection;
    }

    public boolean isSafeToOperate() {
        return this.safeToOperate;
    }

    public int getTime() {
        return time;
    }

    public String getEmpID() {
        return empID;
    }

    public String getFob() {
        return fob;
    }

    /**
     * Returned exactly as passed in; this class does not parse or validate the JSON.
     */
    public String getHosJson() {
        return hosJson;
    }

    public String getHaulJson() {
        return haulJson;
    }

    public boolean didPostTripInspection() {
        return postTripInspection;
    }

}
