/*
 * Wraps an ordered list of HosrDay objects so the whole set travels as one Parcelable. The list
 * and array constructors copy the element references in order, and the Parcel constructor rebuilds
 * each day through HosrDay.CREATOR.
 */
package com.lansator.hos;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.LansatorParcelable;

import java.util.ArrayList;
import java.util.List;

public class HosrDayList extends LansatorParcelable
{
    private final ArrayList<HosrDay> days = new ArrayList<HosrDay>();

    public HosrDayList()
    {
    }

    /**
     * A null list or array throws NullPointerException during iteration. Null elements are added
     * as they are.
     */
    public HosrDayList(List<HosrDay> list)
    {
        for (HosrDay day: list)
        {
            this.days.add(day);
        }
    }
    
    
    public HosrDayList(HosrDay[] array)
    {
        for (int i=0; i<array.length; i++)
        {
            days.add(array[i]);
        }
    }
    
    
    public HosrDayList(Parcel in)
    {
        in.readTypedList( this.days, HosrDay.CREATOR);
    }

    /**
     * Returns the internal list itself, so callers can add or remove days, and those changes
     * appear in the next writeToParcel.
     */
    public List<HosrDay> getHosrDays()
    {
        return this.days;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written in the form the Parcel constructor reads back
        dest.writeTypedList( this.days );
    }

    public static final Parcelable.Creator<HosrDayList> CREATOR = new Parcelable.Creator<HosrDayList>() 
    {
        @Override
        public HosrDayList createFromParcel(Parcel in)
        {
            return new HosrDayList(in);
        }
        
        @Override
        public HosrDayList[] newArray(int size)
        {
            return new HosrDayList[size];
        }
    };
}
