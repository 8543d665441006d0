/*
 * Defines a step with two text inputs whose values are stored in mData under "_" and "_2". Up to
 * two rows are set up by addField calls, which fill row 1 and then row 2, each with a label,
 * optional second text, numeric and required flags and an optional length. Separate setters set
 * password, uppercase, alphanumeric and enabled flags for each field. The page is completed when
 * every field marked required has a non-empty value. An optional visibility criterion is passed by
 * name to the fragment.
 */
package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lansator.connect.ui.wizard.fragment.TwoTextFieldFragment;
import com.lansator.connect.ui.wizard.fragment.VisibilityCriterion;

import java.util.ArrayList;

/**
 * A page offering the user two text fields.
 */
public class TwoTextFieldPage extends Page {
    protected String mDesc = "";
    /**
     * An empty label marks its row as free; addField uses this to pick the row to fill.
     */
    protected String mRow1Text1 = "";
    protected String mRow1Text2 = "";
    protected String mRow2Text1 = "";
    protected String mRow2Text2 = "";
    protected String mDefaultText1 = "";
    protected String mDefaultText2 = "";
    protected boolean mNumericText1 = false;
    protected boolean mNumericText2 = false;
    protected boolean mPasswordText1 = false;
    protected boolean mPasswordText2 = false;
    protected boolean mRequiredText1 = false;
    protected boolean mRequiredText2 = false;
    protected boolean mUpperCaseText1 = false;
    protected boolean mUpperCaseText2 = false;
    protected boolean mAlphanumericText1 = false;
    protected boolean mAlphanumericText2 = false;
    protected boolean mEnabledText1 = true;
    protected boolean mEnabledText2 = true;
    /**
     * Both lengths stay -1 until set through addField or setLengthText1/2.
     */
    protected int mLengthText1 = -1;
    protected int mLengthText2 = -1;

    /**
     * When this is null, the fragment is created with the key alone; otherwise the criterion's
     * name is passed as well.
     */
    private VisibilityCriterion mVisibilityCriterion = null;

    public TwoTextFieldPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public TwoTextFieldPage(ModelCallbacks callbacks, String title, VisibilityCriterion vc) {
        this(callbacks, title);
        mVisibilityCriterion = vc;
    }

    @Override
    public Fragment createFragment() {
        return mVisibilityCriterion == null ? TwoTextFieldFragment.create(getKey()) : TwoTextFieldFragment.create(getKey(), mVisibilityCriterion.name());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // Each review row uses that row's label as its title and that field's stored value; the
        // second row reads "_2".
        dest.add(new ReviewItem(getRow1Text1(),
                mData.getString("_"),
                getKey(),
                -1));
        dest.add(new ReviewItem(getRow2Text1(),
                mData.getString("_2"),
                getKey(),
                -1));
    }

    @Override
    public boolean isCompleted() {
        // Only fields flagged as required are checked. For example, with only field 1 required,
        // "_" = "abc" and "_2" empty gives true; with neither required, the page is completed even
        // when both fields are empty.
        boolean tf = true;
        if (mRequiredText1 && TextUtils.isEmpty(mData.getString("_")))
            tf = false;
        if (mRequiredText2 && TextUtils.isEmpty(mData.getString("_2")))
            tf = false;

        return tf;
    }

    @Override
    public TwoTextFieldPage setDescription(String desc) {
        mDesc = desc;
        return this;
    }

    public TwoTextFieldPage addField(String t1, boolean isRequired, boolean isNumeric) {
        // Every addField call also sets the base page's required flag, so the flag from the most
        // recent call is the one that stays.
        setRequired(isRequired);
        // Row 1 is filled if its label is empty, otherwise row 2 if its label is empty, otherwise
        // nothing changes; a third call is therefore ignored. Adding an empty label leaves the row
        // free, so the next call fills the same row again.
        if (mRow1Text1.isEmpty()) {
            mRow1Text1 = t1;
            mNumericText1 = isNumeric;
            mRequiredText1 = isRequired;
        } else if (mRow2Text1.isEmpty()) {
            mRow2Text1 = t1;
            mNumericText2 = isNumeric;
            mRequiredText2 = isRequired;
        }
        return this;
    }

    /**
     * Works like the three-argument form, and also stores the row's length.
     */
    public TwoTextFieldPage addField(String t1, boolean isRequired, boolean isNumeric, int maxLength) {
        setRequired(isRequired);
        if (mRow1Text1.isEmpty()) {
            mRow1Text1 = t1;
            mLengthText1 = maxLength;
            mNumericText1 = isNumeric;
            mRequiredText1 = isRequired;
        } else if (mRow2Text1.isEmpty()) {
            mRow2Text1 = t1;
            mLengthText2 = maxLength;
            mNumericText2 = isNumeric;
            mRequiredText2 = isRequired;
        }
        return this;
    }

    /**
     * Works like the three-argument form, and also stores a second text for the row.
     */
    public TwoTextFieldPage addField(String t1, String t2, boolean isRequired, boolean isNumeric) {
        setRequired(isRequired);
        if (mRow1Text1.isEmpty()) {
            mRow1Text1 = t1;
            mRow1Text2 = t2;
            mNumericText1 = isNumeric;
            mRequiredText1 = isRequired;
        } else if (mRow2Text1.isEmpty()) {
            mRow2Text1 = t1;
            mRow2Text2 = t2;
            mNumericText2 = isNumeric;
            mRequiredText2 = isRequired;
        }
        return this;
    }

