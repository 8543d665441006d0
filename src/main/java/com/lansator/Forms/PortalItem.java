/*
 * Describes one form in the list that getList parses, with Gson filling the public fields from
 * JSON keys of the same names; toString formats it for logging.
 */
package com.lansator.Forms;

public class PortalItem {
    public Integer formID;
    public String name;
    public Integer trigger;
    public String md5Hash;
    
    public PortalItem()
    {
        formID = null;
        name = null;
        trigger = null;
        md5Hash = null;
    }
    
    public PortalItem(Integer formID, String name, Integer trigger, String md5Hash)
    {
        this.formID = formID;
        this.name = name;
        this.trigger = trigger;
        this.md5Hash = md5Hash;
    }
    
    public String toString()
    {
        // String.format prints a null Integer as "null" under %d, so a partly filled item can
        // still be logged.
        return String.format("formid=%d, name=%s, trigger=%d, md5Hash=%s", formID, name, trigger, md5Hash);
    }
}
