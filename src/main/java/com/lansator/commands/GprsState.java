/*
 * Immutable GPRS availability flag; the no-argument form reports it unavailable.
 */
package com.lansator.commands;

public class GprsState extends LansatorDataType
{
	private final boolean mAvailable;
	public GprsState()
	{
		mAvailable = false;
	}
	
	public GprsState(boolean available)
	{
		mAvailable = available;
	}
	

	public boolean isAvailable() {
		return mAvailable;
	}

}
