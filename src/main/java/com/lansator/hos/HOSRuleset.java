/*
 * Lists the hours-of-service rulesets; each entry fixes an id, display name, waiting-time support,
 * distance unit, days to track, personal-use distance value and whether hours used are shown.
 * Callers map a stored id back to an entry with getRulesetFromID, then query the static
 * predicates, which classify a ruleset by comparing it against fixed groups of entries. The
 * predicates read only the entry passed in and keep no shared state.
 */
package com.lansator.hos;

public enum HOSRuleset
{
    /**
     * Ids here run 0 to 26 in declaration order; seven-argument entries use the first constructor
     * and six-argument ones the third, which fixes waitingTimeSupported to false.
     */
    HOS_RULE_US_8DAY(0,"US 8 DAY",false,"mi",8,-1,true),
    HOS_RULE_US_OIL_8DAY(1,"US OIL 8DAY",true,"mi",8,-1,true),
    HOS_RULE_CANADA(2,"CANADA","km",14,75,false),
    HOS_RULE_CANADA_60_DEGREES(3,"CANADA 60 DEGREES","km",14,75,false),
    HOS_RULE_US_HOME_OFFICE(4,"US HOME OFFICE",false,"mi",8,-1,true),
    HOS_RULE_CANADA_HOME_OFFICE(5,"CANADA HOME OFFICE","km",14,-1,false),
    HOS_RULE_TEXAS(6,"TEXAS OIL 7 DAY",true,"mi",8,-1,true),
    HOS_RULE_CANADA_OIL(7,"CANADA OIL",true,"mi",14,75,false),
    HOS_RULE_NONE(8,"NONE","mi",14,-1,false),
    HOS_RULE_CANADA_ALBERTA(9,"CANADA 2007 (ALBERTA)",true,"km",14,75,false),
    HOS_RULE_CANADA_CYCLE_1(10,"CANADA 2007 (CYCLE 1)","km",14,75,false),
    HOS_RULE_CANADA_CYCLE_2(11,"CANADA 2007 (CYCLE 2)","km",14,75,false),
    HOS_RULE_CANADA_60_DEGREES_CYCLE_1(12,"CANADA 2007 (60 DEGREES CYCLE 1)","km",14,75,false),
    HOS_RULE_CANADA_60_DEGREES_CYCLE_2(13,"CANADA 2007 (60 DEGREES CYCLE 2)","km",14,75,false),
    HOS_RULE_CANADA_OIL_2007(14,"CANADA 2007 (OIL)",true,"km",24,75,false),
    HOS_RULE_CANADA_OIL_60_DEGREES(15,"CANADA 2007 (60 DEGREES OIL)",true,"km",24,75,false),
    HOS_RULE_SLB_INTERNAL(16,"SLB INTERNAL","mi",8,-1,false),
    HOS_RULE_US_7DAY(17,"US 7 DAY","mi",8,-1,true),
    HOS_RULE_US_OIL_7DAY(18,"US OIL 7 DAY",true,"mi",8,-1,true),
    HOS_RULE_US_WATERWELL_7DAY(19,"US WATERWELL 7 DAY",true,"mi",8,-1,true),
    HOS_RULE_US_WATERWELL_8DAY(20,"US WATERWELL 8 DAY",true,"mi",8,-1,true),
    HOS_RULE_US_OIL_NO_WAIT_7DAY(21,"US OIL NO WAIT 7 DAY", true, "mi", 8, -1,true),
    HOS_RULE_US_OIL_NO_WAIT_8DAY(22,"US OIL NO WAIT 8 DAY", true, "mi", 8, -1,true),
    HOS_RULE_US_PASSENGER_CARRYING_8DAY(23,"US PASSENGER CARRYING 8 DAY", true, "mi", 8, -1,true),
    HOS_RULE_TEXAS_DOD15(24,"TEXAS OIL 7 DAY (driving/on-duty 15-hour limit)",true,"mi",8,-1,true),
    HOS_RULE_UNKNOWN(25,"Unknown",true,"mi",8,-1,true),
    HOS_NUMBER_OF_RULES(26,"",true,"mi",8,-1,true);
    

    

    private HOSRuleset(int id,String prettyName, boolean waitingTimeSupported, String unit, int daysToTrack, int maxPersonalUseDistance, boolean displayHoursUsed)
    {
        this.id = id;
        this.prettyName=prettyName;
        this.waitingTimeSupported = waitingTimeSupported;
        this.unit = unit;
        this.daysToTrack = daysToTrack;
        this.personalUseDistance = maxPersonalUseDistance;
        this.displayHoursUsed = displayHoursUsed;
    }

    /**
     * Takes no unit and stores the literal "units" in its place.
     */
    private HOSRuleset(int id,String prettyName, boolean waitingTimeSupported, int daysToTrack, int maxPersonalUseDistance, boolean displayHoursUsed)
    {
        this.id = id;
        this.prettyName=prettyName;
        this.waitingTimeSupported = waitingTimeSupported;
        this.unit = "units";
        this.daysToTrack = daysToTrack;
        this.personalUseDistance = maxPersonalUseDistance;
        this.displayHoursUsed = displayHoursUsed;
    }
    
