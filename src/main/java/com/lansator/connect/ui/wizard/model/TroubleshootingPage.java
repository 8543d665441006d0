/*
 * Works as a single-choice page whose selected option decides which of two page branches follows
 * it. Any selection other than PROGRAM_TRAILER leads to the selection branch. PROGRAM_TRAILER, or
 * no selection yet, leads to the user-input branch. Key lookup and page-sequence flattening apply
 * the same test, and each data change reports a tree change so the wizard can rebuild the
 * sequence.
 */
package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.connect.ui.wizard.fragment.SingleChoiceFragment;

import java.util.ArrayList;

/**
 * A page offering the user a number of mutually exclusive choices.
 */
public class TroubleshootingPage extends SingleFixedChoicePage {
    protected PageList mSelectionBranch = null;
    protected PageList mUserInputBranch = null;
    /**
     * Compared by exact string equality with the stored option, so the option shown to the user
     * must be exactly this text.
     */
    public final static String PROGRAM_TRAILER = "Program New Trailer ID";

    public TroubleshootingPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return SingleChoiceFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        dest.add(new ReviewItem(getTitle(), mData.getString("_"), getKey()));
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    @Override
    public void notifyDataChanged() {
        // The chosen option can switch branches, so the tree-change callback runs before the base
        // notification.
        mCallbacks.onPageTreeChanged();
        super.notifyDataChanged();
    }

    @Override
    public Page findByKey(String key) {
        Page found = null;
        if (getKey().equals(key)) {
            found = this;
        } else {
            // The branch is chosen from the same "_" value that holds the selected option.
            String s = mData.getString("_");

            // A null selection falls to the else branch, so before any choice the user-input
            // branch is searched and shown.
            if ((s != null) && !s.equals(PROGRAM_TRAILER)) {
                if (mSelectionBranch != null)
                    found = mSelectionBranch.findByKey(key);
            } else {
                if (mUserInputBranch != null)
                    found = mUserInputBranch.findByKey(key);
            }
        }
        return found;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> destination) {
        // Adds this page first, then the pages of whichever branch the current selection picks.
        super.flattenCurrentPageSequence(destination);
        String s = mData.getString("_");

        if ((s != null) && !s.equals(PROGRAM_TRAILER)){
            if (mSelectionBranch != null)
                mSelectionBranch.flattenCurrentPageSequence(destination);
        } else {
            if (mUserInputBranch != null)
                mUserInputBranch.flattenCurrentPageSequence(destination);
        }
    }

    public TroubleshootingPage addSelectionBranch (PageList branch){
        mSelectionBranch = branch;
        return this;
    }

    public TroubleshootingPage addUserInputBranch(PageList branch){
        mUserInputBranch = branch;
        return this;
    }
}
