/*
 * Shows the drawer's list and reports picks to the attached activity. onCreateView builds the
 * empty list, and setUp later fills it and binds the drawer layout. A tap goes through selectItem,
 * which checks the row, closes the drawer and calls back. The callback reference is held only
 * between attach and detach.
 */
package com.lansator.connect.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lansator.connect.R;

/**
 * The main screen's navigation drawer: a list of the wizards that can be opened. It is empty, and
 * so offers nothing to pick, until setUp gives it its entries.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity holding the drawer.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks = null;
    private DrawerLayout mDrawerLayout = null;
    private View mFragmentContainerView = null;
    private ListView mDrawerListView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A ClassCastException here means the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public boolean isDrawerOpen() {
        // Gives false before setUp, since no drawer layout is known yet.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Called again on each change of the entries; each call replaces them.
     * @param fragmentId the id of this fragment in the activity's layout
     * @param drawerLayout the drawer holding it
     * @param items the entries, whose positions are handed back on a pick
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, String[] items) {
        // Looked up in the activity, so the activity's views must already exist; the same view is
        // later passed to isDrawerOpen and closeDrawer.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // A new adapter on each call drops the old entries; the list view must already have been
        // made in onCreateView.
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1, items));
    }

    private void selectItem(int position) {
        // Marks the picked row activated before the drawer closes.
        mDrawerListView.setItemChecked(position, true);
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // A tap arriving after detach still checks the row but notifies no one.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
