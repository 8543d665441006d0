package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.connect.ui.wizard.fragment.LabelListFragment;

import java.util.ArrayList;

/**
 * Page showing up to 20 key/value label pairs in fixed slots; completion still depends only on a
 * non-empty "_" in mData.
 */
public class LabelListPage extends Page {

    protected String mDesc = "";
    /**
     * A slot is free while its key is empty, so filled slots normally run contiguously from slot
     * 1. Getters return "" for unused slots.
     */
    protected String mText1key = "";
    protected String mText1value = "";
    protected String mText2key = "";
    protected String mText2value = "";
    protected String mText3key = "";
    protected String mText3value = "";
    protected String mText4key = "";
    protected String mText4value = "";
    protected String mText5key = "";
    protected String mText5value = "";
    protected String mText6key = "";
    protected String mText6value = "";
    protected String mText7key = "";
    protected String mText7value = "";
    protected String mText8key = "";
    protected String mText8value = "";
    protected String mText9key = "";
    protected String mText9value = "";
    protected String mText10key = "";
    protected String mText10value = "";
    protected String mText11key = "";
    protected String mText11value = "";
    protected String mText12key = "";
    protected String mText12value = "";
    protected String mText13key = "";
    protected String mText13value = "";
    protected String mText14key = "";
    protected String mText14value = "";
    protected String mText15key = "";
    protected String mText15value = "";
    protected String mText16key = "";
    protected String mText16value = "";
    protected String mText17key = "";
    protected String mText17value = "";
    protected String mText18key = "";
    protected String mText18value = "";
    protected String mText19key = "";
    protected String mText19value = "";
    protected String mText20key = "";
    protected String mText20value = "";

    public LabelListPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

