package com.lansator.Forms;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * Class to hold Instance fields relevant to a Form item to be uploaded
 */
public class InstanceItem implements Parcelable, Comparable<InstanceItem>
{
    // if _STATUS_COMPLETED then the instance is sent to the portal;
    // after a successful upload it becomes _STATUS_UPLOADED
    public static int STATUS_ALL = 0;
    public static int STATUS_EMPTY = 1;
    public static int STATUS_COMPLETED = 2;
    public static int STATUS_UPLOADED = 3;
    public static int STATUS_COMPLETED_FOB = 4;

    private Integer instanceid;         // null when not assigned
    private Integer formid;             // the id of the physical form used to create this instance
    private Integer stopid;             // the id of the stop this instance is for
    private Integer status;             // see _STATUS_*
    private Integer trigger;            // see _TRIGGER_*
    private String empid;               // the employee who did this form
    private String path;                // path to file on device
    private String md5;                 // hash of report data
    private Integer lat;                // last known latitude
    private Integer lng;                // last known longitude
    private Integer odometer;           // last recorded odometer
    private Integer timeStarted;        // time at which form was first opened to be completed
    private Integer timeCompleted;      // time at which form was marked as complete
    private Integer timeUploaded;       // time at which form was acknowledged as successfully uploaded to portal
    private String modified;            // a modified-on date stored as local android string for client use


