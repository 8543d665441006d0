/*
 * Collects a fuel-stop entry through a wizard and posts it to the IVMM at the address held in
 * UIData. The truck page for fuel and odometer always comes first. A trailer fuel page follows
 * only when a trailer ID is set, and a city/state page only when fewer than three satellites are
 * seen, with a review page last. On completion the visited pages' review items are matched by
 * their localized titles and scaled to integer units. They are then serialized with Gson into an
 * addFuel command, and the last location is saved as either the typed city and state or the GPS
 * position.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;
import com.lansator.connect.ui.wizard.model.TwoTextFieldPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddFuel extends AbstractWizardModel {
	
	public AddFuel(Context context, Gson gson, UIData uiData) {
		super(context, gson, uiData);
	}

	/**
	 * Initialize the root PageList.
	 */
    @Override
    protected PageList onNewRootPageList() {
    	PageList retVal = new PageList();
        
    	TwoTextFieldPage truckPage = new TwoTextFieldPage(this, mContext.getString(R.string.fuelstop))
        	.addField(mContext.getString(R.string.hos_fuel), mContext.getString(R.string.gallons), true, true)
        	.addField(mContext.getString(R.string.odometer), mContext.getString(R.string.miles), true, true);
    	// The default is UIData's odometer divided by 100, and onComplete multiplies the entry by
    	// 100 again, so an unchanged 12345678 is sent back as 12345600.
    	truckPage.setDefaultText2(String.valueOf(mUIData.odometer / 100));
        truckPage.setRequiredText1(true);
        truckPage.setRequiredText2(true);
        retVal.add(truckPage);
        
		if (!mUIData.trailerID.isEmpty()) {	
			SingleTextFieldPage trailerPage = new SingleTextFieldPage(this, mContext.getString(R.string.trailerfuel));
			trailerPage.setNumeric(true);
			trailerPage.setDescription(mContext.getString(R.string.gallons));
			trailerPage.setAdditionalText(mContext.getString(R.string.gallons));
			retVal.add(trailerPage);
		}
		
		// add page to capture city and state if no GPS
		if (mUIData.nSats < 3)
			retVal.add(createNoGpsPage());
		
		retVal.add(new ReviewPage(this, mContext.getString(R.string.review)));
		
		return retVal;
	}
    
	/**
	 * Log the results of this selection. 
	 */
	@Override
	public void onComplete(List<Page> pageSequence) {
		Log.d("lansatorConnect", "AddFuel:onComplete()");
		String city = "";
		String state = "";

        List<ReviewItem> vehicleInfo = new ArrayList<ReviewItem>();
        
		int odometer = 0;
		int vehicleFuel = 0;
		int trailerFuel = 0;
		
        for (Page page : pageSequence) {
            page.getReviewItems(vehicleInfo);	
        }
        
		// Any exception while parsing or sending is caught and logged, and no command is posted.
		// One example is a NumberFormatException from an entry such as "12.5".
		try {	
			// Each item is logged before it is matched. A title starting with the no-network text
			// ends onComplete at once, so nothing is posted and no location is saved.
			for (ReviewItem reviewItem : vehicleInfo) {
	        	Log.d("lansatorConnect", String.format("\t%s=%s", reviewItem.getTitle(), reviewItem.getDisplayValue()));
				// exit if there is no network connection
				if (reviewItem.getTitle().startsWith(mContext.getString(R.string.nonetworkconnection)))
					return;
				// capture city, state, odometer, vehicle fuel, trailer fuel for transmit to IVMM
				else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.city))) {
					city = reviewItem.getDisplayValue();
					if (city == null)
						city = "";
					else
						city = city.trim();					
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.state))) {
					state = reviewItem.getDisplayValue();
					if (state == null)
						state = "";
					else
						state = state.trim();					
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.hos_fuel))) {
					// Fuel is sent in tenths of a gallon, so an entry of 75 becomes 750; trailer
					// fuel below uses the same scale.
					vehicleFuel = Integer.valueOf(reviewItem.getDisplayValue()) * 10;
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.odometer))) {
					odometer = Integer.valueOf(reviewItem.getDisplayValue()) * 100;
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.trailerfuel))) {
					trailerFuel = Integer.valueOf(reviewItem.getDisplayValue()) * 10;
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.nogpslocation))) {
					// The no-GPS page yields one compound value that is split into city at index 0
					// and state at index 1. It replaces any city or state set by items earlier in
					// the list.
					String[] cityName = parseCompoundValue(reviewItem.getDisplayValue());
					city = cityName[0];
					state = cityName[1];
				}
	        }
			
			// Current time in whole seconds since the epoch, narrowed to int.
			int now = (int)TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			// The GPS form is always built first. With fewer than three satellites it is replaced
			// by the city/state form, which carries no latitude or longitude; this is the same
			// condition that added the no-GPS page.
			String json = mGson.toJson(new com.lansator.commands.AddFuel(now, mUIData.latitude, mUIData.longitude, mUIData.empID, odometer, vehicleFuel, trailerFuel));
			if (mUIData.nSats < 3) {
				json = mGson.toJson(new com.lansator.commands.AddFuel(now, mUIData.empID, odometer, vehicleFuel, trailerFuel, city, state));
				saveLocation(city, state);
			} else {
				saveLocation();
			}
			
			Command fuelCommand = new Command("/iv/addFuel", json);
			// The second argument is the localized message used if the fuel post fails.
			PostCmd pc = new PostCmd(mUIData.ivmmIP, mContext.getString(R.string.addfuelfailed));
			pc.execute(fuelCommand);
			
			Log.d("lansatorConnect", String.format("AddFuel: %s", json));
		} catch (Exception e) {
			Log.e("lansatorConnect", String.format("AddFuel: update failed, %s", e.getLocalizedMessage()));
			Log.e("lansatorConnect", Log.getStackTraceString(e));
		}
	}
}