	@Override
    public Fragment createFragment() {
        return LabelListFragment.create(getKey());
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
    public LabelListPage setDescription(String description) {
        mDesc = description;
        return this;
    }

    /**
     * Store the label in the first free of the 20 slots; ignored when all are taken.
     */
    public LabelListPage addLabel(String key, String keyVal) {
        // Slots are tested in order from 1 to 20. Example: after three calls, slots 1 to 3 are
        // filled and getText4key() returns "". An empty key leaves its slot looking free, so the
        // next call overwrites that slot's value. The key must not be null, because a later call
        // would throw NullPointerException on isEmpty(). Duplicate keys are not merged and take
        // separate slots. Nothing in this class clears a slot, so labels last for the life of the
        // page.
        if (mText1key.isEmpty()) {
            mText1key = key;
            mText1value = keyVal;
        } else if (mText2key.isEmpty()) {
            mText2key = key;
            mText2value = keyVal;
        } else if (mText3key.isEmpty()) {
            mText3key = key;
            mText3value = keyVal;
        } else if (mText4key.isEmpty()) {
            mText4key = key;
            mText4value = keyVal;
        } else if (mText5key.isEmpty()) {
            mText5key = key;
            mText5value = keyVal;
        } else if (mText6key.isEmpty()) {
            mText6key = key;
            mText6value = keyVal;
        } else if (mText7key.isEmpty()) {
            mText7key = key;
            mText7value = keyVal;
        } else if (mText8key.isEmpty()) {
            mText8key = key;
            mText8value = keyVal;
        } else if (mText9key.isEmpty()) {
            mText9key = key;
            mText9value = keyVal;
        } else if (mText10key.isEmpty()) {
            mText10key = key;
            mText10value = keyVal;
        } else if (mText11key.isEmpty()) {
            mText11key = key;
            mText11value = keyVal;
        } else if (mText12key.isEmpty()) {
            mText12key = key;
            mText12value = keyVal;
        } else if (mText13key.isEmpty()) {
            mText13key = key;
            mText13value = keyVal;
        } else if (mText14key.isEmpty()) {
            mText14key = key;
            mText14value = keyVal;
        } else if (mText15key.isEmpty()) {
            mText15key = key;
            mText15value = keyVal;
        } else if (mText16key.isEmpty()) {
            mText16key = key;
            mText16value = keyVal;
        } else if (mText17key.isEmpty()) {
            mText17key = key;
            mText17value = keyVal;
        } else if (mText18key.isEmpty()) {
            mText18key = key;
            mText18value = keyVal;
        } else if (mText19key.isEmpty()) {
            mText19key = key;
            mText19value = keyVal;
        } else if (mText20key.isEmpty()) {
            mText20key = key;
            mText20value = keyVal;
        }
        // Returns this so addLabel calls can be chained.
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
     * Return the Text1key of this page
     *
     * @return a String Text1key of the step
     *
     */
    public String getText1key() {
        return mText1key;
	}

    /**
     * Returns the value stored with getText1key() by the same addLabel call; each numbered value
     * getter below pairs with its key getter the same way.
     */
    public String getText1value() {
        return mText1value;
    }

    /**
     * Return the Text2key of this page
     *
     * @return a String Text2key of the step
     *
     */
    public String getText2key() {
        return mText2key;
    }

    public String getText2value() {
        return mText2value;
	}

    /**
     * Return the Text3key of this page
     *
     * @return a String Text3key of the step
     *
     */
    public String getText3key() {
        return mText3key;
    }

    public String getText3value() {
        return mText3value;
    }

    /**
     * Return the Text4key of this page
     *
     * @return a String Text4key of the step
     *
     */
    public String getText4key() {
        return mText4key;
    }

    public String getText4value() {
        return mText4value;
    }

    /**
     * Return the Text5key of this page
     *
     * @return a String Text5key of the step
     *
     */
    public String getText5key() {
        return mText5key;
    }

    public String getText5value() {
        return mText5value;
    }

    /**
     * Return the Text6key of this page
     *
     * @return a String Text6key of the step
     *
     */
    public String getText6key() {
        return mText6key;
    }

    public String getText6value() {
        return mText6value;
    }

    /**
     * Return the Text7key of this page
     *
     * @return a String Text7key of the step
     *
     */
    public String getText7key() {
        return mText7key;
    }

    public String getText7value() {
        return mText7value;
    }

    /**
     * Return the Text8key of this page
     *
     * @return a String Text8key of the step
     *
     */
    public String getText8key() {
        return mText8key;
    }

    public String getText8value() {
        return mText8value;
    }

    /**
     * Return the Text9key of this page
     *
     * @return a String Text9key of the step
     *
     */
    public String getText9key() {
        return mText9key;
    }

    public String getText9value() {
        return mText9value;
    }

    /**
     * Return the Text10key of this page
     *
     * @return a String Text10key of the step
     *
     */
    public String getText10key() {
        return mText10key;
    }

    public String getText10value() {
        return mText10value;
    }

    /**
     * Return the Text11key of this page
     *
     * @return a String Text11key of the step
     *
     */
    public String getText11key() {
        return mText11key;

    }

    public String getText11value() {
        return mText11value;
    }

    /**
     * Return the Text12key of this page
     *
     * @return a String Text12key of the step
     *
     */
    public String getText12key() {
        return mText12key;

    }

    public String getText12value() {
        return mText12value;
    }

    /**
     * Return the Text13key of this page
     *
     * @return a String Text13key of the step
     *
     */
    public String getText13key() {
        return mText13key;
    }

    public String getText13value() {
        return mText13value;
    }

    /**
     * Return the Text14key of this page
     *
     * @return a String Text14key of the step
     *
     */
    public String getText14key() {
        return mText14key;
    }

    public String getText14value() {
        return mText14value;
    }

    /**
     * Return the Text15key of this page
     *
     * @return a String Text15key of the step
     *
     */
    public String getText15key() {
        return mText15key;
    }

    public String getText15value() {
        return mText15value;
    }

    /**
     * Return the Text16key of this page
     *
     * @return a String Text16key of the step
     *
     */
    public String getText16key() {
        return mText16key;
    }

    public String getText16value() {
        return mText16value;
    }

    /**
     * Return the Text17key of this page
     *
     * @return a String Text17key of the step
     *
     */
    public String getText17key() {
        return mText17key;
    }

    public String getText17value() {
        return mText17value;
    }

    /**
     * Return the Text18key of this page
     *
     * @return a String Text18key of the step
     *
     */
    public String getText18key() {
        return mText18key;
    }

    public String getText18value() {
        return mText18value;
    }

    /**
     * Return the Text19key of this page
     *
     * @return a String Text19key of the step
     *
     */
    public String getText19key() {
        return mText19key;
    }

    public String getText19value() {
        return mText19value;
    }

    /**
     * Return the Text20key of this page
     *
     * @return a String Text20key of the step
     *
     */
    public String getText20key() {
        return mText20key;
    }

    public String getText20value() {
        return mText20value;
    }

}
