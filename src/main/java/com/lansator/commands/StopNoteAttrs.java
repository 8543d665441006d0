/*
 * Describes a stop note by type and time, with either a stop ID or a route ID depending on the
 * type, and carries it through a Parcel. The main constructor decides which ID to keep:
 * stop-related types keep stopID and trailerid, WorkdayStart and WorkdayEnd keep routeID, and the
 * unused fields are set to null. compareTo follows the same split, and writeToParcel sends both
 * IDs as nullable values.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class StopNoteAttrs extends LansatorParcelable implements Comparable<StopNoteAttrs>
{
	public enum Type
	{
		New(0), Started(1), Completed(2), Abandoned(3), WorkdayStart(4), WorkdayEnd(5), UpdateLocation(6), Skipped(7);

		private final int value;
		/**
		 * Built once in the static block from every constant, mapping each int value back to its
		 * constant.
		 */
		private static final Map<Integer, Type> lookup;

		static
		{
			Map<Integer, Type> tmpMap = new HashMap<Integer, Type>();
			for (Type t : EnumSet.allOf(Type.class))
			{
				tmpMap.put(t.getValue(), t);
			}
			lookup = Collections.unmodifiableMap(tmpMap);
		}

		private Type(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}

		public static Type fromInt(int value)
		{
			// Returns null for an int that matches no constant, such as 8.
			return lookup.get(value);
		}
	}

	private final Type type;
	private final Integer time;
	private final Integer stopID, routeID;
	private final String trailerid;

	public StopNoteAttrs(Type type, Integer time, Integer stopID, Integer routeID, String trailerid) throws IllegalArgumentException
	{
		this.type = type;
		this.time = time;

		// A null type fails in this switch with NullPointerException before any field is checked.
		switch (type)
		{
			case New:
			case Started:
			case Completed:
			case Abandoned:
			case UpdateLocation:
			case Skipped:
				this.stopID = stopID;
				this.routeID = null;
				this.trailerid = trailerid;
				// These types require stopID, and any routeID the caller passes is dropped.
				if (stopID == null)
				{
					throw new IllegalArgumentException();
				}
				break;
			case WorkdayStart:
			case WorkdayEnd:
				this.stopID = null;
				this.routeID = routeID;
				this.trailerid = null;
				// These types require routeID, and stopID and trailerid are dropped.
				if (routeID == null)
				{
					throw new IllegalArgumentException();
				}
				break;
			default:
				this.stopID = null;
				this.routeID = null;
				this.trailerid = null;
				throw new IllegalArgumentException();
		}
	}

	public StopNoteAttrs(Parcel in)
	{
		// This path does no validation: an unknown int leaves type null, and the IDs are stored as
		// read.
		type = Type.fromInt(in.readInt());
		// time comes back boxed from an int, so it is never null after reading. writeToParcel
		// unboxes it, so it must be set.
		time = in.readInt();
		stopID = (Integer) in.readValue(null);
		routeID = (Integer) in.readValue(null);
		trailerid = in.readString();
	}

	public Type getType()
	{
		return type;
	}

	public Integer getTime()
	{
		return time;
	}

	public Integer getStopID()
	{
		return stopID;
	}

	public Integer getRouteID()
	{
		return routeID;
	}

	public String getTrailerid()
	{
		return trailerid;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(type.getValue());
		dest.writeInt(time);
		// the ID the type does not use is null, so both IDs travel as values
		dest.writeValue(stopID);
		dest.writeValue(routeID);
		dest.writeString(trailerid);
	}

	@Override
	public int compareTo(StopNoteAttrs another)
	{
		int v = type.getValue() - another.type.getValue();
		if (v == 0)
		{
			// Example: with the same type, times 100 and 90 give 10. Equal times fall through to
			// the ID comparison.
			v = time - another.time;
			if (v == 0)
			{
				switch (type)
				{
					case New:
					case Started:
					case Completed:
					case Abandoned:
					case UpdateLocation:
					case Skipped:
						// Both stopIDs must be set, which the main constructor ensures for these
						// types.
						v = stopID - another.stopID;
						break;
					case WorkdayStart:
					case WorkdayEnd:
						v = routeID - another.routeID;
						break;
					default:
						break;
				}
			}
		}
		return v;
	}

	public static final Parcelable.Creator<StopNoteAttrs> CREATOR = new Parcelable.Creator<StopNoteAttrs>()
	{
		public StopNoteAttrs createFromParcel(Parcel in)
		{
			return new StopNoteAttrs(in);
		}

		public StopNoteAttrs[] newArray(int size)
		{
			return new StopNoteAttrs[size];
		}
	};
}
