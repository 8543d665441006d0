/*
 * Immutable record of a fueling event: time, a position or a city and state, employee and fob
 * identifiers, odometer, and two fuel amounts. Each constructor fills the fields it takes and sets
 * the rest to 0 or the empty string. The getters return the stored values unchanged.
 */
package com.lansator.commands;

public class AddFuel extends LansatorDataType {

	public static final int NO_CHANGE = -1;
	/**
	 * Shared instance from the no-argument constructor: every number 0, every string empty.
	 */
	public static final transient AddFuel DEFAULT = new AddFuel();
	
	private final int time;
	private final int lat;
	private final int lng;
	private final String empID;
	private final String fob;
	private final int odometer;
	private final int fuelVehicle;
	private final int fuelTrailer;
	private final String city;
	private final String state;
	
	public AddFuel()
	{
		this.time = 0;
		this.lat = 0;
		this.lng = 0;
		this.empID = "";
		this.fob = "";
		this.odometer = 0;
		this.fuelVehicle = 0;
		this.fuelTrailer = 0;
		this.city = "";
		this.state = "";
	}

	/**
	 * Position-only form: odometer and both fuel amounts are 0, and fob, city and state are empty.
	 * A null empID throws IllegalArgumentException here, as in every constructor that takes
	 * arguments.
	 */
	public AddFuel(int time, int lat, int lng, String empID) throws IllegalArgumentException 
	{
		if (empID == null) throw new IllegalArgumentException();
		
		this.time = time;
		this.lat = lat;
		this.lng = lng;
		this.empID = empID;
		this.fob = "";
		this.odometer = 0;
		this.fuelVehicle = 0;
		this.fuelTrailer = 0;
		this.city = "";
		this.state = "";
	}	

	public AddFuel(int time, int lat, int lng, String empID, int odometer, int fuelVehicle, int fuelTrailer) throws IllegalArgumentException 
	{
		if (empID == null) throw new IllegalArgumentException();
		
		this.time = time;
		this.lat = lat;
		this.lng = lng;
		this.empID = empID;
		this.fob = "";
		this.odometer = odometer;
		this.fuelVehicle = fuelVehicle;
		this.fuelTrailer = fuelTrailer;
		this.city = "";
		this.state = "";
	}	

	/**
	 * Place is given as city and state instead of coordinates, so lat and lng are fixed at 0. city
	 * and state are stored without a null check, so getCity or getState can return null for
	 * objects built this way.
	 */
	public AddFuel(int time, String empID, int odometer, int fuelVehicle, int fuelTrailer, String city, String state) throws IllegalArgumentException 
	{
		if (empID == null) throw new IllegalArgumentException();
		
		this.time = time;
		this.lat = 0;
		this.lng = 0;
		this.empID = empID;
		this.fob = "";
		this.odometer = odometer;
		this.fuelVehicle = fuelVehicle;
		this.fuelTrailer = fuelTrailer;
		this.city = city;
		this.state = state;
	}	


	/**
	 * The forms that take a fob also reject a null fob; the other forms always store an empty one.
	 */
	public AddFuel(int time, int lat, int lng, String empID, String fob, int odometer, int fuelVehicle, int fuelTrailer) throws IllegalArgumentException 
	{
		if ((empID == null) || (fob == null)) throw new IllegalArgumentException();
		
		this.time = time;
		this.lat = lat;
		this.lng = lng;
		this.empID = empID;
		this.fob = fob;
		this.odometer = odometer;
		this.fuelVehicle = fuelVehicle;
		this.fuelTrailer = fuelTrailer;
		this.city = "";
		this.state = "";
	}	

	/**
	 * Same as the coordinate-free form above but with a fob; city and state again go unchecked.
	 */
	public AddFuel(int time, String empID, String fob, int odometer, int fuelVehicle, int fuelTrailer, String city, String state) throws IllegalArgumentException 
	{
		if ((empID == null) || (fob == null)) throw new IllegalArgumentException();
		
		this.time = time;
		this.lat = 0;
		this.lng = 0;
		this.empID = empID;
		this.fob = fob;
		this.odometer = odometer;
		this.fuelVehicle = fuelVehicle;
		this.fuelTrailer = fuelTrailer;
		this.city = city;
		this.state = state;
	}	


	public int getTime() {
		return time;
	}

	public int getLat() {
		return lat;
	}

	public int getLng() {
		return lng;
	}

	public String getEmpID() {
		return empID;
	}


	public String getFob() {
		return fob;
	}

	public int getOdometer() {
		return odometer;
	}

	public int getFuelVehicle() {
		return fuelVehicle;
	}

	public int getFuelTrailer() {
		return fuelTrailer;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}
}
