/*
 * Reads and writes device configuration settings, keyed by integer IDs such as those in SettingID,
 * as raw strings. The mode passed to the constructor picks the route: modes 1, 2, 5, 6 and 7 query
 * and insert rows through the local content provider, and every other mode, including the fixed
 * mode 0 of the String constructor, sends HTTP requests to port 8080 of a host. Every read ends in
 * iGetConfigSettings, which returns a SettingsMap that stays empty when the lookup fails. close()
 * releases the provider client and drops the Gson instance.
 */
package com.lansator.settingslib;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lansator.inthincapilib.APIClient;
import com.lansator.inthincapilib.APIConstants;
import com.lansator.inthincapilib.APIReply;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Settings {

	/**
	 * Maps setting ID to its raw string value; callers must convert the strings themselves.
	 */
	public class SettingsMap extends HashMap<Integer, String> {
		private static final long serialVersionUID = -4921778712304963663L;
	}
    static public final String PROVIDER_NAME = String.format("content://%s", Settings.AUTHORITY);

	/**
	 * Created for remote modes, where it serializes posted values and parses JSON replies.
	 */
	private Gson mGson = null;
	/**
	 * Acquired only in local modes; it stays null in remote mode or when acquisition fails, and
	 * every provider call checks for that.
	 */
	private ContentProviderClient mProvider = null;
	/**
	 * Each instance keeps the mode it was constructed with: local or remote.
	 */
	private int mDevConfig = 0;
	/**
	 * Formats the time sent with a remote since request when the caller passes none.
	 */
	static public final SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Fixes the mode at 0, so every call goes over HTTP and no provider client is acquired.
	 */
	public Settings(Context context, String appV) {
		mDevConfig = 0;
		mGson = new Gson();
		mProvider = null;
	}

	/**
	 * Local modes acquire a provider client for AUTHORITY and leave mGson null; other modes only
	 * create mGson.
	 */
	public Settings(Context context, int devConfig) {
		mDevConfig = devConfig;
		// device configs that read settings from the local content provider
		if(mDevConfig == 1 ||
				mDevConfig == 2 ||
				mDevConfig == 5 ||
				mDevConfig == 6 ||
				mDevConfig == 7) {
			mProvider = context.getContentResolver().acquireContentProviderClient(AUTHORITY);
			if(mProvider == null) {
				Log.e(TAG, "content provider is NULL");
			}
		} else {
			mGson = new Gson();
		}
	}

	/**
	 * Nulls the field after releasing, so a second call does not release the client again.
	 */
	public void close() {
		if (mProvider != null) {
			mProvider.release();
			mProvider = null;
		}
		
		if (mGson != null){
			mGson = null;
		}
	}
	
	private String iGetSetting(int settingID) {
		Uri uri = Uri.parse(String.format("%s/settings/%d", PROVIDER_NAME, settingID));
		final String projection[] = { VALUE };
		String value = null;
		Cursor cursor = null;
		
		try {
			if(mProvider == null) {
				Log.e(TAG, "No provider to access");
			} else {
				cursor = mProvider.query(uri, projection, null, null, null);
				if(cursor.moveToFirst()) {
					value = cursor.getString(0);
				}
			}
		} catch(RemoteException e) {
			Log.e(TAG, String.format("iGetSetting: failed, %s", e.getLocalizedMessage()));
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return value;
	}

	/**
	 * Uses the host that APIConstants gives for the current mode.
	 */
	private SettingsMap iGetConfigSettings(String settingIDs, String thisTime) {
		return iGetConfigSettings(settingIDs, thisTime, APIConstants.getIvmmHost(mDevConfig));
	}
	
	/**
	 * settingIDs is either a comma-separated list of IDs or one of the keywords all, changed or
	 * since, with case ignored; thisTime only matters for since. Errors are logged and leave the
	 * returned map empty.
	 */
	private SettingsMap iGetConfigSettings(String settingIDs, String thisTime, String ipAddr) {
		SettingsMap map = new SettingsMap();
		
		if (mDevConfig == 1 ||
				mDevConfig == 2 ||
				mDevConfig == 5 ||
				mDevConfig == 6 ||
				mDevConfig == 7) {
			
			if(mProvider == null) {
				Log.e(TAG, "No provider to access");
			} else {
				// gets one or more settings, return strings which must be interpreted by caller
				final String projection[] = { ID, VALUE };
				Uri uri = Uri.parse(String.format("%s/settings", PROVIDER_NAME));
				Cursor cursor = null;
				
				try {
					String selection;
					String[] selectionArgs = null;
					
					if(settingIDs.equalsIgnoreCase("all")) { // ignores the time
						selection = null;
					} else if(settingIDs.equalsIgnoreCase("changed")) {
						// changed selects rows whose modified column is at or after the stored
						// LASTDUMPED value.
						String lastDumped = iGetSetting(SettingID.LASTDUMPED);
						if(lastDumped == null) { // never dumped: all, as above
							selection = null;
						} else {
							selection = String.format("%s>=?", MODIFIED);
							selectionArgs = new String[] { lastDumped };
						}
					} else if(settingIDs.equalsIgnoreCase("since")) {
						if(thisTime == null) { // no time: all, as above
							selection = null;
						} else {
							selection = String.format("%s>=?", MODIFIED);
							selectionArgs = new String[] { thisTime };
						}
					} else {
						// A list such as 10000,10003 becomes the selection _id IN (10000,10003),
						// with the string placed into the selection as given.
						selection = String.format("%s IN (%s)", ID, settingIDs);
					}
					cursor = mProvider.query(uri, projection, selection, selectionArgs, null);
					// Each row is stored under its integer _id, so a repeated ID keeps the last
					// value read.
					if(cursor.moveToFirst()) {
						int idColumn = cursor.getColumnIndex(ID);
						int valColumn = cursor.getColumnIndex(VALUE);
						do {
							int settingID = cursor.getInt(idColumn);
							String value = cursor.getString(valColumn);
							map.put(settingID, value);
						} while(cursor.moveToNext());
					}
				} catch(RemoteException e) {
					Log.e(TAG, String.format("iGetConfigSettings: local: failed, %s", e.getLocalizedMessage()));
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
			}
		} else {
			// get one or more settings, return strings which must be interpreted by caller
			Uri.Builder builder = new Uri.Builder();
			
			// Builds /is/getParam with the same list or keyword as the local path, as the ids
			// query parameter.
			builder.path("/is/getParam");
			builder.appendQueryParameter("ids", settingIDs);
			if(settingIDs.equalsIgnoreCase("since")) {
				// Unlike the local path, a null time on since sends the current time formatted by
				// DateFormat rather than asking for every setting.
				builder.appendQueryParameter("time", (thisTime == null) ? DateFormat.format(new Date()) : thisTime);
			}
			Uri uri = builder.build();
		
			APIReply reply = new APIReply();
			// The port is fixed at 8080; only a 200 reply is parsed, and any other status leaves
			// the map empty.
			int status = APIClient.serverGet(TAG, ipAddr, 8080, uri.toString(), reply);
		
			if (status == 200) {
				try {
					String json = new String(reply.content, "UTF8");
					// Gson turns the JSON object's string keys into Integer keys; the entries are
					// then copied into a SettingsMap.
					Type mapType = new TypeToken<HashMap<Integer, String>>() { }.getType();
					Map<Integer, String> imap = mGson.fromJson(json, mapType);
					for(Integer key: imap.keySet()) {
						map.put(key, imap.get(key));
					}
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, String.format("iGetConfigSettings: remote: failed, %s", e.getLocalizedMessage()));
				} catch (JsonParseException e) {
					Log.e(TAG, String.format("iGetConfigSettings: remote: failed, %s", e.getLocalizedMessage()));
				}
			} else {
				Log.e(TAG, String.format("iGetConfigSettings: remote: failed, Server replied %d", status));
			}
			
		}
		
		return map;
	}

	/**
	 * Returns null when the ID is absent or the lookup failed.
	 */
	public String getConfigSetting(int settingID) {
		String sID = Integer.toString(settingID);
		SettingsMap map = iGetConfigSettings(sID, null);
		
		return map.get(settingID);
	}
	
	/**
	 * Joins the IDs with commas, e.g. {10000, 10003} gives 10000,10003.
	 */
	public SettingsMap getConfigSettings(int[] settingIDs) {
		String strOfIds = "";
		String comma = "";
		
		for(int id: settingIDs) {
			strOfIds += comma + Integer.toString(id);
			comma = ",";
		}

		return iGetConfigSettings(strOfIds, null);
	}

	public SettingsMap getAllConfigSettings() {
		return iGetConfigSettings("all", null);
	}

	public SettingsMap getChangedConfigSettings() {		
		return iGetConfigSettings("changed", null);
	}

	public SettingsMap getConfigSettingsSince(String thisTime) {		
		return iGetConfigSettings("since", thisTime);
	}

	/**
	 * Same as above, but the remote request goes to ipAddr; local modes ignore ipAddr.
	 */
	public SettingsMap getConfigSettings(String ipAddr, int[] settingIDs) {
		String strOfIds = "";
		String comma = "";
		
		for(int id: settingIDs) {
			strOfIds += comma + Integer.toString(id);
			comma = ",";
		}

		return iGetConfigSettings(strOfIds, null, ipAddr);
	}

	public boolean setConfigSetting(int settingID, String value) {
		return setConfigSetting(settingID, value, APIConstants.getIvmmHost(mDevConfig));
	}
	
	/**
	 * Returns true unless there is no provider client, the insert throws a RemoteException, or the
	 * server replies with a status other than 200.
	 */
	public boolean setConfigSetting(int settingID, String value, String ipAddr) {
		boolean success = true;
		
		Log.i(TAG, String.format("setConfigSetting: %d=%s, devConfig=%d", settingID, value, mDevConfig));
					
		if (mDevConfig == 1 ||
				mDevConfig == 2 ||
				mDevConfig == 5 ||
				mDevConfig == 6 ||
				mDevConfig == 7) {

			Uri uri = Uri.parse(String.format("%s/settings", PROVIDER_NAME));
			ContentValues values = new ContentValues(2);
			values.put(ID, settingID);
			values.put(VALUE, value);
			try {
				if(mProvider == null) {
					success = false;
					Log.e(TAG, "No provider to access");
				} else {
					mProvider.insert(uri, values);
				}
			} catch (RemoteException e) {
				success = false;
				Log.e(TAG, String.format("setConfigSetting: local: failed, %s", e.getLocalizedMessage()));
			}
			
		} else {
			// Gson quotes and escapes the value, so setting 10113 with value 15 posts
			// {"value":"15"} to /is/setParam/10113.
			String json = String.format("{\"value\":%s}", mGson.toJson(value));
			
			int status = APIClient.serverPost(TAG, ipAddr, 8080, String.format("/is/setParam/%d", settingID), json);
			
			if(status != 200) {
				success = false;
				Log.e(TAG, String.format("setConfigSetting: remote: Server replied %d", status));
			}
		}
		
		return success;
	}
	
	/**
	 * Asks the local provider to refresh its defaults by inserting empty values at the
	 * updateDefaults path. Remote modes never take this branch, so they always get false.
	 */
	public boolean updateDefaults() {
		boolean success = false;
		
		if (mDevConfig == 1 ||
				mDevConfig == 2 ||
				mDevConfig == 5 ||
				mDevConfig == 6 ||
				mDevConfig == 7) {

			Uri uri = Uri.parse(String.format("%s/%s", PROVIDER_NAME, UPDATE_DEFAULTS));
			ContentValues values = new ContentValues(1);
			try {
				if(mProvider == null) {
					success = false;
					Log.e(TAG, "No provider to access");
				} else {
					mProvider.insert(uri, values);
					success = true;
				}
			} catch (RemoteException e) {
				success = false;
				Log.e(TAG, String.format("setConfigSetting: local: failed, %s", e.getLocalizedMessage()));
			}
		}
		return success;
	}
	
    // columns for settings table in lansator db
    static public final String ID = "_id";
    /**
     * Column names of the provider's settings table; MODIFIED holds the time that the changed and
     * since selections compare against.
     */
    static public final String VALUE = "value";
    static public final String MODIFIED = "modified";
    static public final String AUTHORITY = "com.lansator.inthincprovider";
    static public final String SETTINGS = "settings";
    static public final String TAG = "Settings";
    static public final String UPDATE_DEFAULTS = "updateDefaults";
};
