/*
 * Immutable record naming a driver or occupant by time, employee ID and optional fob, with a type
 * byte, post-trip inspection and safe-to-operate flags, and an HOS JSON string. The constructors
 * take progressively more fields and default the rest.
 */
package com.lansator.commands;

public class ClearDriver extends LansatorDataType {

    /**
     * Built by the no-argument constructor: driver type, no post-trip inspection, safe to operate,
     * and empty strings.
     */
    public static final transient ClearDriver DEFAULT = new ClearDriver();

    /**
     * Type codes for driverType; the constructors store whatever byte they receive without
     * checking it against these two.
     */
    public static final transient byte TYPE_DRIVER = 0;
    public static final transient byte TYPE_OCCUPANT = 1;

    private final int time;
    private final String empID;
    private final String fob;
    private final byte driverType;
    private final boolean postTripInspection;
    private final boolean safeToOperate;
    private final String hosJson;

    public ClearDriver() {
        this.time = 0;
        this.empID = "";
        this.fob = "";
        this.driverType = TYPE_DRIVER;
        this.postTripInspection = false;
        this.safeToOperate = true;
        this.hosJson = "";
    }

    /**
     * This short form defaults to no post-trip inspection, safe to operate, and an empty fob and
     * hosJson. A null empID throws IllegalArgumentException.
     */
    public ClearDriver(int time, String empID, byte driverType) throws IllegalArgumentException {
        if (empID == null)
            throw new IllegalArgumentException();

        this.time = time;
        this.empID = empID;
        this.fob = "";
        this.driverType = driverType;
        this.postTripInspection = false;
        this.safeToOperate = true;
        this.hosJson = "";
    }

    /**
     * hosJson is null-checked along with empID, so getHosJson never returns null for any object
     * built by these constructors.
     */
    public ClearDriver(int time, String empID, byte driverType, boolean postTripInspection,
                       boolean safeToOperate, String hosJson) throws IllegalArgumentException {
        if (empID == null || hosJson == null)
            throw new IllegalArgumentException();

        this.time = time;
        this.empID = empID;
        this.fob = "";
        this.driverType = driverType;
        this.postTripInspection = postTripInspection;
        this.safeToOperate = safeToOperate;
        this.hosJson = hosJson;
    }

    /**
     * The only form that stores a fob; a null fob throws like the other checked strings.
     */
    public ClearDriver(int time, String empID, String fob, byte driverType,
                       boolean postTripInspection, boolean safeToOperate, String hosJson) throws IllegalArgumentException {
        if (empID == null || fob == null || hosJson == null)
            throw new IllegalArgumentException();

        this.time = time;
        this.empID = empID;
        this.fob = fob;
        this.driverType = driverType;
        this.postTripInspection = postTripInspection;
        this.safeToOperate = safeToOperate;
        this.hosJson = hosJson;
    }

    public boolean isPostTripInspection() {
        return postTripInspection;
    }

    public boolean isSafeToOperate() {
        return safeToOperate;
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

    public byte getDriverType() {
        return driverType;
    }

    public String getHosJson() {
        return hosJson;
    }
}