    /**
     * InstanceItem is a defacto struct for passing args to FormDB and managing a drivers completed, in-progress,
     * or uploaded report saved for a given stop.
     *
     * @param instanceid ids of 0 or below are stored as null
     */
    public InstanceItem(int instanceid, int formid, int stopid, int status, int trigger, String empid,
            String path, String md5, Integer lat, Integer lng, Integer odometer, Integer timeStarted,
            Integer timeCompleted, Integer timeUploaded, String modified) {
        // Ids of 0 or below, as on a row not yet saved, are stored as null.
        if (instanceid > 0) {
            this.instanceid = instanceid;
        } else {
            this.instanceid = null;
        }
        this.formid = formid;
        this.stopid = stopid;
        this.status = status;
        this.trigger = trigger;
        this.empid = empid;
        this.path = path;
        this.md5 = md5;
        this.lat = lat;
        this.lng = lng;
        this.odometer = odometer;
        this.timeStarted = timeStarted;
        this.timeCompleted = timeCompleted;
        this.timeUploaded = timeUploaded;
        this.modified = modified;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, so any change must be made in
     * both.
     */
    public InstanceItem(Parcel in) {
        instanceid = (Integer) in.readValue(null);
        formid = in.readInt();
        stopid = in.readInt();
        status = in.readInt();
        trigger = in.readInt();
        empid = in.readString();
        path = in.readString();
        md5 = in.readString();
        lat = (Integer) in.readValue(null);
        lng = (Integer) in.readValue(null);
        odometer = (Integer) in.readValue(null);
        timeStarted = (Integer) in.readValue(null);
        timeCompleted = (Integer) in.readValue(null);
        timeUploaded = (Integer) in.readValue(null);
        modified = in.readString();
    }


    @Override
    public String toString() {
        return String.format("instanceid=%d, formid=%d, stopid=%d, status=%d, trigger=%d, empid=%s, path=%s, md5=%s, lat=%d, lng=%d, odometer=%d, timeStarted=%d, timeCompleted=%d, timeUploaded=%d, modified=%s",
                             instanceid, formid, stopid, status, trigger, empid, path, md5, lat, lng, odometer, timeStarted, timeCompleted, timeUploaded, modified);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes formid, stopid, status and trigger, which the constructor sets from
        // ints. The instance id, location, odometer and times are null on an item not yet saved,
        // completed or uploaded, so they travel as values.
        dest.writeValue(instanceid);
        dest.writeInt(formid);
        dest.writeInt(stopid);
        dest.writeInt(status);
        dest.writeInt(trigger);
        dest.writeString(empid);
        dest.writeString(path);
        dest.writeString(md5);
        dest.writeValue(lat);
        dest.writeValue(lng);
        dest.writeValue(odometer);
        dest.writeValue(timeStarted);
        dest.writeValue(timeCompleted);
        dest.writeValue(timeUploaded);
        dest.writeString(modified);
    }

    /**
     * Required by Parcelable to rebuild items from a Parcel.
     */
    public static final Creator<InstanceItem> CREATOR = new Creator<InstanceItem>() {
        @Override
        public InstanceItem createFromParcel(Parcel source) {
            return new InstanceItem(source);
        }

        @Override
        public InstanceItem[] newArray(int size) {
            return new InstanceItem[size];
        }
    };


    /**
     * Called once the instance has been uploaded (http 201); records the upload time and status.
     */
    public void markUploaded() {
        // Epoch seconds cast to int, for example 1,500,000,000,000 ms gives 1,500,000,000. This
        // holds only while the value stays under 2,147,483,647.
        timeUploaded = (int) TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        status = STATUS_UPLOADED;
    }


    public Integer getInstanceid() {
        return instanceid;
    }

    public void setInstanceid(int instanceid) {
        // Same rule as the constructor: 0 or below clears the id to null.
        if (instanceid > 0) {
            this.instanceid = instanceid;
        } else {
            this.instanceid = null;
        }
    }

    public Integer getFormid() {
        return formid;
    }

    public void setFormid(Integer formid) {
        this.formid = formid;
    }

    public Integer getStopid() {
        return stopid;
    }

    public void setStopid(Integer stopid) {
        this.stopid = stopid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTrigger() {
        return trigger;
    }

    public String getEmpid() {
        return empid;
    }

    public void setEmpid(String empid) {
        this.empid = empid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer getLat() {
        return lat;
    }

    public void setLat(Integer lat) {
        this.lat = lat;
    }

    public Integer getLng() {
        return lng;
    }

    public void setLng(Integer lng) {
        this.lng = lng;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public Integer getTimeStarted() {
        return timeStarted;
    }

    public void setTimeStarted(Integer timeStarted) {
        this.timeStarted = timeStarted;
    }

    public Integer getTimeCompleted() {
        return timeCompleted;
    }

    public void setTimeCompleted(Integer timeCompleted) {
        this.timeCompleted = timeCompleted;
    }

    public Integer getTimeUploaded() {
        return timeUploaded;
    }

    public void setTimeUploaded(Integer timeUploaded) {
        this.timeUploaded = timeUploaded;
    }

    public String getModified() {
        return modified;
    }

    /**
     * Compare two InstanceItem objects by formid, stopid, timeStarted, timeCompleted and finally instanceid
     *
     * @return - compareTo() method:
     * A negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object.
     * <p/>
     * The null instanceid is a flag to compare against a null Object or an InstanceItem with the
     * id field unassigned.
     */
    @Override
    public int compareTo(InstanceItem another) {
        // A null other, or one with no id, gives 1, so this item sorts after it; an item with no
        // id gives -1 against one with an id and 0 against another with none.
        int rv = 1;
        if (another != null && instanceid == null) {
            rv = (another.instanceid == null) ? 0 : -1;
        } else if (another != null && another.instanceid != null) {
            // Keys are compared by subtraction, so formid and stopid must be set on both items.
            rv = formid - another.formid;
            if (rv == 0) {
                rv = stopid - another.stopid;
                if (rv == 0) {
                    // A time is used only when both items have it. Otherwise that key is skipped.
                    if (timeStarted != null && another.timeStarted != null) {
                        rv = timeStarted - another.timeStarted;
                    }
                }
                if (rv == 0) {
                    if (timeCompleted != null && another.timeCompleted != null) {
                        rv = timeCompleted - another.timeCompleted;
                    }
                }
            }
            if (rv == 0) {
                // The final tie-breaker; this item's own instanceid must be set.
                rv = instanceid - another.instanceid;
            }
        }
        return rv;
    }

}
