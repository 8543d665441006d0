/*
 * Maps City values to and from rows of the CITY history table. Saving writes a city and state pair
 * with the current time as its last-used stamp, and each pair addresses its own row through a path
 * URI. Reading turns each row into a one-entry map from its timestamp to a small JSON object
 * holding the city and state.
 */
package com.lansator.connect.cp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lansator.commands.City;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class CityProviderClient extends HistoricalProviderClient<City> {


    public CityProviderClient(Context context, Gson gson) {
        // getTypeByClazz matches City.class to the CITY constant, which fixes the table, the
        // lasttime DESC sort and the projection that load uses.
        super(context, gson, HistoricalProviderClient.ClientDataType.getTypeByClazz(City.class));
    }

    @Override
    City getBundleValue(Bundle changes, String name) {
        return changes.getParcelable(name);
    }

    @Override
    ContentValues getUpdateValues(City city) {
        // Three columns are set here; the insert path in save copies these same values, so a new
        // row also gets city, state and the current time.
        ContentValues updateValues = new ContentValues(3);
        updateValues.put(IProvider.FIELD_CITY, city.getCity());
        updateValues.put(IProvider.FIELD_STATE, city.getState());

        final String dateString = DEFAULT_DATE_FORMAT.format(new Date());
        updateValues.put(IProvider.FIELD_LASTTIME, dateString);

        return updateValues;
    }

    @Override
    Uri getRowUri(City city) {
        // Uri.encode escapes spaces and slashes, so a name like St. Louis becomes St.%20Louis and
        // stays a single path segment after city/.
        return Uri.parse(
                "content://com.lansator.Connect/" + mDataType.getTable() + "/city/" + Uri.encode(city.getCity()) + "/state/" + Uri.encode(city.getState())
        );
    }

    @Override
    Map<String, String> getRowValue(Cursor cursor) {
        // Cursor is going to come back in date order desc

        final int cityNameIndex = cursor.getColumnIndex(IProvider.FIELD_CITY);
        final int stateNameIndex = cursor.getColumnIndex(IProvider.FIELD_STATE);
        final int lastTimeIndex = cursor.getColumnIndex(IProvider.FIELD_LASTTIME);

        final String cityName = cursor.getString(cityNameIndex);
        final String stateName = cursor.getString(stateNameIndex);
        Date dateTime = null;
        try {
            dateTime = DEFAULT_DATE_FORMAT.parse(cursor.getString(lastTimeIndex));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Parsing and reformatting with the same pattern gives back yyyy-MM-dd HH:mm:ss text,
        // which becomes the map key that load merges on.
        final String dateString = DEFAULT_DATE_FORMAT.format(dateTime);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("city", cityName);
        jsonObject.addProperty("state", stateName);

        Map<String, String> valueMap = new LinkedHashMap<String, String>();
        // Keying by timestamp means two rows stamped in the same second share one key, so only one
        // of them survives when load merges the maps.
        valueMap.put(dateString, jsonObject.toString());

        return Collections.unmodifiableMap(valueMap);
    }
}
