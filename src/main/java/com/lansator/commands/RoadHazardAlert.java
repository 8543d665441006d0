/*
 * Immutable hazard alert of id, type, start time, distance and details. It is carried through a
 * Parcel field by field, and compareTo orders alerts by id, with a fallback when neither has one
 * set.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class RoadHazardAlert extends LansatorParcelable implements Comparable<RoadHazardAlert>
{
	private final int id, type, startTime, distance;
	private final String details;

	public RoadHazardAlert()
	{
		// -1 is the id that compareTo treats specially.
		id = -1;
		type = 0;
		startTime = 0;
		distance = 0;
		details = "";
	}

	public RoadHazardAlert(int id, int type, int startTime, int distance, String details) throws IllegalArgumentException
	{
		if (details == null)
		{
			throw new IllegalArgumentException();
		}

		this.id = id;
		this.type = type;
		this.startTime = startTime;
		this.distance = distance;
		this.details = details;
	}

	public RoadHazardAlert(RoadHazardAlert o) throws IllegalArgumentException
	{
		if (o == null)
		{
			throw new IllegalArgumentException();
		}

		id = o.getID();
		type = o.getType();
		startTime = o.getStartTime();
		distance = o.getDistance();
		details = o.getDetails();
	}
	
	/**
	 * Reads in the order writeToParcel writes: four ints, then the string. Changing one side alone
	 * shifts every later field. Unlike the checking constructor, this path does not test details
	 * for null.
	 */
	public RoadHazardAlert(Parcel in)
	{
		id = in.readInt();
		type = in.readInt();
		startTime = in.readInt();
		distance = in.readInt();
		details = in.readString();
	}
	
	public int getID()
	{
		return id;
	}
	
	public int getType()
	{
		return type;
	}

	public int getStartTime()
	{
		return startTime;
	}

	public int getDistance()
	{
		return distance;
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
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeInt(startTime);
		dest.writeInt(distance);
		dest.writeString(details);
	}
	
	public static final Parcelable.Creator<RoadHazardAlert> CREATOR = new Parcelable.Creator<RoadHazardAlert>()
	{
		@Override
		public RoadHazardAlert createFromParcel(Parcel source)
		{
			return new RoadHazardAlert(source);
		}

		@Override
		public RoadHazardAlert[] newArray(int size)
		{
			return new RoadHazardAlert[size];
		}
	};

	@Override
	public int compareTo(RoadHazardAlert another)
	{
		// Alerts order by id. Only when both ids are -1 do distance, then type, then startTime
		// decide. Example: ids 5 and 3 give 2, and two -1 ids with distances 100 and 40 give 60.
		// When just one id is -1, the plain id difference applies, so it sorts before any
		// non-negative id.
		int v = id - another.id;
		if (id == -1 && another.id == -1)
		{
			v = distance - another.distance;
			if (v == 0)
			{
				v = type - another.type;
				if (v == 0)
				{
					v = startTime - another.startTime;
				}
			}
		}
		return v;
	}
}
