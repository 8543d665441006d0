/*
 * Holds one form record (id, status, trigger, name, local file path, MD5 text and modified time)
 * and lets it cross Android component boundaries as a Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order, and CREATOR rebuilds items through that
 * constructor. compareTo orders items by formid.
 */
package com.lansator.Forms;

import android.os.Parcel;
import android.os.Parcelable;

/* 
 * Represents an individual report template detail record for system wide UI, report associations.
 * 
 */
public class FormItem implements Parcelable, Comparable<FormItem>
	{
	static public int STATUS_ALL = 0; 
	static public int STATUS_NEEDED = 1; 
	static public int STATUS_READY = 2; 
	static public int STATUS_DELETED = 3; 

    
    private Integer formid;
    private Integer status;
    private Integer trigger;
    private String name; 
    private String path;  // where on local device is forms xml definition file    
    private String md5;   // MD5 code to help ensure form is valid
    private String modified;
 
	public FormItem(int formid, int status, int trigger, String name, String path, String md5, String modified)
		{
		super();
		this.formid = formid;
		this.status = status;
		this.trigger = trigger;
		this.name = name;
		this.path = path;
		this.md5 = md5;
		this.modified = modified;
		}

	public FormItem(Parcel parcel)
		{
		// Fields are read back in exactly the order writeToParcel writes them (three ints, then
		// four strings); any change to one side must be mirrored here or values land in the wrong
		// fields.
		formid = parcel.readInt();
		status = parcel.readInt();
		trigger = parcel.readInt();
		name = parcel.readString();
		path = parcel.readString();
		md5 = parcel.readString();
		modified = parcel.readString();
		}
	
	@Override
	public int describeContents()
		{
		return 0;
		}

	@Override
	public void writeToParcel(Parcel dest, int flags)
		{
		// The Integer fields are unboxed here, so formid, status and trigger must be non-null when
		// an item is parcelled.
		dest.writeInt(formid);
		dest.writeInt(status);
		dest.writeInt(trigger);
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(md5);
		dest.writeString(modified);		
		}

	@Override
	public String toString()
		{
		return String.format("formid=%d, status=%d, trigger=%d, name=%s, path=%s, md5=%s, modified=%s",
				formid, status, trigger, name, path, md5, modified);
		}
	
	public Integer getFormid()
		{
		return formid;
		}

	public Integer getStatus()
		{
		return status;
		}

	public void setStatus(Integer status)
		{
		this.status = status;
		}

	public Integer getTrigger()
		{
		return trigger;
		}
	
	public String getName()
		{
		return name;
		}
	
	public void setName(String name)
		{
		this.name = name;
		}
	
	public String getPath()
		{
		return path;
		}
	
	public void setPath(String path)
		{
		this.path = path;
		}
	
	public String getMd5()
		{
		return md5;
		}
	
	public String getModified()
		{
		return modified;
		}

	/**
	 * Android finds this public static field by the name CREATOR when unparcelling, so the name
	 * and modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<FormItem> CREATOR = new Parcelable.Creator<FormItem>()
			{
				public FormItem createFromParcel(Parcel parcel)
					{
					return new FormItem(parcel);
					}

				public FormItem[] newArray(int s)
					{
					return new FormItem[s];
					}
			};

	/*
	 * Method to rank order forms by FORMID value
	 */
	@Override
	public int compareTo(FormItem another) {
		// A null argument or a null formid on it returns 1, so this item ranks after it. Otherwise
		// the result is the formid difference: formid 5 against 3 gives 2, so 5 sorts after 3.
		int ret = 1;
		if (another != null && another.formid != null) ret = formid.intValue() - another.formid.intValue();
		return ret;
	}
	}
