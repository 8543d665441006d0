package com.lansator.connect.ui.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.fragment.CheckHoursFragment;

import java.util.ArrayList;

/**
 * Page whose single answer lives under "_" in mData; it keeps its fragment so model updates can
 * reach the screen.
 */
public class CheckHoursPage extends Page {

    protected String mDesc = "";
    private CheckHoursFragment fragment = null;

    private final UIData mUIData;

    public CheckHoursPage (ModelCallbacks callbacks, String title, UIData uiData) {
        super(callbacks, title);
        mUIData = uiData;
    }

	@Override
    public Fragment createFragment() {
        // Keep the new fragment so onUpdate can forward to it; each call replaces the previous
        // reference.
        fragment = CheckHoursFragment.create(getKey(), mUIData);
        return fragment;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), mData.getString("_"), getKey(), -1));
    }

    @Override
	public boolean isCompleted() {
        Log.i("lansatorConnect", "CheckHoursPage: isCompleted");
        // A missing or empty "_" value counts as not completed.
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    @Override
    public CheckHoursPage setDescription(String description) {
        mDesc = description;
        return this;
    }

    /**
     * Return the description of this page
     * @return a String description of the step
     */
    public String getDesc() {
        return mDesc;
    }

    /**
     * Used to store the CheckHoursFragment when it is displayed
     * @param fragment
     */
    public void setFragment(CheckHoursFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Allow the model to feed information to the UI.
     * Delegate to the fragment if it exists
     */
    public void onUpdate(Bundle extras) {

        // Updates that arrive while no fragment is held are dropped, not queued.
        if( fragment != null ) {
            fragment.onUpdate(extras);
        }
    }

}
