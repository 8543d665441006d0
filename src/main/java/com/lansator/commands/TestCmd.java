/*
 * Carries a test command constant and its argument, as a string, through a Parcel. The constant is
 * written by name and looked up by name on reading.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class TestCmd extends LansatorParcelable
{
	public enum TestCommand {
		SET_SEATBELT_STATE,
		SET_VEHICLE_BUS_DATA,
		SEND_AGG_DRIVING_EVENT,
		SEND_CRASH,
		SEND_ROLLOVER,
		SEND_UNPLUGGED,
		GET_SETTINGS
	}
	private final TestCommand cmd;
	private final String data;

	public TestCmd(TestCommand cmd, Object data)
	{
		this.cmd = cmd;
		// Any object is stored through toString, so data must be non-null.
		this.data = data.toString();
	}

	public TestCmd(Parcel source)
	{
		// valueOf maps the written name back to its constant and throws IllegalArgumentException
		// for a name that matches none.
		this.cmd = TestCommand.valueOf(source.readString());
		this.data = source.readString();
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(cmd.name());
		dest.writeString(data);
	}

	public TestCommand getCmd() 
	{
		return cmd;
	}

	public String getData()
	{
		return data;
	}
	
	public static final Parcelable.Creator<TestCmd> CREATOR = new Parcelable.Creator<TestCmd>()
	{
		public TestCmd createFromParcel(Parcel source)
		{
			return new TestCmd(source);
		}

		public TestCmd[] newArray(int size)
		{
			return new TestCmd[size];
		}
	};
}
