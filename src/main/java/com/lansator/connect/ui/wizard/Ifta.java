/*
 * Asks whether to switch the vehicle between on-road and private use, then posts the answer. The
 * single required question is titled according to the current on-road flag. On completion, a yes
 * posts a SetOnRoad command whose flag is the opposite of the current state, and any other answer
 * posts nothing.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.commands.SetOnRoad;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;

import java.util.ArrayList;
import java.util.List;

public class Ifta extends AbstractWizardModel {

	public Ifta(Context context, Gson gson, UIData uiData) {
		super(context, gson, uiData);


	}

	@Override
	protected PageList onNewRootPageList() {

		SingleFixedChoicePage sfcp = new SingleFixedChoicePage(this, mContext.getString(R.string.changetoprivate));
		sfcp.setChoices(mContext.getString(R.string.yes));
		sfcp.setChoices(mContext.getString(R.string.no));
		sfcp.setRequired(true);

		PageList pl = new PageList();
		// The title follows the current state: on road it asks to go private, otherwise it asks to
		// go public.
		if (mUIData.onRoad) {
			sfcp.setTitle(mContext.getString(R.string.changetoprivate));
		} else {
			sfcp.setTitle(mContext.getString(R.string.changetopublic));
		}	
		pl.add(sfcp);
		
		return pl;

	}

	@Override
	public void onComplete(List<Page> pageSequence)
	{
		Log.d("lansatorConnect", "Ifta:onComplete()");
		ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();

		for (Page page:pageSequence)
		{
			page.getReviewItems(reviewItems);
		}

		try {
			// Starts at yes, meaning publish true, and flips to no only when a yes answer arrives
			// while on road.
			String bIfta = mContext.getString(R.string.yes);
			//
			// go through the review items and the only item is whether or
			// not to change public or private.
			//
			for (ReviewItem item: reviewItems)
			{ 
				Log.d("lansatorConnect", String.format("\t%s=%s", item.getTitle(), item.getDisplayValue())); 
			
				//
				// if the value is not yes, then just return
				//
				if (!item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.yes))) {
					return;
				}
				//
				// if currently on road, switch to private
				//
				if (mUIData.onRoad) {
					bIfta = mContext.getString(R.string.no); 
				}
	
			}		
			
			// For example, on road with a yes answer gives bIfta no and publish false, while off
			// road with a yes answer keeps publish true.
			boolean publish = true;
			if (bIfta.equalsIgnoreCase(mContext.getString(R.string.no))) {
				publish = false;
			} 
			String json = mGson.toJson(new SetOnRoad(publish));
			Command onroad = new Command("/iv/setOnRoad", json);
			
			// The failure text goes to the posting task; exceptions thrown before this point are
			// only logged below.
			PostCmd postcmd = new PostCmd(mUIData.ivmmIP, mContext.getString(R.string.iftafailed));
			postcmd.execute(onroad);
				
		} catch (Exception e) {
			Log.e("lansatorConnect", String.format("Ifta: update failed, %s", e.getLocalizedMessage()));
			Log.e("lansatorConnect", Log.getStackTraceString(e));
		}				

	}

}
