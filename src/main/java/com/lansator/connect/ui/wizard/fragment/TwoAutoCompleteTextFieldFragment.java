/*
 * Runs one wizard page with two text fields whose contents live in the page's data bundle under
 * "_" and "_2". onCreateView resolves each value from stored data, then the page default, then "",
 * and writes it back. It also applies length, upper-case and enabled settings, and fills the first
 * field's drop-down with up to five "city,state" suggestions from a provider client. Picking a
 * suggestion splits it across both fields. onResume binds labels and texts once per view, guarded
 * by mFirstTime, and the watchers added in onViewCreated copy every edit back to the page and
 * notify it. The hosting activity must implement PageFragmentCallbacks, because the page is
 * fetched through it.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.connect.R;
import com.lansator.connect.cp.CityProviderClient;
import com.lansator.connect.cp.IProviderClient;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.TwoAutoCompleteTextFieldPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TwoAutoCompleteTextFieldFragment extends Fragment {

    /**
     * Argument bundle key under which create stores the page key that onCreate reads back.
     */
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks = null;
    private String mKey = null;
    /**
     * Fetched lazily from the callbacks in onCreateView or onResume and kept afterwards, so later
     * views reuse the same page object.
     */
    private TwoAutoCompleteTextFieldPage mPage = null;
    private DatePickerDialog mDPDialog = null;
    private View mRootView = null;
    private InputMethodManager mImm = null;
    private boolean showDateDialog = false;
    private FlexibleThresholdAutoCompleteTextView mFieldView = null;
    private TextView mFieldView2 = null;
    /**
     * True whenever the current view has not yet had its labels and stored texts bound by
     * onResume.
     */
    private boolean mFirstTime = true;

    private final Gson mGson = new Gson();

    /**
     * Storing the key in the arguments rather than a field lets the framework restore it when it
     * recreates the fragment.
     */
    public static TwoAutoCompleteTextFieldFragment create(final String key) {
        final Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        final TwoAutoCompleteTextFieldFragment fragment = new TwoAutoCompleteTextFieldFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public TwoAutoCompleteTextFieldFragment() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the fragment to have been built through create; with the plain constructor,
        // args is null and this throws.
        final Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_page_two_autocomplete_text_field,
                container, false);

        mFieldView = (FlexibleThresholdAutoCompleteTextView) mRootView.findViewById(R.id.autocomplete);

        if (mPage == null) {
            // mCallbacks is set only between onAttach and onDetach, so this lookup depends on the
            // fragment being attached.
            mPage = (TwoAutoCompleteTextFieldPage) mCallbacks.onGetPage(mKey);
        }

        mFieldView2 = (TextView)mRootView.findViewById(R.id.wizard_text_field_2);


        mFieldView.setHint(mPage.getDescription());
        mFieldView.setText(mPage.getDefaultText1());

        mFieldView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mFieldView2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Precedence for each field is stored value if non-empty, then page default, then empty
        // string; e.g. stored "" and default "Boston" resolves to "Boston".
        String value1 = mPage.getData().getString("_");
        String value2 = mPage.getData().getString("_2");

        if(value1 == null || value1.length() == 0) {
            value1 = mPage.getDefaultText1();
        }
        if(value2 == null || value2.length() == 0) {
            value2 = mPage.getDefaultText2();
        }

        if(value1 == null) value1 = "";
        if(value2 == null) value2 = "";



        // Writing the resolved values back means the page data holds the defaults even if the user
        // never edits either field.
        mPage.getData().putString("_", value1);
        mPage.getData().putString("_2", value2);

        // Optional length limits and upper-casing for each field
        List<InputFilter> field1Filters = new ArrayList<InputFilter>(2);
        List<InputFilter> field2Filters = new ArrayList<InputFilter>(2);
        if(mPage.getLengthText1() > 0) {
            field1Filters.add(new InputFilter.LengthFilter(mPage.getLengthText1()));
        }
        if(mPage.getLengthText2() > 0) {
            field2Filters.add(new InputFilter.LengthFilter(mPage.getLengthText2()));
        }
        if(mPage.isUpperCaseText1()) {
            field1Filters.add(new InputFilter.AllCaps());
        }
        if(mPage.isUpperCaseText2()) {
            field2Filters.add(new InputFilter.AllCaps());
        }
        mFieldView.setFilters(field1Filters.toArray(new InputFilter[0]));
        mFieldView2.setFilters(field2Filters.toArray(new InputFilter[0]));


        // A disabled field does not keep its resolved value: its data entry is replaced by the
        // page's row text, and the page is notified.
        mFieldView.setEnabled(mPage.isEnabledText1());
        if (!mPage.isEnabledText1()) {
            mPage.getData().putString("_", mPage.getRow1Text2());
            mPage.notifyDataChanged();
        }
        if (!mPage.isEnabledText2()) {
            mPage.getData().putString("_2", mPage.getRow2Text2());
            mPage.notifyDataChanged();
        }
        mFieldView2.setEnabled(mPage.isEnabledText2());



        mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        final IProviderClient providerClient = new CityProviderClient(mRootView.getContext(), mGson);

        // Asks for at most five suggestions from the "cities" entry of the provider's bundle; an
        // empty array leaves the drop-down with nothing to show.
        final String[] values = loadValues(providerClient, 5, "cities");

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, values);
        mFieldView.setAdapter(adapter);

        mFieldView.setOnClickListener(new AutoCompleteListener());

        // Suggestions have the form "city,state"; e.g. "Austin,TX" puts "TX" into the second field
        // and its data, and "Austin" into the first. An item without a non-empty second part, or
        // with more than one comma, skips all of this.
        mFieldView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final ArrayAdapter<String> adapter =
                        (ArrayAdapter<String>) parent.getAdapter();
                final String[] location = adapter.getItem(position).split(",");

                final String field1Value = location[0];

                if (location.length == 2 && !location[1].isEmpty()) {
                    final String field2Value = location[1];

                    mPage.getData().putString("_2", field2Value);
                    mFieldView2.setText(field2Value);

                    mFieldView.setText(field1Value);
                    // Hides the keyboard and clears the view's keyboard flag, so the next click on
                    // the first field brings the keyboard back through AutoCompleteListener.
                    setMenuVisibility(false);
                    mFieldView.setKeyboardVisible(false);
                    mFieldView2.requestFocus(View.FOCUS_DOWN);
                }



            }
        });

        // A new view is filled on the next resume, also when the fragment stays attached.
        mFirstTime = true;
        return mRootView;
    }


    /**
     * Auto-complete field that can show its drop-down with no typed text and tracks whether the
     * soft keyboard is up, judging by focus alone.
     */
    public static class FlexibleThresholdAutoCompleteTextView extends AutoCompleteTextView {
        /**
         * AutoCompleteTextView turns a threshold of zero or less into 1, so the requested value is
         * mirrored here for enoughToFilter to see.
         */
        private int mThreshold = getThreshold();
        private boolean mKeyboardVisible;

        public FlexibleThresholdAutoCompleteTextView(Context context) {
            super(context);
        }

        public FlexibleThresholdAutoCompleteTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FlexibleThresholdAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public void setThreshold(int threshold) {
            super.setThreshold(threshold);
            mThreshold = threshold;
        }

        @Override
        public boolean enoughToFilter() {
            // With threshold 0, filtering, and thus the drop-down, is allowed even for empty text.
            if (mThreshold == 0) {
                return true;
            }
            return super.enoughToFilter();
        }

        @Override
        protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            mKeyboardVisible = focused;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // The first Back while the suggestion popup is open only hides the keyboard and is
            // consumed, so the popup stays. A second Back finds the flag false and goes to default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isPopupShowing()) {
                    InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mKeyboardVisible) {
                        inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
                        mKeyboardVisible = false;
                        return true;
                    }
                }
            }
            return super.onKeyPreIme(keyCode, event);
        }

        public boolean isKeyboardVisible() {
            return mKeyboardVisible;
        }

        public void setKeyboardVisible(boolean keyboardVisible) {
            this.mKeyboardVisible = keyboardVisible;
        }
    }

    /**
     * Click handling for the first field: restores the keyboard, or moves on to the second field,
     * and opens the full suggestion list when the field is empty.
     */
    private class AutoCompleteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FlexibleThresholdAutoCompleteTextView autoCompleteView = (FlexibleThresholdAutoCompleteTextView)v;
            boolean popupShowing = autoCompleteView.isPopupShowing();
            // If the keyboard is not thought visible, it is requested again, after the delay in
            // setMenuVisibility. If it is visible and the field already has text, the click passes
            // focus to the second field.
            if (!autoCompleteView.isKeyboardVisible()) {
                setMenuVisibility(true);
                autoCompleteView.setKeyboardVisible(true);
            }
            else if(mFieldView.getText() != null && !mFieldView.getText().toString().isEmpty()) {
                mFieldView2.requestFocus(View.FOCUS_DOWN);
            }
            if (!popupShowing) {
                // Dropping the threshold to 0 makes an empty field list every suggestion; it stays
                // at 0 for the rest of the view's life.
                if (mFieldView.getText().toString().isEmpty()) {
                    mFieldView.setThreshold(0);
                    mFieldView.showDropDown();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers a resume in which onCreateView did not set the page, using the same callback
        // lookup.
        if (mPage == null) {
            mPage = (TwoAutoCompleteTextFieldPage) mCallbacks.onGetPage(mKey);
        }

        // Labels and texts are bound once per view. onCreateView and onDetach reset the flag so
        // they are bound again into a new view.
        if (mFirstTime) {
            mFirstTime = false;

            ((TextView)mRootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

            ((TextView)mRootView.findViewById(R.id.wizard_text_field_desc)).setText(mPage.getRow1Text1());
            ((TextView)mRootView.findViewById(R.id.wizard_text_field_2_desc)).setHint(mPage.getDesc());

            // getRow1Text2 must be non-null here; when it is empty, the label is disabled instead
            // of being given text.
            if(mPage.getRow1Text2().isEmpty()) {
                mRootView.findViewById(R.id.wizard_text_field_desc2).setEnabled(false);
            }
            else {
                ((TextView)mRootView.findViewById(R.id.wizard_text_field_desc2)).setText(mPage.getRow1Text2());
            }

            // A non-empty second-row label replaces the text of the description view, and the hint
            // is set again with the same value.
            if(!mPage.getRow2Text1().isEmpty()) {
                ((TextView)mRootView.findViewById(R.id.wizard_text_field_2_desc)).setText(mPage.getRow2Text1());
                ((TextView)mRootView.findViewById(R.id.wizard_text_field_2_desc)).setHint(mPage.getDesc());
            }
            if(mPage.getRow2Text2().isEmpty()) {
                mRootView.findViewById(R.id.wizard_text_field_2_desc2).setEnabled(false);
            }
            else {
                ((TextView)mRootView.findViewById(R.id.wizard_text_field_2_desc2)).setText(mPage.getRow2Text2());
            }

            // Replaces the hint taken from getDescription in onCreateView with getDesc.
            mFieldView.setHint(mPage.getDesc());

            String value1 = mPage.getData().getString("_");
            String value2 = mPage.getData().getString("_2");

            // The text watchers already exist here, so these calls write the same values back into
            // the data and notify the page.
            mFieldView.setText(value1);
            mFieldView2.setText(value2);

        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Failing early here avoids a later failure in onGetPage, which every page lookup relies
        // on.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
        // A later reattach may come with a new view, so binding in onResume must run again.
        mFirstTime = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The watchers are added after onCreateView has set its initial text, so that text does
        // not trigger them. Every later edit stores the full text and notifies the page, and a
        // null editable is stored as null.
        mFieldView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable != null ? editable.toString() : null;
                mPage.getData().putString("_", s);
                mPage.notifyDataChanged();
            }
        });

        mFieldView2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable != null ? editable.toString() : null;
                mPage.getData().putString("_2", s);
                mPage.notifyDataChanged();
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(mFieldView != null) {
            if(!menuVisible) {
                mImm.hideSoftInputFromWindow(mFieldView.getWindowToken(), 0);
                if(mDPDialog != null) {
                    mDPDialog.hide();
                }
            } else {
                if(showDateDialog) {
                    mDPDialog.show();
                }
                else {
                    // The keyboard is requested after 500 ms on the main thread, not immediately.
                    Runnable showKeyboard = new Runnable() {
                        @Override
                        public void run() {
                            if(mFieldView != null) {
                                mImm.showSoftInput(mFieldView, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    };
                    // Requests the keyboard 500 ms later through the view's message queue. The
                    // runnable checks mFieldView again before calling the input method manager.
                    mFieldView.postDelayed(showKeyboard, 500);
                }
            }
        }
    }

    /**
     * Reads a JSON object from the bundle under key. Each of its values is JSON text for an object
     * with "city" and "state". Entries are kept in document order by LinkedHashMap, and each
     * becomes "city,state". A missing or empty value gives an empty array.
     */
    private String[] loadValues(final IProviderClient client, final int max, final String key) {
        String[] result = new String[]{};

        final Bundle b = client.load();

        String values = b.getString(key);
        if (values != null && !values.isEmpty()) {
            final Map<String, String> sortedValueMap = new LinkedHashMap<String, String>(mGson.fromJson(values, LinkedHashMap.class));

            // Each entry holds a JSON object; keep "city,state" for at most max entries
            final Map<String, String> valueInfoMap = new LinkedHashMap<String, String>();
            for (Map.Entry<String, String> entry : sortedValueMap.entrySet()) {
                final String valueInfo = entry.getValue();
                final Map<String, String> entryMap =
                        new LinkedHashMap<String, String>(mGson.fromJson(valueInfo, LinkedHashMap.class));

                // Entry keys come from a parsed JSON object, so each put adds a new entry and the
                // size grows by one per loop.
                valueInfoMap.put(entry.getKey(), entryMap.get("city") + "," + entryMap.get("state"));
                // Checked after each insert, so with max 5 at most five entries are read and any
                // beyond them are never parsed.
                if (valueInfoMap.size() == max) {
                    break;
                }
            }

            final List<String> valueList = new LinkedList<String>();

            // Copies the joined strings out in the same order, giving the adapter its suggestion
            // array.
            for (String valueKey : valueInfoMap.keySet()) {
                final String value = valueInfoMap.get(valueKey);

                valueList.add(value);
            }

            result = valueList.toArray(new String[]{});
        }

        return result;
    }


}
