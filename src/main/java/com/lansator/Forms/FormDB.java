/*
 * Keeps one writable SQLite handle, opened in the constructor through FormDBHelper, and uses it to
 * read and write two tables: form definitions and filled-in instances. Each read builds a column
 * list and a parameterized where clause, queries, and copies cursor columns by position into
 * FormItem or InstanceItem objects. Saves turn an item back into ContentValues and choose between
 * update and insert. Call close when finished; after that each method returns null or false
 * without touching the database.
 */
package com.lansator.Forms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps the handle; all methods work on the same mDb, so an instance should be closed once and
 * then dropped.
 */
public class FormDB {
	
	/**
	 * Name and version are both passed to FormDBHelper in the constructor.
	 */
	public static final String DATABASE_NAME = "forms.db";
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * Shared by every method below; it is null only after close, because the constructor assigns
	 * it from getWritableDatabase.
	 */
	private SQLiteDatabase mDb;
	
	/**
	 * Trigger codes stored in the trigger column; TRIGGER_ALL is passed to getForms or
	 * getInstances to drop the trigger filter.
	 */
	public static int TRIGGER_ALL 			= -1;
	public static int TRIGGER_NONE 			= 0;
	public static int TRIGGER_PRETRIP 		= 1;
	public static int TRIGGER_POSTTRIP 		= 2;
	public static int TRIGGER_ROADHAZARD 	= 3;
	public static int TRIGGER_STOP 			= 4;
	
	
	public FormDB(Context ctx)
	{
		mDb = null;
		FormDBHelper dbHelper = new FormDBHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		// Opened once here and reused until close, so each query runs on the same connection.
		mDb = dbHelper.getWritableDatabase();
	}
	
	
	public void close()
	{
		if (mDb != null) {
			mDb.close();
			// Nulling the handle makes every method return null or false after close, instead of
			// using a closed database.
			mDb = null;
		} // if
	} // close
	
	
	// **********************************************************************
	// *** forms
	// ***
	
	public FormItem getFormByID(int formid)
	{
		if (mDb == null) {
			return null;
		} // if
		
		FormItem curForm = null;
		String qCols[] = {
			FormDBHelper.FIELD_STATUS,
			FormDBHelper.FIELD_TRIGGER,
			FormDBHelper.FIELD_NAME,
			FormDBHelper.FIELD_PATH,
			FormDBHelper.FIELD_MD5,
			FormDBHelper.FIELD_MODIFIED
		};
		// The id goes in as a bound argument rather than being formatted into the SQL text.
		String qWhere = String.format("%s=?", FormDBHelper.FIELD_FORMID);
		String qArgs[] = {
			Integer.toString(formid)
		};
		// Only the first matching row is read below; if no row has this formid, curForm stays null
		// and null is returned.
		Cursor resultSet = mDb.query(FormDBHelper.TABLE_FORM, qCols, qWhere, qArgs, null, null, null);
		try {
			if (resultSet.moveToFirst()) {
				// Indexes follow the order of qCols, so adding or reordering a column there means
				// renumbering these reads.
				int status			= resultSet.getInt(0);
				int trigger			= resultSet.getInt(1);
				String name 		= resultSet.getString(2);
				String path 		= resultSet.getString(3);
				String md5 			= resultSet.getString(4);
				String modifiedStr 	= resultSet.getString(5);

				curForm = new FormItem(formid, status, trigger, name, path, md5, modifiedStr);
			} // if
		} // try
		finally {
			// Closing in finally releases the cursor even when a getter throws.
			resultSet.close();
		}
		return curForm;
	} // getFormByID


