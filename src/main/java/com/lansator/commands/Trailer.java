/*
 * Wraps a single trailer ID string, which is written to a Parcel as one string and read back
 * through the checked constructor. Instances are ordered by plain string comparison of their IDs.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class Trailer extends LansatorParcelable implements Comparable<Trailer> {
	private final String trailerID;

	public Trailer() {
		// The default instance uses an empty ID rather than null, so compareTo never meets a null
		// field.
		trailerID = "";
	}

	public Trailer(String trailerID) throws IllegalArgumentException {
		if (trailerID == null)
			throw new IllegalArgumentException();
		this.trailerID = trailerID;
	}

	public Trailer(Trailer o) throws IllegalArgumentException {
		if (o == null)
			throw new IllegalArgumentException();
		this.trailerID = new String(o.getTrailerID());
	}

	public String getTrailerID() {
		return trailerID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(trailerID);
	}

	public static final Parcelable.Creator<Trailer> CREATOR = new Parcelable.Creator<Trailer>() {
		public Trailer createFromParcel(Parcel in) {
			String trailerID = in.readString();
			// A null string read back makes this constructor throw IllegalArgumentException.
			return new Trailer(trailerID);
		}

		public Trailer[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
	};

	@Override
	public int compareTo(Trailer another) {
		return trailerID.compareTo(another.trailerID);
	}
}
