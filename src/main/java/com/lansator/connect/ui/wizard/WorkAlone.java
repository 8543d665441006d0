/*
 * Asks for one required numeric value under the work-alone title, with the timer text as its
 * description. On completion it only writes every page's review items to the debug log; no other
 * action is taken on the value.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.connect.R;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkAlone extends AbstractWizardModel
{
    public WorkAlone(Context context, Gson gson, UIData uiData)
    {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList()
    {
        // Setting required and numeric on the single page is the only check on the entered timer
        // value.
        PageList pl = new PageList(new SingleTextFieldPage(this, mContext.getString(R.string.workalone)).setRequired(true).setNumeric(true)
                .setDescription(mContext.getString(R.string.timer)));
        return pl;
    }

    @Override
    public void onComplete(List<Page> pageSequence)
    {
        Log.d("fleetLink", "WorkAlone:onComplete()");
        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();

        for (Iterator<Page> iter = pageSequence.iterator(); iter.hasNext();)
        {
            Page page = iter.next();
            page.getReviewItems(reviewItems);
        }

        // Each item is logged as a tab, its title, "=", and its display value, unmasked.
        for (Iterator<ReviewItem> iter = reviewItems.iterator(); iter.hasNext();)
        {
            ReviewItem item = iter.next();
            Log.d("fleetLink", String.format("\t%s=%s", item.getTitle(), item.getDisplayValue()));
        }
    }

}
