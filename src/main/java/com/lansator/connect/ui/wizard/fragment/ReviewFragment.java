/*
 * Lists the title and display value of every answer in the model's current page sequence, and
 * opens a page for editing when its row is tapped. The host activity provides the model and the
 * edit action. The fragment registers as a model listener when its view is first made and
 * unregisters on detach. Any tree or data change rebuilds the whole list from the pages, while
 * service updates are ignored.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.ModelCallbacks;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.ReviewItem;

import java.util.ArrayList;

/**
 * The review page's list: every answer of the current page sequence, refreshed as answers and
 * branches change.
 */
public class ReviewFragment extends ListFragment implements ModelCallbacks {
    private static final String ARG_KEY = "key";

    /**
     * Set between attach and detach; the activity must implement Callbacks, or onAttach throws.
     */
    private Callbacks mCallbacks = null;
    private AbstractWizardModel mWizardModel = null;
    private ArrayAdapter<ReviewItem> mAdapter = null;

    /**
     * What the hosting activity gives the review.
     */
    public interface Callbacks {
        AbstractWizardModel onGetModel();

        void onEditScreenAfterReview(String pageKey);
    }

    /**
     * The key names this review page itself, whose title heads the list.
     */
    public static ReviewFragment create(String key) {
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);

        ReviewFragment f = new ReviewFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment restored with its activity is attached before the activity has its model
        if (mWizardModel == null) {
            mWizardModel = mCallbacks.onGetModel();
            // Registered once per attachment, because mWizardModel is cleared only in onDetach.
            mWizardModel.registerListener(this);
        }

        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        Page page = mWizardModel.findByKey(getArguments().getString(ARG_KEY));
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getTitle());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new ArrayAdapter<ReviewItem>(getActivity(),
                android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The recycled base row is kept, but both text lines are set from the item,
                // replacing the toString text that ArrayAdapter puts in text1.
                View row = super.getView(position, convertView, parent);
                ReviewItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDisplayValue());
                return row;
            }
        };
        setListAdapter(mAdapter);
        // Fills the list at once; earlier calls to onPageTreeChanged did nothing while the adapter
        // was null, so their changes are picked up here.
        onPageTreeChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering stops the model from calling a detached fragment, and clearing the model
        // makes the next onCreateView fetch it and register again.
        if (mWizardModel != null) {
            mWizardModel.unregisterListener(this);
            mWizardModel = null;
        }
        mCallbacks = null;
    }

    @Override
    public void onPageTreeChanged() {
        if (mAdapter != null) {
            // Each page appends its own rows in sequence order; the finished list then replaces
            // the old one through clear and addAll.
            ArrayList<ReviewItem> items = new ArrayList<ReviewItem>();
            for (Page page : mWizardModel.getCurrentPageSequence()) {
                page.getReviewItems(items);
            }
            mAdapter.clear();
            mAdapter.addAll(items);
        }
    }

    @Override
    public void onPageDataChanged(Page page) {
        // A changed answer can alter any row, so the whole list is rebuilt.
        onPageTreeChanged();
    }

    @Override
    public void onUpdate(Bundle extras) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions match the adapter's items, so the tapped row's page key is sent for editing.
        mCallbacks.onEditScreenAfterReview(mAdapter.getItem(position).getPageKey());
    }
}
