/*
 * Holds one answer as three fixed strings set at construction and never changed: its title, its
 * display value and the key of the page that produced it.
 */
package com.lansator.connect.ui.wizard.model;

/**
 * One answer as the review list shows it and the wizards read it back: a title and its value.
 */
public class ReviewItem {
    private String mTitle;
    private String mDisplayValue;
    /**
     * Handed back unchanged by getPageKey, so a reader can find the page this answer belongs to.
     */
    private String mPageKey;

    public ReviewItem(String title, String displayValue, String pageKey) {
        mTitle = title;
        mDisplayValue = displayValue;
        mPageKey = pageKey;
    }

    /**
     * The weight is an ordering hint that nothing reads.
     */
    public ReviewItem(String title, String displayValue, String pageKey, int weight) {
        this(title, displayValue, pageKey);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Null when the page holds no answer.
     */
    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getPageKey() {
        return mPageKey;
    }
}
