/*
 * Shows a single OccupantsPage with the back and next buttons removed, and forwards bundle updates
 * from the model to that page.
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
import com.lansator.connect.ui.wizard.model.OccupantsPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;

import java.util.List;

public class Occupants extends AbstractWizardModel {

	private OccupantsPage occPage = null;
	
    public Occupants(Context context, Gson gson, UIData uiData) {
        super(context, gson, uiData);
  		// The cast requires getPage(0) to be an OccupantsPage; keeping the reference lets onUpdate
  		// pass changes on to it.
  		occPage = (OccupantsPage) getPage(0);
   }

    @Override
    protected PageList onNewRootPageList() {
		OccupantsPage pg = new OccupantsPage(
				this,
				mContext.getString(R.string.occupants), mUIData);

		PageList p = new PageList(pg);

        return p;
    }

    @Override
    public void onComplete(List<Page> pages) {
        Log.d("lansatorConnect", "Occupants:onComplete()");
    }

    @Override
	public void onUpdate(Bundle changes) {
		super.onUpdate(changes);
		if (occPage != null)
			occPage.onUpdate(changes);
	}

    @Override
	public boolean updateBottomBar(Page page, Button prev, Button next) {
		Log.i("lansatorConnect", "***** Occupants ***** updateBottomBar()");	
		// Both buttons are taken out of their parent layout, so this wizard shows no navigation
		// bar; the method returns false.
		LinearLayout btnBar = (LinearLayout) prev.getParent();
		if (btnBar != null) {
	    	btnBar.removeView(prev);
	    	btnBar.removeView(next);
		}
		return false;
	}
}
