package com.lansator;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansator.commands.LansatorParcelable;

public class Employee extends LansatorParcelable  implements Comparable<Employee>
{
    public static final String ID = "_id";
    public static final String DRIVERID = "driverID";
    public static final String EMPID = "empid";
    public static final String FOB = "fob";
    public static final String NAME = "name";
    
    public static final String   UPDATE_EMPLOYEE = "/ep/update/";
    public static final String ID_UPDATE_EMPLOYEE  = "/id/updateEmp";
    public static final String INSERT_EMPLOYEE = "/ep/insert";
    
    public static final String DELETE_EMPLOYEE = "/ep/delete/";
    
    
    public static final String GET_EMPLOYEE_BY_EMPID = "/ep/getByEmpid";
    public static final String GET_EMPLOYEE_BY_FOB = "/ep/getByFOB";
    public static final String GET_EMPLOYEE_BY_ID = "/ep/getByID";
    public static final String GET_EMPLOYEE_BY_DRIVERID = "/ep/getByDriverID";
    
    
    private Integer id;
    private Integer driverID;
    private String empid;
    private String fob;
    private String name;
    
    public static final transient Employee NO_EMPLOYEE = new Employee(-1, -1, "", "", "");

    public Employee(Integer id, Integer driverID, String empid, String fob, String name) 
    {
        this.id = id;
        this.driverID = driverID;
        this.empid = empid;
        this.fob = fob;
        this.name = name;
    }
    public Employee(Integer driverID, String empid, String fob, String name) 
    {
        this.id = null;
        this.driverID = driverID;
        this.empid = empid;
        this.fob = fob;
        this.name = name;
    }
    
    public Employee(Parcel in)
    {
        id = (Integer) in.readValue(null);
        driverID = in.readInt();
        empid = in.readString();
        fob = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // id is null for an employee built without one, so it travels as a value
        dest.writeValue(id);
        dest.writeInt(driverID);
        dest.writeString(empid);
        dest.writeString(fob);
        dest.writeString(name);
    }

    @Override
    public int compareTo(Employee another)
    {
        int pos = compareIntegers(this.id, another.id);
        if (pos == 0)
        {
            pos = compareIntegers(this.driverID, another.driverID);
            if (pos == 0)
            {
                pos = compareStrings(this.empid, another.empid);
                if (pos == 0)
                {
                    pos = compareStrings(this.fob, another.fob);
                    if (pos == 0)
                    {
                        pos = compareStrings(this.name, another.name);
                    }
                }
            }
        }
        return pos;
    }

    private int compareIntegers(Integer i1, Integer i2)
    {
        int pos = 0;
        if (i1 != null && i2 != null)
        {
            pos = i1.compareTo(i2);
        }
        else
        {
            if (i1 != null)
            {
                pos = 1;
            }
            else if (i2 != null)
            {
                pos = -1;
            }
        }
        return pos;
    }

    private int compareStrings(String s1, String s2)
    {
        int pos = 0;
        if (s1 != null && s2 != null)
        {
            pos = s1.compareTo(s2);
        }
        else
        {
            if (s1 != null)
            {
                pos = 1;
            }
            else if (s2 != null)
            {
                pos = -1;
            }
        }
        return pos;
    }

    public Integer getId()
    {
        return id;
    }

    public Integer getDriverID()
    {
        return driverID;
    }

    public String getEmpid()
    {
        return empid;
    }

    public String getFOB()
    {
        return fob;
    }

    public String getName()
    {
        return name;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public void setDriverID(Integer driverID)
    {
        this.driverID = driverID;
    }

    public void setEmpid(String empID)
    {
        this.empid = empID;
    }

    public void setFOB(String FOB)
    {
        this.fob = FOB;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    public static final Parcelable.Creator<Employee> CREATOR = new Parcelable.Creator<Employee>()
    {
        @Override
        public Employee createFromParcel(Parcel in)
        {
            return new Employee(in);
        }
        
        @Override
        public Employee[] newArray(int size)
        {
            return new Employee[size];
        }
    };
}
