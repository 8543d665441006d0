/*
 * Shows a wizard page's text fields as a list, one row per MultiTextField, and saves what the user
 * types into the page's data bundle. create puts the page key in the arguments, and onCreate and
 * onResume use it to get the page from the activity, which onAttach requires to implement
 * PageFragmentCallbacks. Each onResume reads the field list from the page and attaches a fresh
 * adapter. The adapter shows each row's prompt and the stored value, and sets the keyboard type.
 * When a row's EditText loses focus, its text is written back under "key" plus the row index and
 * the page is notified.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.MultiTextField;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.MultiTextFieldPage;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items. A fragment has a MultiTextFieldAdapter and a
 * MultiTextFieldPage.
 */
public class MultiTextFieldFragment extends Fragment
{
	// Keys and constants
    private static final String ARG_KEY = "key";
    
    // Callbacks
    private PageFragmentCallbacks mCallbacks = null;
    
    // State
    private String mKey = null;
	/**
	 * Page found by mKey through the callbacks; its data bundle holds the typed values keyed
	 * "key0", "key1" and so on.
	 */
	private MultiTextFieldPage mPage = null;
	private View mRootView = null;
	/**
	 * True until the title is set for the current view; onCreateView and onDetach set it back to
	 * true.
	 */
	private boolean mFirstTime = true;
	private MultiTextFieldAdapter mAdapter = null;
	/**
	 * Field descriptions taken from the page on each resume; null before the first resume, so the
	 * adapter then reports zero rows.
	 */
	private ArrayList<MultiTextField> mFields = null;

    /**
     * The key goes into the arguments bundle, so the page can be looked up again from it later.
     */
    public static MultiTextFieldFragment create(String key)
    {
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);

        MultiTextFieldFragment f = new MultiTextFieldFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mAdapter = new MultiTextFieldAdapter();

        // Get parameters
        Bundle args = getArguments();
        // onAttach has already stored mCallbacks by the time onCreate runs. Without arguments, key
        // and page stay null here and onResume repeats the lookup.
        if (args != null)
        {
	        mKey = args.getString(ARG_KEY);
	        mPage = (MultiTextFieldPage) mCallbacks.onGetPage(mKey);
        }
    }

    @Override
    public View onCreateView(
    		LayoutInflater inflater, 
    		ViewGroup container, 
    		Bundle savedInstanceState)
    {
    	mRootView = inflater.inflate(R.layout.fragment_page, container, false);
    	ListView lv = (ListView) mRootView.findViewById(android.R.id.list);
    	lv.setAdapter(mAdapter);
        // A new view is filled on the next resume, also when the fragment stays attached.
        mFirstTime = true;
        return mRootView;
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

    @Override
    public void onResume()
    {
        super.onResume();

        // Obtain our page
        if (mPage == null)
        {
        	// Covers the case where onCreate got no page, such as when the fragment had no
        	// arguments.
        	mPage = (MultiTextFieldPage)mCallbacks.onGetPage(mKey);
        }

        // The title is set once per view rather than on every resume.
        if (mFirstTime)
        {
            mFirstTime = false;

            TextView tv = (TextView) mRootView.findViewById(android.R.id.title);
            tv.setText(mPage.getTitle());
        }
        
        // Get the page data
        mFields = mPage.getFields();
     	
        // Get our ListView
    	ListView lv = (ListView) mRootView.findViewById(android.R.id.list);

    	// Render the list
    	MultiTextFieldAdapter adapter = new MultiTextFieldAdapter();
        // A new adapter makes the ListView ask again for counts and rows, so values stored in the
        // page since the last resume show up.
        lv.setAdapter(adapter);
    }
    
    private class MultiTextFieldAdapter extends BaseAdapter
    {
		/**
		 * Ids come from each field object's hashCode, so they follow the object and not its row.
		 */
		@Override
		public boolean hasStableIds()
		{
			 return true;
		}
		
		/**
		 * Zero rows while mFields is null.
		 */
		public int getCount()
		{
			int count = 0;
			if (mFields != null)
			{
				count = mFields.size();
			}
			return count;
		}
		
		/**
		 * Returns null for a row outside 0 to size minus 1, or when there are no fields yet.
		 */
		public Object getItem(int row)
		{
			MultiTextField field = null;
			if (mFields != null)
			{
				if (row >= 0 && row < mFields.size())
				{
					field = mFields.get(row);
				}
			}
			return field;
		}
		
		/**
		 * A missing row gets id 0; otherwise the field's int hashCode is widened to long.
		 */
		public long getItemId(int row) 
		{
			long id = 0;
			MultiTextField field = (MultiTextField) getItem(row);
			if (field != null)
			{
				id = field.hashCode();
			}
			return id;
		}
		
		/**
		 * A recycled row view is filled again for its new row. The stored value is read under
		 * "key" plus the row, so row 2 reads "key2".
		 */
		public View getView(
				final int row, 
				View view, 
				final ViewGroup viewGroup)
		{
			View multiTextItem = view;
			if (multiTextItem == null)
			{
                // Inflate the list item layout
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                multiTextItem = inflater.inflate(R.layout.multitext_item, viewGroup, false);
			}

			if (mFields != null)
			{
				MultiTextField field = (MultiTextField) getItem(row);
				if (field != null)
				{
					// Display the data item
					String dataKey = String.format("key%d", row);
					String value = mPage.getData().getString(dataKey);

					TextView tv = (TextView) multiTextItem.findViewById(R.id.multitext_prompt);
					if (tv != null)
					{
						tv.setText(field.prompt);
					}
			
					EditText et = (EditText) multiTextItem.findViewById(R.id.multitext_value);
					if (et != null)
					{
						et.setText(value);
						// The EditText is tagged with the row so the focus listener can recover the
						// row from the view. Its id stays, so a recycled view is found and gets its
						// new row here.
						et.setTag(row);

						// setKeyListener also replaces the input type with the listener's own, so
						// the number class is set again after it.
						if (field.numeric)
				        {
				        	et.setInputType(InputType.TYPE_CLASS_NUMBER);
				        	et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				        	et.setRawInputType(InputType.TYPE_CLASS_NUMBER);
				        }
				        else
				        {
				            // Plain text input. Without permission for lowercase, the
				            // cap-characters flag asks the keyboard to capitalize every letter.
				            int inputType = InputType.TYPE_CLASS_TEXT;
				            
							if (!field.lowercaseAllowed)
							{
								// Convert lowercase letters to capital
					            inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
							}

							et.setInputType(inputType);
				        }
			
						// The password transformation masks the characters on screen; the stored
						// value is the plain text.
						if (field.password)
						{
							// Options
							et.setTransformationMethod(PasswordTransformationMethod.getInstance());
						}
						
						// Setup a listener to save data
			            et.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			            {
			                // The value is saved only when focus leaves. The row is read from the
			                // view's tag, so a recycled EditText writes to its current row; for
			                // example, row 1 writes "key1". The page is then notified of the
			                // change.
			                public void onFocusChange(View v, boolean hasFocus)
			                {
			                    if (!hasFocus)
			                    {
			                    	// Save the data item
									int row = (Integer) v.getTag();
									EditText et = (EditText) v;
									String value = et.getText().toString();
	
									String dataKey = String.format("key%d", row);
							        mPage.getData().putString(dataKey, value);
							        mPage.notifyDataChanged();
			                    }
			                }
			            });
					}
				}
			}

			// Returned even when mFields or the row's field is missing; the row is then left as
			// inflated or recycled.
			return multiTextItem;
        }
    }
}
