/*
 * Shows a page's options as a multi-check list and writes the ticked labels back to the page. The
 * host activity supplies the page by key through PageFragmentCallbacks. onCreateView copies its
 * options once, onViewCreated restores the ticks from the page data, and each click rebuilds the
 * whole stored list and notifies the page.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;

import java.util.ArrayList;

/**
 * A list fragment presenting the options of a multiple fixed choice page, any number of which may
 * be ticked, and storing the list of ticked options in the page data under "_".
 */
public class MultipleChoiceFragment extends ListFragment {
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks = null;
    private SingleFixedChoicePage mPage = null;
    /**
     * Option labels in list position order; filled once, so a recreated view reuses them.
     */
    private ArrayList<String> mChoices = new ArrayList<String>();

    /**
     * The page key travels in the arguments, so a fragment recreated by the system can find its
     * page again.
     */
    public static MultipleChoiceFragment create(String key) {
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);

        MultipleChoiceFragment f = new MultipleChoiceFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement PageFragmentCallbacks, or this cast throws.
        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looked up here, as a fragment restored with its activity is created before the model
        if (mPage == null) {
            // The page must be a SingleFixedChoicePage or a subclass such as
            // MultipleFixedChoicePage, or this cast throws.
            mPage = (SingleFixedChoicePage) mCallbacks.onGetPage(getArguments().getString(ARG_KEY));
            for (int i = 0; i < mPage.getOptionCount(); i++) {
                mChoices.add(mPage.getOptionAt(i));
            }
        }

        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());
        ((ListView) rootView.findViewById(android.R.id.list)).setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is backed by mChoices itself, so list positions match the indexes used for
        // ticks and selections.
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, mChoices) {
            @Override
            public boolean isEnabled(int position) {
                // A stored form answer cannot be changed.
                return !mPage.isFormReview();
            }
        });

        // Tick the options stored before
        ArrayList<String> selections = mPage.getData().getStringArrayList("_");
        for (int i = 0; i < mChoices.size(); i++) {
            // Every row is set, ticked or not, so ticks left from an earlier view are cleared; if
            // no list is stored, nothing is ticked.
            getListView().setItemChecked(i, selections != null && selections.contains(mChoices.get(i)));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list's checked state already includes this click, so the stored list is rebuilt from
        // it rather than toggled.
        SparseBooleanArray checked = l.getCheckedItemPositions();
        ArrayList<String> selections = new ArrayList<String>();
        for (int i = 0; i < mChoices.size(); i++) {
            // Labels are added in option order, not click order: ticking C and then A stores [A,
            // C].
            if (checked.get(i)) {
                selections.add(mChoices.get(i));
            }
        }
        mPage.getData().putStringArrayList("_", selections);
        // Passes the change through the page to its model, which tells its listeners.
        mPage.notifyDataChanged();
    }
}
