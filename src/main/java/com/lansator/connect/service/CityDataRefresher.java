/*
 * Turns the stored position into a city entry. The micro-degree coordinates are scaled to degrees,
 * reverse-geocoded to at most one address, and wrapped in a City under the "cities" key of a
 * change bundle.
 */
package com.lansator.connect.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;

import com.lansator.commands.City;

import java.io.IOException;
import java.util.List;

/**
 * Finds the city and state of the DataStore's position (micro-degrees) with Android's Geocoder.
 */
public class CityDataRefresher implements DataRefresher {

	/**
	 * Returns {"cities": City}, or null when the Geocoder knows no city there.
	 */
	@Override
	public Bundle refresh(Context ctx, DataStore dataStore) {
		Bundle changes = null;
		// Micro-degrees to degrees: 37774900 becomes 37.7749.
		double lat = dataStore.getLatitude() / 1e6;
		double lng = dataStore.getLongitude() / 1e6;
		try {
			List<Address> addresses = new Geocoder(ctx).getFromLocation(lat, lng, 1);
			// An address without a locality gives no entry, so the result stays null; the admin
			// area may still be null.
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
				Address address = addresses.get(0);
				changes = new Bundle();
				changes.putParcelable("cities", new City(address.getLocality(), address.getAdminArea()));
			}
		} catch (IOException e) {
			// A geocoder failure is only logged, and null is returned, as for an unknown place.
			Log.e("lansatorConnect", String.format("CityDataRefresher: geocoder failed, %s", e.getLocalizedMessage()));
		}
		return changes;
	}
}
