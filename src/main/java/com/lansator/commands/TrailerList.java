/*
 * Holds a non-empty Trailer array and moves it through a Parcel as one untyped array. Both
 * constructors reject null or empty input, and this also applies when the creator reads back a
 * null or empty array.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrailerList extends LansatorParcelable {
	private final Trailer [] trailers;
	
	public TrailerList(List<Trailer> list) throws IllegalArgumentException {
		if (list == null || list.size() == 0)
			throw new IllegalArgumentException();
		// Copies the list's references into a new array, so later changes to the list do not reach
		// this object.
		trailers  = new Trailer[list.size()];
		for (int i=0; i<trailers.length; ++i)
			trailers[i] = list.get(i);
	}

	public TrailerList(Trailer [] array) throws IllegalArgumentException {
		if (array == null || array.length == 0)
			throw new IllegalArgumentException();
		// The caller's array is kept as it is, so later writes to it show through here and in
		// writeToParcel.
		trailers  = array;
	}

	public Trailer [] getTrailerArray() {
		Trailer [] array = new Trailer[trailers.length];
		System.arraycopy(trailers, 0, array, 0, trailers.length);
		return array;
	}

	public List<Trailer> getTrailers() {
		List<Trailer> l = new ArrayList<Trailer>(trailers.length);
		for (Trailer o : trailers)
			l.add(new Trailer(o));
		return l;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(trailers);
	}

	public static final Parcelable.Creator<TrailerList> CREATOR = new Parcelable.Creator<TrailerList>() {
		public TrailerList createFromParcel(Parcel in) {
			// readArray returns a plain Object[], so the elements are copied into a Trailer[]
			Object [] items = in.readArray(Trailer.class.getClassLoader());
			Trailer [] trailers = (items == null) ? null : Arrays.copyOf(items, items.length, Trailer[].class);
			return new TrailerList(trailers);
		}

		public TrailerList[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
	};
}
