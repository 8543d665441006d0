/*
 * Lets an occupant pick an HOS status and posts the choice to mUIData.ivmmIP. onNewRootPageList
 * builds a status choice page, adds a no-GPS page when fewer than 3 satellites are seen, and ends
 * with a review page carrying the occupantID. onComplete gathers the review items and records the
 * location from the entered city/state or from the device position. It then maps the chosen label
 * to an HOSStates value and sends an Occupant command.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.os.Bundle;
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
import com.lansator.hos.HOSStates;

import java.util.ArrayList;
import java.util.List;

public class OccupantHosStatus extends AbstractWizardModel {

    public OccupantHosStatus(Context context, Gson gson, UIData uiData) {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList() {
		ArrayList<Page> pages = new ArrayList<Page>();
		
		// onComplete matches the answer against these same string resources, so the label set here
		// and the mapping there must change together.
		Page pg = new SingleFixedChoicePage(
				this,
				mContext.getString(R.string.hosstatus))
			.setChoices(mContext.getString(R.string.hos_traveling), mContext.getString(R.string.hos_sleeperberth), mContext.getString(R.string.hos_offduty), mContext.getString(R.string.hos_ondutynotdriving))
			.setRequired(true);
		pages.add(pg);

		PageList p = new PageList(pg);

	    if ( mUIData.nSats < 3 )
    		p.add(createNoGpsPage());

		ReviewPage reviewPage = new ReviewPage(this, mContext.getString(R.string.review));
		// The review page's data carries the occupantID of the occupant being changed.
		Bundle b = new Bundle(1);
		b.putString("occupantID", mUIData.occupantID);
		reviewPage.addData(b);
		p.add(reviewPage);

        return p;
    }

    @Override
    public void onComplete(List<Page> pages) {

        Log.d("lansatorConnect", "HosStatus:onComplete()");

        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();

        String city = "";
        String state = "";
        String mHosState = "";

        for (Page page : pages) {
            page.getReviewItems(reviewItems);
        }

        try {
            
            Log.d("lansatorConnect", String.format("occupantID=%s", mUIData.occupantID));

            for (ReviewItem reviewItem : reviewItems) {
                Log.d("lansatorConnect", String.format("\t%s=%s", reviewItem.getTitle(), reviewItem.getDisplayValue()));

                if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.city))) {
                    city = reviewItem.getDisplayValue();
                } else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.state))) {
                    state = reviewItem.getDisplayValue();
                } else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.nogpslocation))) {
					String[] cityState = parseCompoundValue(reviewItem.getDisplayValue());
					city = cityState[0];
					state = cityState[1];
                }

                if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.hosstatus))) {
                    // Starts at on duty so that an unmatched label still yields a state; the
                    // checks below replace it with the matching state.
                    mHosState = String.valueOf(HOSStates.HOS_OCCUPANT_ON_DUTY);
                    if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_ondutynotdriving)))
                        mHosState = String.valueOf(HOSStates.HOS_OCCUPANT_ON_DUTY);
                    else if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_offduty)))
                        mHosState = String.valueOf(HOSStates.HOS_OCCUPANT_OFF_DUTY);
                    else if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_sleeperberth)))
                        mHosState = String.valueOf(HOSStates.HOS_SLEEPER_BERTH);
                    else if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_traveling)))
                        mHosState = String.valueOf(HOSStates.HOS_OCCUPANT_TRAVEL_TIME);
                }
            }

			// A typed location is saved only when both city and state are non-empty; otherwise the
			// no-argument saveLocation() is used.
			if ((!city.isEmpty())&&(!state.isEmpty()))
				saveLocation(city, state);
			else
				saveLocation();

            // If no HOS item was reviewed, mHosState is still empty and Integer.valueOf throws;
            // the catch logs it, so no command is posted, though the location was already saved.
            int hosState = Integer.valueOf(mHosState);
            if (hosState != HOSStates.HOS_UNKNOWN) {
                // The Occupant carries this device's localIP along with the occupant ID and the
                // new state.
                String occjson = mGson.toJson(new Occupant(mUIData.occupantID, hosState, mUIData.localIP));
                Command chgOccupantState = new Command("/iv/chgOccState", occjson);
                PostCmd postChangeOccupantCmd = new PostCmd(mUIData.ivmmIP, mContext.getString(R.string.chgoccfailed));
                postChangeOccupantCmd.execute(chgOccupantState);
                Log.d("lansatorConnect", String.format("ChangeOccupant: %s", occjson));
            }
        } catch (Exception e) {
            Log.e("lansatorConnect", String.format("HosStatus: update failed, %s", e.getLocalizedMessage()));
            Log.e("lansatorConnect", Log.getStackTraceString(e));
        }
    }

}
