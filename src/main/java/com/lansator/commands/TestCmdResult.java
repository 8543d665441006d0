/*
 * Reports the outcome of a test command through a Parcel: which command ran, whether it succeeded,
 * and a message.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class TestCmdResult extends LansatorParcelable
{
	private TestCmd.TestCommand cmd;
	private boolean success;
	private String msg;

	public TestCmdResult(TestCmd.TestCommand cmd, boolean success, String msg)
	{
		this.cmd = cmd;
		this.success = success;
		this.msg = msg;
	}

	public TestCmdResult(Parcel in)
	{
		// Reads back in write order: command name, success byte, then message.
		cmd = TestCmd.TestCommand.valueOf(in.readString());
		success = in.readByte() != 0;
		msg = in.readString();
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// An enum's toString gives its name unless overridden, so valueOf in the Parcel
		// constructor can map it back.
		dest.writeString(cmd.toString());
		dest.writeByte((byte) (success ? 1 : 0));
		dest.writeString(msg);
	}

	public static final Parcelable.Creator<TestCmdResult> CREATOR = new Parcelable.Creator<TestCmdResult>()
	{
		public TestCmdResult createFromParcel(Parcel in)
		{
			return new TestCmdResult(in);
		}

		public TestCmdResult[] newArray(int size)
		{
			return new TestCmdResult[size];
		}
	};

}