    /**
     * Combines both variants above, storing the second text and the length for the chosen row.
     */
    public TwoTextFieldPage addField(String t1, String t2, boolean isRequired, boolean isNumeric, int maxLength) {
        setRequired(isRequired);
        if (mRow1Text1.isEmpty()) {
            mRow1Text1 = t1;
            mRow1Text2 = t2;
            mNumericText1 = isNumeric;
            mLengthText1 = maxLength;
            mRequiredText1 = isRequired;
        } else if (mRow2Text1.isEmpty()) {
            mRow2Text1 = t1;
            mRow2Text2 = t2;
            mNumericText2 = isNumeric;
            mLengthText2 = maxLength;
            mRequiredText2 = isRequired;
        }
        return this;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getRow1Text1() {
        return mRow1Text1;
    }

    public String getRow1Text2() {
        return mRow1Text2;
    }

    public String getRow2Text1() {
        return mRow2Text1;
    }

    public String getRow2Text2() {
        return mRow2Text2;
    }

    /**
     * Changing a row label directly also changes where addField writes: setting "" makes the row
     * free again.
     */
    public void setRow1Text1(String value) {
        mRow1Text1 = value;
    }

    public void setRow1Text2(String value) {
        mRow1Text2 = value;
    }

    public void setRow2Text1(String value) {
        mRow2Text1 = value;
    }

    public void setRow2Text2(String value) {
        mRow2Text2 = value;
    }

    public String getDefaultText1() {
        return mDefaultText1;
    }

    public String getDefaultText2() {
        return mDefaultText2;
    }

    /**
     * Unlike the other setters, this writes the text into mData and notifies, so the default
     * counts toward completion and appears in the review. It returns void, so it cannot be
     * chained.
     */
    public void setDefaultText1(String mDefaultText1) {
        this.mDefaultText1 = mDefaultText1;
        mData.putString("_", mDefaultText1);
        notifyDataChanged();
    }

    /**
     * Works the same for the second field, under key "_2".
     */
    public void setDefaultText2(String mDefaultText2) {
        this.mDefaultText2 = mDefaultText2;
        mData.putString("_2", mDefaultText2);
        notifyDataChanged();
    }

    /**
     * Changes only the per-field flag used by isCompleted; the base page's required flag is left
     * as it is.
     */
    public void setRequiredText1(boolean requiredText) {
        this.mRequiredText1 = requiredText;
    }

    public void setRequiredText2(boolean requiredText) {
        this.mRequiredText2 = requiredText;
    }

    public boolean getRequiredText1() {
        return mRequiredText1;
    }

    public boolean getRequiredText2() {
        return mRequiredText2;
    }

    public boolean getNumericText1() {
        return mNumericText1;
    }

    public boolean getNumericText2() {
        return mNumericText2;
    }

    public boolean getPasswordText1() {
        return mPasswordText1;
    }

    public boolean getPasswordText2() {
        return mPasswordText2;
    }

    public void setPasswordText1(boolean passwordText) {
        this.mPasswordText1 = passwordText;
    }

    public void setPasswordText2(boolean passwordText) {
        this.mPasswordText2 = passwordText;
    }

    public void setLengthText1(int length) {
        mLengthText1 = length;
    }

    public int getLengthText1() {
        return mLengthText1;
    }

    public void setLengthText2(int length) {
        mLengthText2 = length;
    }

    public int getLengthText2() {
        return mLengthText2;
    }


    public boolean isUpperCaseText1() {
        return mUpperCaseText1;
    }

    public boolean isUpperCaseText2() {
        return mUpperCaseText2;
    }

    public TwoTextFieldPage setUpperCaseText1(boolean upperCaseText1) {
        mUpperCaseText1 = upperCaseText1;
        return this;
    }

    public TwoTextFieldPage setUpperCaseText2(boolean upperCaseText2) {
        mUpperCaseText2 = upperCaseText2;
        return this;
    }


    public boolean isEnabledText1() {
        return mEnabledText1;
    }

    public TwoTextFieldPage setEnabledText1(boolean enabledText1) {
        // Logs each change under the "lansatorConnect" tag.
        Log.d("lansatorConnect", String.format("setEnabledText1:%s", String.valueOf(enabledText1)));
        mEnabledText1 = enabledText1;
        return this;
    }

    public boolean isEnabledText2() {
        return mEnabledText2;
    }

    public TwoTextFieldPage setEnabledText2(boolean enabledText2) {
        mEnabledText2 = enabledText2;
        return this;
    }

    public boolean isAlphanumericText1() {
        return mAlphanumericText1;
    }

    public boolean isAlphanumericText2() {
        return mAlphanumericText2;
    }

    public TwoTextFieldPage setAlphanumericText1(boolean alphanumericText1) {
        mAlphanumericText1 = alphanumericText1;
        return this;
    }

    public TwoTextFieldPage setAlphanumericText2(boolean alphanumericText2) {
        mAlphanumericText2 = alphanumericText2;
        return this;
    }
}
