/*
 * Defines a yes/no inspection wizard and turns its answers into commands posted to the address in
 * mUIData.ivmmIP. onNewRootPageList builds a branch page whose three branches each lead to a
 * required yes/no question, followed by a review page. When the wizard finishes, onComplete
 * gathers the review items of the visited pages and posts the matching command through PostCmd for
 * each question answered yes.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.commands.InspectionType;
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

import java.util.ArrayList;
import java.util.List;

public class Inspection extends AbstractWizardModel {
    
    public Inspection(Context context, Gson gson, UIData uidata) {
        super(context, gson, uidata);
    }

    @Override
    protected PageList onNewRootPageList() {
        // Branch keys DOT, TRIP and SAFETY CHECK select which question follows. Each question's
        // title is the same string resource that onComplete matches against, so changing a title
        // resource changes which command is posted.
        PageList pl = new PageList();
        pl.add(new BranchPage(this, mContext.getString(R.string.inspection))
                        .addBranch("DOT", new SingleFixedChoicePage(this, mContext.getString(R.string.dotinspection)).setChoices(mContext.getString(R.string.yes), mContext.getString(R.string.no)).setRequired(true))
                        .addBranch("TRIP",  new SingleFixedChoicePage(this, mContext.getString(R.string.tripinspection)).setChoices(mContext.getString(R.string.yes), mContext.getString(R.string.no)).setRequired(true))
                        .addBranch("SAFETY CHECK",  new SingleFixedChoicePage(this, mContext.getString(R.string.safetycheck)).setChoices(mContext.getString(R.string.yes), mContext.getString(R.string.no)).setRequired(true))
                        );
        pl.add(new ReviewPage(this, mContext.getString(R.string.review)) );
        return pl;
    }

/*
Inspection menu
•  Perform DOT Inspection?
o DONE if no
o If yes: Cant continue in 5
•  Perform Trip Inspection?
o DONE if no
o If yes post trip inspection
•  Safety Check?
o DONE if no
o If yes post safety check
*/
    @Override
    public void onComplete(List<Page> pageSequence) {
        Log.d("lansatorConnect", "Inspection:onComplete()");    

        // Each page appends its own items, so the list follows the order of pageSequence.
        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
        for (Page page : pageSequence) {
            page.getReviewItems(reviewItems);
        }
    
        try{
            for (ReviewItem item : reviewItems) {
                Log.d("lansatorConnect", String.format("\t%s=%s", item.getTitle(), item.getDisplayValue()));
                // Only answers equal to the yes string, ignoring case, trigger anything; a no
                // answer posts nothing.
                if (item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.yes))) {
                    // An item titled with the no-network prefix stops the loop, so no yes answer
                    // after it is posted.
                    if (item.getTitle().startsWith(mContext.getString(R.string.nonetworkconnection))) {
                        break;
                    } else if (item.getTitle().equals(mContext.getString(R.string.dotinspection))) {
                        // The CantContinue object is serialised to JSON with the shared Gson
                        // instance and sent as the command body.
                        String jsoncontent = mGson.toJson(new CantContinue(5));
                        Command iscmd = new Command("/iv/cantContinue", jsoncontent);
                        PostCmd post = new PostCmd(mUIData.ivmmIP, "Could not post cantContinue command");
                        post.execute(iscmd);                        
                    } else if (item.getTitle().equals(mContext.getString(R.string.tripinspection))) {
                        String jsoncontent = mGson.toJson(new InspectionType("trip"));
                        Command iscmd = new Command("/iv/inspection", jsoncontent);
                        PostCmd post = new PostCmd(mUIData.ivmmIP, "Could not post inspection command");
                        post.execute(iscmd);                        
                    } else if (item.getTitle().equals(mContext.getString(R.string.safetycheck))) {
                        // The safety check command carries an empty body, unlike the other two
                        // commands.
                        Command iscmd = new Command("/iv/safetyCheck", "");
                        PostCmd post = new PostCmd(mUIData.ivmmIP, "Could not post safetyCheck command");
                        post.execute(iscmd);
                    }
                }                    
            }
        }catch (Exception e) {
    		// Any exception during matching or posting ends the loop here. Commands for later
    		// items are then skipped, and the failure is only logged.
    		Log.e("lansatorConnect", String.format("Inspection: update failed, %s",e.getLocalizedMessage()));
    		Log.e("lansatorConnect", Log.getStackTraceString(e));
    		
        }
    }
}
