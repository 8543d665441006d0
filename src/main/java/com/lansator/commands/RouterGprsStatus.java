/*
 * Immutable pair of flags saying whether a router's GPRS link is connected and whether roaming is
 * on. Both are false by default.
 */
package com.lansator.commands;

public class RouterGprsStatus extends LansatorDataType
{
	public enum RouterStatusField
	{
		/**
		 * Each constant carries a lowercase field name that getName returns.
		 */
		GPRS_CONNECTED("connected"), ROAMING_ENABLED("roaming");
		private final String name;

		private RouterStatusField(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	};
	
	private final boolean connected;
	private final boolean roaming;
	
	public RouterGprsStatus()
	{
		connected = false;
		roaming = false;
	}
	
	public RouterGprsStatus(boolean connected, boolean roaming)
	{
		this.connected = connected;
		this.roaming = roaming;
	}
	
	public boolean isConnected()
	{
		return connected;
	}
	
	public boolean isRoaming()
	{
		return roaming;
	}
}
