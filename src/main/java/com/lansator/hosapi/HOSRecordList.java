/*
 * Wraps a copy of a list of HOS records; getRecords returns that internal copy itself, so edits
 * made through it change this object.
 */
package com.lansator.hosapi;

import java.util.ArrayList;
import java.util.List;

public class HOSRecordList
{
    private final ArrayList<HOSRecord> records;
     
    public HOSRecordList(List<HOSRecord> recs) {
    	this.records = new ArrayList<HOSRecord>(recs.size());
    	for (HOSRecord r : recs){
    		this.records.add(r);
    	}
    }
    
    public List<HOSRecord> getRecords(){
    	return this.records;
    }
}
