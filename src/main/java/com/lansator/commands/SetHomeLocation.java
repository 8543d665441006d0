/*
 * Holds a home location as two ints scaled by one million, with getters for either the raw ints or
 * their decimal form.
 */
package com.lansator.commands;

public class SetHomeLocation extends LansatorDataType
{
	public static final String HOME_LOC_INTENT = "com.lansator.inthinchos.HOME_LOC";
	public static final String LAT = "lat", LNG = "lng";
	private int lat, lng;
	
	public SetHomeLocation()
	{
		lat = 0;
		lng = 0;
	}
	
	public SetHomeLocation(int lat, int lng)
	{
		this.lat = lat;
		this.lng = lng;
	}

	public int getLat()
	{
		return lat;
	}

	public int getLng()
	{
		return lng;
	}
	
	public double getDoubleLat()
	{
		// The int is divided by one million, so 47123456 gives 47.123456.
		return lat / 1000000.0;
	}

	public double getDoubleLng()
	{
		return lng / 1000000.0;
	}
}
