/*
 * Describes where and how to reach a tablet: return IP address, port, data name and frequency.
 * Fields start from initialiser defaults of port 8080, data "ivmmData" and freq 1, and each
 * constructor overrides only what it takes. The one-string constructor therefore keeps the other
 * three defaults. The Parcel form writes the four fields in a fixed order, and the Creator reads
 * them back in the same order.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class TabletInfo extends LansatorParcelable implements Comparable<TabletInfo>
{
	private String ipAddr = "";
	private int port = 8080;
	private String data = "ivmmData";
	private int freq = 1;

	public TabletInfo()
	{
		ipAddr = "";
		port = 8080;
		data = "ivmmData";
		freq = 1;
	}

	/**
	 * Copies each field through the getters and refuses a null source.
	 */
	public TabletInfo(TabletInfo t) throws IllegalArgumentException
	{
		if (t == null)
		{
			throw new IllegalArgumentException();
		}

		ipAddr = t.getReturnIPAddress();
		port = t.getPort();
		data = t.getData();
		freq = t.getFreq();
	}

	public TabletInfo(String ipAddr) throws IllegalArgumentException
	{
		if (ipAddr == null)
		{
			throw new IllegalArgumentException();
		}
		
		this.ipAddr = ipAddr;
	}
	
	public TabletInfo(String ipAddr, String data) throws IllegalArgumentException
	{
		if (ipAddr == null || data == null)
		{
			throw new IllegalArgumentException();
		}
		
		this.ipAddr = ipAddr;
		this.data = data;
	}

	public TabletInfo(String ipAddr, String data, int port) throws IllegalArgumentException
	{
		// Ports below zero are refused, but no upper bound is checked. The next constructor does
		// not check freq at all.
		if (ipAddr == null || data == null || port < 0)
		{
			throw new IllegalArgumentException();
		}
		
		this.ipAddr = ipAddr;
		this.data = data;
		this.port = port;
	}
	
	public TabletInfo(String ipAddr, String data, int port, int freq) throws IllegalArgumentException
	{
		if (ipAddr == null || data == null || port < 0)
		{
			throw new IllegalArgumentException();
		}
		
		this.ipAddr = ipAddr;
		this.data = data;
		this.port = port;
		this.freq = freq;
	}
	
	public String getReturnIPAddress()
	{
		return ipAddr;
	}
	
	public String getData()
	{
		return data;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public int getFreq()
	{
		return freq;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(ipAddr);
		dest.writeString(data);
		dest.writeInt(port);
		dest.writeInt(freq);
	}
	
	public static final Parcelable.Creator<TabletInfo> CREATOR = new Parcelable.Creator<TabletInfo>()
	{
		@Override
		public TabletInfo createFromParcel(Parcel source)
		{
			String returnIPAddress = source.readString();
			String data = source.readString();
			int port = source.readInt();
			int freq = source.readInt();
			// Goes through the checking constructor, so a null string or a negative port read from
			// the parcel raises IllegalArgumentException.
			return new TabletInfo(returnIPAddress, data, port, freq);
		}

		@Override
		public TabletInfo[] newArray(int size)
		{
			throw new UnsupportedOperationException();
		}
	};

	@Override
	public int compareTo(TabletInfo another)
	{
		return ipAddr.compareTo(another.ipAddr);
	}
}
