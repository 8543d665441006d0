package com.lansator;

import android.os.Parcel;

import com.lansator.commands.LansatorParcelable;

public class StringIdAux extends LansatorParcelable implements Comparable<StringIdAux>
{
    protected final String id;
    protected final String aux;
    
    public StringIdAux(String id, String aux)
    {
        this.id = id;
        this.aux = aux;
    }
    
    public StringIdAux(Parcel in)
    {
        id = in.readString();
        aux = in.readString();
    }
    
    public String getId()
    {
        return id;
    }

    public String getAux()
    {
        return aux;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(aux);        
    }

    @Override
    public int compareTo(StringIdAux another)
    {
        
        if (this.id == null)
        {
            return (another.id == null) ? 0 : -1;
        }
        else if (another.id == null)
        {
            return 1;
        }
        else
        {
            // both strings are not null
            return id.compareTo(another.id);
        }
    }
}
