/*
 * Runs a one-page wizard with a required text field for a message; on completion it only logs each
 * reviewed title and value, and sends nothing.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;

import java.util.ArrayList;
import java.util.List;

public class Messages extends AbstractWizardModel {

    public Messages(Context context, Gson gson, UIData uiData) {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList() {
        PageList p = new PageList(new SingleTextFieldPage(this, "Messages").setRequired(true).setDescription("Enter Message"));
        return p;
    }

    @Override
    public void onComplete(List<Page> pages) {

        Log.d("lansatorConnect", "Messages:onComplete()");

        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();

        for (Page page : pages) {
            page.getReviewItems(reviewItems);
        }

        // Review items are collected from every page first, so the log lists them in page order.
        for (ReviewItem reviewItem : reviewItems)
            Log.d("lansatorConnect", String.format("\t%s=%s", reviewItem.getTitle(), reviewItem.getDisplayValue()));

    }

}
