/*
 * Parcelable command: an int code from the constants below, a string payload, and an optional
 * reply host and port. The Parcel constructor reads the fields in the order writeToParcel writes
 * them (cmd, data, replyToHost, replyToPort), and CREATOR hands incoming parcels to that
 * constructor.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class Cmd extends LansatorParcelable {

	/**
	 * The codes are not contiguous: 8, 11 and 16 to 18 have no constant, and 19 to 22 are declared
	 * out of numeric order.
	 */
	public static final int SET_VEHICLEID = 1;
	public static final int SET_ODOMETER = 2;
	public static final int SET_ORIENTATION = 3;
	public static final int SEND_INSTALL_NOTE = 4;
	public static final int SET_COMPANY_ID = 5;
	public static final int CANCEL_INSTALL_EVENT = 6;
	public static final int NETWORK_STATUS = 7;
	
	public static final int GET_SEATBELT_STATE = 9;
	public static final int GET_IGNITION_STATE = 10;

	public static final int LOAD_EMU_FILE = 12;
	public static final int REQUEST_CONFIG = 13;
	public static final int SEND_CONFIG = 14;
	public static final int PUT_SYSTEM_TO_SLEEP = 15;
	
	public static final int NEW_SAT_IMEI = 21;
	public static final int CANCEL_TROUBLESHOOT = 20;
	public static final int CHECK_OBD_DATA = 19;
	public static final int FORCE_SAT_NOTE = 22;
	
	public static final int CHECK_SD_CARD = 23;

	public static final int REBOOT = 24;
	
	public static final int ACCEPT_TIME = 25;
	
	public static final String REPLY_TO_HOST = "replyToHost";
	public static final String REPLY_TO_PORT = "replyToPort";
	
	public static final int TEST_GPS = 26;
	public static final int TEST_GPRS = 27;

	public static final int PROGRAM_TRAILER = 28;           // program trailer pairing
	
	private final int cmd;
	private final String data;
	private final String replyToHost;
	private final int replyToPort;

	/**
	 * Default command: code 0, which matches no constant, with empty data, an empty reply host and
	 * port 0.
	 */
	public Cmd() {
		cmd = 0;
		data = "";
		replyToHost = "";
		replyToPort = 0;
	}

	/**
	 * new String(body) throws NullPointerException for a null body, so callers must pass at least
	 * an empty string. The reply host and port stay empty and 0.
	 */
	public Cmd(int cmd, String body) {
		this.cmd = cmd;
		this.data = new String(body);
		replyToHost = "";
		replyToPort = 0;
	}
	
	/**
	 * replyHost is copied the same way, so it must not be null either.
	 */
	public Cmd(int cmd, String body, String replyHost, int replyPort) {
		this.cmd = cmd;
		this.data = new String(body);
		this.replyToHost = new String(replyHost);
		this.replyToPort = replyPort;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(cmd);
		out.writeString(data);
		out.writeString(replyToHost);
		out.writeInt(replyToPort);
	}

	public Cmd(Parcel in) {
		cmd = in.readInt();
		data = in.readString();
		replyToHost = in.readString();
		replyToPort = in.readInt();
	}

	public static final Parcelable.Creator<Cmd> CREATOR = new Parcelable.Creator<Cmd>() {
		@Override
		public Cmd createFromParcel(Parcel source) {
			return new Cmd(source);
		}

		@Override
		public Cmd[] newArray(int size) {
			return new Cmd[size];
		}
	};

	public int getCmd() {
		return cmd;
	}

	public String getData() {
		return data;
	}
	
	public String getReplyToHost() {
		return replyToHost;
	}
	
	public int getReplyToPort() {
		return replyToPort;
	}
}
