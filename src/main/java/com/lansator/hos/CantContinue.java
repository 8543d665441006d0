/*
 * Carries one int reason code, fixed at construction, chosen from the consecutive constants
 * declared here.
 */
package com.lansator.hos;

public class CantContinue
{
    
    public static final int NO_HOURS = 1;
    /**
     * Each code counts up from NO_HOURS, so these run 1 through 5.
     */
    public static final int UNSAFE_VEHICLE = NO_HOURS+1;
    public static final int CARGO_NOT_ALLOWED = UNSAFE_VEHICLE+1;
    public static final int LICENSE_ISSUES = CARGO_NOT_ALLOWED+1;
    public static final int INSPECTION_OK = LICENSE_ISSUES+1;
        
    public CantContinue(int reason)
    {
        super();
        this.reason = reason;
    }
    public int getReason()
    {
    
        return reason;
    }
    
    private int reason;
    
}
