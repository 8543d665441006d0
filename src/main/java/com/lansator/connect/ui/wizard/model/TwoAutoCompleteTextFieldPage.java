/*
 * Keeps all of TwoTextFieldPage's settings, data keys and completion rules, and swaps only the
 * fragment for the auto-complete version.
 */
package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;

import com.lansator.connect.ui.wizard.fragment.TwoAutoCompleteTextFieldFragment;

/**
 * A page offering the user two auto-complete text fields.
 */
public class TwoAutoCompleteTextFieldPage extends TwoTextFieldPage {

    public TwoAutoCompleteTextFieldPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return TwoAutoCompleteTextFieldFragment.create(getKey());
    }
}