    /**
     * Used by entries with no waiting-time flag, such as HOS_RULE_CANADA, which therefore report
     * waitingTimeSupported as false.
     */
    private HOSRuleset(int id,String prettyName, String unit, int daysToTrack, int maxPersonalUseDistance, boolean displayHoursUsed)
    {
        this.id = id;
        this.prettyName=prettyName;
        this.waitingTimeSupported = false;
        this.unit = unit;
        this.daysToTrack = daysToTrack;
        this.personalUseDistance = maxPersonalUseDistance;
        this.displayHoursUsed = displayHoursUsed;
    }
    
    /**
     * Scans every entry and matches on the id field rather than the ordinal; an id with no entry,
     * such as 27, yields HOS_RULE_UNKNOWN, while 26 matches HOS_NUMBER_OF_RULES.
     */
    public static HOSRuleset getRulesetFromID(int rulesetID)
    {
        for(HOSRuleset ruleset : HOSRuleset.values())
        {
            if(ruleset.id == rulesetID)
                return ruleset;
        }

        return HOS_RULE_UNKNOWN;
    }

    public final int id;

    public final String prettyName;

    public final boolean waitingTimeSupported;

    public final String unit;
    
    /**
     * Holds 8, 14 or 24 across the entries.
     */
    public final int daysToTrack;
    
    /**
     * Holds 75 or -1 across the entries.
     */
    public final int personalUseDistance;
    
    public final boolean displayHoursUsed;

    /**
     * Returns true only for ids 3, 5, 7 and 9 through 16: ids 0, 1, 2, 4, 6 and 8 are excluded one
     * by one and anything above 16 fails the last test, so HOS_RULE_CANADA (2) and
     * HOS_RULE_US_7DAY (17) both give false.
     */
    public static boolean isCanadian(HOSRuleset rs)
    {
        return rs.id != HOS_RULE_US_8DAY.id && rs.id != HOS_RULE_US_OIL_8DAY.id &&
               rs.id != HOS_RULE_CANADA.id && rs.id != HOS_RULE_US_HOME_OFFICE.id &&
               rs.id != HOS_RULE_TEXAS.id && rs.id != HOS_RULE_NONE.id && rs.id <= HOS_RULE_SLB_INTERNAL.id;
    }

    /**
     * Shares the exact id set of isCanadian, so changing that method changes this one too.
     */
    public static boolean hasPersonalUseDistanceLimit(HOSRuleset rs)
    {
        return isCanadian(rs);
    }

    /**
     * Names eight US rulesets; HOS_RULE_US_HOME_OFFICE and both Texas entries are not among them.
     */
    public static boolean hasPropertyCarryingExcemption(HOSRuleset rs)
    {
        return rs == HOS_RULE_US_7DAY ||
               rs == HOS_RULE_US_8DAY ||
               rs == HOS_RULE_US_OIL_7DAY ||
               rs == HOS_RULE_US_OIL_8DAY ||
               rs == HOS_RULE_US_OIL_NO_WAIT_7DAY ||
               rs == HOS_RULE_US_OIL_NO_WAIT_8DAY ||
               rs == HOS_RULE_US_WATERWELL_7DAY ||
               rs == HOS_RULE_US_WATERWELL_8DAY;
    }
    
    /**
     * Same eight US rulesets as hasPropertyCarryingExcemption, plus HOS_RULE_US_HOME_OFFICE.
     */
    public static boolean uses2013Rules(HOSRuleset rs)
    {    	
    	return (rs == HOS_RULE_US_7DAY ||
                rs == HOS_RULE_US_8DAY ||
                rs == HOS_RULE_US_OIL_7DAY ||
                rs == HOS_RULE_US_OIL_8DAY ||
                rs == HOS_RULE_US_OIL_NO_WAIT_7DAY ||
                rs == HOS_RULE_US_OIL_NO_WAIT_8DAY ||
                rs == HOS_RULE_US_WATERWELL_7DAY ||
                rs == HOS_RULE_US_WATERWELL_8DAY ||
                rs == HOS_RULE_US_HOME_OFFICE);
    }

    /**
     * Any ruleset not named in the cases, including HOS_RULE_UNKNOWN, falls through to false.
     */
    public static boolean isAltAccSleepAvailable(HOSRuleset rs)
    {
        switch(rs)
        {
            case HOS_RULE_CANADA_ALBERTA:
            case HOS_RULE_CANADA_OIL_2007:
            case HOS_RULE_CANADA_OIL_60_DEGREES:
            case HOS_RULE_US_OIL_8DAY:
            case HOS_RULE_US_OIL_7DAY:
            case HOS_RULE_US_OIL_NO_WAIT_7DAY:
            case HOS_RULE_US_OIL_NO_WAIT_8DAY:
            case HOS_RULE_US_HOME_OFFICE:
            case HOS_RULE_TEXAS:
            case HOS_RULE_TEXAS_DOD15:
                return true;

            default:
                return false;
        }
    }

    /**
     * Each of these three rulesets also returns true from isAltAccSleepAvailable, so a required
     * permit implies availability.
     */
    public static boolean isAltAccSleepPermitReqired(HOSRuleset rs)
    {
        return rs == HOS_RULE_CANADA_OIL_2007 || rs == HOS_RULE_CANADA_OIL_60_DEGREES || rs == HOS_RULE_CANADA_ALBERTA;
    }

}
