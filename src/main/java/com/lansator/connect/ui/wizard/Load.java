/*
 * Builds a load wizard that asks for trailer and service number, load type and, depending on
 * settings, a pre-trip inspection, then reports the answers. onNewRootPageList assembles the
 * pages. When a pre-trip form is available, it inserts that form's pages and stores the form id
 * and start time in the pre-trip branch page's Bundle. onComplete reads that Bundle back and turns
 * the review items into a HaulInfo command posted to mUIData.ivmmIP. It then passes the service
 * number to the WizardActivity and, if the inspection was performed, replays the answers into a
 * freshly loaded form and saves it.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.Forms.FormDBWrapper;
import com.lansator.Forms.FormItem;
import com.lansator.commands.HaulInfo;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.BranchPage;
import com.lansator.connect.ui.wizard.model.MultipleFixedChoicePage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryController;

public class Load extends AbstractWizardModel {

    public Load(Context context, Gson gson, UIData uidata) {
        super(context, gson, uidata);
    }

    /**
     * Controller for the pre-trip form: onNewRootPageList uses one to build pages, and onComplete
     * loads a new one to record answers.
     */
    private FormEntryController mFormEntryController = null;
    private FormItem mPretripFormItem = null;
    private int mFormTimeStarted = 0;
    int startTime = 0;
    
    @Override
    protected PageList onNewRootPageList() {

        
        ReviewPage reviewPage = new ReviewPage(this, mContext.getString(R.string.review));
        
        Page safeToOperatePage = new SingleFixedChoicePage(this, mContext.getString(R.string.safetodrive)).setChoices(mContext.getString(R.string.yes), mContext.getString(R.string.no)).setRequired(true);   
        //Load pretrip form
        Page[] pretripPages = null;
        // Form pages are only loaded when formssetting is not 0 and pretripsetting is not 2.
        // Otherwise pretripPages stays null and the simpler branch layout below is used.
        if(mUIData.formssetting!=0 && mUIData.pretripsetting !=2)
        {
        	mPretripFormItem  = Forms.getPretripForms(mContext);
        	if(mPretripFormItem != null)
        	{
        		String formPath = mPretripFormItem.getPath();
        		mFormEntryController = Forms.loadForm(formPath, mUIData.devlanguage);
        		PageList pl = Forms.loadFormPages(this, false, mFormEntryController, formPath);
        		// The array is one slot longer than the form page list so the safe-to-operate page
        		// can go last. For example, 4 form pages give an array of 5, with index 4 holding
        		// that page.
        		pretripPages = pl.toArray(new Page [pl.size()+1]);
        		for(Page p : pretripPages)
        		{
        			if(p != null)p.setTitle("PRE TRIP " + p.getTitle());
        		}
        		pretripPages[pl.size()] = safeToOperatePage;
        		
        	}
        	
        }
        BranchPage pretripBranchPage = null;
        // The pre-trip question is shown when hossetting is 1 with dottrip set, when
        // pretripsetting is 1, or when hossetting is at least 2 with pretripsetting 0. In any
        // other case the page list has no pre-trip branch.
        if(( mUIData.hossetting == 1 && mUIData.dottrip) ||  mUIData.pretripsetting == 1 ||
                   (  mUIData.hossetting >= 2  && mUIData.pretripsetting == 0) )        		
        {
        	//Pre trip Setup
            pretripBranchPage = new BranchPage(this, mContext.getString(R.string.pretripquestion));
            pretripBranchPage.setRequired(true);
            if(pretripPages != null){
	            pretripBranchPage.addBranch(mContext.getString(R.string.yes), pretripPages);
	            // Answering no leads to a confirmation page: yes there still runs the form pages,
	            // while no goes straight to the safe-to-operate question.
	            pretripBranchPage.addBranch(mContext.getString(R.string.no), new BranchPage(this, mContext.getString(R.string.pretripquestionconfirm))                 
	                    .addBranch(mContext.getString(R.string.yes), pretripPages)
	                    .addBranch(mContext.getString(R.string.no), safeToOperatePage)
	                    .setRequired(true)
	                    );
	            
	            					// Remember the pretrip form id and start time on the branch page
				if (mPretripFormItem != null) {
					
					// The start time is whole seconds since the epoch, and the conversion
					// truncates, so 5,999 ms becomes 5 s.
					mFormTimeStarted = (int) TimeUnit.SECONDS.convert(System
							.currentTimeMillis(), TimeUnit.MILLISECONDS);
					Bundle formData = pretripBranchPage.getData();
					if (formData == null) {
						formData = new Bundle();
					}
					formData.putInt("_pretripformID", mPretripFormItem
							.getFormid());
					formData.putInt("_formStarttime", mFormTimeStarted);
					// Storing the id and start time on the page lets onComplete recover them from
					// the finished page sequence.
					pretripBranchPage.resetData(formData);
				}

	            
            }else
            {
	            // Without form pages, every answer leads to the same safe-to-operate question, but
	            // the answers still set inspectionResult in onComplete.
	            pretripBranchPage.addBranch(mContext.getString(R.string.yes),  safeToOperatePage);
	            pretripBranchPage.addBranch(mContext.getString(R.string.no), new BranchPage(this, mContext.getString(R.string.pretripquestionconfirm))                 
	                    .addBranch(mContext.getString(R.string.yes), safeToOperatePage)
	                    .addBranch(mContext.getString(R.string.no), safeToOperatePage)
	                    .setRequired(true)
	                    );
            }

        }
  
        
 
        
        
        String serviceNo = "";
        // The service number comes from the external provider when a provider URI is set. It falls
        // back to mUIData.serviceNo when no URI is set or the lookup yields an empty string.
        if(!mUIData.extProviderURI.isEmpty()){
            serviceNo = FetchExtField.fetchString(mContext, mUIData.extProviderURI, mUIData.ticketNoField);
        }
        if(serviceNo.isEmpty()) serviceNo = mUIData.serviceNo;
        
        Page trailerServicePage = createTrailerServicePage(serviceNo);
        // Multiple choice, so new and hazardous can both be selected; onComplete tests each with
        // contains.
        SingleFixedChoicePage loadPage = new MultipleFixedChoicePage(this, mContext.getString(R.string.load)).setChoices(mContext.getString(R.string.newload),	mContext.getString(R.string.hazardousload));
        
        PageList pl = new PageList();
       
        pl.add(trailerServicePage);
        pl.add(loadPage);
        if(pretripBranchPage != null)pl.add(pretripBranchPage);
        pl.add(reviewPage);
        
        
        
        startTime =  (int) TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
        return pl;
    }
    
    /*
    Load Tile
    •  Trailer ID
    •  Service No
    •  New or Hazardous load?
    •  Pre-Trip Inspection Performed?
    o If yes  pretrip form pages, then Safe to operate
    o If no  confirm, then Safe to operate
    •  Post HaulInfo command with trailer number, service number, load and inspection flags
    •  Save the pretrip form if the inspection was performed
     */
    
    @Override
    public void onComplete(List<Page> pageSequence) {
        Log.d("lansatorConnect", "Load:onComplete()");    

        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
        String trailerID = "";
        String serviceNo = "";
        boolean newLoad = false;
        boolean hazardousLoad = false;
        // Both flags default to true, so each stays true when its question was not shown.
        boolean inspectionResult = true;
        boolean safeToOperate = true;
        
     
    	
        for (Page page : pageSequence) {
            page.getReviewItems(reviewItems);
            
			// Only the pre-trip question page carries the form id and start time. FormDBWrapper
			// reloads the form item by that id, replacing whatever the field held before.
			if (page.getTitle().startsWith(
					mContext.getString(R.string.pretripquestion))) {
				Bundle formData = page.getData();
				if (formData.containsKey("_pretripformID")) {
					mPretripFormItem = FormDBWrapper
							.getForm(
									mContext,
									formData
											.getInt("_pretripformID"));
				}
				if (formData.containsKey("_formStarttime")) {
					mFormTimeStarted = formData.getInt("_formStarttime");
				}
			}            
            
            
        }
        
    
        try{
            for (ReviewItem item : reviewItems) {
                Log.d("lansatorConnect", String.format("\t%s=%s", item.getTitle(), item.getDisplayValue()));
                // A review item with the no-network prefix ends onComplete at once, so no HaulInfo
                // is posted and no form is saved.
                if (item.getTitle().startsWith(mContext.getString(R.string.nonetworkconnection))) {
                    return;
                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.trailerid))) {
                    trailerID = item.getDisplayValue();
                    // A missing trailer ID falls back to the detected trailer when autodetect is
                    // on. A remaining null becomes an empty string; otherwise the value is
                    // trimmed.
                    if(trailerID == null && mUIData.isTrailerAutodetect())
                    {
                        trailerID = mUIData.getTrailerID();
                    }
                    if(trailerID == null) trailerID =  "";
                    else{
                    	trailerID = trailerID.trim();
                    }
                } else if (item.getTitle().equals(mContext.getString(R.string.trailerattached))) {
                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.serviceno))) {
                    serviceNo = item.getDisplayValue();
                    if(serviceNo == null) serviceNo =  "";
                    else{
                    	serviceNo = serviceNo.trim();
                    }
                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.pretripquestion))) {
                	// A no here clears inspectionResult, but a later confirmation item sets the
                	// flag again from its own answer: no followed by yes gives true.
                	if (item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.no))) inspectionResult = false;
                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.pretripquestionconfirm))) {
                	inspectionResult = (item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.no))) ? false : true;
                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.safetodrive))) {
                    safeToOperate = item.getDisplayValue().equalsIgnoreCase(mContext.getString(R.string.yes));
                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.load))) {
                	// The display value is tested by substring, so a value listing both choices
                	// sets both flags.
                	newLoad = (item.getDisplayValue().contains(mContext.getString(R.string.newload))) ? true : false;
                	hazardousLoad = (item.getDisplayValue().contains(mContext.getString(R.string.hazardousload))) ? true : false;
                }
            }
            
            
            String jsoncontent = mGson.toJson(new HaulInfo(trailerID, serviceNo, newLoad, hazardousLoad, inspectionResult, safeToOperate));
            Command hlcmd = new Command("/iv/haulInfo", jsoncontent);
            PostCmd post = new PostCmd(mUIData.ivmmIP,  mContext.getString(R.string.trailerfailed));
            post.execute(hlcmd);
            
            // The cast requires the wizard's context to be a WizardActivity. Otherwise the
            // exception is caught below after HaulInfo was already posted, and no form is saved.
            WizardActivity wizAct = (WizardActivity)mContext;
            Bundle data = new Bundle(1);
            data.putString("serviceno", serviceNo);
            
            wizAct.setValues(data, IService.MSG_UPDATE);
            
			// Form saving needs a positive formssetting, a true inspectionResult and a known
			// pre-trip form item.
			if (mUIData.formssetting > 0) {
				int formTimedStopped = (int) TimeUnit.SECONDS
						.convert(System.currentTimeMillis(),
								TimeUnit.MILLISECONDS);
				if (inspectionResult && mPretripFormItem != null) {
					mFormEntryController = Forms.loadForm(mPretripFormItem
							.getPath(), mUIData.devlanguage);
					// Every page in the sequence is offered to processFormInput. Pages that yield
					// answer data are written at their own form index, and the others are skipped.
					Iterator<Page> iter = pageSequence.iterator();
					while (iter.hasNext()) {
						Page p = iter.next();
						IAnswerData answerData = Forms.processFormInput(p,
								mUIData.devlanguage);
						if (answerData != null) {
							mFormEntryController.jumpToIndex(p.getFormIndex());
							mFormEntryController.answerQuestion(answerData, true);
						}
					}

					Forms.saveFormInstance(mContext, mUIData, mUIData.empID,
							mFormEntryController, mPretripFormItem,
							mFormTimeStarted, formTimedStopped);

				}
			}            
            
            
            
            
        }catch (Exception e) {
    		// Errors from posting, the activity update or form saving all end here and are only
    		// logged.
    		Log.e("lansatorConnect", String.format("load: update failed, %s",e.getLocalizedMessage()));
    		Log.e("lansatorConnect", Log.getStackTraceString(e));
        }
        
    }
    
}
