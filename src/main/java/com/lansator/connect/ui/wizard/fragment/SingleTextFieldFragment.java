/*
 * Edits one text value for a wizard page and keeps it in the page's data bundle under the key "_".
 * The page object comes from the hosting activity through PageFragmentCallbacks.onGetPage(key),
 * and its flags choose numeric, date or text input, password masking, a length limit and read-only
 * review mode. onResume loads the title, description and stored value once per view, and a
 * TextWatcher writes each edit back and calls notifyDataChanged. setMenuVisibility opens the date
 * picker or the soft keyboard when the page is shown and hides both when it is not. onAttach must
 * run before onCreateView, because the view setup asks mCallbacks for the page.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;

import java.util.Calendar;

public class SingleTextFieldFragment extends Fragment {
	/**
	 * Argument name under which create() stores the page key; onCreate reads it back from
	 * getArguments(), so a fragment the framework re-creates from its arguments finds the same
	 * page.
	 */
	private static final String ARG_KEY = "key";

	private PageFragmentCallbacks mCallbacks = null;
	private String mKey = null;
	private SingleTextFieldPage mPage = null;
	private TextView mFieldView = null;
	private DatePickerDialog mDPDialog = null;
	private View mRootView = null;
	private InputMethodManager mImm = null;
	/**
	 * Set only on the date path; it makes setMenuVisibility open mDPDialog instead of the soft
	 * keyboard.
	 */
	private boolean showDateDialog = false;
	private boolean mFirstTime = true;

	public static SingleTextFieldFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);
        SingleTextFieldFragment fragment = new SingleTextFieldFragment();
        fragment.setArguments(args);
        return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them; the key
	 * arrives through arguments instead.
	 */
	public SingleTextFieldFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mKey = args.getString(ARG_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_page_single_text_field, container,
				false);
		mFieldView = (TextView)mRootView.findViewById(R.id.wizard_text_field);

		// mPage is looked up lazily; mCallbacks is already set because onAttach runs before
		// onCreateView.
		if (mPage == null) {
			mPage = (SingleTextFieldPage)mCallbacks.onGetPage(mKey);
		}

		if (mPage.isNumeric()) {
			if (mPage.isDecimalInputEnabled()) {
				//  might want to restrict this to numbers, comma, and decimal point.
				mFieldView.setInputType(InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else {
				mFieldView.setInputType(InputType.TYPE_CLASS_NUMBER);
				// setKeyListener can change the view's input type, so setRawInputType afterwards
				// puts the number class back without replacing the digits-only listener.
				mFieldView.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				mFieldView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			}
		} else if (mPage.isDateInputEnabled() && !mPage.isFormReview()) {
			showDateDialog = true;
			mFieldView.setInputType(InputType.TYPE_CLASS_DATETIME);

			// The picker opens on the current day, not on the field's stored value.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			mDPDialog = new DatePickerDialog(mRootView.getContext(),
				new OnDateSetListener() {
					public void onDateSet(DatePicker datePicker, int year, int month, int day) {
						// DatePicker months are zero-based, hence month + 1; %02d pads, so month
						// index 2 becomes "03" and day 5 becomes "05", giving year-03-05.
						CharSequence date = new StringBuilder()
								.append(year).append("-").append(String.format("%02d", month + 1)).append("-").append(String.format("%02d", day));

						mFieldView.setText(date);
					}
				}, year, month, day);
		} else {
			int inputType = InputType.TYPE_CLASS_TEXT;

			// Unless the page allows lowercase, the keyboard is asked to type capitals.
			if (!mPage.isLowercaseEnabled()) {
				inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			}

			mFieldView.setInputType(inputType);
		}

		if (mPage.isPassword()) {
			mFieldView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		// Hint and default text are provisional: the first onResume for this view replaces the
		// hint with getDesc() and the text with the stored value.
		mFieldView.setHint(mPage.getDescription());
		mFieldView.setText(mPage.getDefaultText());

		// A length of zero or less leaves the field unlimited; setFilters replaces any filters the
		// layout set.
		if (mPage.getLengthText1() > 0) {
			mFieldView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mPage.getLengthText1()) });
		}

		mImm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Unfocusable, the field can't receive typed edits in review mode.
		if (mPage.isFormReview()) {
			mFieldView.setFocusable(false);
		}

		// A new view is filled on the next resume, also when the fragment stays attached.
		mFirstTime = true;
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mPage == null) {
			mPage = (SingleTextFieldPage)mCallbacks.onGetPage(mKey);
		}

		// Title, description and stored value load once per view. onCreateView and onDetach reset
		// mFirstTime, so they load again into a new view and replace the default text.
		if (mFirstTime) {  // this is a one time initialization device
			mFirstTime = false;

			((TextView)mRootView.findViewById(android.R.id.title)).setText(mPage.getTitle());
			((TextView)mRootView.findViewById(R.id.wizard_text_field_desc)).setText(mPage.getDesc());
			mFieldView.setHint(mPage.getDesc());
			mFieldView.setText(mPage.getData().getString("_"));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException("Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (PageFragmentCallbacks)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mCallbacks = null;
		mFirstTime = true;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    // The watcher is added after onCreateView, so the default text set there is not stored,
	    // but the setText in onResume and each date picked are written back through it.
	    mFieldView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                                          int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole current text replaces the stored value on every change.
                mPage.getData().putString("_", (editable != null) ? editable.toString() : null);
                mPage.notifyDataChanged();
            }
        });
	}
	
	@Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Before onCreateView has run there is no field, and visibility changes are ignored.
        if (mFieldView != null) {
            if (!menuVisible) {
            	// This is the only way out of here, so hide the datepicker so that if we come back next time,
            	// it doesn't come up on its own.
            	mImm.hideSoftInputFromWindow(mFieldView.getWindowToken(), 0);
            	if (mDPDialog != null) mDPDialog.hide();
            } else if (showDateDialog) {
            	// mDPDialog exists here, because showDateDialog is set only together with creating
            	// it.
            	mDPDialog.show();
            } else {
                // The keyboard opens 500 ms later, on the main thread.
                Runnable showKeyboard = new Runnable() {
                    @Override
                    public void run() {
                    	if (null != mFieldView) {
                        	mImm.showSoftInput(mFieldView, InputMethodManager.SHOW_IMPLICIT);
                    	}
                    }
                 };
                 mFieldView.postDelayed(showKeyboard, 500);
            }
        }
    }
}
