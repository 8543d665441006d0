/*
 * Immutable text message made of an id, a body and a predefined flag. It is carried through a
 * Parcel and ordered by id.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class TextMsg extends LansatorParcelable implements Comparable<TextMsg>
{
	private final int id;
	private final String msg;
	private final boolean isPredefined;
	
	public TextMsg()
	{
		id = 0;
		msg = "";
		isPredefined = false;
	}
	
	public TextMsg(int id, String msg, boolean isPredefined) throws IllegalArgumentException
	{
		if (msg == null)
		{
			throw new IllegalArgumentException();
		}
		this.msg = msg;
		this.id = id;
		this.isPredefined = isPredefined;
	}
	
	public TextMsg(TextMsg o) throws IllegalArgumentException
	{
		if (o == null)
		{
			throw new IllegalArgumentException();
		}
		
		id = o.getID();
		// Builds a new String from the source's text, so the two objects do not share one String
		// instance.
		msg = new String(o.getMsg());
		isPredefined = o.isPredefined();
	}
	
	public int getID()
	{
		return id;
	}
	
	public String getMsg()
	{
		return msg;
	}
	
	public boolean isPredefined()
	{
		return isPredefined;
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
		dest.writeString(msg);

		// The flag travels as an int, 1 or 0.
		if (isPredefined)
			dest.writeInt(1);
		else
			dest.writeInt(0);
	}
	
	public static final Parcelable.Creator<TextMsg> CREATOR = new Parcelable.Creator<TextMsg>()
	{
		@Override
		public TextMsg createFromParcel(Parcel source)
		{
			int id = source.readInt();
			String msg = source.readString();
			boolean val = false;
			// Only an exact 1 reads as true, and any other value gives false.
			if (source.readInt() == 1)
			{
				val = true;
			}
			// Going through the checking constructor means a null message read from the parcel
			// raises IllegalArgumentException.
			return new TextMsg(id, msg, val);
		}

		@Override
		public TextMsg[] newArray(int size)
		{
			throw new UnsupportedOperationException();
		}
	};

	@Override
	public int compareTo(TextMsg another)
	{
		// Example: ids 12 and 5 give 7, so the message with id 5 sorts first.
		return id - another.id;
	}
}
