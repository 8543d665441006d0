/*
 * Immutable hazard template of type, urgency, radius, shelf life, group and details. Its Parcel
 * form writes the six fields in declaration order, and getMsg gives a one-line text form.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class RoadHazardTemplate extends LansatorParcelable
{
	public final int type;
	public final boolean urgent;
	public final int radiusMeters;
	public final int shelfLifeSeconds;
	public final String group;
	public final String details;
	
	public RoadHazardTemplate()
	{
		type = 0;
		urgent = false;
		radiusMeters = 0;
		shelfLifeSeconds = 0;
		group = "";
		details = "";
	}
	
	public RoadHazardTemplate(int type, boolean urgent, int radiusMeters, int sheflLifeSeconds, String group, String details)
	{
		this.type = type;
		this.urgent = urgent;
		this.radiusMeters = radiusMeters;
		this.shelfLifeSeconds = sheflLifeSeconds;
		this.group = group;
		this.details = details;
	}
	
	public RoadHazardTemplate(Parcel in)
	{
		type = in.readInt();
		// urgent travels as one byte. writeToParcel writes 1 or 0, and any non-zero byte reads
		// back as true.
		urgent = in.readByte() != 0;
		radiusMeters = in.readInt();
		shelfLifeSeconds = in.readInt();
		// group and details are not checked for null on either the constructor or the Parcel path.
		group = in.readString();
		details = in.readString();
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
		dest.writeByte((byte) (urgent ? 1 : 0));
		dest.writeInt(radiusMeters);
		dest.writeInt(shelfLifeSeconds);
		dest.writeString(group);
		dest.writeString(details);
	}
	
	public String getMsg()
	{
		// type is right-aligned in two characters. Example: type 7, group "Ice" and details "Black
		// ice" yield " 7 - Ice: Black ice". A three-digit type widens the field.
		return String.format("%2d - %s: %s", type, group, details);
	}
	
	public static final Parcelable.Creator<RoadHazardTemplate> CREATOR = new Parcelable.Creator<RoadHazardTemplate>()
	{
		@Override
		public RoadHazardTemplate createFromParcel(Parcel source)
		{
			return new RoadHazardTemplate(source);
		}

		@Override
		public RoadHazardTemplate[] newArray(int size)
		{
			return new RoadHazardTemplate[size];
		}
	};
}
