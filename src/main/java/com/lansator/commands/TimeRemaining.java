/*
 * Carries an employee ID with three integer counts: a fixed when value, plus driving and onduty
 * values that the setters can change later. writeToParcel writes one string and three ints, and
 * the creator reads them back in that same order, so the two must change together. Instances are
 * ordered by employee ID alone.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeRemaining extends LansatorParcelable implements Comparable<TimeRemaining> {
	private final String empID;
	private final int when;
	private int driving;
	private int onduty;
	
	public TimeRemaining() {
		// The default instance has an empty ID and all counts zero.
		empID = "";
		when = driving = onduty = 0;
	}

	public TimeRemaining(String empID, int when, int driving, int onduty) throws IllegalArgumentException {
		if (empID == null)
			throw new IllegalArgumentException();
		this.empID = empID;
		this.when = when;
		this.driving = driving;
		this.onduty = onduty;
	}

	public TimeRemaining(TimeRemaining tr) throws IllegalArgumentException {
		if (tr == null)
			throw new IllegalArgumentException();
		// getEmpID cannot return null here, because every constructor leaves empID non-null.
		empID = new String(tr.getEmpID());
		when = tr.getWhen();
		driving = tr.getDriving();
		onduty = tr.getOnduty();
	}

	public String getEmpID() {
		return empID;
	}

	public int getWhen() {
		return when;
	}

	public int getDriving() {
		return driving;
	}

	public int getOnduty() {
		return onduty;
	}

	public void setDriving(int driving) {
		this.driving = driving;
	}

	public void setOnduty(int onduty) {
		this.onduty = onduty;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(empID);
		dest.writeInt(when);
		dest.writeInt(driving);
		dest.writeInt(onduty);
	}

	public static final Parcelable.Creator<TimeRemaining> CREATOR = new Parcelable.Creator<TimeRemaining>() {
		public TimeRemaining createFromParcel(Parcel in) {
			String empID = in.readString();
			int when = in.readInt();
			int driving = in.readInt();
			int onduty = in.readInt();
			// A null string read back makes this constructor throw IllegalArgumentException.
			return new TimeRemaining(empID, when, driving, onduty);
		}

		public TimeRemaining[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
	};

	@Override
	public int compareTo(TimeRemaining another) {
		// Two entries with the same ID compare as equal even when their counts differ.
		return empID.compareTo(another.empID);
	}
}
