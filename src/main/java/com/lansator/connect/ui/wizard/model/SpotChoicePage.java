/*
 * Records a chosen Wi-Fi spot in mData: MAC under "_", SSID under "_2", a known-or-unknown marker
 * under "_3" and the crypt text under "_4". Completion depends only on the MAC being non-empty.
 * The "_3" marker selects which of two page branches follows this page; key lookup and the
 * flattened page sequence both use it, so they always agree. Any data change reports a tree
 * change, because the following pages may differ. As a criterion provider, the page answers
 * whether the stored crypt parses to WPA.
 */
package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.connect.service.SpotStore;
import com.lansator.connect.ui.wizard.fragment.SpotChoiceFragment;
import com.lansator.connect.wifi.security.WiFiCrypt;
import com.lansator.connect.wifi.security.WiFiSecurityHelper;

import java.util.ArrayList;

/**
 * A page offering the user a number of mutually exclusive choices.
 */
public class SpotChoicePage extends Page implements CriterionProvider {
    /**
     * Stored and returned only; nothing in this class reads it.
     */
    protected SpotStore.DataType mDataType;
    /**
     * Both branches stay null until added; a null branch adds no pages and finds no keys.
     */
    protected PageList mKnownBranch = null;
    protected PageList mUnknownBranch = null;

    public SpotChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return SpotChoiceFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem("MAC", mData.getString("_"), getKey()));
        dest.add(new ReviewItem("SSID", mData.getString("_2"), getKey()));
        dest.add(new ReviewItem("Crypt", mData.getString("_4"), getKey()));
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    @Override
    public void notifyDataChanged() {
        // The marker in "_3" may have changed, which changes the pages that follow, so the model
        // is told about the tree change before the base notification runs.
        mCallbacks.onPageTreeChanged();
        super.notifyDataChanged();
    }

    @Override
    public Page findByKey(String key) {
        Page found = null;
        if (getKey().equals(key)) {
            found = this;
        } else {
            // Only the currently selected branch is searched, so a key that exists only in the
            // other branch returns null.
            String s = mData.getString("_3");

            // A null marker, or any value other than SSID_KNOWN, selects the unknown branch;
            // before any spot is chosen, the unknown branch is the active one.
            if ((s != null) && s.equals(SpotChoiceFragment.SSID_KNOWN)) {
                if (mKnownBranch != null)
                    found = mKnownBranch.findByKey(key);
            } else {
                if (mUnknownBranch != null)
                    found = mUnknownBranch.findByKey(key);
            }
        }
        return found;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> destination) {
        // Adds this page first, then the pages of the active branch, so the sequence runs in that
        // order.
        super.flattenCurrentPageSequence(destination);
        String s = mData.getString("_3");

        if ((s != null) && s.equals(SpotChoiceFragment.SSID_KNOWN)){
            if (mKnownBranch != null)
                mKnownBranch.flattenCurrentPageSequence(destination);
        } else {
            if (mUnknownBranch != null)
                mUnknownBranch.flattenCurrentPageSequence(destination);
        }
    }

    public SpotStore.DataType getDataType() {
        return mDataType;
    }

    public SpotChoicePage setDataType(SpotStore.DataType dt) {
        mDataType = dt;
        return this;
    }

    public SpotChoicePage addKnownBranch(PageList branch) {
        mKnownBranch = branch;
        return this;
    }

    public SpotChoicePage addUnknownBranch(PageList branch) {
        mUnknownBranch = branch;
        return this;
    }

    @Override
    public boolean getCriterionResult() {

        // get crypt
        String crypt = mData.getString("_4");
        // The crypt text stored under "_4" is parsed into a security type; the criterion is true
        // only when that type is WPA.
        WiFiCrypt.WiFiSecurity wiFiSecurity = WiFiSecurityHelper.parseCrypt(crypt);

        // is WPA?
        return wiFiSecurity.equals(WiFiCrypt.WiFiSecurity.WPA);
    }
}
