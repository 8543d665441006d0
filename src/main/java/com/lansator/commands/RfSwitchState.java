/*
 * Wraps one int state and carries it through a Parcel as a single int, with a shared default
 * instance.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public final class RfSwitchState extends LansatorParcelable
{
	public static final transient RfSwitchState DEFAULT = new RfSwitchState();
	
	public final int rfSwitchState;

	public RfSwitchState()
	{
		// -1 marks the no-argument default, which DEFAULT uses.
		rfSwitchState = -1;
	}

	public RfSwitchState(int rfSwitchState)
	{
		this.rfSwitchState = rfSwitchState;
	}

	public RfSwitchState(Parcel in)
	{
		// Reads the one int that writeToParcel writes, so both sides must stay in step.
		rfSwitchState = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(rfSwitchState);
	}
	
	public static final Parcelable.Creator<RfSwitchState> CREATOR = new Parcelable.Creator<RfSwitchState>()
	{
		public RfSwitchState createFromParcel(Parcel in)
		{
			return new RfSwitchState(in);
		}

		public RfSwitchState[] newArray(int size)
		{
			return new RfSwitchState[size];
		}
	};
}
