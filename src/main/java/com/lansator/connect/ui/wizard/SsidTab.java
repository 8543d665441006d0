/*
 * Builds a wizard that picks a stored spot from the TAB data set and then acts on it when the
 * wizard finishes. onNewRootPageList creates one required spot-choice page with two branches. A
 * known spot leads to a connect-or-forget choice. An unknown spot leads to a password entry. Both
 * branches end on the same review page. onComplete gathers the review items of every page in the
 * sequence and picks out values by their titles. It then looks the spot up by MAC and either
 * forgets it through SpotScan and deletes it from SpotStore, or refreshes or inserts it and asks
 * SpotScan to connect.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.connect.R;
import com.lansator.connect.service.Spot;
import com.lansator.connect.service.SpotScan;
import com.lansator.connect.service.SpotStore;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;
import com.lansator.connect.ui.wizard.model.SpotChoicePage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SsidTab extends AbstractWizardModel
{
    public SsidTab(Context context, Gson gson, UIData uiData)
    {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList()
    {
        // The choice list reads the TAB data set, the same set that onComplete later fetches from,
        // updates and inserts into.
        SpotChoicePage ssidPage = new SpotChoicePage(this, mContext.getString(R.string.ssid_title)).setDataType(SpotStore.DataType.TAB);
        // One ReviewPage instance is added to both branches, so the wizard ends on the same review
        // step whichever branch is taken.
        ReviewPage reviewPage = new ReviewPage(this, mContext.getString(R.string.review));

        PageList knownBranch = new PageList();
        // These labels are also the values onComplete compares op against, so the forget label
        // here decides which answer takes the forget path.
        SingleFixedChoicePage opPage = new SingleFixedChoicePage(this, mContext.getString(R.string.ssid_query)).setChoices(mContext.getString(R.string.connect),
                mContext.getString(R.string.forget));
        knownBranch.add(opPage.setRequired(true));
        knownBranch.add(reviewPage);
        ssidPage.addKnownBranch(knownBranch);

        PageList unknownBranch = new PageList();
        // The page title is the key onComplete uses to find the password item, and the same title
        // is masked in the log.
        SingleTextFieldPage passPage = new SingleTextFieldPage(this, mContext.getString(R.string.password)).setLowercaseEnabled(true);
        unknownBranch.add(passPage.setRequired(true).setPassword(true));
        unknownBranch.add(reviewPage);
        ssidPage.addUnknownBranch(unknownBranch);

        PageList pl = new PageList();
        pl.add(ssidPage.setRequired(true));

        return pl;
    }

    @Override
    public void onComplete(List<Page> pageSequence)
    {
        Log.d("fleetLink", "SsidTab:onComplete()");
        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();

        // Every field starts empty, so an item that never appears leaves "" rather than null; on
        // the known branch no password item exists, so pass stays "" and no password is set later.
        String mac = "";
        String ssid = "";
        String pass = "";
        String op = "";
        String crypt = "";
        for (Iterator<Page> iter = pageSequence.iterator(); iter.hasNext();)
        {
            Page page = iter.next();
            page.getReviewItems(reviewItems);
        }

        try
        {
            for (Iterator<ReviewItem> iter = reviewItems.iterator(); iter.hasNext();)
            {
                ReviewItem item = iter.next();
                String value = item.getDisplayValue();
                if (item.getTitle().equals(mContext.getString(R.string.password)))
                {
                    // Only the logged copy is masked; the real value is read again from the item
                    // below.
                    value = "*****";
                }
                Log.d("fleetLink", String.format("\t%s=%s", item.getTitle(), value));
                // MAC, SSID and Crypt are matched as literal titles, so they must match exactly
                // the titles the spot page reports.
                if (item.getTitle().equals("MAC"))
                {
                    mac = item.getDisplayValue();
                }
                else if (item.getTitle().equals("SSID"))
                {
                    ssid = item.getDisplayValue();
                }
                else if (item.getTitle().equals(mContext.getString(R.string.password)))
                {
                    pass = item.getDisplayValue().trim();
                }
                else if (item.getTitle().equals("Crypt"))
                {
                    crypt = item.getDisplayValue();
                }
                else if (item.getTitle().equals(mContext.getString(R.string.ssid_query)))
                {
                    op = item.getDisplayValue();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("fleetLink", String.format("SsidTab: update failed, %s", e.getLocalizedMessage()));
            Log.e("fleetLink", Log.getStackTraceString(e));
        }

        SpotScan scanner = new SpotScan(mContext);
        SpotStore store = new SpotStore(mContext, SpotStore.DataType.TAB);

        // The spot is found by MAC alone, with null passed as the first argument; a miss gives
        // null and decides between the update and insert paths below.
        Spot spot = store.fetchSpot(null, mac);
        // Any op other than the forget label, including "" from the unknown branch, takes the
        // connect path.
        if (op.equals(mContext.getString(R.string.forget)))
        {
            Log.d("fleetLink", String.format("SsidTab: onComplete: we are going to forget %s[%s]", ssid, mac));
            // If no stored spot matches the MAC, forgetting does nothing apart from the log line.
            if (spot != null)
            {
                scanner.forget(spot.getSsid());
                int count = store.deleteSpot(spot);
                Log.d("fleetLink", String.format("SsidTab: onComplete: deleted %d spots", count));
            }
        }
        else
        {
            Log.d("fleetLink", String.format("SsidTab: onComplete: we are going to connect to %s[%s]", ssid, mac));
            // A name beginning "(hidden " is a display placeholder, and it is replaced by an empty
            // SSID before it is stored or used to connect.
            if (ssid.startsWith("(hidden "))
            {
                ssid = "";
            }
            Date now = new Date(System.currentTimeMillis());
            // A known spot only has its last time refreshed; a new spot is built from the MAC,
            // SSID and crypt answers, with the current time given twice.
            if (spot != null)
            {
                spot.setLasttime(now);
                store.updateSpot(spot);
            }
            else
            {
                spot = new Spot(-1, mac, ssid, "", crypt, "", 0, now, now, 0, 0);
                store.insertSpot(spot);
            }
            // The password is applied after the store call and before connect, so connect sees it;
            // an empty password leaves the spot's existing value untouched.
            if (!pass.isEmpty())
            {
                spot.setPass(pass);
            }
            scanner.connect(spot);
        }
    }

}
