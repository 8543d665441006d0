/*
 * Parcelable result of a command: its code, a success flag and a message, written and read in that
 * order.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class CmdResult extends LansatorParcelable {

	private final int cmd;
	private final boolean success;
	private final String msg;
	
	/**
	 * There is no no-argument constructor, so instances come only from these values or from a
	 * Parcel.
	 */
	public CmdResult(int cmd, boolean success, String msg) 
	{
		this.cmd = cmd;
		this.success = success;
		// new String(msg) throws NullPointerException on a null msg.
		this.msg = new String(msg);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(cmd);
		out.writeByte((byte)(success ? 1 : 0));
		out.writeString(msg);
	}

	public CmdResult(Parcel in) {
		cmd = in.readInt();
		// Success travels as one byte, 1 or 0; any nonzero byte reads back as true.
		byte val = in.readByte();
		if (val == 0)
			success = false;
		else
			success = true;
		msg = in.readString();
	}

	public static final Parcelable.Creator<CmdResult> CREATOR = new Parcelable.Creator<CmdResult>() {
		@Override
		public CmdResult createFromParcel(Parcel source) {
			return new CmdResult(source);
		}

		@Override
		public CmdResult[] newArray(int size) {
			return new CmdResult[size];
		}
	};

	public int getCmd()
	{
		return cmd;
	}
	
	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
	
}
