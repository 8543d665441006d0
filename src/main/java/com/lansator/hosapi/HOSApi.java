package com.lansator.hosapi;

import java.util.List;

/**
 * The HOS service is responsible for provide access to HOS records as well as performing various HOS computations such as available driving hours, available on duty hours, etc
 */
public interface HOSApi {
	
	/**
	 * Inserts HOS record for specified user into HOS database
	 * @param empID
	 * @param hosrJson
	 */
	public boolean addHosRecord(String empID, String hosrJson);
	
	/**
	 * Deletes HOS records for specified user since specified date from HOS database
	 * @param empID
	 * @param sinceTimeSec
	 */
	public boolean deleteHosRecords(String empID, long sinceTimeSec);
	
    /**
     * Retrieves all hosRecords for the specified employee
     * @param empID to retrieve records for
     */
    
    public List<HOSRecord> getHosRecs(String empID);

	/**
	 * Retrieve HOS records for the given empID
	 * @param empID: Employee on whose behalf to retrieve HOS records
	 * @return list of HOSRecord objects
	 */
	public java.util.List<HOSRecord> getHosRecords(String empID);
	
	/**
	 * Retrieve the last time a HOS summary was updated
	 * @return the time in seconds when the last update occurred.
	 */
	public int getLastSummaryUpdateTime(String empID);
	
	/**
	 * Retrieves the personal use mileage driven today
	 * @param empID: The employee on whose behalf the request is being made
	 * @return the personal use mileage of driver
	 */
	public int getPersonalUseMilesDriven(String empID, int vin);
	
	/**
	 * Returns the employee's remaining time as a String rather than a number. Callers get the text
	 * as the implementation formats it and parse it themselves.
	 */
	public String getTimeRemaining(String empID);
}
