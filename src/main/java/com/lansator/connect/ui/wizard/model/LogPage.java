package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.lansator.connect.ui.wizard.fragment.LogFragment;

import java.util.ArrayList;

/**
 * Page showing growing log text; until a fragment is set, text accumulates in mData under "_".
 */
public class LogPage extends Page {

    protected String mDesc = "";
    /**
     * The label stays null until setLabel is called.
     */
    protected String mLabel = null;
    protected LogFragment fragment = null;

    public LogPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

	@Override
    public Fragment createFragment() {
        // The created fragment is not stored; setFragment must be called before setText and
        // appendText reach it.
        return LogFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), mData.getString("_"), getKey()));
    }

    public LogPage setLabel(String label) {
        mLabel = label;
        return this;
    }

    /**
     * Return the label
     * @return the String label of the step
     */
    public String getLabel() {
        return mLabel;
    }

    @Override
    public LogPage setDescription(String description) {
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
     * Used to store the LogFragment when it is displayed
     * @param fragment
     */
    public void setFragment(LogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Pass the text into the Fragment. If the fragment does not exist yet store it with the data.
     * @param text
     */
    public LogPage setText(String text) {

        if( fragment != null ) {
            fragment.setText(text);
        } else {
            // Once a fragment is set, mData is left unchanged here, so "_" keeps the last text
            // stored before that.
            mData.putString("_", text);
        }
        return this;
    }

    /**
     * Pass the text into the Fragment. If the fragment does not exist yet append it to the stored data.
     * @param more
     */
    public LogPage appendText(String more) {

        Log.d("lansatorConnect", "LogPage: appendText: [" + more + "]");

        if( fragment != null ) {
            fragment.appendText(more);
        } else {
            String text = mData.getString("_");
            // A null stored value counts as empty: stored "ab" plus "c" gives "abc", and stored
            // null plus "c" gives "c".
            mData.putString("_", text == null ? more : text + more);
        }
        return this;
    }


}
