/*
 * Wizard page that gathers entries copied in with addData and lists each one as a review item
 * named by its key. Completion depends only on the "_" entry, which is left out of the review
 * list.
 */
package com.lansator.connect.ui.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.connect.ui.wizard.fragment.ReviewFragment;

import java.util.ArrayList;

public class ReviewPage extends Page {

    protected String mDesc = "";

    public ReviewPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

	@Override
    public Fragment createFragment() {
        return ReviewFragment.create(getKey());
    }

	@Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {

        // Each key other than "_" (compared ignoring case) becomes an item whose label is the key
        // itself.
        for( String key : mData.keySet() ) {
            if( !(key.equalsIgnoreCase("_")) ) {
                dest.add(new ReviewItem(key, mData.getString(key), getKey(), -1));
            }
        }
    }

    @Override
	public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    @Override
    public ReviewPage setDescription(String description) {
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

    public void addData(Bundle addMe) {
        // An entry whose key is already present is overwritten by addMe's value.
        mData.putAll(addMe);
    }

}
