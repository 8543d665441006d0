/*
 * Builds and completes the logout wizard. onNewRootPageList assembles the HOS, post-trip, safety,
 * optional no-GPS and review pages from UIData settings. onComplete turns the reviewed answers
 * into commands posted to mUIData.ivmmIP: an HOS change when an HOS answer exists, and a
 * clear-driver command that embeds that change's JSON. It then hands the activity a bundle
 * describing the logout. onNextButton writes each post-trip form answer into a FormEntryController
 * as the user advances, and onComplete replays all answers and saves the form instance when the
 * post-trip was done here.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.Forms.FormDBWrapper;
import com.lansator.Forms.FormItem;
import com.lansator.commands.ClearDriver;
import com.lansator.commands.HosStateChange;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.BranchPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryController;

public class Logout extends AbstractWizardModel {

    /**
     * Seconds from System.nanoTime, taken when the page list is built; onComplete subtracts it
     * from a second nanoTime reading to get the wizard's duration for ClearDriver.
     */
    int           startTime                           	= 0;
    
    private FormEntryController mFormEntryController 	= null;
    /**
     * The post-trip form and its start time in epoch seconds are also stored in the post-trip
     * question page's data, so onComplete can restore them from there.
     */
    private FormItem mPosttripFormItem					= null;
    private int mFormTimeStarted						= 0;

    public Logout(Context context, Gson gson, UIData uiData) {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList() {

	// Stays null unless formssetting is nonzero, posttripsetting isn't 2 and a post-trip form
	// loads into pages; while null, the post-trip branches lead straight to the safety page.
	Page[] posttripForms = null;
	
	SingleFixedChoicePage safetyPage = new SingleFixedChoicePage(this,
	        mContext.getString(R.string.safetodrive)).setChoices(mContext.getString(R.string.yes),
	        mContext.getString(R.string.no));
    			
	safetyPage.setRequired(true);
	
	
	if ((mUIData.formssetting) != 0) {
		if (mUIData.posttripsetting != 2) {
			mPosttripFormItem = Forms.getPosttripForms(mContext);
			
			if (mPosttripFormItem != null) {
				String formPath = mPosttripFormItem.getPath();
				mFormEntryController = Forms.loadForm(formPath, mUIData.devlanguage);
				
				PageList posttripForm = Forms.loadFormPages(this, false, mFormEntryController, formPath);
				if (posttripForm != null) {
					// The array is one longer than the form page list so the safety page can take
					// the last slot; toArray leaves that slot null, hence the null check in the
					// loop. Example: 4 form pages give a 5-slot array with the safety page at
					// index 4.
					posttripForms = posttripForm.toArray(new Page[posttripForm.size() + 1]);
					for (Page form : posttripForms) {
						if (form != null) {
							String oldTitle = form.getTitle();
							form.setTitle("POST TRIP " + oldTitle);
						}
					}
					posttripForms[posttripForm.size()] = safetyPage;  // add safety page to forms
				}
			}
		}
	}

	BranchPage postTripPage = null;

	// The post-trip question appears when HOS setting 1 runs a DOT trip, when posttripsetting is
	// 1, or when the HOS setting is 2 or more with posttripsetting 0. Example: hossetting 3 with
	// posttripsetting 2 leaves postTripPage null.
	if (((mUIData.hossetting == 1) && mUIData.dottrip ) || (mUIData.posttripsetting == 1) || ((mUIData.hossetting >= 2) && (mUIData.posttripsetting == 0))) {
		postTripPage = new BranchPage(this, mContext.getString(R.string.posttripquestion));
		postTripPage.setRequired(true);
		
		if (posttripForms != null) {
		    // Answering no asks for confirmation; confirming yes still runs the forms, while no
		    // goes only to the safety page.
		    postTripPage.addBranch(mContext.getString(R.string.yes), posttripForms);
		    postTripPage
		            .addBranch(
		                    mContext.getString(R.string.no),
		                    new BranchPage(this, mContext.getString(R.string.posttripquestionconfirm))
		                            .addBranch(mContext.getString(R.string.yes), posttripForms)
		                            .addBranch(mContext.getString(R.string.no), safetyPage)
		                            .setRequired(true));
		    if (mPosttripFormItem != null) {
		    	// Epoch seconds from currentTimeMillis, unlike startTime; it is saved with the
		    	// form ID in the page bundle under the keys that onComplete reads back.
		    	mFormTimeStarted = (int) TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		    	Bundle b = postTripPage.getData();
		    	if (b == null)
		    		b = new Bundle();
		    	b.putInt("_posttripformID", mPosttripFormItem.getFormid());
		    	b.putInt("_formStarttime", mFormTimeStarted);
		    	postTripPage.resetData(b);	    	
		    }
		} else {
			// Without forms, yes goes straight to the safety question and no adds a yes/no
			// confirmation before it.
			postTripPage.addBranch(mContext.getString(R.string.yes), safetyPage);
		    postTripPage
		            .addBranch(
		                    mContext.getString(R.string.no),
		                    new SingleFixedChoicePage(this, mContext.getString(R.string.posttripquestionconfirm))
		                            .setChoices(mContext.getString(R.string.yes), mContext.getString(R.string.no))
		                            .setRequired(true), safetyPage);
		}
	}

	SingleFixedChoicePage hosPage = new SingleFixedChoicePage(this, mContext.getString(R.string.hosstatus)).setChoices(
	        mContext.getString(R.string.hos_offdutyclear), mContext.getString(R.string.hos_offdutyatsiteclear),
	        mContext.getString(R.string.hos_clearstay));

	hosPage.setRequired(true);
		
	ReviewPage reviewPage = new ReviewPage(this, mContext.getString(R.string.review));

	String who = mUIData.employeeName();
	
	// Used only for non-drivers; the question shows the current HOS status, which is kept if they
	// answer no.
	BranchPage whoPage = new BranchPage(this, "Are you " + who + "? Select 'YES' if you are this driver or select 'NO' if you would like to clear the driver and leave their HOS status as: " + HosString.hosString(mContext, mUIData.hosState));
	whoPage.setRequired(true);

	if (postTripPage != null)
	    whoPage
	            .addBranch(mContext.getString(R.string.yes), hosPage, postTripPage);
	else
	    whoPage.addBranch(mContext.getString(R.string.yes),  hosPage);

	// The no branch adds no pages, so the wizard skips the HOS and post-trip questions.
	whoPage.addBranch(mContext.getString(R.string.no)).setRequired(true);

	
	PageList accountPageList = new PageList();
	// A driver answers HOS and post-trip directly, while anyone else first passes the who page.
	// With fewer than 3 satellites a no-GPS page is added so a location can be entered, and the
	// review page always comes last.
	if (mUIData.isDriver()) {
		accountPageList.add(hosPage);
		if (postTripPage != null)
			accountPageList.add(postTripPage);
	} else {
 		accountPageList.add(whoPage);
	}
	if ( mUIData.nSats < 3 )
		accountPageList.add(createNoGpsPage());
	accountPageList.add(reviewPage);
	
	startTime = (int) TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
		
        return accountPageList;
    }

    @Override
    public void onComplete(List<Page> pages) {

        Log.d("lansatorConnect", "Logout:onComplete()");

        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();

        String city = "";
        String state = "";
        // 0xff (255) marks "no HOS answer" and stays so unless an HOS status item is reviewed; in
        // that case no HOS state change is posted.
        String hosState = String.valueOf(0xff);
        boolean safeToOperate = false;
        boolean isPostTripComplete = false;
        
        for (Page page : pages) {
            page.getReviewItems(reviewItems);
            // Only the post-trip question page carries the form ID and start time; restoring them
            // here lets the form instance be saved further down.
            if (page.getTitle().startsWith(mContext.getString(R.string.posttripquestion))) {
            	Bundle b = page.getData();
            	if (b.containsKey("_posttripformID"))
            		mPosttripFormItem = FormDBWrapper.getForm(mContext, b.getInt("_posttripformID"));
            	if (b.containsKey("_formStarttime"))
            		mFormTimeStarted = b.getInt("_formStarttime");
            }
        }

        try {
            for (ReviewItem reviewItem : reviewItems) {
                Log.d("lansatorConnect", String.format("\t%s=%s", reviewItem.getTitle(), reviewItem.getDisplayValue()));
		
				// Returning here sends neither command and leaves the activity's values unchanged.
				if (reviewItem.getTitle().startsWith(mContext.getString(R.string.nonetworkconnection)))
					return;	// no-op if no connection...
				else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.posttripquestion))) {
					if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.yes)))
					    isPostTripComplete = true;
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.posttripquestionconfirm))) {
					if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.yes)))
					    isPostTripComplete = true;
					else
					    isPostTripComplete = false;
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.safetodrive))) {
					if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.yes)))
					    safeToOperate = true;				
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.city))) {
					city = reviewItem.getDisplayValue();
					if (city == null)
					    city = "";
					else
					    city = city.trim();
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.state))) {
					state = reviewItem.getDisplayValue();
					if (state == null)
					    state = "";
					else
					    state = state.trim();
				} else if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.nogpslocation))) {
					// The no-GPS page gives city and state as one value, split here into its two
					// parts.
					String[] cityState = parseCompoundValue(reviewItem.getDisplayValue());
					city = cityState[0];
					state = cityState[1];
				}

				if (reviewItem.getTitle().equalsIgnoreCase(mContext.getString(R.string.hosstatus))) {
					hosState = String.valueOf(0);		// Off DUTY -- CLEAR
					if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_offdutyatsiteclear)))
						hosState = String.valueOf(4);	// OFF DUTY at Site -- CLEAR
					else if (reviewItem.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.hos_clearstay)))
						hosState = String.valueOf(3);	// LEAVE -- CLEAR
				}
			}

			String hosJson = "";
			
			int endTime = (int) TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
			
			// The location goes into HosStateChange as city/state when a city was entered,
			// otherwise as UIData latitude/longitude; either way saveLocation records it.
			if (Integer.valueOf(hosState) != 0xff) { // changed hos state
				if (city.length() > 0) {
					hosJson = mGson.toJson(new HosStateChange(0, Integer.valueOf(hosState), mUIData.empID, city, state));
					saveLocation(city, state);
				} else {		    		
					hosJson = mGson.toJson(new HosStateChange(0, Integer.valueOf(hosState), mUIData.empID, mUIData.latitude, mUIData.longitude));
		    		saveLocation();
				}
				Command hosStateChangeCmd = new Command("/iv/hosStateChg", hosJson);
				PostCmd postHosStateChg = new PostCmd(mUIData.ivmmIP, mContext.getString(R.string.logoutfailed));
				postHosStateChg.execute(hosStateChangeCmd);
			}
			
			Log.i("lansatorConnect", String.format("LogoutReview: mHosState: %s hosJson: %s", hosState, hosJson));
			// The duration is endTime - startTime in seconds; hosJson is empty when no HOS change
			// was posted.
			String occjson = mGson.toJson(new ClearDriver(endTime - startTime,
			        mUIData.empID, (byte) 0, isPostTripComplete, safeToOperate, hosJson));
			Command clearDriver = new Command("/iv/clearDriver", occjson);
			PostCmd postClearDriver = new PostCmd(mUIData.ivmmIP, mContext.getString(R.string.logoutfailed));
			postClearDriver.execute(clearDriver);

		    // mContext must be a WizardActivity; otherwise this cast throws after both commands
		    // were posted, and the catch only logs it.
		    WizardActivity wzActivity = ((WizardActivity) mContext);
			Bundle b = new Bundle(10);
			
			b.putString("tabempid", "");
			b.putInt("loginState", 5);
			b.putString("prevEmpID", mUIData.empID);
			b.putBoolean("safeToOperate", safeToOperate);
			boolean postTripDoneHere = isPostTripComplete;
                        // If the previous employee didn't drive and no post-trip was done here,
                        // the earlier posttripcompleted value is passed on; postTripDoneHere keeps
                        // this wizard's own answer for the form save.
                        if (!mUIData.prevempdrove && !isPostTripComplete)
                            isPostTripComplete = mUIData.posttripcompleted;
			b.putBoolean("postTripCompleted", isPostTripComplete);
			wzActivity.setValues(b, IService.MSG_UPDATE);
			
			if (postTripDoneHere && mUIData.formssetting > 0 && mPosttripFormItem != null){
				int formTimeStop = (int) TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				// The form is reloaded and each page's answer is replayed at its form index. The
				// instance is then saved with the start time from the page data and the stop time
				// just taken.
				mFormEntryController = Forms.loadForm(mPosttripFormItem.getPath(), mUIData.devlanguage);
				if (mFormEntryController != null) {
					for (Page page : pages) {
						IAnswerData answer = Forms.processFormInput(page, mUIData.devlanguage);
						if (answer != null) {
							mFormEntryController.jumpToIndex(page.getFormIndex());
							mFormEntryController.answerQuestion(answer, true);
						}
					}
					Forms.saveFormInstance(mContext, mUIData, mUIData.empID, mFormEntryController, mPosttripFormItem, mFormTimeStarted, formTimeStop);
				}
			}
			
		} catch (Exception e) {
			Log.e("lansatorConnect", String.format("Logout: update failed, %s", e.getLocalizedMessage()));
		}
	}

    @Override
    public void onUpdate(Bundle changes) {
		super.onUpdate(changes);
    }
    
    @Override
    public boolean onNextButton(Page page) {
    	// Only pages built from a form have both an index and a path; any other page returns true
    	// at once.
    	FormIndex index = page.getFormIndex();
    	String formPath = page.getFormPath();
    	if (index != null && formPath != null) {
    		IAnswerData answer = Forms.processFormInput(page, mUIData.devlanguage);
    		if (answer != null) {
    			try {
    				mFormEntryController = Forms.loadForm(formPath, mUIData.devlanguage);
    				mFormEntryController.jumpToIndex(index);
    				int i = mFormEntryController.answerQuestion(answer, true);
    				// A non-OK answer returns false to the caller; load or write errors are only
    				// logged, and the method still returns true.
    				if (i != FormEntryController.ANSWER_OK){
    					return false;
    				}
    			} catch (Throwable t) {
    				Log.e("lansatorConnect", "Forms: Error writing instance: ", t);
    			}
    		}
    	}
    	return true;
    }
}
