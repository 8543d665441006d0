package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;

import com.lansator.connect.ui.wizard.fragment.TwoTextFieldFragmentWithResult;

/**
 * A page offering the user two text fields, shown with a result.
 */
public class TwoTextFieldPageWithResult extends TwoTextFieldPage {
    public TwoTextFieldPageWithResult(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }
    @Override
    public Fragment createFragment() {
        return TwoTextFieldFragmentWithResult.create(getKey());
    }
}
