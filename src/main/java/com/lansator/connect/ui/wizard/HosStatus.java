/*
 * Builds the wizard that changes the hours-of-service status and posts the result. A driver gets
 * the status page, a no-GPS page when fewer than three satellites are seen, and a review page.
 * Anyone else first answers whether they are the named driver, and only yes leads to those pages.
 * On completion the review items are scanned by title to find the chosen state, any can't-continue
 * reason and any city and state. One JSON command is then handed to the posting task: either a
 * can't-continue command, or a state change carrying the typed place or the current coordinates.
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
import com.lansator.connect.ui.wizard.model.BranchPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;
import com.lansator.hos.CantContinue;
import com.lansator.hos.HOSStates;

import java.util.ArrayList;
import java.util.List;

public class HosStatus extends AbstractWizardModel
{

	public HosStatus(Context context, Gson gson, UIData uiData) {
		super(context, gson, uiData);
	}


	private ReviewPage createReviewPage() {
		return new ReviewPage(this, mContext.getString(R.string.review));
	}
	
	/**
	 * Six branches; only the can't-continue branch adds the required reason page, whose four
	 * choices map to reason codes 1 to 4 in onComplete. These labels must stay the same strings
	 * that onComplete compares against.
	 */
	private BranchPage createStatusPage() {
		
		SingleFixedChoicePage cantcontinuepage = new SingleFixedChoicePage(
				this, mContext.getString(R.string.hos_cantcontinue));
		cantcontinuepage.setRequired(true);
		cantcontinuepage.setChoices(mContext.getString(R.string.nohours),
				mContext.getString(R.string.unsafevehicle),
				mContext.getString(R.string.cargonotallowed),
				mContext.getString(R.string.licenseissues));
		
		//
		// only "can't continue" branches to the reason page
		//
		BranchPage buttonpage = new BranchPage(
				this, mContext.getString(R.string.hosstatus));
		buttonpage.setRequired(true);
		buttonpage.addBranch(mContext.getString(R.string.hos_ondutynotdriving));
		buttonpage.addBranch(mContext.getString(R.string.hos_driving));
		buttonpage.addBranch(mContext.getString(R.string.hos_sleeperberth));
		buttonpage.addBranch(mContext.getString(R.string.hos_offduty));
		buttonpage.addBranch(mContext.getString(R.string.hos_personalheading));
		buttonpage.addBranch(mContext.getString(R.string.hos_cantcontinue), 
				cantcontinuepage);
		
		return buttonpage;
	}
	
	/**
	 * The title must keep starting with "Are you driver", because onComplete finds this answer by
	 * that prefix and stops on no; the no branch is added without pages.
	 */
	private BranchPage createObserverPage(String employeeName) {
		
		BranchPage buttonpage = new BranchPage(
				this, "Are you driver " + employeeName + "? If not, are you sure you want to change this person's HOS Status?");
		
		// Uses the same satellite threshold as for drivers: below three, the no-GPS page sits
		// between the status and review pages.
		if (mUIData.nSats < 3) {
			buttonpage.addBranch(mContext.getString(R.string.yes),
					createStatusPage(), createNoGpsPage(), createReviewPage()).addBranch(
					mContext.getString(R.string.no)).setRequired(true);
		}
		else {
			buttonpage.addBranch(mContext.getString(R.string.yes),
					createStatusPage(), createReviewPage()).addBranch(
					mContext.getString(R.string.no)).setRequired(true);
		}
		buttonpage.setRequired(true);
		
		return buttonpage;
	}
	
	@Override
	protected PageList onNewRootPageList() {
		List<Page> list = new ArrayList<Page>();

		PageList pl = new PageList();
		
		if (mUIData.isDriver()) {
			pl.add(createStatusPage());
		
			if (mUIData.nSats < 3)
				pl.add(createNoGpsPage());

			pl.add(createReviewPage());
		}
		else {
			pl.add(createObserverPage(mUIData.employeeName()));
		}
		
		return pl;

	}


	@Override
	public void onComplete(List<Page> pageSequence)
	{
		Log.d("lansatorConnect", "HosStatus:onComplete()");
		ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
		
		// Off duty is the default if no status item is found.
		String newhos = String.valueOf(HOSStates.HOS_OFF_DUTY);
		String city = "";
		String state = "";
		String reason = "";
				
		for (Page page:pageSequence)
		{
			page.getReviewItems(reviewItems);
		}
				
		try {
			for (ReviewItem item: reviewItems)
			{
				Log.d("lansatorConnect", String.format("\t%s=%s", item.getTitle(), item.getDisplayValue())); 
			
				//
				// just get out of here
				//
				if (item.getTitle().startsWith(mContext.getString(R.string.nonetworkconnection))) {
					return;
				}
				else if (item.getTitle().startsWith("Are you driver")) {
					//
					// if the value is no, then just return
					//
					if (item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.no)))
					{
						return;
					}
				}
				else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.city))) {
					city = item.getDisplayValue();
					if (null == city) {
						city = "";
					} else {
						city = city.trim();
					}
				}
				else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.state))) {
					state = item.getDisplayValue();
					if (null == state) {
						state = "";
					} else {
						state = state.trim();
					}
				}
				//
				// determine the hos status
				//
				else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.hosstatus)))
				{
					if (item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_ondutynotdriving))) {
						newhos = String.valueOf(HOSStates.HOS_ON_DUTY_NOT_DRIVING);
					} else if (item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_driving))) {
						newhos = String.valueOf(HOSStates.HOS_DRIVING);
					} else if (item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_sleeperberth))) {
						newhos = String.valueOf(HOSStates.HOS_SLEEPER_BERTH);
					} else if (item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_personalheading))) {
						newhos = String.valueOf(HOSStates.HOS_PERSONAL_USE);
					} else if (item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_cantcontinue))) {
						// This method uses 6 for can't continue, and checks for it below to choose
						// the can't-continue command.
						newhos = String.valueOf(6);
					}
				}
				else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.hos_cantcontinue))) {
					newhos = String.valueOf(6);
					reason = item.getDisplayValue();
				} 
				else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.nogpslocation))) {
					// The no-GPS answer holds city and state together; elements 0 and 1 replace
					// any city and state read earlier.
					String[] parts = parseCompoundValue(item.getDisplayValue());
					city = parts[0];
					state = parts[1];
				}
				
			}
					
			//
			// get the parts
			//
			String json = null;
			String cmdstring = "/iv/hosStateChg";
			// newhos always holds a decimal integer here, either a state constant or 6.
			int hosstate = Integer.valueOf(newhos);
			
			if (hosstate == 6) {
				
				//
				// can't continue reason codes
				//
				int reasoncode = -1;
				if (reason.equals(mContext.getString(R.string.nohours)))
				{
					reasoncode = 1;
				}
				else if (reason.equals(mContext.getString(R.string.unsafevehicle)))
				{
					reasoncode = 2;
				}
				else if (reason.equals(mContext.getString(R.string.cargonotallowed)))
				{
					reasoncode = 3;
				}
				else if (reason.equals(mContext.getString(R.string.licenseissues)))
				{
					reasoncode = 4;
				}
							
				CantContinue command = new CantContinue(reasoncode);
				json  = mGson.toJson(command);
				cmdstring = "/iv/cantContinue";
				
			} else {
				
				// An empty trimmed city sends the current latitude and longitude instead; either
				// way, the coordinates or the place are then stored through saveLocation.
				if (city.length() == 0) {
					HosStateChange command = new HosStateChange(0, hosstate, mUIData.empID, mUIData.latitude, mUIData.longitude);
					json  = mGson.toJson(command);
					saveLocation();
				} else {
					HosStateChange command = new HosStateChange(0, hosstate, mUIData.empID, city, state);
					json  = mGson.toJson(command);
					saveLocation(city, state);
				}
			}
			
			Command cmd = new Command(cmdstring, json);
			PostCmd postcmd = new PostCmd(mUIData.ivmmIP, "Could not post HOS change state command");
			postcmd.execute(cmd);

		} catch (Exception e) {
			Log.e("lansatorConnect", String.format("HosStatus: update failed, %s", e.getLocalizedMessage()));
			Log.e("lansatorConnect", Log.getStackTraceString(e));
		}				

	}

}
