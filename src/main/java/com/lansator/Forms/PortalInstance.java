/*
 * Holds one submitted form instance in the shape postInstance serialises with Gson, so each public
 * field name becomes a JSON key. postInstance fills it through the full constructor, putting the
 * completion time in timestamp and degrees in lat and lng.
 */
package com.lansator.Forms;

public class PortalInstance 
{  
    public String deviceID;
    public String empid;
    public Integer formID;
    public Integer stopID;
    public Integer startTime;
    public Integer timestamp;
    public Double lat;
    public Double lng;
    public Integer odometer;
    public String xml;
    
    /**
     * Leaves every field null; with Gson's default settings null fields are left out of the JSON.
     */
    public PortalInstance()
    {
        deviceID = null;
        empid = null;
        formID = null;
        stopID = null;
        startTime = null;
        timestamp = null;
        lat = null;
        lng = null;
        odometer = null;
        xml = null;
    }
    
    public PortalInstance(String deviceID, String empid, Integer formID, Integer stopID, Integer startTime, Integer timestamp, Double lat, Double lng, Integer odometer, String xml)
    {
        this.deviceID = deviceID;
        this.empid = empid;
        this.formID = formID;
        this.stopID = stopID;
        this.startTime = startTime;
        this.timestamp = timestamp;
        this.lat = lat;
        this.lng = lng;
        this.odometer = odometer;
        this.xml = xml;
    }
}
