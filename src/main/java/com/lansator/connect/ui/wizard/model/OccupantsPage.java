/*
 * Wizard page displayed through an OccupantsFragment that receives the shared UIData. It is
 * complete, and yields its one review item, from the string stored under the "_" key; isCompleted
 * also logs each call. The page keeps a reference to its fragment, set on creation or by
 * setFragment, so onUpdate can pass extras on; extras arriving while no fragment is held are
 * dropped.
 */
package com.lansator.connect.ui.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.fragment.OccupantsFragment;

import java.util.ArrayList;

public class OccupantsPage extends Page {

    protected String mDesc = "";

    private OccupantsFragment fragment = null;
    private final UIData mUIData;

    public OccupantsPage (ModelCallbacks callbacks, String title, UIData uiData) {
        super(callbacks, title);
        mUIData = uiData;
    }

	@Override
    public Fragment createFragment() {
        // Storing the fragment here lets onUpdate reach it even if setFragment is never called.
        fragment = OccupantsFragment.create(getKey(), mUIData);
        return fragment;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), mData.getString("_"), getKey(), -1));
    }

    @Override
	public boolean isCompleted() {
        Log.i("lansatorConnect", "OccupantsPage: isCompleted");
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    @Override
    public OccupantsPage setDescription(String description) {
        mDesc = description;
        return this;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * Used to store the OccupantsFragment when it is displayed
     * @param fragment
     */
    public void setFragment(OccupantsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Allow the model to feed information to the UI.
     * Delegate to the fragment if it exists
     */
    public void onUpdate(Bundle extras) {

        if( fragment != null ) {
            fragment.onUpdate(extras);
        }
    }

}
