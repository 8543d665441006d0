package com.lansator.commands;

/**
 * Mutable, unlike most types here. update overwrites the fields in place, so any holder of a
 * shared instance such as ZERO_POINT can change it.
 */
public class GpsData extends LansatorDataType {
    
    protected final static transient  String   TAG = GpsData.class.getSimpleName();
    
    public static final transient GpsData ZERO_POINT = new GpsData();    
    
    public static final double  EARTH_RADIUS = 3964.037911746;
    public static final double  METERS_TO_FEET_CONV = 3.28083989501312;
    public static final int     NSATS_TO_LOCK = 3;
    
    private int         heading;
    private int         lat; // in micro degrees
    private int         lng; // in micro degrees
    private byte        nsats;
    private int         speed;
    private boolean     locked;
    private long        gpsMSecs; // gps time in milliseconds
    private long        sysTimestamp; // system timestamp measured relative to nanoTime
    
    /**
     * Set by this initializer when the object is built. The no-argument constructor then
     * overwrites it with 0, and update never touches it. Because it is transient, it is left out
     * of serialized state.
     */
    private transient long   localSysTimestamp = System.nanoTime();
    
    public GpsData() {
        this.heading = 0;
        this.lat = 0;
        this.lng = 0;
        this.nsats = 0;
        this.speed = 0;
        this.locked = false;
        this.gpsMSecs = 0;
        this.sysTimestamp = 0;
        // This line runs after the field initializer, so ZERO_POINT ends up with all-zero
        // timestamps.
        this.localSysTimestamp = 0;
    }
    
    public GpsData(int heading, int lat, int lng, byte nsats, int speed, boolean locked, long gpsMSecs) {
        this(heading, lat, lng, nsats, speed, locked, gpsMSecs, System.nanoTime());
    }

    /**
     * nanoNow becomes sysTimestamp and is expected on the System.nanoTime scale. Such values can
     * only be compared within one running process.
     */
    public GpsData(int heading, int lat, int lng, byte nsats, int speed, boolean locked, long gpsMSecs, final long nanoNow) {
        this.heading = heading;
        this.lat = lat;
        this.lng = lng;
        this.nsats = nsats;
        this.speed = speed;
        this.locked = locked;
        this.gpsMSecs = gpsMSecs;
        this.sysTimestamp = nanoNow;
    }
    
    /**
     * Copy constructor
     * @param src Other GpsData instance to make a copy of.
     */
    public GpsData(GpsData src) {
        this.heading = src.heading;
        this.lat = src.lat;
        this.lng = src.lng;
        this.nsats = src.nsats;
        this.speed = src.speed;
        this.locked = src.locked;
        this.gpsMSecs = src.gpsMSecs;
        this.sysTimestamp = src.sysTimestamp;
        // sysTimestamp is copied, but the copy gets a fresh localSysTimestamp that records when
        // the copy was made.
        this.localSysTimestamp = System.nanoTime();
    }
    
    public int getHeading() {
        return heading;
    }
    /**
     * Gets latitude in microdegrees (degree * 1,000,000)
     * @return
     */
    public int getLat() {
        return lat;
    }
    /**
     * Gets longitude in microdegrees (degree * 1,000,000)
     * @return
     */
    public int getLng() {
        return lng;
    }
    public byte getNsats() {
        return nsats;
    }
    public int getSpeed() {
        return speed;
    }
    public boolean isLocked() {
        return locked;
    }
    /**
     * Returns GPS time in milliseconds
     * @return
     */
    public long getGpsMSecs() {
        return gpsMSecs;
    }
    /**
     * Returns sysTime in nanosecond
     * @return
     */
    public long getSysTimestamp() {
        return sysTimestamp;
    }

    /**
     * Returns latitude in degrees
     */
    public double getDoubleLat() {
    	// Example: a lat of 40123456 micro degrees gives 40.123456 degrees.
    	return (double)lat / 1000000.0;
    }
    /**
     * Returns longitude in degrees
     */
    public double getDoubleLng() {
    	return (double)lng / 1000000.0;
    }
    
    /**
     * localSysTimestamp is left unchanged here.
     */
    public void update(int heading, int lat, int lng, byte nsats, int speed, boolean locked, long gpsMSecs, final long nanoNow) {
        this.heading = heading;
        this.lat = lat;
        this.lng = lng;
        this.nsats = nsats;
        this.speed = speed;
        this.locked = locked;
        this.gpsMSecs = gpsMSecs;
        this.sysTimestamp = nanoNow;
    }

    /**
     * Updates GPS values sysTime will be set using System.nanoTime()
     * @param heading
     * @param lat
     * @param lng
     * @param nsats
     * @param speed
     * @param locked
     * @param gpsMSecs
     */
    public void update(int heading, int lat, int lng, byte nsats, int speed, boolean locked, long gpsMSecs) {
        this.update(heading, lat, lng, nsats, speed, locked, gpsMSecs, System.nanoTime());
    }
    
    public void setLocalSysTimestamp(long val) {
        localSysTimestamp = val;
    }
    public long getLocalSysTimestamp() {
        return localSysTimestamp;
    }

}
