/*
 * Wraps one string of data with no checks on it.
 */
package com.lansator.commands;

public class SatForwardComand extends LansatorDataType
{
	public final String data;
	
	public SatForwardComand(String data)
	{
		this.data = data;
	}
}
