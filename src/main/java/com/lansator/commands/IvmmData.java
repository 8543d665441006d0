/*
 * Mutable Android Parcelable snapshot of vehicle telemetry and driver state: position, speed,
 * satellite count, HOS clocks and ruleset, odometer, rpm, a bit mask of status flags and the
 * employee, vehicle, trailer, service and fob identifiers. buildLansatorMask packs the status
 * booleans into an int that the constructors store as incMask, and the is* readers test the same
 * bits back out. Constructors reject null identifiers, while setters replace fields one at a time
 * after construction. writeToParcel and CREATOR must keep one field order so a parcel round trip
 * rebuilds the same values.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class IvmmData extends LansatorParcelable {
    /**
     * Shorter overload that fixes the last five flags: fob info not pending, DOT trip and
     * post-trip complete set, panic and trailer autodetection clear. With all five arguments true
     * it yields 0x1F | 0x40 | 0x80 = 0xDF (223).
     */
    public static int buildLansatorMask(boolean isOnRoad, boolean isSummaryPending, boolean isSpeedLimitUnknown,
            boolean isHOSEnabled, boolean isSafeToOperate) {
        return buildLansatorMask(isOnRoad, isSummaryPending, isSpeedLimitUnknown, isHOSEnabled, isSafeToOperate, false, true, true, false, false);
    }

    /**
     * Each flag owns one bit from 0x01 upward in parameter order, ten bits in all, so the result
     * is the OR of the bits whose argument is true. For example isOnRoad and isSafeToOperate alone
     * give 0x01 | 0x10 = 0x11 (17). The is* readers below test these same bits, so moving a bit
     * here means changing its reader too.
     */
    public static int buildLansatorMask(boolean isOnRoad, boolean isSummaryPending, boolean isSpeedLimitUnknown,
            boolean isHOSEnabled, boolean isSafeToOperate, boolean isFobInfoPending, boolean isDotTrip, boolean isPostTripComplete,
            boolean isPanicActivated, boolean isTrailerAutodetected) {
        // Starting from zero leaves every flag whose argument is false cleared.
        int mask = 0;

        if (isOnRoad) {
            mask |= 0x00000001;
        }
        if (isSummaryPending) {
            mask |= 0x00000002;
        }
        if (isSpeedLimitUnknown) {
            mask |= 0x00000004;
        }
        if (isHOSEnabled) {
            mask |= 0x00000008;
        }
        if (isSafeToOperate) {
            mask |= 0x00000010;
        }
        if (isFobInfoPending) {
            mask |= 0x00000020;
        }

        if (isDotTrip) {
            mask |= 0x00000040;
        }
        if (isPostTripComplete) {
            mask |= 0x00000080;
        }

        if (isPanicActivated) {
            mask |= 0x00000100;
        }

        if (isTrailerAutodetected) {
            mask |= 0x00000200;
        }

        return mask;
    }

    /**
     * Shared instance from the no-argument constructor, with zeroed numbers, hosState -1 and empty
     * identifiers.
     */
    public static final transient IvmmData DEFAULT = new IvmmData();

    private int lat; // MSB (32) transmitted lat
    private int lng; // MSB (32) transmitted lng
    private int speed; // MSB (32) speed
    private int speedLimit; // MSB (32) speed limit
    private byte nsats; // MSB (8) number of satellites used for fix
    private int onDutyTimeRemaining; // MSB (32) seconds left on duty clock
    private int drivingTimeRemaining; // MSB (32)seconds left in current
                                      // driving cycle
    private byte hosRuleset; // MSB (8) HOS ruleset number
    private int odometer; // MSB (32) odometer
    private int rpm; // MSB (32) revolutions per minute

    /**
     * Holds the status bits laid out by buildLansatorMask; the boolean readers derive their
     * answers from it rather than from separate fields.
     */
    private int incMask; // DATA MASK

    private int hosState; // MSB (32) current HOS State
    private String empID; // MSB (32) size EmpID
    private String prevEmpID; // MSB (32) size previous emp id
    private String vehicleID; // MSB (32) size vehicle ID
    private String trailerID;
    private String serviceID;
    private String fob; // MSB(32) fob

    /**
     * Every string starts empty rather than null, matching what the argument constructors require
     * of their callers.
     */
    public IvmmData() {
        this.lat = 0;
        this.lng = 0;
        this.speed = 0;
        this.speedLimit = 0;
        this.nsats = 0;
        this.onDutyTimeRemaining = 0;
        this.drivingTimeRemaining = 0;
        this.hosRuleset = 0;
        this.odometer = 0;
        this.rpm = 0;
        this.incMask = 0;
        this.hosState = -1;
        this.empID = "";
        this.prevEmpID = "";
        this.vehicleID = "";
        this.trailerID = "";
        this.serviceID = "";
        this.fob = "";
    }

    /**
     * Shorter form without a fob; fob is set to the empty string so getFob still returns a
     * non-null value.
     */
    public IvmmData(int lat, int lng, int speed, int speedLimit, byte nsats, int onDutyTime, int drivingTime,
            byte hosRuleset, int odometer, int rpm, int incMask, int hosState, String empID, String prevEmpID,
            String vehicleID, String trailerID, String serviceID) throws IllegalArgumentException {
        // All five identifiers must be non-null or the whole object is refused with
        // IllegalArgumentException.
        if (empID == null || prevEmpID == null || vehicleID == null || serviceID == null || trailerID == null) {
            throw new IllegalArgumentException();
        }

        this.empID = empID;
        this.prevEmpID = prevEmpID;
        this.vehicleID = vehicleID;
        this.trailerID = trailerID;
        this.serviceID = serviceID;
        this.lat = lat; // MSB (32) transmitted lat
        this.lng = lng; // MSB (32) transmitted lng
        this.speed = speed; // MSB (32) speed
        this.speedLimit = speedLimit; // MSB (32) speed limit

        this.odometer = odometer; // MSB (32) odometer
        this.onDutyTimeRemaining = onDutyTime; // MSB (32) seconds left on duty
                                               // clock
        this.drivingTimeRemaining = drivingTime; // MSB (32)seconds left in
                                                 // current driving cycle
        this.hosRuleset = hosRuleset; // MSB (8) HOS ruleset number
        this.nsats = nsats; // MSB (8) number of satellites used for fix

        // The mask is stored unchanged; its bits aren't checked against the ten that
        // buildLansatorMask defines.
        this.incMask = incMask; // DATA MASK

        this.rpm = rpm; // MSB (32) revolutions per minute
        this.hosState = hosState; // MSB (32) current HOS State

        this.fob = "";
    }

    /**
     * Same as the constructor above but takes the fob as given; CREATOR rebuilds instances through
     * this one.
     */
    public IvmmData(int lat, int lng, int speed, int speedLimit, byte nsats, int onDutyTime, int drivingTime,
            byte hosRuleset, int odometer, int rpm, int incMask, int hosState, String empID, String prevEmpID,
            String vehicleID, String trailerID, String serviceID, String fob) throws IllegalArgumentException {
        if (empID == null || prevEmpID == null || vehicleID == null || serviceID == null || trailerID == null) {
            throw new IllegalArgumentException();
        }

        this.empID = empID;
        this.prevEmpID = prevEmpID;
        this.vehicleID = vehicleID;
        this.trailerID = trailerID;
        this.serviceID = serviceID;
        this.lat = lat; // MSB (32) transmitted lat
        this.lng = lng; // MSB (32) transmitted lng
        this.speed = speed; // MSB (32) speed
        this.speedLimit = speedLimit; // MSB (32) speed limit

        this.odometer = odometer; // MSB (32) odometer
        this.onDutyTimeRemaining = onDutyTime; // MSB (32) seconds left on duty
                                               // clock
        this.drivingTimeRemaining = drivingTime; // MSB (32)seconds left in
                                                 // current driving cycle
        this.hosRuleset = hosRuleset; // MSB (8) HOS ruleset number
        this.nsats = nsats; // MSB (8) number of satellites used for fix

        this.incMask = incMask; // DATA MASK

        this.rpm = rpm; // MSB (32) revolutions per minute
        this.hosState = hosState; // MSB (32) current HOS State

        this.fob = fob;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public int getLat() {
        return lat;
    }

    public int getLng() {
        return lng;
    }

    public int getSpeed() {
        return speed;
    }

    public byte getNsats() {
        return nsats;
    }

    public int getOnDutyTimeRemaining() {
        return onDutyTimeRemaining;
    }

    public int getDrivingTimeRemaining() {
        return drivingTimeRemaining;
    }

    public int getIncMask() {
        return incMask;
    }

    public int getRpm() {
        return rpm;
    }

    public int getOdometer() {
        return odometer;
    }

    public byte getHosRuleset() {
        return hosRuleset;
    }

    /**
     * These readers mirror the bit layout of buildLansatorMask. isHOSEnabled, bit 0x08, appears
     * further down.
     */
    public boolean isOnRoad() {
        return (incMask & 0x00000001) == 0x00000001;
    }

    public boolean isSummaryPending() {
        return (incMask & 0x00000002) == 0x00000002;
    }

    public boolean isSpeedLimitUnknown() {
        return (incMask & 0x00000004) == 0x00000004;
    }

    public boolean isSafeToOperate() {
        return (incMask & 0x00000010) == 0x00000010;
    }

    public boolean isFobInfoPending() {
        // The extra leading zero in these literals doesn't change the value: 0x000000020 equals
        // 0x20, the same bit buildLansatorMask sets for isFobInfoPending.
        return (incMask & 0x000000020) == 0x000000020;
    }

    public boolean isDotTrip() {
        return (incMask & 0x000000040) == 0x000000040;
    }

    public boolean isPostTripCompleted() {
        return (incMask & 0x000000080) == 0x000000080;
    }

    public boolean isPanicActivated() {
        return (incMask & 0x000000100) == 0x000000100;
    }

    /**
     * Bit 0x200 is the highest flag read; any higher bits in incMask are ignored by these readers.
     */
    public boolean isTrailerAutodetected() {
        return (incMask & 0x000000200) == 0x000000200;
    }

    public String getEmpID() {
        return empID;
    }

    public String getPrevEmpID() {
        return prevEmpID;
    }

    public String getVehicleID() {
        return vehicleID;
    }

    public String getTrailerID() {
        return trailerID;
    }

    public int getHosState() {
        return hosState;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getFob() {
        return fob;
    }

    /**
     * Tests bit 0x08, set from the isHOSEnabled argument of buildLansatorMask.
     */
    public boolean isHOSEnabled() {
        return (incMask & 0x00000008) == 0x00000008;
    }

    /**
     * Setters store each value as given, with none of the null checks the constructors apply.
     */
    public void setLat(int lat) {
        this.lat = lat;
    }

    public void setLng(int lng) {
        this.lng = lng;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setNsats(byte nsats) {
        this.nsats = nsats;
    }

    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }

    public void setOnDutyTimeRemaining(int onDutyTimeRemaining) {
        this.onDutyTimeRemaining = onDutyTimeRemaining;
    }

    public void setDrivingTimeRemaining(int drivingTimeRemaining) {
        this.drivingTimeRemaining = drivingTimeRemaining;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public void setOdometer(int odometer) {
        this.odometer = odometer;
    }

    public void setHosRuleset(byte hosRuleset) {
        this.hosRuleset = hosRuleset;
    }

    public void setHosState(int hosState) {
        this.hosState = hosState;
    }

    public void setEmpID(String id) {
        this.empID = id;
    }

    public void setPrevEmpID(String id) {
        this.prevEmpID = id;
    }

    public void setVehicleID(String id) {
        this.vehicleID = id;
    }

    public void setTrailerID(String id) {
        this.trailerID = id;
    }

    public void setServiceID(String id) {
        this.serviceID = id;
    }

    /**
     * Replacing the mask changes every is* reader at once; build the new value with
     * buildLansatorMask to keep the bit layout.
     */
    public void setIncMask(int incMask) {
        this.incMask = incMask;
    }

    public void setFob(String fob) {
        this.fob = fob;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which differs from the
     * constructor's argument order; the values are regrouped only when passed to the constructor.
     */
    public static final Parcelable.Creator<IvmmData> CREATOR = new Parcelable.Creator<IvmmData>() {
        @Override
        public IvmmData createFromParcel(Parcel source) {
            int lat = source.readInt();
            int lng = source.readInt();
            int speed = source.readInt();
            // nsats travels as an int and is narrowed back to a byte; since it was widened from a
            // byte on write, the value returns unchanged, e.g. -3 stays -3.
            byte nsats = (byte) source.readInt();
            int speedLimit = source.readInt();
            int onDutyTimeRemaining = source.readInt();
            int drivingTimeRemaining = source.readInt();
            int incMask = source.readInt();
            int rpm = source.readInt();
            int odometer = source.readInt();
            byte hosRuleset = (byte) source.readInt();
            int hosState = source.readInt();
            String empID = source.readString();
            String prevEmpID = source.readString();
            String vehicleID = source.readString();
            String trailerID = source.readString();
            String serviceID = source.readString();
            String fob = source.readString();

            // Going through the validating constructor means a parcel carrying a null identifier
            // makes unparcelling throw IllegalArgumentException.
            return new IvmmData(lat, lng, speed, speedLimit, nsats, onDutyTimeRemaining, drivingTimeRemaining,
                    hosRuleset, odometer, rpm, incMask, hosState, empID, prevEmpID, vehicleID, trailerID, serviceID, fob);
        }

        @Override
        public IvmmData[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here is the wire format read by CREATOR: twelve ints, then six strings; adding a field
     * means adding it at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lat);
        dest.writeInt(this.lng);
        dest.writeInt(this.speed);
        // Byte fields such as nsats and hosRuleset are widened to int for the parcel and narrowed
        // back in CREATOR.
        dest.writeInt(this.nsats);
        dest.writeInt(this.speedLimit);
        dest.writeInt(this.onDutyTimeRemaining);
        dest.writeInt(this.drivingTimeRemaining);
        dest.writeInt(this.incMask);
        dest.writeInt(this.rpm);
        dest.writeInt(this.odometer);
        dest.writeInt(this.hosRuleset);
        dest.writeInt(this.hosState);
        dest.writeString(this.empID);
        dest.writeString(this.prevEmpID);
        dest.writeString(this.vehicleID);
        dest.writeString(this.trailerID);
        dest.writeString(this.serviceID);
        dest.writeString(this.fob);
    }
}
