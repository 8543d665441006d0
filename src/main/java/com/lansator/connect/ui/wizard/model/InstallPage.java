package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.connect.ui.wizard.fragment.InstallFragment;

import java.util.ArrayList;

/**
 * Page whose answer lives under "_" in mData. Its label strings have no setters here, so the
 * getters return these defaults unless a subclass assigns the protected fields.
 */
public class InstallPage extends Page {

    /**
     * Unlike the other pages, the description defaults to "Installation" rather than empty.
     */
    protected String mDesc = "Installation";
    protected String mCompanyID = "Company ID";
    protected String mVehicleID = "Vehicle ID";
    protected String mOdometer = "Odometer";
    protected String mOrientation = "Orientation";
    protected String mHost = "Host";
    protected String mTimeZone = "Timezone";
    protected String mExternalSeatbelt = "External seatbelt sensor installed";

    public InstallPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

	@Override
    public Fragment createFragment() {
        // No fragment reference is kept, so this page cannot push updates to the screen.
        return InstallFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), mData.getString("_"), getKey(), -1));
    }

    @Override
	public boolean isCompleted() {
        // Completion depends only on "_" being non-empty, not on any of the label fields.
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    @Override
    public InstallPage setDescription(String description) {
        mDesc = description;
        return this;
    }

    /**
     * Return the description of this page
     *
     * @return a String description of the step
     */
    public String getDesc() {
        return mDesc;
    }

    /**
     * Return the companyID of this page
     *
     * @return a String companyID of the step
     *
     */
    public String getCompanyID() {
        return mCompanyID;
    }

    /**
     * Return the VehicleID of this page
     *
     * @return a String VehicleID of the step
     *
     */
    public String getVehicleID() {
        return mVehicleID;
    }

    /**
     * Return the Odometer of this page
     *
     * @return a String Odometer of the step
     *
     */
    public String getOdometer() {
        return mOdometer;
    }

    /**
     * Return the Orientation of this page
     *
     * @return a String Orientation of the step
     *
     */
    public String getOrientation() {
        return mOrientation;
    }

    /**
     * Return the Host of this page
     *
     * @return a String Host of the step
     *
     */
    public String getHost() {
        return mHost;
    }

    /**
     * Return the TimeZone of this page
     *
     * @return a String TimeZone of the step
     *
     */
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * Return the ExternalSeatbelt of this page
     *
     * @return a String ExternalSeatbelt of the step
     *
     */
    public String getExternalSeatbelt() {
        return mExternalSeatbelt;
    }

}
