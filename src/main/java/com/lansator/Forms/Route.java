/*
 * Models a route as an ordered array of stops, with an ID, an external ID, a source and a status.
 * It is filled by Gson from the portal's JSON, or built empty and then set. Instances are
 * parcelable, so they can be passed between Android components. clone gives a deep copy, and
 * equals and compareTo look only at routeID and the stops.
 */
package com.lansator.Forms;

import android.os.Parcel;
import android.os.Parcelable;

public class Route implements Parcelable, Comparable<Route>
{
    /**
     * Values for status; a new Route starts at STATUS_NEW.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_INPROGRESS = 1;
    public static final int STATUS_COMPLETE = 2;
    
    /**
     * Values for source; the no-arg constructor's 0 is SOURCE_FILE.
     */
    public static final int SOURCE_FILE = 0;
    public static final int SOURCE_PORTAL = 1;
    
    private Integer routeID;
    private String externalRouteID;
    private Integer source;
    private Integer status;
    private Stop[] stops;
    
    public Route()
    {
        routeID = 0;
        externalRouteID = "";
        source = 0;
        status = 0;
        stops = new Stop[0];
    }
    
    /**
     * Must read fields in the same order writeToParcel writes them: routeID, externalRouteID,
     * source, status, then the stop array.
     */
    public Route(Parcel in)
    {
        routeID = in.readInt();
        externalRouteID = in.readString();
        source = in.readInt();
        status = in.readInt();
        // readArray returns an Object[], so the elements are copied into a Stop[]
        Object[] parcelables = in.readArray(Stop.class.getClassLoader());
        // A null array written by writeToParcel comes back as null stops.
        if (parcelables == null) {
            stops = null;
        } else {
            stops = new Stop[parcelables.length];
            for (int i = 0; i < parcelables.length; i++)
                stops[i] = (Stop)parcelables[i];
        }
    }
    
    /**
     * Deep copy: each stop is copied through Stop.clone, so changing the copy's stops leaves this
     * route's stops unchanged. routeID, source, status and stops must be non-null, because they
     * are unboxed or read here.
     */
    public Route clone()
    {
        Route newRoute = new Route();
        newRoute.routeID = this.routeID.intValue();
        newRoute.externalRouteID = (this.externalRouteID == null) ? null : new String(this.externalRouteID);
        newRoute.source = this.source.intValue();
        newRoute.status = this.status.intValue();
        newRoute.stops = new Stop[this.stops.length];
        int stopCount = 0;
        
        for (Stop stop : stops)
            newRoute.stops[stopCount++] = stop.clone();

        return newRoute;
    }
    
    public int describeContents() { return 0; }
    /**
     * writeInt unboxes the Integer fields, so they must be non-null when the route is parcelled.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(routeID);
        dest.writeString(externalRouteID);
        dest.writeInt(source);
        dest.writeInt(status);
        dest.writeArray(stops);
    }
     
    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
    
    public Integer getId() { return routeID; }
    public String getExternalRouteId() { return externalRouteID;}
    public Integer getSource() { return source; }
    public Integer getStatus() { return status;    }
    public Stop[] getStops() { return stops; }
    public void setSource(int src) { source = src; }
    public void setStatus(int stat) { status = stat; }
    public void setExternalRouteId(String externalID) { externalRouteID = externalID; }
    
    /**
     * Linear scan that returns the first stop with a matching ID, or null if none matches.
     */
    public Stop getStop(int stopID)
    {
        for (Stop stop : stops) {
            if (stop.getStopID() == stopID)
                return stop;
        }
        return null;
    }
    
    /**
     * Two routes are equal when their routeIDs match and their stops are equal pairwise in the
     * same order; externalRouteID, source and status are not compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof Route)) return false;

        Route lhs = (Route)o;
        if ((this.routeID == null) ? (lhs.routeID != null) : !this.routeID.equals(lhs.routeID))
            return false;
        
        if (this.stops.length != lhs.stops.length)
            return false;
        
        for (int i = 0; i < this.stops.length; i++) {
            if (!this.stops[i].equals(lhs.stops[i]))
                return false;
        }
        return true;
    }

    @Override
    public int compareTo(Route another) {
        int diff = this.routeID - another.routeID;
        if (diff == 0) {
            diff = this.stops.length - another.stops.length;
            for (int i = 0; diff == 0 && i < this.stops.length; i++) {
                diff = this.stops[i].getStopID() - another.stops[i].getStopID();
            }
        }
        
        return diff;
    }
}
