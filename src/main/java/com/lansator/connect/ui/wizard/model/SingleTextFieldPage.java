/*
 * Describes a single text-entry step whose answer is stored under key "_" in mData, and the page
 * is completed once that answer is non-empty. The other fields only hold display and input
 * settings: description, default text, additional text, a length value and three input-mode flags.
 * Chaining setters fill these settings and plain getters return them. None of the settings affect
 * completion or the stored value.
 */
package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.connect.ui.wizard.fragment.SingleTextFieldFragment;

import java.util.ArrayList;

/**
 * A page offering the user a single text field.
 */
public class SingleTextFieldPage extends Page {
    protected String mDesc = "";
    protected String mDefaultText = "";
    protected String mAdditionalText = "";
    /**
     * Stays -1 until setLengthText1 is called.
     */
    protected int mLengthText = -1;
    protected boolean mDecimalInputEnabled = false;
    protected boolean mDateInputEnabled = false;
    protected boolean mLowercaseEnabled = false;

    public SingleTextFieldPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return SingleTextFieldFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // The review row shows the page title and the entered text, with -1 as the fourth
        // argument, as TwoTextFieldPage also passes.
        dest.add(new ReviewItem(getTitle(),
                mData.getString("_"),
                getKey(),
                -1));
    }

    @Override
    public boolean isCompleted() {
        // Only the stored answer counts toward completion. setDefaultText saves its text in
        // mDefaultText and not in mData, so a default alone does not complete the page.
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    @Override
    public SingleTextFieldPage setDescription(String desc) {
        mDesc = desc;
        return this;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getDefaultText() {
        return mDefaultText;
    }

    public SingleTextFieldPage setDefaultText(String text) {
        mDefaultText = text;
        return this;
    }

    public SingleTextFieldPage setAdditionalText(String text) {
        mAdditionalText = text;
        return this;
    }

    public String getAdditionalText() {
        return mAdditionalText;
    }

    public SingleTextFieldPage setLengthText1(int length) {
        mLengthText = length;
        return this;
    }

    public int getLengthText1() {
        return mLengthText;
    }

    public SingleTextFieldPage setDecimalInputEnabled(boolean decimalInputEnabled) {
        mDecimalInputEnabled = decimalInputEnabled;
        return this;
    }

    public boolean isDecimalInputEnabled() {
        return mDecimalInputEnabled;
    }

    public SingleTextFieldPage setDateInputEnabled(boolean dateInputEnabled) {
        mDateInputEnabled = dateInputEnabled;
        return this;
    }

    public boolean isDateInputEnabled() {
        return mDateInputEnabled;
    }

    public SingleTextFieldPage setLowercaseEnabled(boolean lowercaseEnabled) {
        mLowercaseEnabled = lowercaseEnabled;
        return this;
    }

    public boolean isLowercaseEnabled() {
        return mLowercaseEnabled;
    }
}
