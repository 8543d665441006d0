/*
 * Parcelable alert carrying an integer message code from the constants below, the two flags read
 * back by playAudio and displayDialog, and an optional list of string parameters. writeToParcel
 * and the Parcel constructor must handle the fields in the same order: messageID, the audio byte,
 * the visual byte, then the list. CREATOR ties that constructor into Android's unmarshalling.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class AlertDriver extends LansatorParcelable {

	/**
	 * Message codes run from 1 to 66 with no gaps; 0, which the no-argument constructor uses,
	 * matches none of them.
	 */
	public static final int UNKNOWN_VIOLATION = 1;
	
	public static final int BOUNDARY_VIOLATION = 2;
	public static final int DOOR_IS_OPEN = 3;
	public static final int SPEED_VIOLATION = 4;
	public static final int RPM_VIOLATION = 5;
	public static final int SEATBELT_VIOLATION = 6;
	public static final int AGGRESSIVE_DRIVING = 7;
	public static final int FULL_EVENT = 8;
	public static final int MAN_DOWN = 9;
	public static final int CALL_DISPATCH = 10;
	public static final int HEADLIGHT_VIOLATION = 11;
	public static final int NO_DRIVER_VIOLATION = 12;
	public static final int SAT_SWITCH_VIOLATION = 13;
	public static final int SAFETY_CHECK = 14;
	public static final int NO_TRAILER_VIOLATION = 15;
	public static final int DRIVE_TIME_VIOLATION = 16;
	public static final int NEW_TEXT_MESSAGE = 17;
	public static final int INVALID_DRIVER_ID = 18;
	public static final int THIRTY_MINS_REMAINING = 19;
	public static final int NO_GPS = 20;
	public static final int INVALID_OCCUPANT_ID = 21;
	public static final int BRAKE_NOT_SET = 22;
	public static final int BRAKE_IS_SET = 23;
	public static final int ZONE_ARRIVAL = 24;
	public static final int ZONE_DEPARTURE = 25;
	public static final int IGNITON_ON = 26;
	public static final int IGNITION_OFF = 27;
	public static final int INSTALL_SUCCEEDED = 28;
	public static final int INSTALL_FAILED = 29;
	public static final int ENTERING_CAUTION_ZONE = 30;
	public static final int LEAVING_CAUTION_ZONE = 31;
	public static final int IDLE_VIOLATION = 32;
	public static final int LOW_VEHICLE_BATTERY = 33;
	public static final int PANIC = 34;
	public static final int PANIC_SUPPRESSED = 35;
	
	public static final int READY = 36;
	public static final int DRIVER_LOGGED_IN = 37;
	public static final int DRIVER_LOGGED_OUT = 38;
	public static final int CANT_VERIFY = 39;
	public static final int YOU_HAVE_ARRIVED = 40;
	public static final int ORIENT_SUCCESS = 41;
	public static final int ORIENT_FAILURE = 42;
	public static final int PANIC_ALERT_PROMPT = 43;
	public static final int OCCUPANTS_LOGGED_IN = 44;
	public static final int SDCARD_BAD_REMOVAL = 45;
	public static final int SDCARD_CHECKING = 46;
	public static final int SDCARD_MOUNTED_RO = 47;
	public static final int SDCARD_NOFS = 48;
	public static final int SDCARD_REMOVED = 49;
	public static final int SDCARD_SHARED = 50;
	public static final int SDCARD_UNMOUNTABLE = 51;
	public static final int SDCARD_UNMOUNTED = 52;
    public static final int FIRST_MOVE_FORWARD = 53;
    public static final int SDCARD_MOUNTED = 54;
    public static final int HOS_STATE_BREAK_TIMEOUT = 55;
    public static final int PANIC_PENDING = 56; 
    public static final int PANIC_ALERT_SENT = 57; 
	public static final int LOGIN_WHILE_MOVING = 58;
	public static final int LOGOUT_WHILE_MOVING = 59; 
	public static final int INSTALL_NO_CONNECTION = 60;
	public static final int INSTALL_NO_GPS = 61;
	public static final int INSTALL_TIME_MISMATCH = 62;
	public static final int INSTALL_FAILED_SAT_NOT_SUCCEEDED = 63;
	public static final int START_15_MIN_BREAK_IN_15_MINUTES = 64;
	public static final int REQUIRE_15_MIN_BREAK_NOW = 65;
	public static final int NOT_TAKEN_15_MINUTES_BREAK = 66;

	/**
	 * These are boxed types, but writeToParcel unboxes messageID, audio and visual. Each must be
	 * non-null by then, or a NullPointerException is thrown.
	 */
	private Integer messageID;
	private Boolean audio;
	private Boolean visual;
	private ArrayList<String> params;
	
	public AlertDriver() {
		messageID = 0;
		audio = false;
		visual = false;
		params = null;
	}

	public AlertDriver(Integer messageID, Boolean audio, Boolean visual) {
		this.messageID = messageID;
		this.audio = audio;
		this.visual = visual;
		params = null;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and getParams hands back that same list, so
	 * changes made on either side are shared.
	 */
	public AlertDriver(Integer messageID, Boolean audio, Boolean visual, ArrayList<String> p) {
		this.messageID = messageID;
		this.audio = audio;
		this.visual = visual;
		params = p;
	}

	public Integer getMessageID() {
		return messageID;
	}

	public Boolean playAudio() {
		return audio;
	}

	public Boolean displayDialog() {
		return visual;
	}

	public ArrayList<String> getParams() {
		return params;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Each boolean goes out as one byte, 1 for true and 0 for false; the reading constructor
		// treats any nonzero byte as true.
		out.writeInt(messageID);
		out.writeByte((byte) (audio?1:0));
		out.writeByte((byte) (visual?1:0));
		// A null params is written by writeList as a null list and read back as null by
		// readArrayList.
		out.writeList(params);
	}

	/**
	 * Reads in exactly the order writeToParcel wrote; reordering either side would shift every
	 * field after the change.
	 */
	public AlertDriver(Parcel in) {
		messageID = in.readInt();
		audio = (in.readByte() == 0)? false : true;
		visual = (in.readByte() == 0)? false : true;
		// String's class loader is enough here because the list holds only strings.
		params = in.readArrayList(String.class.getClassLoader());
	}

	/**
	 * Android requires this public static CREATOR field to rebuild AlertDriver objects from a
	 * Parcel; it delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<AlertDriver> CREATOR = new Parcelable.Creator<AlertDriver>() {
		@Override
		public AlertDriver createFromParcel(Parcel source) {
			return new AlertDriver(source);
		}

		@Override
		public AlertDriver[] newArray(int size) {
			return new AlertDriver[size];
		}
	};
	
}
