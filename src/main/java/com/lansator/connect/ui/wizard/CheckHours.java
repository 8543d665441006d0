/*
 * Shows a single hours-check page built from the shared UIData and keeps it current by passing
 * each update bundle on to that page. Completing the wizard only writes a log line, and both
 * navigation buttons are removed so the page has no previous or next control.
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
import com.lansator.connect.ui.wizard.model.CheckHoursPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;

import java.util.List;

public class CheckHours extends AbstractWizardModel {
	private CheckHoursPage hoursPage = null;
	
	/**
	 * The cast assumes page 0 is the CheckHoursPage created in onNewRootPageList. hoursPage is
	 * assigned only after super returns, so it is null until then.
	 */
	public CheckHours(Context context, Gson gson, UIData uiData) {
		super(context, gson, uiData);
		// hoursPage is first page in list
		hoursPage = (CheckHoursPage)getPage(0);
	}

	/**
	 * Initialize the root PageList.
	 */
    @Override
    protected PageList onNewRootPageList() {
    	CheckHoursPage chPage = new CheckHoursPage(this, mContext.getString(R.string.checkhours), mUIData);
    	
    	PageList retVal = new PageList();
    	retVal.add(chPage);
    	return retVal;
	}
    
	/**
	 * No additional client-side processing required.
	 */
	@Override
	public void onComplete(List<Page> pageSequence) {
		Log.d("lansatorConnect", "Occupants:onComplete()");
	}

	@Override
	public void onUpdate(Bundle bundle) {
		super.onUpdate(bundle);
		if (hoursPage != null)
			hoursPage.onUpdate(bundle);		
	}
	
	@Override
	public boolean updateBottomBar(Page selectedPage, Button prevBtn, Button nextBtn) {
		// Unlike About, the next button is removed too, leaving no button that completes the
		// wizard.
		LinearLayout navBar = (LinearLayout)prevBtn.getParent();
		if (navBar != null) {
			navBar.removeView(prevBtn);
			navBar.removeView(nextBtn);
		}
		return false;
	}
}
