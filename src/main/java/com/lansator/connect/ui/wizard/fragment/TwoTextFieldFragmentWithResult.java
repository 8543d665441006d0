/*
 * Extends the two-field page with a status line that shows the trailer id programming state. On
 * creating its view it asks the activity, as ReviewFragment.Callbacks, for the wizard model and
 * registers itself as a ModelCallbacks listener, and it unregisters on detach. onUpdate takes the
 * "programTrailerIdState" field from each update bundle and writes any non-empty value into the
 * status line, which setVisibility keeps visible.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.ModelCallbacks;
import com.lansator.connect.ui.wizard.model.Page;

/**
 * A two text field page fragment whose status text shows the trailer id programming state.
 */
public class TwoTextFieldFragmentWithResult extends TwoTextFieldFragment implements ModelCallbacks {
    /**
     * Same key string as the base class, so the base onCreate finds the page key; no criterion is
     * stored, so the base criterion stays null.
     */
    private static final String ARG_KEY = "key";
    
    private AbstractWizardModel mWizardModel;
    private ReviewFragment.Callbacks mWizardModelCallbacks = null;
    private static final String TAG = "lansatorConnect";

    public static TwoTextFieldFragmentWithResult create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        TwoTextFieldFragmentWithResult fragment = new TwoTextFieldFragmentWithResult();
        fragment.setArguments(args);
        
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Unchecked cast: an activity that implements PageFragmentCallbacks but not
        // ReviewFragment.Callbacks makes this throw ClassCastException.
        mWizardModelCallbacks = (ReviewFragment.Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The model is fetched and registered only while none is held; if onGetModel returns null,
        // the next onCreateView tries again.
        if (mWizardModelCallbacks != null && mWizardModel == null) {
            mWizardModel = mWizardModelCallbacks.onGetModel();
            if (mWizardModel != null) {
                mWizardModel.registerListener(this);
            }
        }

        // The model is set up before the base builds the view, which calls setVisibility.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mWizardModelCallbacks = null;
        if (mWizardModel != null) 
            mWizardModel.unregisterListener(this);
    }
 
    /**
     * Page data and tree changes need no action here; only onUpdate changes the view.
     */
    @Override
    public void onPageDataChanged(Page page) {}

    @Override
    public void onPageTreeChanged() {}

    @Override
    public void onUpdate(Bundle uiUpdateBundle) {
        TextView statusTextView = getStatusTextView();
        String updateText = UIData.getUpdateByField(uiUpdateBundle, "programTrailerIdState");
        // An empty update leaves the last status text in place.
        if (!updateText.isEmpty()) {
            statusTextView.setText(updateText);
        }
    }

    @Override
    protected void setVisibility() {
        super.setVisibility();
        // Shown after the base call, which always hides it.
        getStatusTextView().setVisibility(View.VISIBLE);
    }

}
