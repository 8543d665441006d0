/*
 * Wraps a TimeRemaining array for Parcel transfer, writing it as one untyped array and rebuilding
 * it through the Parcel constructor. Unlike the TextMsg and Trailer lists, an empty list is
 * accepted; the public constructors reject only null, though a parcel can still yield a null
 * array.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class TimeRemainingList extends LansatorParcelable {

	private final TimeRemaining [] timeRemaining;
	
	public TimeRemainingList(List<TimeRemaining> timeRemaining) {
		if (timeRemaining == null)
			throw new IllegalArgumentException();
		this.timeRemaining = new TimeRemaining [timeRemaining.size()];
		// toArray fills the presized array in place because its length matches the list size.
		timeRemaining.toArray(this.timeRemaining);
	}

	public TimeRemainingList(TimeRemaining [] timeRemaining) {
		if (timeRemaining == null)
			throw new IllegalArgumentException();
		// The caller's array is kept rather than copied, so later writes to it show through here.
		this.timeRemaining = timeRemaining;
	}

	/**
	 * readArray returns a plain Object[], so the elements are copied into a TimeRemaining[]. A
	 * null array read back stays null; copyOfArray returns null in that case.
	 */
	public TimeRemainingList(Parcel in) {
		Object [] items = in.readArray(TimeRemaining.class.getClassLoader());
		timeRemaining = (items == null) ? null : Arrays.copyOf(items, items.length, TimeRemaining[].class);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(timeRemaining);
	}

	public static final Parcelable.Creator<TimeRemainingList> CREATOR = new Parcelable.Creator<TimeRemainingList>() {
		public TimeRemainingList createFromParcel(Parcel in) {
			return new TimeRemainingList(in);
		}

		public TimeRemainingList[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
	};

    public TimeRemaining[] copyOfArray() {
        // The array is new, but the TimeRemaining objects inside it are shared.
        return timeRemaining == null ? null : Arrays.copyOf(timeRemaining, timeRemaining.length);
    }
}
