/*
 * Serves typed settings from one shared map of integer ids to strings, held in a single enum
 * instance. refresh swaps in a new map and log tag. Each getter reads the current map once, parses
 * the stored string, and falls back to the caller's default when the map is null, the id is absent
 * or parsing fails. Until refresh runs, every getter returns its default.
 */
package com.lansator.settingslib;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public enum SettingsProvider implements ISettingsProvider {
    INSTANCE;
    /**
     * Null until refresh; each getter calls get() once, so one lookup works on a single map even
     * if refresh swaps it mid-call.
     */
    private AtomicReference<Map<Integer, String>> settings = new AtomicReference<Map<Integer, String>>(null);
    private String TAG;

    public synchronized void refresh(String TAG, Map<Integer, String> settings) {
        this.settings.set(settings);
        this.TAG = TAG;
    }

    @Override
    public int getIntSetting(int id, int defValue) {
        int retVal = defValue;
        Map<Integer, String> set = settings.get();
        if (set != null) {
            String val = set.get(id);
            if (val != null) {
                try {
                    retVal = Integer.valueOf(val);
                } catch (NumberFormatException e) {
                    // A non-numeric value keeps defValue and only logs under the tag given to
                    // refresh.
                    Log.e(TAG, String.format("Err: Setting %d couldn't be converted to int", id));
                }
            }
        }
        return retVal;
    }

    @Override
    public boolean getBoolSetting(int id, boolean defValue) {
        boolean retVal = defValue;
        Map<Integer, String> set = settings.get();
        if (set != null) {
            String val = set.get(id);
            if (val != null) {
                try {
                    int tmp = Integer.valueOf(val);
                    // Only 0 and 1 are mapped; any other number, such as "2", silently keeps
                    // defValue.
                    if (tmp == 0) retVal = false;
                    else if (tmp == 1) retVal = true;
                } catch (NumberFormatException e) {
                    Log.e(TAG, String.format("Err: Setting %d couldn't be converted to boolean", id));
                }
            }
        }
        return retVal;
    }

    @Override
    public String getStringSetting(int id, String defValue) {
        Map<Integer, String> set = settings.get();
        // A null map and a missing id both yield defValue.
        return (set != null && set.get(id) != null ? set.get(id) : defValue);
    }

    @Override
    public double getDoubleSetting(int id, double defValue) {
        double retVal = defValue;
        Map<Integer, String> set = settings.get();
        if (set != null) {
            String val = set.get(id);
            if (val != null) {
                try {
                    retVal = Double.valueOf(val);
                }
                catch (NumberFormatException e) {
                    // A parse failure keeps defValue, as in the int and boolean getters.
                    Log.e(TAG, String.format("Err: Setting %d cannot be converted to a double", id));
                }
            }
        }
        return retVal;
    }
}
