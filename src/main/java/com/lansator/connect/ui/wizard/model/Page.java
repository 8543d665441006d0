/*
 * Base of the page tree: a page is a leaf that finds itself by key and adds only itself to a
 * sequence, while subclasses add fragments, review rows and completion rules. Its data bundle is
 * the answer store shared with its fragment, and changes must go through notifyDataChanged so the
 * owning model can tell its listeners. Setters that return Page allow chained setup while the
 * pages are built.
 */
package com.lansator.connect.ui.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.javarosa.core.model.FormIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every wizard page: a title that is also its key, the answers in a data bundle, and
 * the flags its fragment reads.
 */
public abstract class Page implements PageTreeNode {
    /**
     * The model that owns the page; it is told when the data changes.
     */
    protected ModelCallbacks mCallbacks;

    /**
     * Answers live under "_", "_2", ... as the page's fragment stores them.
     */
    protected Bundle mData = new Bundle();

    /**
     * Also serves as the key, so renaming a page moves it to a new key in saved state and lookups.
     */
    private String mTitle;
    /**
     * Empty rather than null by default.
     */
    private String mDescription = "";
    private boolean mRequired = false;
    private boolean mNumeric = false;
    private boolean mPassword = false;
    private boolean mFormReview = false;
    private FormIndex mFormIndex = null;
    private String mFormPath = null;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public abstract Fragment createFragment();

    public abstract void getReviewItems(ArrayList<ReviewItem> dest);

    /**
     * For callers holding a List; gives the same items as the ArrayList form.
     */
    public void getReviewItems(List<ReviewItem> dest) {
        // Collects into a fresh list and then appends, so dest keeps its earlier items and gets
        // this page's rows after them.
        ArrayList<ReviewItem> items = new ArrayList<ReviewItem>();
        getReviewItems(items);
        dest.addAll(items);
    }

    /**
     * A page with nothing to fill in is complete.
     */
    public boolean isCompleted() {
        return true;
    }

    /**
     * The key is the current title, so a page retitled while the pages are built is found under
     * its new title.
     */
    public String getKey() {
        return mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        // A new title changes getKey, so data saved under the old title is no longer restored to
        // this page.
        mTitle = title;
    }

    public Bundle getData() {
        return mData;
    }

    public void resetData(Bundle data) {
        // The given bundle becomes the page's own, so later edits through either reference are
        // shared.
        mData = data;
        // Notifies like an answer change, so a BranchPage override also reports a tree change.
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        // Goes to the owner only; the model decides whether listeners hear of it.
        mCallbacks.onPageDataChanged(this);
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public Page setDescription(String description) {
        mDescription = description;
        return this;
    }

    public boolean isNumeric() {
        return mNumeric;
    }

    public Page setNumeric(boolean numeric) {
        mNumeric = numeric;
        return this;
    }

    public boolean isPassword() {
        return mPassword;
    }

    public Page setPassword(boolean password) {
        mPassword = password;
        return this;
    }

    /**
     * A page showing a stored form answer, which may not be changed.
     */
    public boolean isFormReview() {
        return mFormReview;
    }

    public void setFormReview(boolean formReview) {
        mFormReview = formReview;
    }

    /**
     * The question of a form page; null on pages that are not built from a form.
     */
    public FormIndex getFormIndex() {
        return mFormIndex;
    }

    public void setFormIndex(FormIndex formIndex) {
        mFormIndex = formIndex;
    }

    public String getFormPath() {
        return mFormPath;
    }

    public void setFormPath(String formPath) {
        mFormPath = formPath;
    }

    @Override
    public Page findByKey(String key) {
        // An exact, case-sensitive title match; a null key gives null.
        return getKey().equals(key) ? this : null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        // A leaf adds just itself, and BranchPage extends this with its chosen pages.
        dest.add(this);
    }
}
