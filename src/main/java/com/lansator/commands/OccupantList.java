/*
 * Holds a fixed list of Occupant objects and carries it through an Android Parcel. Both
 * constructors reject null input: the list constructor copies references into a fresh array, and
 * the array constructor keeps the caller's array. Getters hand out copies, so callers cannot
 * change the held array. The Creator rebuilds an instance by reading back what writeToParcel wrote
 * with writeArray.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OccupantList extends LansatorParcelable
{
	/**
	 * Never null, but it may have length zero.
	 */
	private final Occupant[] occupants;
	
	public OccupantList(List<Occupant> list) throws IllegalArgumentException
	{
		if (list == null)
		{
			throw new IllegalArgumentException();
		}
		
		if (list.size() == 0)
		{
			occupants = new Occupant[0];
		}
		else
		{
			// Element references are copied into an array sized to the list, for example length 3
			// for a three-item list, so later changes to the list do not reach this object.
			occupants = new Occupant[list.size()];
			for (int i = 0; i < occupants.length; ++i)
			{
				occupants[i] = list.get(i);
			}
		}
	}
	
	/**
	 * Rejects a null array, while an empty array is kept, as an empty list is. The array is kept
	 * as given, not copied.
	 */
	public OccupantList(Occupant[] array) throws IllegalArgumentException
	{
		if (array == null)
		{
			throw new IllegalArgumentException();
		}
		
		occupants = array;
	}
	
	public Occupant[] getOccupantArray()
	{
		// A shallow copy: a new array that holds the same Occupant references, so replacing slots
		// in it leaves this object's array untouched.
		Occupant[] copy = new Occupant[occupants.length];
		System.arraycopy(occupants, 0, copy, 0, occupants.length);
		return copy;
	}
	
	public List<Occupant> getOccupants()
	{
		ArrayList<Occupant> l = new ArrayList<Occupant>(occupants.length);
		for (Occupant o : occupants)
		{
			// Each element goes through the Occupant copy constructor instead of being shared by
			// reference.
			l.add(new Occupant(o));
		}
		return l;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// writeArray tags each element with its type, and readArray in the Creator relies on those
		// tags.
		dest.writeArray(occupants);
	}
	
	public static final Parcelable.Creator<OccupantList> CREATOR = new Parcelable.Creator<OccupantList>()
	{
		@Override
		public OccupantList createFromParcel(Parcel source)
		{
			// readArray always returns a plain Object[], so copy into a typed array
			Object[] items = source.readArray(Occupant.class.getClassLoader());
			Occupant[] occupants = null;
			if (items != null)
			{
				occupants = new Occupant[items.length];
				System.arraycopy(items, 0, occupants, 0, items.length);
			}
			// A null array from the parcel reaches the array constructor and raises
			// IllegalArgumentException.
			return new OccupantList(occupants);
		}

		@Override
		public OccupantList[] newArray(int size)
		{
			throw new UnsupportedOperationException();
		}
	};
}
