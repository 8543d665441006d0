package com.lansator.Forms;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the forms database at DB_VERSION, creates the form and instance tables, and upgrades the
 * instance table one version step at a time.
 */
public class FormDBHelper extends SQLiteOpenHelper
    {
    // following are the currently active DB version number and table names                     
    public static int        DB_VERSION       =  4;
    public static String	  TABLE_FORM	   = "form";
    public static String	  TABLE_INSTANCE   = "instance";
    
    public static String 	  FIELD_EMPID 		   = "empid";
    public static String 	  FIELD_FORMID 		   = "formid";
    public static String 	  FIELD_INSTANCEID	   = "instanceid";
    public static String 	  FIELD_LAT 		   = "lat";
    public static String 	  FIELD_LNG 		   = "lng";
    public static String 	  FIELD_MD5 		   = "md5";
    public static String 	  FIELD_MODIFIED 	   = "modified";
    public static String 	  FIELD_NAME		   = "name";
    public static String 	  FIELD_ODOMETER 	   = "odometer";
    public static String 	  FIELD_PATH 		   = "path";
    public static String 	  FIELD_STATUS 		   = "status";
    public static String 	  FIELD_STOPID 		   = "stopid";
    public static String 	  FIELD_TIME_STARTED   = "timestarted";
    public static String 	  FIELD_TIME_COMPLETED = "timecompleted";
    public static String 	  FIELD_TIME_UPLOADED  = "timeuploaded";
    public static String 	  FIELD_TRIGGER 	   = "trigger";
    
    /*
     * 
     * Generic algorithm to upgrade to a new version N where N+1 contains database changes: 
     *    (These are generic SQLITE commands are actual table and field names are needed in many spots)
     *    
     * if (oldVersion < N+1) {   // this is the step to move database to version N+1				  
     * 		db.execSQL("ALTER TABLE <table> RENAME TO temp_<table>");  // rename existing table
     * 		createTable(db, "<table>", create SQL to to FINAL table = N+1, false); // create new table
     * 		db.execSQL("INSERT INTO <table> " +  // copy old data into the new layout
     * 		       " (<new table fields>>) " +
     * 		       " SELECT " +
     * 		       " <old table fields>" +
     * 		       " FROM temp_<table>");
     * 		db.execSQL("UPDATE <table> SET <field>=0 WHERE <field> IS NULL");   // update any new not null fields as needed
     * 		db.execSQL("DROP TABLE temp_<table>");						// delete old data
     * 		createModifiedTrigger(db, "<table>");						// update trigger is last
     * 		}
     */

	public FormDBHelper(Context context, 
					    String name,
			            SQLiteDatabase.CursorFactory factory,
			            int version)
		{
		// replace the version arg with the appropriate DB_Version global
		// to construct the form following the SQLiteOpenHelper constructor JavaDocs
		
		super(context, name, factory, DB_VERSION);
		}

	// method to generate SQL string to create FINAL format version of FORM table used to upgrade/create DB
	private String createFormSql()
		{
		// formid INTEGER PRIMARY KEY is the rowid, so it is unique. modified defaults to the
		// insert time, and the trigger keeps it current on update.
		final String CREATE_TABLE = 
				"CREATE TABLE %s (%s INTEGER PRIMARY KEY, " +
				"%s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s text, " +
				"%s TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
		// Arguments must follow the %s order above: one table name, then seven column names.
		return String.format(CREATE_TABLE, 
				TABLE_FORM,
				FIELD_FORMID,
				FIELD_STATUS, FIELD_TRIGGER, FIELD_NAME, FIELD_PATH, FIELD_MD5,
				FIELD_MODIFIED
				);
		}

	// method to generate SQL string to create FINAL format version of INSTANCE table used to upgrade/create DB
	private String createInstanceSql()
		{
		// AUTOINCREMENT means SQLite never reuses an instanceid, even after rows are deleted.
		// Empid, path and md5 fall in the three TEXT slots, and every other column is INTEGER. The
		// upgrade steps always build this final layout, not an intermediate one.
		final String CREATE_TABLE = 
				"CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s TEXT, " +
				"%s INTEGER, %s INTEGER, " +
				"%s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, " +
				"%s TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
		// Sixteen arguments for sixteen %s, in column order.
		return String.format(CREATE_TABLE, 
				TABLE_INSTANCE,
				FIELD_INSTANCEID,
				FIELD_FORMID, FIELD_STOPID, FIELD_STATUS, FIELD_TRIGGER, FIELD_EMPID, FIELD_PATH, FIELD_MD5,
				FIELD_LAT, FIELD_LNG, FIELD_ODOMETER,  
				FIELD_TIME_STARTED, FIELD_TIME_COMPLETED, FIELD_TIME_UPLOADED, FIELD_MODIFIED);
		}
	
	/*
	 *  Method to create standard Modified field update trigger
	 */
	private void createModifiedTrigger(SQLiteDatabase db, String table)
		{
		// Named update_<table>, so it can only be created once per name. The UPDATE inside does
		// not re-fire the trigger because SQLite leaves recursive triggers off by default.
		final String UPDATE_MODIFIED_TRIGGER = 
				"CREATE TRIGGER update_%s BEFORE UPDATE ON %s " +
				"BEGIN UPDATE %s SET modified = DATETIME('now') WHERE rowid = new.rowid; " +
				"END;";
		String s = String.format(UPDATE_MODIFIED_TRIGGER, table, table, table);
		db.execSQL(s);		
		}


	/*
	 *  Mechanism to create a table and optionally the modified update trigger if not already existing
	 */
	private boolean createTable(SQLiteDatabase db,
			                    String table,
			                    String sqlcreate,
			                    boolean createmodifiedtrigger)
		{
		// determine if table already exists
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' and name='" + table + "'", null);
		// False means the table already existed, so neither the table nor its trigger is created
		// again.
		boolean newtable = false;
		try
			{
			if (c.getCount() == 0)
				{
				// if table NOT created, then go ahead and create it
				db.execSQL(sqlcreate);
				newtable = true;
				}
			}
		finally
			{
			c.close();
			}
		// Only a newly created table gets the trigger, so an existing update_<table> is never
		// duplicated.
		if (newtable && createmodifiedtrigger) createModifiedTrigger(db, table);
		return newtable;
		}
	

	@Override
	public void onCreate(SQLiteDatabase db)
		{
		// Create tables if needed, parameters passed are table name, SQL Create Table, add modified trigger
			{
			// False only means the table already exists, so there is nothing more to do.
			if (!createTable(db, TABLE_FORM, createFormSql(), true))
				{
				}
			
			if (!createTable(db, TABLE_INSTANCE, createInstanceSql(), true))
				{
				}			
			}
		}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		// Steps below run in ascending order. A version-1 database passes all three, and the table
		// is rebuilt and copied each time.
		Log.i(FormManager.TAG, String.format("forms DB onUpgrade: old=%d, new=%d", oldVersion, newVersion));
		
		// note that DB version numbers are identified with each upgrade
		if (oldVersion < 2)  // this is the step to move database to version 2
			{
			// The rename keeps the old rows and moves update_instance with them. createTable then
			// finds no "instance" table and builds the final layout.
			db.execSQL("ALTER TABLE " + TABLE_INSTANCE + " " +
					   "RENAME TO temp_" + TABLE_INSTANCE
					   );
			// No trigger here: the name update_instance is still held by the temp table until it
			// is dropped.
			boolean b = createTable(db, TABLE_INSTANCE, createInstanceSql(), false);
			if (b)
				{
				// copy old fields; 'empid', 'stopid' and 'timestarted' are not copied
				db.execSQL("INSERT INTO " + TABLE_INSTANCE + " " +
				           " (" + FIELD_INSTANCEID + "," + FIELD_FORMID + "," + FIELD_STATUS + "," + FIELD_TRIGGER + "," +
				                  FIELD_PATH + "," + FIELD_MD5 + "," + FIELD_LAT + "," + FIELD_LNG + "," + 
				                  FIELD_ODOMETER + "," + FIELD_TIME_COMPLETED + "," + FIELD_TIME_UPLOADED + "," + FIELD_MODIFIED + 
				           ")" +
				           " SELECT " + FIELD_INSTANCEID + "," + FIELD_FORMID + "," + FIELD_STATUS + "," + FIELD_TRIGGER + "," +
				           				FIELD_PATH + "," + FIELD_MD5 + "," + FIELD_LAT + "," + FIELD_LNG + "," + 
				           				FIELD_ODOMETER + "," + FIELD_TIME_COMPLETED + "," + FIELD_TIME_UPLOADED + "," + FIELD_MODIFIED +
				           " FROM temp_" + TABLE_INSTANCE);
				// Version 1 had no empid column, so copied rows get the text 'unknown'.
				db.execSQL("UPDATE " + TABLE_INSTANCE + " " +
						   "SET " + FIELD_EMPID + "='unknown' WHERE " + FIELD_EMPID + " IS NULL");
				// Dropping the temp table also drops its trigger, which frees the name for the
				// next line.
				db.execSQL("DROP TABLE temp_" + TABLE_INSTANCE);
				createModifiedTrigger(db, TABLE_INSTANCE);
				}
			else
				{
				// Renaming back leaves the old table and its trigger under the expected name.
				Log.e(FormManager.TAG, "onUpgrade2: Failed to create a new Instance table");
				db.execSQL("ALTER TABLE temp_" + TABLE_INSTANCE + " " +
				   		   "RENAME TO " + TABLE_INSTANCE
				   		   );
				}
			}
		if (oldVersion < 3)  // this is the step to move database to version 3
			{
			db.execSQL("ALTER TABLE " + TABLE_INSTANCE + " " +
					   "RENAME TO temp_" + TABLE_INSTANCE
					   );
			// Same rename, rebuild and copy as the step above. Empid now exists in the source
			// table and is copied.
			boolean b = createTable(db, TABLE_INSTANCE, createInstanceSql(), false);
			if (b)
				{
				// copy old fields except 'stopid' and 'timestarted'
				db.execSQL("INSERT INTO " + TABLE_INSTANCE + " " +
				           " (" + FIELD_INSTANCEID + "," + FIELD_FORMID + "," + FIELD_STATUS + "," + FIELD_TRIGGER + "," +
				                  FIELD_EMPID + "," + FIELD_PATH + "," + FIELD_MD5 + "," + FIELD_LAT + "," + FIELD_LNG + "," + 
				                  FIELD_ODOMETER + "," + FIELD_TIME_COMPLETED + "," + FIELD_TIME_UPLOADED + "," + FIELD_MODIFIED + 
				           ")" +
				           " SELECT " + FIELD_INSTANCEID + "," + FIELD_FORMID + "," + FIELD_STATUS + "," + FIELD_TRIGGER + "," +
				           				FIELD_EMPID + "," + FIELD_PATH + "," + FIELD_MD5 + "," + FIELD_LAT + "," + FIELD_LNG + "," + 
				           				FIELD_ODOMETER + "," + FIELD_TIME_COMPLETED + "," + FIELD_TIME_UPLOADED + "," + FIELD_MODIFIED +
				           " FROM temp_" + TABLE_INSTANCE);
				// Stopid was not in the source, so copied rows get 0.
				db.execSQL("UPDATE " + TABLE_INSTANCE + " " +
						   "SET " + FIELD_STOPID + "=0 WHERE " + FIELD_STOPID + " IS NULL");
				db.execSQL("DROP TABLE temp_" + TABLE_INSTANCE);
				createModifiedTrigger(db, TABLE_INSTANCE);
				}
			else
				{
				Log.e(FormManager.TAG, "onUpgrade3: Failed to create a new Instance table");
				db.execSQL("ALTER TABLE temp_" + TABLE_INSTANCE + " " +
				   		   "RENAME TO " + TABLE_INSTANCE
				   		   );
				}
			}
		if (oldVersion < 4)  // this is the step to move database to version 4
			{
			db.execSQL("ALTER TABLE " + TABLE_INSTANCE + " " +
					   "RENAME TO temp_" + TABLE_INSTANCE
					   );
			boolean b = createTable(db, TABLE_INSTANCE, createInstanceSql(), false);
			if (b)
				{
				// copy old fields except 'timestarted'
				db.execSQL("INSERT INTO " + TABLE_INSTANCE + " " +
				           " (" + FIELD_INSTANCEID + "," + FIELD_FORMID + "," + FIELD_STOPID + "," + FIELD_STATUS + "," + FIELD_TRIGGER + "," +
				                  FIELD_EMPID + "," + FIELD_PATH + "," + FIELD_MD5 + "," + FIELD_LAT + "," + FIELD_LNG + "," + 
				                  FIELD_ODOMETER + "," + FIELD_TIME_COMPLETED + "," + FIELD_TIME_UPLOADED + "," + FIELD_MODIFIED + 
				           ")" +
				           " SELECT " + FIELD_INSTANCEID + "," + FIELD_FORMID + "," + FIELD_STOPID + "," + FIELD_STATUS + "," + FIELD_TRIGGER + "," +
				           		  FIELD_EMPID + "," + FIELD_PATH + "," + FIELD_MD5 + "," + FIELD_LAT + "," + FIELD_LNG + "," + 
				           		  FIELD_ODOMETER + "," + FIELD_TIME_COMPLETED + "," + FIELD_TIME_UPLOADED + "," + FIELD_MODIFIED +
				           " FROM temp_" + TABLE_INSTANCE);
				// Timestarted was not in the source, so copied rows get 0.
				db.execSQL("UPDATE " + TABLE_INSTANCE + " " +
						   "SET " + FIELD_TIME_STARTED + "=0 WHERE " + FIELD_TIME_STARTED + " IS NULL");
				db.execSQL("DROP TABLE temp_" + TABLE_INSTANCE);
				createModifiedTrigger(db, TABLE_INSTANCE);
				}
			else
				{
				Log.e(FormManager.TAG, "onUpgrade4: Failed to create a new Instance table");
				db.execSQL("ALTER TABLE temp_" + TABLE_INSTANCE + " " +
				   		   "RENAME TO " + TABLE_INSTANCE
				   		   );
				}
			}
		}
	

    }
