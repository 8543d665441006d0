/*
 * Builds a one-page, read-only wizard that shows the tablet's software version and a snapshot of
 * the connection, driver, hours-of-service and vehicle values held in the shared UIData. The
 * version is assembled from an asset properties file when the page list is created, and each value
 * becomes one label row. Completing the wizard only writes the collected review items to the debug
 * log, and the bottom bar is reduced to a single OK button.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lansator.connect.R;
import com.lansator.connect.service.DataStore;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.LabelListPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.hos.HOSRuleset;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class About extends AbstractWizardModel {
	
	public About(Context context, Gson gson, UIData uiData) {
		super(context, gson, uiData);
	}

	/**
	 * Initialize the root PageList.
	 */
    @Override
    protected PageList onNewRootPageList() {
    	// Stays "0" only when the asset cannot be opened or read; if the file loads but has no
    	// version.minor key, getProperty returns null and the label reads "1.1.null".
    	String milestone = "0";
		try (InputStream in = mContext.getAssets().open("version.properties")) {
			Properties prop = new Properties();
			prop.load(in);
			milestone = prop.getProperty("version.minor");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        // For example, version.minor=27 gives "1.1.27".
        String version = "1.1." + milestone;

    	// Labels are fixed when the page list is built, so they show UIData as it was at that
    	// moment. The odometer is divided by 100 with integer division, so 1234567 is shown as
    	// 12345.
    	PageList retVal = new PageList(
            	new LabelListPage(this, "About")
            	.addLabel( "Tablet Software Version", version)
        		.addLabel( "Local IP Address:", mUIData.localIP)
        		.addLabel( "IVMM IP Address:", mUIData.ivmmIP)
        		.addLabel( "Gateway IP Address:", mUIData.gwIP)
        		.addLabel( "Host Name:", mUIData.ssid)
        		.addLabel( "nSats:", String.valueOf(mUIData.nSats))
        		.addLabel( "Driver ID:", mUIData.empID)
        		.addLabel( "Driver Name:", mUIData.empName)
        		.addLabel( "HOS Enabled:", String.valueOf(mUIData.hosEnabled))
        		.addLabel( "HOS Ruleset:", HOSRuleset.getRulesetFromID(mUIData.hosRuleSet).prettyName)
        		.addLabel( "HOS State:", HosString.hosString(mContext, mUIData.hosState))
    			.addLabel( "Driving Time Remaining:", DataStore.formatTimeRemaining(mUIData.drivingTimeRemaining))
        		.addLabel( "On Duty Time Remaining:", DataStore.formatTimeRemaining(mUIData.onDutyTimeRemaining))
        		.addLabel( "Truck Number:", mUIData.vehicleID)
        		.addLabel( "Odometer:", String.valueOf(mUIData.odometer / 100))
        		.addLabel( "Trailer ID:", mUIData.trailerID)
        		.addLabel( "Service Number:", mUIData.serviceNo)
        		.addLabel( "Current Speed:", String.valueOf(mUIData.speed))
        		.addLabel( "On Road:", String.valueOf(mUIData.onRoad))
    	);
    	return retVal;
	}
    
	/**
	 * Log the results of this selection.
	 */
	@Override
	public void onComplete(List<Page> pageSequence) {
		Log.d("lansatorConnect", "About:onComplete()");

        List<ReviewItem> vehicleInfo = new ArrayList<ReviewItem>();
        for (Page page : pageSequence) {
            page.getReviewItems(vehicleInfo);	
        }
	
        for (ReviewItem reviewItem : vehicleInfo) {
        	Log.d("lansatorConnect", String.format("\t%s=%s", reviewItem.getTitle(), reviewItem.getDisplayValue()));
        }
	}
	
	@Override
	public boolean updateBottomBar(Page selectedPage, Button prevBtn, Button nextBtn) {
		// The previous button is removed from its parent layout rather than hidden, and the next
		// button is relabelled OK, so the page has a single way out.
		LinearLayout navBar = (LinearLayout)prevBtn.getParent();
		if (navBar != null)
			navBar.removeView(prevBtn);

 		nextBtn.setText(R.string.btn_ok);
 		return false;
	}
}
