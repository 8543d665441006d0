/*
 * Lets a driver change their hours-of-service status from a shared kiosk by typing a driver ID
 * instead of relying on the logged-in driver. The wizard asks for the ID and a required status of
 * off duty, on duty not driving or waiting. It adds a city/state page when fewer than three
 * satellites are seen, with a review page last. On completion the review items are matched by
 * localized title into a HosStateChange carrying either GPS coordinates or the typed city and
 * state. That change is posted as hosKiosk to the IVMM and also saved as the last location.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.commands.HosStateChange;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;
import com.lansator.hos.HOSStates;

import java.util.ArrayList;
import java.util.List;

public class DriverKiosk extends AbstractWizardModel {
	
	public DriverKiosk(Context context, Gson gson, UIData uiData) {
		super(context, gson, uiData);
	}

	/**
	 * Initialize the root PageList.
	 */
    @Override
    protected PageList onNewRootPageList() {
    	PageList pageList = new PageList();
    	
    	// The review page is created first but appended last, so it closes the sequence after the
    	// optional no-GPS page.
    	ReviewPage reviewPage = new ReviewPage(this, mContext.getString(R.string.review));
    				
    	// The driver ID length limit comes from an integer resource.
    	pageList.add(new SingleTextFieldPage(this, mContext.getString(R.string.driverkiosk))
    		.setLengthText1(mContext.getResources().getInteger(R.integer.driver_id_field_limit))
    		.setRequired(true)
    		.setDescription(mContext.getString(R.string.driverid)));
    		
    	pageList.add(new SingleFixedChoicePage(this, mContext.getString(R.string.hosstatus))
			.setChoices(mContext.getString(R.string.hos_offduty),
						mContext.getString(R.string.hos_ondutynotdriving),
						mContext.getString(R.string.hos_waiting))
			.setRequired(true));
		
		// add page to capture city and state if no GPS
		if (mUIData.nSats < 3)
			pageList.add(createNoGpsPage());
		
		pageList.add(reviewPage);
    	return pageList;
	}
    
    /**
	 * Log the results of this selection. 
	 */
	@Override
	public void onComplete(List<Page> pageSequence) {
		Log.d("lansatorConnect", "DriverKiosk:onComplete()");
		String city = "";
		String state = "";

        List<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
        // Stays HOS_UNKNOWN if no status item is collected.
        int hosState = HOSStates.HOS_UNKNOWN;
        String driverID = "";
		
        // dump the contents of each page to the reviewItems
        for (Page page : pageSequence) {
            page.getReviewItems(reviewItems);	
        }
		
		try {	
			// pull out elements of the reviewItems list
			for (ReviewItem reviewItem : reviewItems) {
	        	// A title starting with the no-network text returns at once, before any command is
	        	// posted or location saved.
	        	Log.d("lansatorConnect", String.format("\t%s=%s", reviewItem.getTitle(), reviewItem.getDisplayValue()));
				// exit if there is no network connection
				if (reviewItem.getTitle().startsWith(mContext.getString(R.string.nonetworkconnection)))
					return;
				else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.driverkiosk))) {
					driverID = reviewItem.getDisplayValue();
					if (driverID == null)
						driverID = "";
					else
						driverID = driverID.trim();
				}
				// Separate if blocks mean one item is tested against the driver-ID, city/state and
				// status titles in turn. With distinct titles, at most one of them matches.
				if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.city))) {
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
				}
				if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.hosstatus))) {
					// A value that matches neither of the other two choices, including off duty
					// itself, maps to off duty.
					int stateSelection = HOSStates.HOS_OFF_DUTY;	// default to off-duty
					if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_ondutynotdriving)))
						stateSelection = HOSStates.HOS_ON_DUTY_NOT_DRIVING;
					else if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_waiting)))
						stateSelection = HOSStates.HOS_WAITING;
					hosState = stateSelection;						
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.nogpslocation))) {
					// The compound no-GPS value is split into city and state, replacing earlier
					// city or state items.
					String[] cityName = parseCompoundValue(reviewItem.getDisplayValue());
					city = cityName[0];
					state= cityName[1];
				}

	        }
			
			// GPS mode is used only when both city and state are empty. If just one is typed, such
			// as city "Reno" with no state, the city/state form is sent with that empty state.
			boolean bGPSLocked = city.isEmpty() && state.isEmpty();
			HosStateChange hosChange = null;
			if (bGPSLocked) {
				// The first constructor argument is 0 in both forms, whereas AddFuel passes the
				// current epoch seconds.
				hosChange = new HosStateChange(0, hosState, driverID, mUIData.latitude, mUIData.longitude);
				saveLocation();
			} else {
				hosChange = new HosStateChange(0, hosState, driverID, city, state);
				saveLocation(city, state);
			}
			String json = mGson.toJson(hosChange);

			Command cmd = new Command("/iv/hosKiosk", json);
			// The failure text handed to PostCmd is the HOS failure message.
			PostCmd pc = new PostCmd(mUIData.ivmmIP, mContext.getString(R.string.hosfailed));
			pc.execute(cmd);
			
			Log.d("lansatorConnect", String.format("HosKiosk: %s", json));
		} catch (Exception e) {
			Log.e("lansatorConnect", String.format("DriverKiosk: update failed, %s", e.getLocalizedMessage()));
			Log.e("lansatorConnect", Log.getStackTraceString(e));
		}
	}
		
}
