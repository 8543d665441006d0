/*
 * Holds one Wi-Fi access point record, combining fields a scan fills in (mac, ssid, crypt, level)
 * with fields kept in the database (_id, pass, ident, isJ44, times). It can pass between processes
 * as a Parcelable: writeToParcel writes the fields and the Parcel constructor reads them back in
 * the same order. compareTo orders lists so that stored spots come before unstored ones. An _id of
 * -1 marks a spot with no database row.
 */
package com.lansator.connect.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.LansatorParcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wifi spot info.
 */
public class Spot extends LansatorParcelable implements Comparable<Spot> {

	/**
	 * These are the values of remembered. Scan sets OS and a database fetch sets DB, and merging
	 * can OR them into 3, which has no constant.
	 */
	public static final int STATUS_NOT_REMEMBERED	= 0;
	public static final int STATUS_DB_REMEMBERED	= 1;
	public static final int STATUS_OS_REMEMBERED	= 2;
	
    public static final Parcelable.Creator<Spot> CREATOR = new Parcelable.Creator<Spot>() {
        @Override
        public Spot createFromParcel(Parcel in) {
            return new Spot(in);
        }
        @Override
        public Spot[] newArray(int size) {
            return new Spot[size];
        }
    };

    /**
     * -1 means not stored. SpotStore update and delete skip any spot with a negative _id, and
     * compareTo treats -1 as unstored.
     */
    private int _id = -1;
    private String mac = "";
    private String ssid = "";
    private String pass = "";
    private String crypt = "";
    private String ident = "";
    private int isJ44 = 0;
    /**
     * Epoch zero stands for never set. Both dates are held as Date objects and travel as
     * millisecond longs.
     */
    private Date lasttime = new Date(0);
    private Date modified = new Date(0);
    private int level = 0;
    private int remembered = STATUS_NOT_REMEMBERED;
    
    /**
     * Construct empty spot object.
     */
    public Spot() {
    }
    
    /**
     * Construct spot object with all values.
     */
    public Spot(int id, String mac, String ssid, String pass, String crypt, String ident, int isJ44, long lastTS, long modifiedTS, int level, int remembered) {
    	this._id = id;
    	this.mac = mac;
    	this.ssid = ssid;
    	this.pass = pass;
    	this.crypt = crypt;
    	this.isJ44 = isJ44;
    	this.ident = ident;
    	// This overload wraps epoch milliseconds in new Date objects, while the Date overload
    	// below keeps the caller's Date references as given.
    	this.lasttime = new Date(lastTS);
    	this.modified = new Date(modifiedTS);
    	this.level = level;
    	this.remembered = remembered;
    }
    
    /**
     * Construct spot object with all values.
     */
    public Spot(int id, String mac, String ssid, String pass, String crypt, String ident, int isJ44, Date lastTS, Date modifiedTS, int level, int remembered) {
    	this._id = id;
    	this.mac = mac;
    	this.ssid = ssid;
    	this.pass = pass;
    	this.crypt = crypt;
    	this.ident = ident;
    	this.isJ44 = isJ44;
    	this.lasttime = lastTS;
    	this.modified = modifiedTS;
    	this.level = level;
    	this.remembered = remembered;
    }
    
    /**
     * Construct spot object from a parcel.
     */
    public Spot(Parcel in) {
    	// Reads must follow exactly the order and types used in writeToParcel, so a new field has
    	// to be added at the same position in both.
    	_id = in.readInt();
    	mac = in.readString();
    	ssid = in.readString();
    	pass = in.readString();
    	crypt = in.readString();
    	ident = in.readString();
    	isJ44 = in.readInt();
    	lasttime = new Date(in.readLong());
    	modified = new Date(in.readLong());
    	level = in.readInt();
    	remembered = in.readInt();
    }
 
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeString(mac);
		dest.writeString(ssid);
		dest.writeString(pass);
		dest.writeString(crypt);
		dest.writeString(ident);
		dest.writeInt(isJ44);
		dest.writeLong(lasttime.getTime());
		dest.writeLong(modified.getTime());
		dest.writeInt(level);
		dest.writeInt(remembered);
	}

	@Override
	public int compareTo(Spot that) {
		// Example: for two unstored spots with levels 3 and 1, the level 3 spot gets -1 and sorts
		// first. Equal levels fall back to the string order of mac.
		int v = 0;
		
		// Spots in the db sort by most recent first, others by level then mac; db spots come first.
		if (_id >= 0 && that._id >= 0) {
			// The arguments are swapped so that a later lasttime sorts earlier.
			v = that.lasttime.compareTo(this.lasttime);
		} else if (_id == -1 && that._id == -1) {
			if ( level > that.level ) {
				v = -1;
			} else if ( level < that.level ) {
				v = 1;
			} else {
				v = mac.compareTo(that.mac);
			}
		} else if (_id >= 0) {
			v = -1;
		} else {
			v = 1;
		}
		
		return v;
	}

	@Override
	public String toString() {
		// A new formatter is made on each call and uses the default time zone. The output lists
		// the fields in constructor order.
		SimpleDateFormat fmtr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return String.format("%d, %s, %s, %s, %s, %s, %d, %s, %s, %d, %d",
			_id, mac, ssid, pass, crypt, ident, isJ44, fmtr.format(lasttime), fmtr.format(modified), level, remembered);
	}
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getCrypt() {
		return crypt;
	}

	public void setCrypt(String crypt) {
		this.crypt = crypt;
	}

	public String getIdent() {
		return ident;
	}

	public void setIdent(String ident) {
		this.ident = ident;
	}

	public int getIsJ44() {
		return isJ44;
	}

	public void setIsJ44(int isJ44) {
		this.isJ44 = isJ44;
	}

	public Date getLasttime() {
		return lasttime;
	}

	/**
	 * Both overloads exist so that callers holding either epoch milliseconds or a Date need no
	 * conversion.
	 */
	public void setLasttime(long lastTS) {
		this.lasttime = new Date(lastTS);
	}
	
	public void setLasttime(Date lastTS) {
		this.lasttime = lastTS;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(long modifiedTS) {
		this.modified = new Date(modifiedTS);
	}
	
	public void setModified(Date modifiedTS) {
		this.modified = modifiedTS;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRemembered() {
		return remembered;
	}

	public void setRemembered(int remembered) {
		this.remembered = remembered;
	}

}
