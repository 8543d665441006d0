/*
 * Shows the options of a SingleFixedChoicePage as a single-choice list. A click writes the
 * option's text under "_" and its position under "_2" in the page's data bundle, then notifies the
 * page. On the first resume after each onCreateView or onDetach, the choices and adapter are
 * built, and a posted task checks again the row whose text equals the stored "_" value. The page
 * comes from the activity through PageFragmentCallbacks, and rows are disabled while the page is
 * in form review.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment presenting the options of a single fixed choice page
 * and storing the selected option in the page data.
 */
public class SingleChoiceFragment extends ListFragment
{
	// Keys and callbacks
    private static final String ARG_KEY = "key";
    /**
     * Set in onAttach, which runs before onCreate, where it is first used; cleared in onDetach.
     */
    private PageFragmentCallbacks mCallbacks = null;

	
	// State
    private String mKey = null;
	/**
	 * Option texts copied in page order, so index a in this list is list row a.
	 */
	private List<String> mChoices = null;
	private Page mPage = null;
	private View mRootView = null;
	private Resources mResources = null;
	private boolean mFirstTime = true;

    public static SingleChoiceFragment create(String key)
    {
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);

        SingleChoiceFragment f = new SingleChoiceFragment();
        f.setArguments(args);
        return f;
    }


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        mKey = getArguments().getString(ARG_KEY);
        // The page is looked up as soon as the key is known. onResume looks it up again if the
        // result was null.
        mPage = mCallbacks.onGetPage(mKey);
	}

	@Override
    public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState)
	{
        mRootView = inflater.inflate(R.layout.fragment_page, container, false);
        mResources = getResources();
        
		// Init List view
        ListView listView = (ListView) mRootView.findViewById(android.R.id.list);
        listView.setItemChecked(0, true);
		listView.setSelection(0);
		
		// A new view is filled on the next resume, also when the fragment stays attached.
		mFirstTime = true;
		return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Obtain our page
        if (mPage == null)
        {
        	mPage = mCallbacks.onGetPage(mKey);
        }

        // Title, choices and adapter are built once per view. onCreateView and onDetach reset mFirstTime.
        if (mFirstTime)
        {
            mFirstTime = false;

            TextView tv = (TextView) mRootView.findViewById(android.R.id.title);
            tv.setText(mPage.getTitle());

        	// Assumes the page stored at this key is a SingleFixedChoicePage; any other page type
        	// throws ClassCastException here.
        	SingleFixedChoicePage choicePage = (SingleFixedChoicePage) mPage;

        	mChoices = new ArrayList<String>();
        	for (int i = 0; i < choicePage.getOptionCount(); i++)
        	{
        		mChoices.add(choicePage.getOptionAt(i));
        	}

        	// Init List view
            ListView listView = (ListView) mRootView.findViewById(android.R.id.list);
            listView.setItemChecked(0, true);
    		listView.setSelection(0);

    		this.getListView().setItemChecked(0, true);

            // Each row uses the platform single-choice layout, with the step text color and the
            // selector background taken from resources.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
            										getActivity(),
            										android.R.layout.simple_list_item_single_choice,
            										android.R.id.text1,
            										mChoices)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                   TextView textView = (TextView) super.getView(position, convertView, parent);
                   int color = mResources.getColor(R.color.step_text_color);
                   textView.setTextColor(color);
                   textView.setBackground(mResources.getDrawable(R.drawable.selector_bg));
                   return textView;
                }
                
                // While the page is in form review, every row is disabled, so clicks are ignored
                // and the stored choice stays as it is.
                public boolean isEnabled(int position)
                {
                    return !mPage.isFormReview();
                }
            };
    		setListAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		    // Restore state
	        new Handler().post(new Runnable() 
	        {
		        @Override
		        public void run()
		        {
		            // No stored "_" value means the loop never runs. For example, with choices [A,
		            // B, C] and "B" stored, row 1 is checked, selected and given the selected
		            // background color.
		            String selection = mPage.getData().getString("_");
					
					for(int a = 0; ( a < mChoices.size() ) && ( selection != null ); a++)
					{
						if( mChoices.get(a).equals(selection) )
						{
					    	// The row is touched only if the list already has that many items. The
					    	// loop breaks after the first matching text even when the guard fails.
					    	if(listView != null && listView.getCount() > a)
					    	{
					    		listView.setItemChecked(a, true);
					    		listView.setSelection(a);
					    		try
					    		{
					    			int color = mResources.getColor(R.color.list_item_selected_background);		
					    			if(listView.getChildAt(a) != null)
					    			{
					    				listView.getChildAt(a).setBackgroundColor(color);
					    			}
					    		}
					    		catch(IllegalStateException e)
					    		{
					    			System.out.println("We had an execption : " + e);
					    		}
					    	}
							break;
						}
					}
		        }
	        });
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (!(activity instanceof PageFragmentCallbacks))
        {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mCallbacks = null;
        mFirstTime = true;
    }

    /**
     * Saves both the option text and its position. For example, clicking row 2 of [A, B, C] stores
     * "_" = "C" and "_2" = "2", then notifies the page.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        mPage.getData().putString("_", getListAdapter().getItem(position).toString());
        mPage.getData().putString("_2", String.valueOf(position));
        mPage.notifyDataChanged();
        v.setSelected(true);
    }
}
