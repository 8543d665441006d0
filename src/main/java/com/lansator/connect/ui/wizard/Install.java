/*
 * Defines an installation wizard with two pages: a required numeric password field with masked
 * input, followed by an installation page. On completion it only collects the review items and
 * logs each as title=value, sending nothing.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.InstallPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;

import java.util.ArrayList;
import java.util.List;

public class Install extends AbstractWizardModel {

    public Install(Context context, Gson gson, UIData uidata) {
        super(context, gson, uidata);
    }

    @Override
    protected PageList onNewRootPageList() {
        // The installation page is built first and passed as the second argument, so the password
        // page comes before it.
        InstallPage installPage = new InstallPage(this, "Installation");

        PageList pl = new PageList(
            new SingleTextFieldPage(this, "Password")
            	.setRequired(true)
                .setNumeric(true)
                .setPassword(true),
            installPage
        );
        return pl;
    }

    
    @Override
    public void onComplete(List<Page> pageSequence) {
    	// finish
    	Log.d("lansatorConnect", "Install:onComplete()");
    	// Items are gathered page by page in sequence order, and each is written to the debug log.
    	ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
    	for (Page page : pageSequence) {
    		page.getReviewItems(reviewItems);
    	}
    	for (ReviewItem item : reviewItems) {
    		Log.d("lansatorConnect", String.format("\t%s=%s", item.getTitle(), item.getDisplayValue()));
    	}    	
    }
    
}
