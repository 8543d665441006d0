/*
 * Wizard page displayed through a HosLogFragment that receives the shared UIData. The page counts
 * as complete once a non-empty string is stored under the "_" key, and that string is its single
 * review item. onUpdate forwards extras to whichever fragment was last created or set, and drops
 * them while none is held.
 */
package com.lansator.connect.ui.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.fragment.HosLogFragment;

import java.util.ArrayList;

public class HosLogPage extends Page {

    protected String mDesc = "";
    private HosLogFragment fragment = null;

    private final UIData mUIData;

    public HosLogPage (ModelCallbacks callbacks, String title, UIData uiData) {
        super(callbacks, title);
        mUIData = uiData;
    }

	@Override
    public Fragment createFragment() {
        // The fragment is kept here so onUpdate can reach it even before setFragment is called.
        fragment = HosLogFragment.create(getKey(), mUIData);
        return fragment;
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), mData.getString("_"), getKey(), -1));
    }

    @Override
	public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    @Override
    public HosLogPage setDescription(String description) {
        mDesc = description;
        return this;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setFragment(HosLogFragment fragment) {
        this.fragment = fragment;
    }

    public void onUpdate(Bundle extras) {

        if( fragment != null ) {
            fragment.onUpdate(extras);
        }
    }

}
