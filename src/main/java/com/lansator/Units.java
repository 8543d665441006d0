package com.lansator;

public class Units
{
    public static int miles2Kilometers (int miles )
    {
        return (int)(( miles * 1.609344 ) + .5);
    }

    public static int kilometers2Miles (int kilometers )
    {
        return (int)(( kilometers * .621371192 ) + .5);
    }
    
    public static int meters2Miles (int meters )
    {
        return (int)(( meters / 1609.34  ) + .5);
    }
    
    public static int meters2Feet (int meters )
    {
        return (int)(( meters / .3048 ) + .5);
    }
    
    public static int liters2Gallons (int liters )
    {
        return (int)Math.round((liters * .264172052));
    }
    
    public static int gallons2Liters (int gallons )
    {
        return  (int)Math.round(gallons * .378541178 * 10);
    }
}
