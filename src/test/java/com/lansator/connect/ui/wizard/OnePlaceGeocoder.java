/*
 * Robolectric shadow whose getFromLocation ignores the position and maxResults and always returns
 * one US Address with CITY as locality and STATE as admin area.
 */
package com.lansator.connect.ui.wizard;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Test shadow of Android's Geocoder that finds one city at any position, whichever Geocoder asks
 * (Robolectric's ShadowGeocoder answers only the instance it was given).
 */
@Implements(Geocoder.class)
public class OnePlaceGeocoder {
	public static final String CITY = "Salt Lake City";
	public static final String STATE = "Utah";

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address place = new Address(Locale.US);
		place.setLocality(CITY);
		place.setAdminArea(STATE);
		// singletonList is immutable, so a caller that adds to the result gets
		// UnsupportedOperationException.
		return Collections.singletonList(place);
	}
}
