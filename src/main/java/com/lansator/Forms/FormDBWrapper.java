package com.lansator.Forms;

import android.content.Context;
import android.util.Log;

import com.lansator.inthincapilib.APIUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/*
 * Wrapper methods that access FormDB.
 * These methods create/destroy the FormDB object internally to keep all 'creation/destruction' logic
 * out of the calling Activity.
 */

public class FormDBWrapper
	{
	/**
	 * Each wrapper opens its own FormDB and closes it in finally, even if the lookup throws.
	 */
	public static FormItem getForm(Context context, int formid)
		{
		FormItem form = null;
		FormDB db = null;
		try
			{
			db = new FormDB(context);
			form = db.getFormByID(formid);
			}
		finally
			{
			if (db != null) db.close();
			}
		return form;
		}

	public static FormItem[] getForms(Context context, Integer trigger, Integer status)
		{
		FormItem[] forms = null;
		FormDB db = null;
		try
			{
			db = new FormDB(context);
			forms = db.getForms(trigger, status);
			}
		finally
			{
			if (db != null) db.close();
			}
		return forms;
		}
	
	public static InstanceItem[] getInstances(Context context, Integer trigger, Integer status)
		
		{
		InstanceItem[] instances = null;
		FormDB db = null;
		try
			{
			db = new FormDB(context);
			instances =  db.getInstances(trigger, status);
			}
		finally
			{
			if (db != null) db.close();
			}
		return instances;		
		}
	
	/**
	 * Returns {form file path, instance file path}. Returns null when there is no completed
	 * instance or its form row is not found.
	 */
	public static String[] getLastCompletedInstance(Context context, Integer trigger)
		{
		String[] paths = null;
		FormDB db = null;
		try
			{
			db = new FormDB(context);
			InstanceItem i = db.getLastCompletedInstance(trigger);
			if (i != null)
				{
				FormItem f = db.getFormByID(i.getFormid());
				if (f != null)
					{
					paths = new String [] {f.getPath(), i.getPath()};
					}
				}
			}
		finally
			{
			if (db != null) db.close();
			}
		return paths;
		}
	
	/*
	 * saveInstance - method to handle all issues associated with completing a report
	 */
	public static boolean saveInstance(Context context, InstanceItem instance, String filedata)
		{
		// Sequence: save the row to get an ID, write <id>.xml, hash the file, then save again.
		// Returns true only if every step succeeds.
		FormDB db = null;
		boolean saved = false;
		try {
			db = new FormDB(context);
			if (!db.saveInstance(instance)) // because writing file needs the <auto> instance item to get its ID and name
				{
				Log.e(FormManager.TAG, String.format("saveInstance:A failed, formID=%d", instance.getFormid()));
				}
			else
				{
				instance.setPath(FileIO.deriveInstancePath(instance.getInstanceid()));  // use instanceID as the filename
				boolean b = FileIO.writeFile(instance.getPath(), filedata);  // create InstanceID.xml
				if (!b) 
					{
					// Removes the row so no instance points at a file that was not written.
					db.deleteInstance(instance.getInstanceid());   // delete instanceitem on error
					}
				else
					{
					// compute the MD5 of the saved file and store it with the instance
					byte[] hash = APIUtil.digestOfFile(instance.getPath());
					instance.setMd5(APIUtil.toHex(hash));
					// Second save stores the path and MD5 set above on the row created by the
					// first save.
					if (!db.saveInstance(instance))
						{
						Log.e(FormManager.TAG, String.format("saveInstance:B failed, instanceID=%d", instance.getInstanceid()));
						}
					else
						{
						saved = true;
						}
					}
				}
			}
		catch (NoSuchAlgorithmException e)
			{
			// Thrown by digestOfFile when the digest algorithm is unavailable.
			Log.e(FormManager.TAG, String.format("saveInstance:C failed, instanceID=%d, err=%s", instance.getInstanceid(), e.getLocalizedMessage()));
			}
		catch (IOException e)
			{
			Log.e(FormManager.TAG, String.format("saveInstance:D failed, instanceID=%d, err=%s", instance.getInstanceid(), e.getLocalizedMessage()));
			}
		finally
			{
			if (db != null) db.close();
			}
		return saved;
		}
	}
