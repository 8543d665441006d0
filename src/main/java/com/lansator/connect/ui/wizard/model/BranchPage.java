/*
 * A choice page whose answer, stored under "_", selects one child PageList, and lookup and
 * sequence building walk only that list. Changing the answer first reports a tree change so that
 * listeners rebuild the sequence, and then reports the data change.
 */
package com.lansator.connect.ui.wizard.model;

import java.util.ArrayList;

/**
 * A single choice whose answer picks the pages that follow it. The same page objects may stand
 * under several choices.
 */
public class BranchPage extends SingleFixedChoicePage {
    /**
     * The pages of each choice, in the order of mChoices.
     */
    private ArrayList<PageList> mBranches = new ArrayList<PageList>();

    public BranchPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public BranchPage addBranch(String choice, Page... childPages) {
        // Labels and branches are added in pairs, so index i of mChoices matches index i of
        // mBranches.
        mChoices.add(choice);
        mBranches.add(new PageList(childPages));
        return this;
    }

    /**
     * The pages of the chosen branch; null while nothing is chosen.
     */
    private PageList getChosenBranch() {
        // A label added twice resolves to its first branch, since indexOf returns the first match;
        // a missing or unknown answer gives -1.
        int index = mChoices.indexOf(mData.getString("_"));
        return index < 0 ? null : mBranches.get(index);
    }

    @Override
    public Page findByKey(String key) {
        // Keys under unchosen branches are not found.
        if (getKey().equals(key)) {
            return this;
        }
        PageList branch = getChosenBranch();
        return branch == null ? null : branch.findByKey(key);
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> destination) {
        // The page comes first, then its chosen branch, recursively: choosing a branch with pages
        // [P, Q] gives [this, P, Q].
        super.flattenCurrentPageSequence(destination);
        PageList branch = getChosenBranch();
        if (branch != null) {
            branch.flattenCurrentPageSequence(destination);
        }
    }

    @Override
    public void notifyDataChanged() {
        // The answer decides which pages follow, so the page tree is rebuilt first.
        mCallbacks.onPageTreeChanged();
        super.notifyDataChanged();
    }
}