	public FormItem[] getForms(int trigger, int status)
	{
		if (mDb == null) {
			return null;
		} // if
		
		FormItem[] curForms = null;
		String qCols[] = {
			FormDBHelper.FIELD_FORMID,
			FormDBHelper.FIELD_STATUS,
			FormDBHelper.FIELD_TRIGGER,
			FormDBHelper.FIELD_NAME,
			FormDBHelper.FIELD_PATH,
			FormDBHelper.FIELD_MD5,
			FormDBHelper.FIELD_MODIFIED
		};
		String qWhere = null;
		String qArgs[] = null;

		// Picks one of four where clauses; for example trigger 1 with STATUS_ALL becomes
		// "trigger=? AND status!=?" with args {"1", deleted status}, so deleted forms are left out
		// in that case but not when both filters are ALL.
		if (trigger == TRIGGER_ALL && status == FormItem.STATUS_ALL) {
			// all triggers & statuses
			qWhere = null;
			qArgs = null;
		} else if (trigger == TRIGGER_ALL) {
			// specific status, all triggers
			qWhere = String.format("%s=?", FormDBHelper.FIELD_STATUS);
			qArgs = new String[] { Integer.toString(status) };
		} else if (status == FormItem.STATUS_ALL) {
			// specific trigger, all statuses except deleted
			qWhere = String.format("%s=? AND %s!=?", FormDBHelper.FIELD_TRIGGER, FormDBHelper.FIELD_STATUS);
			qArgs = new String[] { Integer.toString(trigger), Integer.toString(FormItem.STATUS_DELETED) };
		} else {
			// specific trigger & status
			qWhere = String.format("%s=? AND %s=?", FormDBHelper.FIELD_TRIGGER, FormDBHelper.FIELD_STATUS);
			qArgs = new String[] { Integer.toString(trigger), Integer.toString(status) };
		} // if-else
		// Results come back in ascending formid order.
		String qOrder = FormDBHelper.FIELD_FORMID;
		
		Cursor resultSet = null;
		try {
			resultSet = mDb.query(FormDBHelper.TABLE_FORM, qCols, qWhere, qArgs, null, null, qOrder);
			if (resultSet != null && resultSet.moveToFirst()) {
				// The array is sized from the row count, so index never runs past its end inside
				// the loop.
				int numResults = resultSet.getCount();
				curForms = new FormItem[numResults];
				int index = 0;
				do {
					int formid			= resultSet.getInt(0);
					int curStatus		= resultSet.getInt(1);
					int curTrigger		= resultSet.getInt(2);
					String name 		= resultSet.getString(3);
					String path 		= resultSet.getString(4);
					String md5 			= resultSet.getString(5);
					String modifiedStr 	= resultSet.getString(6);

					curForms[index++] = new FormItem(formid, curStatus, curTrigger, name, path, md5, modifiedStr);
				} while (resultSet.moveToNext());
			} // if
		} // try
		catch (Throwable t) { t.printStackTrace(); }
		finally { 
			if (resultSet != null) {
				resultSet.close();
			} // if
		} // finally

		// No matching rows gives null, not an empty array, so callers must check for null.
		return curForms;
	} // getForms
	
	
	public boolean saveForm(FormItem formItem)
	{
		boolean success = false;
		// A form without an id cannot be saved, since the id is both the update key and the
		// inserted key.
		if (mDb == null || formItem.getFormid() == null) {
			return success;
		} // if
		
		// check the database for an existing form
		long rowID = 0;
		// The modified column is never written here, so it keeps whatever value the database gives
		// it.
		ContentValues values = new ContentValues(6);
		values.put(FormDBHelper.FIELD_STATUS, formItem.getStatus());
		values.put(FormDBHelper.FIELD_TRIGGER, formItem.getTrigger());
		values.put(FormDBHelper.FIELD_NAME, formItem.getName());
		values.put(FormDBHelper.FIELD_PATH, formItem.getPath());
		values.put(FormDBHelper.FIELD_MD5, formItem.getMd5());
		String whereClause = String.format("%s=?", FormDBHelper.FIELD_FORMID);
		String whereArgs[] = { Integer.toString(formItem.getFormid()) };
		// Update is tried first; a return of 0 means no row had this formid, which leads to an
		// insert below.
		int rowsUpdated = mDb.updateWithOnConflict(FormDBHelper.TABLE_FORM, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
		
		if (rowsUpdated == 0) {
			// no existing record, insert a new one
			values.put(FormDBHelper.FIELD_FORMID, formItem.getFormid());
			rowID = mDb.insert(FormDBHelper.TABLE_FORM, null, values);
		} // if
		else {
			// final result should match formid
			rowID = formItem.getFormid();
		} // else
		
		
		// insert gives -1 when it fails
		success = (rowID != 0 && rowID != -1);

		return success;
	} // saveForm
	
	
	// **********************************************************************
	// *** instances
	// ***
	
	public InstanceItem getInstanceByID(int instanceid)
	{
		if (mDb == null) {
			return null;
		} // if
		
		InstanceItem curInstance = null;
		// The instance id is not selected since it is the lookup key, so the indexes below are one
		// lower than in the other instance queries.
		String qCols[] = {
				FormDBHelper.FIELD_FORMID,
				FormDBHelper.FIELD_STOPID,
				FormDBHelper.FIELD_STATUS,
				FormDBHelper.FIELD_TRIGGER,
				FormDBHelper.FIELD_EMPID,
				FormDBHelper.FIELD_PATH,
				FormDBHelper.FIELD_MD5,
				FormDBHelper.FIELD_LAT,
				FormDBHelper.FIELD_LNG,
				FormDBHelper.FIELD_ODOMETER,
				FormDBHelper.FIELD_TIME_STARTED,
				FormDBHelper.FIELD_TIME_COMPLETED,
				FormDBHelper.FIELD_TIME_UPLOADED,
				FormDBHelper.FIELD_MODIFIED
			};
		String qWhere = String.format("%s=?", FormDBHelper.FIELD_INSTANCEID);
		String qArgs[] = {
			Integer.toString(instanceid)
		};
		Cursor resultSet = mDb.query(FormDBHelper.TABLE_INSTANCE, qCols, qWhere, qArgs, null, null, null);
		try {
			if (resultSet.moveToFirst()) {
				int formid 				= resultSet.getInt(0);
				int stopid 				= resultSet.getInt(1);
				int status 				= resultSet.getInt(2);
				int trigger 			= resultSet.getInt(3);
				String empid 			= resultSet.getString(4);
				String path 			= resultSet.getString(5);
				String md5 				= resultSet.getString(6);
				int lat 				= resultSet.getInt(7);
				int lng 				= resultSet.getInt(8);
				int odometer 			= resultSet.getInt(9);
				int timeStarted 		= resultSet.getInt(10);
				int timeCompleted 		= resultSet.getInt(11);
				int timeUploaded 		= resultSet.getInt(12);
				String modifiedStr 		= resultSet.getString(13);

				// Returns null when no row has this instance id.
				curInstance = new InstanceItem(instanceid, formid, stopid, status, trigger, empid, path, md5,
						lat, lng, odometer, timeStarted, timeCompleted, timeUploaded, modifiedStr);
			} // if
		} // try
		finally {
			resultSet.close();
		}
		return curInstance;
	} // getInstanceByID


	public InstanceItem getLastCompletedInstance(int trigger)
	{
		if (mDb == null) {
			return null;
		} // if
		
		InstanceItem curInstance = null;
		String qCols[] = {
				FormDBHelper.FIELD_INSTANCEID,
				FormDBHelper.FIELD_FORMID,
				FormDBHelper.FIELD_STOPID,
				FormDBHelper.FIELD_STATUS,
				FormDBHelper.FIELD_TRIGGER,
				FormDBHelper.FIELD_EMPID,
				FormDBHelper.FIELD_PATH,
				FormDBHelper.FIELD_MD5,
				FormDBHelper.FIELD_LAT,
				FormDBHelper.FIELD_LNG,
				FormDBHelper.FIELD_ODOMETER,
				FormDBHelper.FIELD_TIME_STARTED,
				FormDBHelper.FIELD_TIME_COMPLETED,
				FormDBHelper.FIELD_TIME_UPLOADED,
				FormDBHelper.FIELD_MODIFIED
		};
		// Matches the three finished statuses for one trigger; sorting by completion time
		// descending with limit 1 gives the most recently completed instance.
		String qWhere = String.format("(%s=? OR %s=? OR %s=?) AND %s=?",
				FormDBHelper.FIELD_STATUS, FormDBHelper.FIELD_STATUS, FormDBHelper.FIELD_STATUS, FormDBHelper.FIELD_TRIGGER);
		String qArgs[] = new String[] {
				Integer.toString(InstanceItem.STATUS_COMPLETED), Integer.toString(InstanceItem.STATUS_UPLOADED), Integer.toString(InstanceItem.STATUS_COMPLETED_FOB), Integer.toString(trigger)
		};
		String qOrderBy = String.format("%s DESC", FormDBHelper.FIELD_TIME_COMPLETED);
		String qLimit = "1";
		Cursor resultSet = mDb.query(FormDBHelper.TABLE_INSTANCE, qCols, qWhere, qArgs, null, null, qOrderBy, qLimit);
		try {
			if (resultSet.moveToFirst()) {
				int instanceid 			= resultSet.getInt(0);
				int formid 				= resultSet.getInt(1);
				int stopid 				= resultSet.getInt(2);
				int status 				= resultSet.getInt(3);
				// The parameter is reused to hold the row's trigger, which equals the requested
				// value because of the where clause.
				trigger 			= resultSet.getInt(4);
				String empid 			= resultSet.getString(5);
				String path 			= resultSet.getString(6);
				String md5 				= resultSet.getString(7);
				int lat 				= resultSet.getInt(8);
				int lng 				= resultSet.getInt(9);
				int odometer 			= resultSet.getInt(10);
				int timeStarted 		= resultSet.getInt(11);
				int timeCompleted 		= resultSet.getInt(12);
				int timeUploaded 		= resultSet.getInt(13);
				String modifiedStr 		= resultSet.getString(14);

				curInstance = new InstanceItem(instanceid, formid, stopid, status, trigger, empid, path, md5,
						lat, lng, odometer, timeStarted, timeCompleted, timeUploaded, modifiedStr);
			} // if
		} // try
		finally {
			resultSet.close();
		}
		return curInstance;
	} // getLastCompletedInstance



	
	public InstanceItem[] getInstances(int trigger, int status)
	{
		if (mDb == null) {
			return null;
		} // if
		
		InstanceItem[] curInstances = null;
		String qCols[] = {
				FormDBHelper.FIELD_INSTANCEID,
				FormDBHelper.FIELD_FORMID,
				FormDBHelper.FIELD_STOPID,
				FormDBHelper.FIELD_STATUS,
				FormDBHelper.FIELD_TRIGGER,
				FormDBHelper.FIELD_EMPID,
				FormDBHelper.FIELD_PATH,
				FormDBHelper.FIELD_MD5,
				FormDBHelper.FIELD_LAT,
				FormDBHelper.FIELD_LNG,
				FormDBHelper.FIELD_ODOMETER,
				FormDBHelper.FIELD_TIME_STARTED,
				FormDBHelper.FIELD_TIME_COMPLETED,
				FormDBHelper.FIELD_TIME_UPLOADED,
				FormDBHelper.FIELD_MODIFIED
			};
		String qWhere = null;
		String qArgs[] = null;

		// Unlike getForms, a specific trigger with STATUS_ALL applies no status filter, so deleted
		// instances are included.
		if (trigger == TRIGGER_ALL && status == InstanceItem.STATUS_ALL) {
			// all triggers & statuses
			qWhere = null;
			qArgs = null;
		} else if (trigger == TRIGGER_ALL) {
			// specific status, all triggers
			qWhere = String.format("%s=?", FormDBHelper.FIELD_STATUS);
			qArgs = new String[] { Integer.toString(status) };
		} else if (status == InstanceItem.STATUS_ALL) {
			// specific trigger, all statuses
			qWhere = String.format("%s=?", FormDBHelper.FIELD_TRIGGER);
			qArgs = new String[] {Integer.toString(trigger)};
		} else {
			// specific trigger & status
			qWhere = String.format("%s=? AND %s=?", FormDBHelper.FIELD_TRIGGER, FormDBHelper.FIELD_STATUS);
			qArgs = new String[] { Integer.toString(trigger), Integer.toString(status) };
		} // if-else
		// Results are in ascending instance id order.
		String qOrder = FormDBHelper.FIELD_INSTANCEID;

		// There is no catch here, so query or read errors reach the caller instead of being
		// printed.
		Cursor resultSet = mDb.query(FormDBHelper.TABLE_INSTANCE, qCols, qWhere, qArgs, null, null, qOrder);
		try {
			// No matching rows leaves curInstances null, which is what the caller gets.
			if (resultSet.moveToFirst()) {
				int numResults = resultSet.getCount();
				curInstances = new InstanceItem[numResults];
				int index = 0;
				do {
					int instanceid 			= resultSet.getInt(0);
					int formid 				= resultSet.getInt(1);
					int stopid 				= resultSet.getInt(2);
					int inststatus 			= resultSet.getInt(3);
					int insttrigger 		= resultSet.getInt(4);
					String empid 			= resultSet.getString(5);
					String path 			= resultSet.getString(6);
					String md5 				= resultSet.getString(7);
					int lat 				= resultSet.getInt(8);
					int lng 				= resultSet.getInt(9);
					int odometer 			= resultSet.getInt(10);
					int timeStarted 		= resultSet.getInt(11);
					int timeCompleted 		= resultSet.getInt(12);
					int timeUploaded 		= resultSet.getInt(13);
					String modifiedStr 		= resultSet.getString(14);

					curInstances[index++] = new InstanceItem(instanceid, formid, stopid, inststatus, insttrigger, empid, path, md5,
							lat, lng, odometer, timeStarted, timeCompleted, timeUploaded, modifiedStr);
				} while (resultSet.moveToNext());
			} // if
		} // try
		finally {
			resultSet.close();
		} // finally

		return curInstances;
	} // getInstances
	
	
	public boolean saveInstance(InstanceItem instance)
	{
		if (mDb == null) {
			return false;
		} // if

		boolean result = false;

		// The modified column is not written, the same as in saveForm.
		ContentValues values = new ContentValues(13);
		values.put(FormDBHelper.FIELD_FORMID, instance.getFormid());
		values.put(FormDBHelper.FIELD_STOPID, instance.getStopid());
		values.put(FormDBHelper.FIELD_STATUS, instance.getStatus());
		values.put(FormDBHelper.FIELD_TRIGGER, instance.getTrigger());
		values.put(FormDBHelper.FIELD_EMPID, instance.getEmpid());
		values.put(FormDBHelper.FIELD_PATH, instance.getPath());
		values.put(FormDBHelper.FIELD_MD5, instance.getMd5());
		values.put(FormDBHelper.FIELD_LAT, instance.getLat());
		values.put(FormDBHelper.FIELD_LNG, instance.getLng());
		values.put(FormDBHelper.FIELD_ODOMETER, instance.getOdometer());
		values.put(FormDBHelper.FIELD_TIME_STARTED, instance.getTimeStarted());
		values.put(FormDBHelper.FIELD_TIME_COMPLETED, instance.getTimeCompleted());
		values.put(FormDBHelper.FIELD_TIME_UPLOADED, instance.getTimeUploaded());
		
		Integer id = instance.getInstanceid();
		// A positive id counts as an existing row and is updated; an update that matches no row
		// returns false and does not fall back to insert.
		if (id != null  &&  id > 0) {
			// this appears to be a saved instance so we're trying to do an update
			String whereClause = String.format("%s=?", FormDBHelper.FIELD_INSTANCEID);
			String whereArgs[] = { Integer.toString(instance.getInstanceid()) };
			int rowsUpdated = mDb.updateWithOnConflict(FormDBHelper.TABLE_INSTANCE, values, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
			if (rowsUpdated > 0) {
				result = true;
			} // if
		} // if
		else {
			// this is a new instance so let's insert it
			values.put(FormDBHelper.FIELD_INSTANCEID, instance.getInstanceid());
			long rowID = mDb.insert(FormDBHelper.TABLE_INSTANCE, null, values);
			// insert returns -1 on failure, which leaves result false and the item's id unchanged.
			if (rowID > 0) {
				instance.setInstanceid((int)rowID);
				result = true;
			} // if
		} // else
		
		return result;
		
	} // saveInstance
	
	
	public boolean deleteInstance(int instanceid) {

		boolean success = false;
		
		// Ids that are not positive, or a closed handle, return false without running a query.
		if (instanceid > 0 && mDb != null) {
			String whereClause = String.format("%s=?", FormDBHelper.FIELD_INSTANCEID);
			String whereArgs[] = { Integer.toString(instanceid) };
			int rowsUpdated = mDb.delete(FormDBHelper.TABLE_INSTANCE, whereClause, whereArgs);
			// True when at least one row was removed; deleting an id that is not in the table
			// returns false.
			success = (rowsUpdated > 0);
		} // if
		
		return success;
	} // deleteInstance
	
	
} // FormDB

// eof
