/*
 * Immutable record of a haul: trailer and service identifiers plus load, hazardous-material and
 * inspection flags. Each argument constructor rejects null identifiers with
 * IllegalArgumentException and fills every flag it isn't given with fixed defaults, so callers
 * pick an overload by how much they know. Only the six-argument overload marks an inspection as
 * required; the others leave inspectionRequired false and safeToOperate true. DEFAULT offers a
 * shared empty instance.
 */
package com.lansator.commands;

public class HaulInfo extends LansatorDataType {

    /**
     * Shared instance built by the no-argument constructor: empty identifiers, all flags false
     * except safeToOperate.
     */
    public static final HaulInfo DEFAULT = new HaulInfo();

    private final String trailerID;
    private final String serviceID;
    private final boolean newLoad;
    private final boolean hazMat;
    private final boolean inspectionRequired;
    private final boolean preTripInspection;
    private final boolean safeToOperate;

    /**
     * Empty strings rather than null keep the getters non-null for the default instance too.
     */
    public HaulInfo() {
        trailerID = "";
        serviceID = "";
        newLoad = false;
        hazMat = false;
        inspectionRequired = false;
        preTripInspection = false;
        safeToOperate = true;
    }

    public HaulInfo(String trailerID, String serviceID) throws IllegalArgumentException {
        if (trailerID == null || serviceID == null) {
            throw new IllegalArgumentException();
        }
        this.trailerID = trailerID;
        this.serviceID = serviceID;
        this.newLoad = false;
        this.hazMat = false;
        this.inspectionRequired = false;
        this.preTripInspection = false;
        this.safeToOperate = true;
    }

    public HaulInfo(String trailerID, String serviceID, boolean newLoad, boolean hazMat)
            throws IllegalArgumentException {
        if (trailerID == null || serviceID == null) {
            throw new IllegalArgumentException();
        }
        this.trailerID = trailerID;
        this.serviceID = serviceID;
        this.newLoad = newLoad;
        this.hazMat = hazMat;
        this.inspectionRequired = false;
        this.preTripInspection = false;
        this.safeToOperate = true;
    }

    /**
     * Passing the inspection results is what sets inspectionRequired to true; a caller that
     * records a failed check passes safeToOperate false here, which no other overload can express.
     */
    public HaulInfo(String trailerID, String serviceID, boolean newLoad, boolean hazMat, boolean preTripInspection,
            boolean safeToOperate) throws IllegalArgumentException {
        if (trailerID == null || serviceID == null) {
            throw new IllegalArgumentException();
        }
        this.trailerID = trailerID;
        this.serviceID = serviceID;
        this.newLoad = newLoad;
        this.hazMat = hazMat;
        this.inspectionRequired = true;
        this.preTripInspection = preTripInspection;
        this.safeToOperate = safeToOperate;
    }

    public String getTrailerID() {
        return trailerID;
    }

    public String getServiceID() {
        return serviceID;
    }

    public boolean isNewLoad() {
        return newLoad;
    }

    public boolean isHazMat() {
        return hazMat;
    }

    public boolean isInspectionRequired() {
        return inspectionRequired;
    }

    public boolean didPreTripInspection() {
        return preTripInspection;
    }

    public boolean isSafeToOperate() {
        return safeToOperate;
    }
}
