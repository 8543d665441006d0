/*
 * Immutable request to create a hazard of a given type with details. It is written to and read
 * from a Parcel as an int followed by a string, and ordered by type alone.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class RoadHazardCreate extends LansatorParcelable implements Comparable<RoadHazardCreate>
{
	private final int type;
	private final String details;

	public RoadHazardCreate()
	{
		type = 0;
		details = "";
	}

	public RoadHazardCreate(int type, String details) throws IllegalArgumentException
	{
		// Null details are refused here, while the Parcel constructor stores whatever readString
		// returns.
		if (details == null)
		{
			throw new IllegalArgumentException();
		}

		this.type = type;
		this.details = details;
	}

	public RoadHazardCreate(RoadHazardCreate o) throws IllegalArgumentException
	{
		if (o == null)
		{
			throw new IllegalArgumentException();
		}

		type = o.getType();
		details = o.getDetails();
	}

	public RoadHazardCreate(Parcel in)
	{
		// Field order must match writeToParcel: type first, then details.
		type = in.readInt();
		details = in.readString();
	}

	public int getType()
	{
		return type;
	}

	public String getDetails()
	{
		return details;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(type);
		dest.writeString(details);
	}

	public static final Parcelable.Creator<RoadHazardCreate> CREATOR = new Parcelable.Creator<RoadHazardCreate>()
	{
		@Override
		public RoadHazardCreate createFromParcel(Parcel source)
		{
			return new RoadHazardCreate(source);
		}

		@Override
		public RoadHazardCreate[] newArray(int size)
		{
			return new RoadHazardCreate[size];
		}
	};

	@Override
	public int compareTo(RoadHazardCreate another)
	{
		// Ordering uses type alone, so two objects with equal type and different details compare
		// as 0. Example: types 4 and 9 give -5.
		return type - another.type;
	}
}
