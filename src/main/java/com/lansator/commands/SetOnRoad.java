/*
 * Holds one on-road flag, which the no-argument constructor sets to true.
 */
package com.lansator.commands;

public class SetOnRoad extends LansatorDataType
{
	private final boolean isOnRoad;
	
	public SetOnRoad()
	{
		isOnRoad = true;
	}
	
	public SetOnRoad(boolean isOnRoad)
	{
		this.isOnRoad = isOnRoad;
	}
	
	public boolean isOnRoad()
	{
		return isOnRoad;
	}
}
