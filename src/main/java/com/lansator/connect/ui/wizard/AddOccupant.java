/*
 * Records a change of hours-of-service status for a vehicle occupant other than the logged-in
 * driver. The wizard asks for an occupant ID of limited length and a required status of traveling,
 * sleeper berth or on duty not driving. It adds a city/state page when fewer than three satellites
 * are seen, then ends with a review page. On completion the pages' review items are matched by
 * localized title and the chosen status is mapped to an HOSStates code. An Occupant command with
 * the tablet's local IP is then posted as chgOccState to the IVMM, and the location is saved.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.commands.Occupant;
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

public class AddOccupant extends AbstractWizardModel {
	
	public AddOccupant(Context context, Gson gson, UIData uiData) {
		super(context, gson, uiData);
	}

	/**
	 * Initialize the root PageList.
	 */
    @Override
    protected PageList onNewRootPageList() {
    	SingleTextFieldPage occPage = new SingleTextFieldPage(this, mContext.getString(R.string.occupants));
    	occPage.setRequired(true)
    		.setDescription(mContext.getString(R.string.occupantid));
    	// The maximum occupant ID length comes from an integer resource, not from a constant in
    	// code.
    	occPage.setLengthText1(mContext.getResources().getInteger(R.integer.occupant_id_field_limit));

    	PageList pageList = new PageList();
    	pageList.add(occPage);
    	pageList.add(new SingleFixedChoicePage(this, mContext.getString(R.string.hosstatus))
    		.setChoices(mContext.getString(R.string.hos_traveling),
						mContext.getString(R.string.hos_sleeperberth),
						mContext.getString(R.string.hos_ondutynotdriving))
    		.setRequired(true));
    				
		// add page to capture city and state if no GPS
		if (mUIData.nSats < 3)
			pageList.add(createNoGpsPage());
    				
		pageList.add(new ReviewPage(this, mContext.getString(R.string.review)));
    		
    	return pageList;
    }
    
	/**
	 * Log the results of this selection. 
	 */
	@Override
	public void onComplete(List<Page> pageSequence) {
		Log.d("lansatorConnect", "AddOccupant:onComplete()");
		
		String city = "";
		String state = "";
		String occupantID = "";
		String hosState = "";

        // Every visited page appends its items to this one list in page order, so a later item can
        // overwrite a value set by an earlier one.
        List<ReviewItem> vehicleInfo = new ArrayList<ReviewItem>();
        
        // dump the contents of each page to the reviewItems
        for (Page page : pageSequence) {
            page.getReviewItems(vehicleInfo);	
        }
		
		try {	
			// pull out elements of the reviewItems list
			for (ReviewItem reviewItem : vehicleInfo) {
	        	Log.d("lansatorConnect", String.format("\t%s=%s", reviewItem.getTitle(), reviewItem.getDisplayValue()));
				if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.occupants))) {
					occupantID = reviewItem.getDisplayValue();
					if (occupantID == null)
						occupantID = "";
					else
						occupantID = occupantID.trim();					
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.city))) {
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
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.hosstatus))) {
					// A display value that matches none of the three offered choices falls back to
					// occupant off duty.
					int stateSelection = HOSStates.HOS_OCCUPANT_OFF_DUTY;
					if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_traveling)))
						stateSelection = HOSStates.HOS_OCCUPANT_TRAVEL_TIME;
					else if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_sleeperberth)))
						stateSelection = HOSStates.HOS_SLEEPER_BERTH;
					else if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_ondutynotdriving)))
						stateSelection = HOSStates.HOS_OCCUPANT_ON_DUTY;
					// The code is kept as a string and parsed back with Integer.valueOf when the
					// command is built. If no status item was collected it stays empty, the parse
					// throws, and the catch block logs the error without posting.
					hosState = String.valueOf(stateSelection);
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.nogpslocation))) {
					// The compound no-GPS value is split into city and state, replacing any
					// separate city or state items handled before it.
					String[] cityName = parseCompoundValue(reviewItem.getDisplayValue());
					city = cityName[0];
					state= cityName[1];
				}
	        }
			
			// only change the occupant HOS status if the occupantID is not equal to the driverID
			if (!occupantID.equalsIgnoreCase(mUIData.empID)) {
				// save the entered city and state if both were provided, otherwise the GPS location
				String json;
				// This is reached only when the occupant ID differs from the driver ID ignoring
				// case, so "ab12" typed for driver "AB12" sends nothing. Both branches serialize
				// the same Occupant and differ only in what location is saved. The typed city and
				// state are used only when neither is empty.
				if (!city.isEmpty() && !state.isEmpty()) {
					String location = String.format("%s,%s", city, state);
					json = mGson.toJson(new Occupant(occupantID, Integer.valueOf(hosState), mUIData.localIP));
					saveLocation(city, state);
				} else {
					json = mGson.toJson(new Occupant(occupantID, Integer.valueOf(hosState), mUIData.localIP));
					saveLocation();
				}
			
				Command occCmd = new Command("/iv/chgOccState", json);
				// The failure text handed to PostCmd is the add-occupant message.
				PostCmd pc = new PostCmd(mUIData.ivmmIP, mContext.getString(R.string.addoccfailed));
				pc.execute(occCmd);
			
				Log.d("lansatorConnect", String.format("AddOccupant: %s", json));
			}
		} catch (Exception e) {
			Log.e("lansatorConnect", String.format("AddOccupant: update failed, %s", e.getLocalizedMessage()));
			Log.e("lansatorConnect", Log.getStackTraceString(e));
		}
	}
}
