/*
 * Reads and writes Spot rows through the com.lansator.Connect content provider, in the table
 * chosen by DataType. Each public call acquires a provider client, performs one query, insert,
 * update or delete, and releases the client. fetchSpots instead holds one client and passes it to
 * fetchSpot for every spot. Times are stored as text in the pattern of mDateTimeFormat, so
 * milliseconds are dropped on the way in. Rows are found by mac for reads and by _id for update
 * and delete.
 */
package com.lansator.connect.service;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Store spot info into the local database using a content provider.
 */
public class SpotStore {

	/**
	 * Each value names the table path segment placed after the authority in every URI built here:
	 * tabspot or j44spot.
	 */
	public enum DataType {
		TAB("tabspot"),
		J44("j44spot");
		
		private final String name;
		
		private DataType(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		
	}

	private final SimpleDateFormat	mDateTimeFormat;
	private final ContentResolver	mResolver;
	private final DataType 			mDataType;
    
    /**
     * Construct a SpotStore object that is bound to the current android context.
     * @param context of the current android context
     */
    public SpotStore(Context context, DataType dataType) {
    	mResolver = context.getContentResolver();
    	mDataType = dataType;
        mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }
    

	/**
	 * Returns the first row matching mac as a Spot with level 0 and STATUS_DB_REMEMBERED. Returns
	 * null when no row matches, the remote call fails or a stored time will not parse.
	 */
	public Spot fetchSpot(ContentProviderClient cpc, String mac) {
		
		Spot spot = null;
		
		// Select the following columns
		String[] projection = new String[] { "_id", "ssid", "lasttime", "isj44", "pass", "crypt", "ident", "modified" };
		
		// Generate the query
		Uri table = Uri.parse("content://com.lansator.Connect/" + mDataType.getName() + "/mac/" + mac);
		
		// Check if a cpc is provided when this is called.
		// If it is then just reuse the provider, else create a new one and release it when done.
		ContentProviderClient localCPC = null;
		// A client passed in stays owned by the caller. Only a client acquired here is released at
		// the end.
		if (cpc == null) {
			cpc = mResolver.acquireContentProviderClient("com.lansator.Connect"); 
			localCPC = cpc;
		}
		
		
		Cursor cursor = null;
		try {
			cursor = cpc.query(table, projection, null, null, null);
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
				String sdate = cursor.getString(cursor.getColumnIndex("lasttime"));
				// The time is parsed with the same format used for writing, so values written by
				// insertSpot and updateSpot round-trip to the second.
				Date lastTS = mDateTimeFormat.parse(sdate);
				int isJ44 = cursor.getInt(cursor.getColumnIndex("isj44"));
				String pass = cursor.getString(cursor.getColumnIndex("pass"));
				String crypt = cursor.getString(cursor.getColumnIndex("crypt"));
				String ident = cursor.getString(cursor.getColumnIndex("ident"));
				sdate = cursor.getString(cursor.getColumnIndex("modified"));
				Date modifiedTS = mDateTimeFormat.parse(sdate);
				spot = new Spot(id, mac, ssid, pass, crypt, ident, isJ44, lastTS, modifiedTS, 0, Spot.STATUS_DB_REMEMBERED);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (localCPC != null) {
			localCPC.release();
		}
		
		return spot;
	}

	
	/**
	 * Copies stored fields onto each scanned spot with a matching mac, changing the spots in
	 * place, and returns how many matched. ssid, mac, level and ident keep their scanned values.
	 */
	public int fetchSpots(List<Spot> spots) {
		int count = 0;
		
		if (spots != null) {

			ContentProviderClient cpc = mResolver.acquireContentProviderClient("com.lansator.Connect");
	
			// If the provider cannot be reached, nothing is merged and 0 is returned.
			if (cpc != null) {
				Iterator<Spot> i = spots.iterator();
				while (i.hasNext()) {
					Spot current = i.next();
					Spot fromDB = fetchSpot(cpc, current.getMac());
					if (fromDB != null) {
						++count;
						current.set_id(fromDB.get_id());
						current.setIsJ44(fromDB.getIsJ44());
						current.setPass(fromDB.getPass());
						current.setCrypt(fromDB.getCrypt());
						current.setLasttime(fromDB.getLasttime());
						current.setModified(fromDB.getModified());
						// OR keeps both flags: a spot that is OS-remembered (2) and also in the
						// database (1) ends with 3.
						current.setRemembered(current.getRemembered() | fromDB.getRemembered());
					}
				}
				cpc.release();
			}
		}
		
		return count;
	}
	
	
	/**
	 * Inserts a new row, sets its id on spot and returns it. Returns -1 when there is no client,
	 * the URI is null or the remote call fails.
	 */
	public int insertSpot(Spot spot) {

		int id = -1;
		
		ContentProviderClient cpc = mResolver.acquireContentProviderClient("com.lansator.Connect");
		if (cpc != null) {
			Uri table = Uri.parse("content://com.lansator.Connect/" + mDataType.getName());

			ContentValues values = new ContentValues(6);
			
			String sdate = mDateTimeFormat.format(spot.getLasttime());
			values.put("mac", spot.getMac());
			values.put("ssid", spot.getSsid());
			values.put("pass", spot.getPass());
			values.put("crypt", spot.getCrypt());
			values.put("ident", spot.getIdent());
			values.put("isj44", spot.getIsJ44());
			values.put("lasttime", sdate);
	
			try {
				Uri uri = cpc.insert(table, values);
				if (uri != null) {
					// The returned URI ends in the new row id, so a last segment of 12 gives id
					// 12.
					id = Integer.valueOf(uri.getLastPathSegment());
					spot.set_id(id);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	
			cpc.release();
		}

		return id;
	}
	

	public int updateSpot(Spot spot) {

		int count = 0;
		
		// A negative _id means the spot was never stored, so nothing is sent and 0 is returned.
		if (spot.get_id() >= 0) {
			String id = String.valueOf(spot.get_id());
			
			ContentProviderClient cpc = mResolver.acquireContentProviderClient("com.lansator.Connect");
			if (cpc != null) {
				Uri table = Uri.parse("content://com.lansator.Connect/" + mDataType.getName() + "/" + id);
				
				ContentValues values = new ContentValues(6);
				
				String sdate = mDateTimeFormat.format(spot.getLasttime());
				values.put("mac", spot.getMac());
				values.put("ssid", spot.getSsid());
				values.put("pass", spot.getPass());
				values.put("crypt", spot.getCrypt());
				values.put("ident", spot.getIdent());
				values.put("isj44", spot.getIsJ44());
				values.put("lasttime", sdate);
	
				try {
					// The URI already names the row, so no selection is passed. The result is the
					// row count the provider reports.
					count = cpc.update(table, values, null, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				cpc.release();
			}
		}
	
		return count;
	}
	

	public int deleteSpot(Spot spot) {

		int count = 0;
		
		if (spot.get_id() >= 0) {
			String id = String.valueOf(spot.get_id());
			
			ContentProviderClient cpc = mResolver.acquireContentProviderClient("com.lansator.Connect");
			if (cpc != null) {
				Uri table = Uri.parse("content://com.lansator.Connect/" + mDataType.getName() + "/" + id);
			
				try {
					// Deletes by id only. The count is 0 when the row is already gone or the call
					// fails.
					count = cpc.delete(table, null, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				
				cpc.release();
			}
		}
		
		return count;
	}


}
