/*
 * Holds a wizard's page tree, built lazily by the subclass, and serves the current sequence by
 * walking it through the chosen branches. save stores each sequence page's data under its key, and
 * load restores the pages in order so that later branches resolve. The model is itself the pages'
 * ModelCallbacks: page changes come in here and go out to registered listeners over a copy of the
 * list, but stay silent until the tree exists. Subclasses get button hooks, ready-made location
 * and trailer pages, and messages asking the hosting activity to save cities.
 */
package com.lansator.connect.ui.wizard.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.google.gson.Gson;
import com.lansator.commands.City;
import com.lansator.commands.CmdResult;
import com.lansator.connect.R;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of every wizard: builds the pages once, gives the current page sequence through the
 * chosen branches, keeps and restores the answers, and relays changes to its listeners.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
    /**
     * Service message codes (IService) for the saved cities.
     */
    private static final int MSG_HISTORICAL_UPDATE = 19;
    private static final int MSG_HISTORICAL_REFRESH = 21;

    /**
     * The hosting WizardActivity.
     */
    protected Context mContext;
    protected Gson mGson;
    /**
     * The activity's own UIData, which it keeps up to date.
     */
    protected UIData mUIData;

    /**
     * Null until first asked for through getRootPageList; the callbacks use that null to stay
     * silent while the pages are built.
     */
    private PageList mRootPageList = null;
    /**
     * Kept in registration order; a listener added twice is told twice.
     */
    private List<ModelCallbacks> mListeners = new ArrayList<ModelCallbacks>();

    public AbstractWizardModel(Context context, Gson gson, UIData uiData) {
        mContext = context;
        mGson = gson;
        mUIData = uiData;
    }

    /**
     * Called at most once per model; the tree is never rebuilt when branches change, only walked
     * differently.
     */
    protected abstract PageList onNewRootPageList();

    public abstract void onComplete(List<Page> pageSequence);

    /**
     * The pages are built on first use, once, so that the subclass's fields are set up before
     * onNewRootPageList runs and keep what it sets. A wizard with no pages gives an empty list.
     */
    private PageList getRootPageList() {
        if (mRootPageList == null) {
            mRootPageList = onNewRootPageList();
            if (mRootPageList == null) {
                mRootPageList = new PageList();
            }
        }
        return mRootPageList;
    }

    public Page getPage(int index) {
        // Indexes the root list, not positions in the current sequence.
        return getRootPageList().get(index);
    }

    public Page findByKey(String key) {
        return getRootPageList().findByKey(key);
    }

    public List<Page> getCurrentPageSequence() {
        // Builds a new list on each call, so callers may keep or change it; a branch with no
        // answer adds itself but none of its children.
        ArrayList<Page> sequence = new ArrayList<Page>();
        getRootPageList().flattenCurrentPageSequence(sequence);
        return sequence;
    }

    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : getCurrentPageSequence()) {
            // Only pages on the current path are saved, and two pages with the same title share
            // one entry, with the later page winning.
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    /**
     * Restores in sequence order: a branch's answer comes back before the pages it leads to are
     * looked for.
     */
    public void load(Bundle savedValues) {
        List<Page> sequence = getCurrentPageSequence();
        for (int i = 0; i < sequence.size(); i++) {
            Page page = sequence.get(i);
            // With root [Q, X] where Q branches to A, restoring Q's answer refreshes the sequence
            // to [Q, A, X], so A is found at index 1 and restored next.
            if (savedValues.containsKey(page.getKey())) {
                // resetData adopts the saved bundle and notifies, so listeners may already hear
                // about it during load.
                page.resetData(savedValues.getBundle(page.getKey()));
                sequence = getCurrentPageSequence();
            }
        }
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    /**
     * Listeners come and go with their fragments while they are told, so a copy is walked, and a
     * listener gone meanwhile is passed over.
     */
    private List<ModelCallbacks> listeners() {
        return new ArrayList<ModelCallbacks>(mListeners);
    }

    /**
     * A page that a wizard fills in while its pages are being built is on no screen yet, so its
     * change is not passed on (AddFuel prefills the odometer of a required page).
     */
    @Override
    public void onPageDataChanged(Page page) {
        if (mRootPageList == null) {
            return;
        }
        for (ModelCallbacks listener : listeners()) {
            if (mListeners.contains(listener)) {
                listener.onPageDataChanged(page);
            }
        }
    }

    /**
     * Nor is a branch that a wizard answers while its pages are being built (Login keeps the
     * pre-trip form's id in its pre-trip question): the pages would be asked for again, and built
     * again, without end.
     */
    @Override
    public void onPageTreeChanged() {
        if (mRootPageList == null) {
            return;
        }
        for (ModelCallbacks listener : listeners()) {
            if (mListeners.contains(listener)) {
                listener.onPageTreeChanged();
            }
        }
    }

    /**
     * Service updates come from the hosting activity; they go on to the other listeners only.
     */
    @Override
    public void onUpdate(Bundle extras) {
        for (ModelCallbacks listener : listeners()) {
            if (listener != mContext && mListeners.contains(listener)) {
                listener.onUpdate(extras);
            }
        }
    }

    /**
     * @return false to stay on the page
     */
    public boolean onNextButton(Page currentPage) {
        // Returns true in the base, so Next advances unless a subclass overrides this.
        return true;
    }

    public void onPrevButton(Page currentPage) {
    }

    public void onCmdResult(CmdResult result) {
    }

    /**
     * @return false when the wizard has set up the buttons itself
     */
    public boolean updateBottomBar(Page page, Button prevButton, Button nextButton) {
        // Returns true in the base, leaving the buttons to the caller's own setup.
        return true;
    }

    /**
     * The page asking for the location when there is no GPS fix: city and state, suggested from
     * the saved cities. Its answers are titled city and state.
     */
    protected Page createNoGpsPage() {
        Resources res = mContext.getResources();
        // The nogpslocation string is the page's title and therefore its key for save and lookup;
        // field lengths come from integer resources.
        return new TwoAutoCompleteTextFieldPage(this, mContext.getString(R.string.nogpslocation))
                .addField(mContext.getString(R.string.city), true, false, res.getInteger(R.integer.city_field_limit))
                .addField(mContext.getString(R.string.state), true, false, res.getInteger(R.integer.state_field_limit));
    }

    /**
     * The page for the trailer ID and the service number, which starts with serviceNo. An
     * autodetected trailer is shown and kept as the trailer ID.
     */
    protected Page createTrailerServicePage(String serviceNo) {
        Resources res = mContext.getResources();
        TwoTextFieldPage page = new TwoTextFieldPage(this, mContext.getString(R.string.trailerservice))
                .addField(mContext.getString(R.string.trailerid), false, false, res.getInteger(R.integer.manually_entered_trailer_id_field_limit))
                .addField(mContext.getString(R.string.serviceno), false, false, res.getInteger(R.integer.service_number_field_limit));
        page.setDefaultText2(serviceNo);
        // Autodetect must be on and an ID must be present; otherwise the trailer field is left as
        // built and enabled.
        if (mUIData.isTrailerAutodetect() && !TextUtils.isEmpty(mUIData.getTrailerID())) {
            page.setRow1Text2(mUIData.getTrailerID());
            page.setEnabledText1(false);
        }
        return page;
    }

    /**
     * Splits "city,state"; always gives two parts, empty where missing.
     */
    protected String[] parseCompoundValue(String value) {
        String[] parts = {"", ""};
        if (value != null) {
            // Limit 2 splits at the first comma only: "Fort Worth, TX, US" gives "Fort Worth" and
            // "TX, US".
            String[] split = value.split(",", 2);
            // A value with no comma goes wholly into the city part, and the state stays empty.
            parts[0] = split[0].trim();
            if (split.length > 1) {
                parts[1] = split[1].trim();
            }
        }
        return parts;
    }

    /**
     * Adds the entered city and state to the saved cities.
     */
    protected void saveLocation(String city, String state) {
        Bundle b = new Bundle(1);
        // The hosting context must be a WizardActivity, or the cast below throws; the City goes
        // under "cities" with the update code.
        b.putParcelable("cities", new City(city, state));
        ((WizardActivity) mContext).setValues(b, MSG_HISTORICAL_UPDATE);
    }

    /**
     * Has the service add the city of the GPS position to the saved cities.
     */
    protected void saveLocation() {
        Bundle b = new Bundle(1);
        // Uses the refresh code and names no city here; the hosting context must again be a
        // WizardActivity.
        b.putString("cities", "");
        ((WizardActivity) mContext).setValues(b, MSG_HISTORICAL_REFRESH);
    }
}
