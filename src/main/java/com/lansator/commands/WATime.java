/*
 * Holds a time value and a totalTime value, and orders instances by time alone. Only time is
 * written to a Parcel, so an object read back has totalTime equal to time.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class WATime extends LansatorParcelable implements Comparable<WATime> {
	private final int totalTime;
	private final int time;
	
	public WATime() {
		time = totalTime = 0;		
	}

	public WATime(int time) throws IllegalArgumentException {
		// The single-value form sets both fields to the same number; for example, WATime(30) gives
		// time 30 and totalTime 30.
		totalTime = this.time = time;
	}

	public WATime(WATime tr) throws IllegalArgumentException {
		if (tr == null)
			throw new IllegalArgumentException();
		time = tr.getTime();
		// totalTime is taken from the source's time, not from its totalTime, so copying WATime(10,
		// 40) gives time 10 and totalTime 10.
		totalTime = time;
	}

	public WATime(int time, int totalTime) throws IllegalArgumentException {
		this.totalTime = totalTime;
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	public int getTotalTime() {
		return totalTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(time);
	}

	public static final Parcelable.Creator<WATime> CREATOR = new Parcelable.Creator<WATime>() {
		public WATime createFromParcel(Parcel in) {
			int time = in.readInt();
			return new WATime(time);
		}

		public WATime[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
	};

	@Override
	public int compareTo(WATime another) {
		return time - another.time;
	}
}
