/*
 * Parcelable employee identifier with a return IP address and port, ordered by the identifier
 * alone. Every constructor except the Parcel one rejects a null identifier, and the port defaults
 * to 8080 when not given.
 */
package com.lansator.commands;

import android.os.Parcel;
import android.os.Parcelable;

public class EmpID extends LansatorParcelable implements Comparable<EmpID> 
{
	/**
	 * Fixed marker string; compareTo gives it no special treatment.
	 */
	public static final String ALL = "**ALL**";
	
	private final String empID;
	private final String ipAddr;
	private final int port;
	

	public EmpID()
	{
		this.empID = "";
		this.ipAddr = "";
		this.port = 8080;
	}
	
	public EmpID(String empID) throws IllegalArgumentException 
	{
		if (empID == null)
			throw new IllegalArgumentException();
		this.empID = empID;
		this.ipAddr = "";
		this.port = 8080;
	}
	
	/**
	 * ip is not null-checked, and the copy constructor's new String on the address would throw
	 * NullPointerException when copying such an instance.
	 */
	public EmpID(String empID, String ip, int port) throws IllegalArgumentException 
	{
		if (empID == null)
			throw new IllegalArgumentException();
		this.empID = empID;
		this.ipAddr = ip;
		this.port = port;
	}
	
	public EmpID(EmpID tr) throws IllegalArgumentException
	{
		if (tr == null)
			throw new IllegalArgumentException();
		this.empID = new String(tr.getEmpID());
		this.ipAddr = new String(tr.getReturnIPAddress());
		this.port = tr.getReturnPort();
	}
	
	public EmpID(Parcel source) 
	{
		empID = source.readString();
		ipAddr = source.readString();
		port = source.readInt();
	}
		
	
	public String getEmpID() {
		return empID;
	}
	public String getReturnIPAddress() {
		return ipAddr;
	}
	public int getReturnPort() {
		return port;
	}

    @Override
    public int describeContents() 
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
        out.writeString(empID);
        out.writeString(ipAddr);
        out.writeInt(port);
    }

    /**
     * newArray throws UnsupportedOperationException, so arrays cannot be built through this
     * creator.
     */
    public static final Parcelable.Creator<EmpID> CREATOR = new Parcelable.Creator<EmpID>() {
        @Override
		public EmpID createFromParcel(Parcel source) {
            return new EmpID(source);
        }

        @Override
		public EmpID[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

	/**
	 * Compares only empID, lexicographically, so two instances that differ only in address or port
	 * compare as 0.
	 */
	@Override
	public int compareTo(EmpID another) {
		return empID.compareTo(another.empID);
	}
	
	
}
