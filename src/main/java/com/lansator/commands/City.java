/*
 * A parcelable pair of city and state strings. writeToParcel writes the city and then the state,
 * and CREATOR reads them back in that same order, so the two sides must always change together.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The city and state of a place, as kept in the cities history.
 */
public class City extends LansatorParcelable {
	private final String city;
	private final String state;

	public City(String city, String state) {
		this.city = city;
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(city);
		dest.writeString(state);
	}

	/**
	 * Reads in the order that writeToParcel writes; swapping either side would exchange city and
	 * state.
	 */
	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		public City createFromParcel(Parcel in) {
			String city = in.readString();
			String state = in.readString();
			return new City(city, state);
		}

		public City[] newArray(int size) {
			return new City[size];
		}
	};

	@Override
	public String toString() {
		// City "Austin" with state "TX" gives "Austin, TX"; a null part prints as the text "null".
		return city + ", " + state;
	}
}
