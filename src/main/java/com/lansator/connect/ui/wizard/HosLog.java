/*
 * A wizard model that shows the hours-of-service log. Its root list holds a single HosLogPage,
 * update bundles are forwarded to that page, the navigation buttons are removed, and completion
 * only logs the collected review items.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lansator.connect.R;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.HosLogPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;

import java.util.ArrayList;
import java.util.List;

public class HosLog extends AbstractWizardModel {

	/**
	 * Set only when connected at construction time; while it is null, onUpdate forwards nothing to
	 * the page.
	 */
	private HosLogPage page = null;
	
	public HosLog(Context context, Gson gson, UIData uiData) {
		super(context, gson, uiData);
		if (mUIData.isConnected) {
			// Index 0 is the HosLogPage, the only page that onNewRootPageList adds, so the cast
			// matches it.
			page = (HosLogPage) super.getPage(0);
		}
	}

	@Override
	protected PageList onNewRootPageList() {
		Log.i("lansatorConnect", "***** HosLog ***** onNewRootPageList()");
		PageList pl = new PageList();
			
		HosLogPage page = new HosLogPage(this, mContext.getString(R.string.hoslog), mUIData);
		pl.add(page);

		return pl;
	}

	@Override
	public void onComplete(List<Page> pageSequence) {
		Log.d("lansatorConnect", "HosLog: onComplete:");
		ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
				
		for (Page page:pageSequence) {
			page.getReviewItems(reviewItems);
		}

		// just log the review items
		for (ReviewItem item: reviewItems) {		
			Log.d("lansatorConnect", String.format("\t%s=%s", item.getTitle(), item.getDisplayValue()));
		}		

	}

	@Override
	public void onUpdate(Bundle extra) {
		super.onUpdate(extra);
		
		if (null != page) {
			page.onUpdate(extra);
		}
	}

	@Override
	public boolean updateBottomBar(Page page, Button prevBtn, Button nextBtn) 
	{
		Log.i("lansatorConnect", "***** HosLog ***** updateBottomBar()");
		//
		// just remove the buttons
		//
		LinearLayout navBar = ((LinearLayout) prevBtn.getParent());
		// If the previous button has no parent, neither button is touched, so a repeat call after
		// removal does nothing.
		if (null != navBar) {
			navBar.removeView(prevBtn);
			navBar.removeView(nextBtn);
		}
		
		return false;
	}
}
