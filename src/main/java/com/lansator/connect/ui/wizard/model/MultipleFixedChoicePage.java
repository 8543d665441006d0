/*
 * Reuses the single-choice page's options but stores several labels. Its fragment writes a list
 * under "_", the review shows the labels joined, and the page counts as done once at least one is
 * picked.
 */
package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.connect.ui.wizard.fragment.MultipleChoiceFragment;

import java.util.ArrayList;

/**
 * A page offering the user a number of choices of which several may be picked. "_" holds the list
 * of the picked labels.
 */
public class MultipleFixedChoicePage extends SingleFixedChoicePage {

    public MultipleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return MultipleChoiceFragment.create(getKey());
    }

    /**
     * The value joins the picked labels with ", "; it is empty, never null, when none is picked.
     */
    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        ArrayList<String> selections = mData.getStringArrayList("_");
        // Ticks for A and C give "A, C".
        String value = selections == null ? "" : TextUtils.join(", ", selections);
        dest.add(new ReviewItem(getTitle(), value, getKey()));
    }

    @Override
    public boolean isCompleted() {
        ArrayList<String> selections = mData.getStringArrayList("_");
        // An empty list, left after unticking everything, counts as not done, just like no list.
        return selections != null && !selections.isEmpty();
    }
}
