/*
 * Shows one wizard page with two text fields, whose values live in the TwoTextFieldPage's data
 * Bundle under "_" and "_2". onAttach stores the activity as PageFragmentCallbacks, onCreate reads
 * the page key and optional criterion name from the arguments, and onCreateView looks up the page
 * and sets input type, filters, enabled state and starting values for both fields. onViewCreated
 * adds watchers that copy every edit back into the page and notify it, and onResume fills labels
 * and field texts once per view. setMenuVisibility hides or shows the soft keyboard as the page
 * loses or gains visibility, and onCreateView relies on onAttach having run first.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.filter.AlphanumericInput;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.CriterionProvider;
import com.lansator.connect.ui.wizard.model.TwoTextFieldPage;

import java.util.ArrayList;
import java.util.List;

/**
 * A page fragment showing two text fields.
 */
public class TwoTextFieldFragment extends Fragment {
    /**
     * Argument keys: the create methods write them and onCreate reads them back.
     */
    private static final String ARG_KEY = "key";
    private static final String ARG_CRITERION = "criterion";

    /**
     * Set in onAttach and cleared in onDetach; onCreateView and setVisibility dereference it, so
     * both need an attached activity.
     */
    private PageFragmentCallbacks mCallbacks = null;
    private String mKey = null;
    private TwoTextFieldPage mPage = null;
    private TextView mFieldView = null;
    private TextView mFieldView2 = null;
    private TextView mStatusText = null;
    private View mRootView = null;
    private boolean mFirstTime = true;
    private InputMethodManager mImm = null;
    /**
     * Stays null when the fragment was built with create(key), which makes setVisibility a no-op.
     */
    private VisibilityCriterion mVisibilityCriterion;

    public static TwoTextFieldFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        TwoTextFieldFragment fragment = new TwoTextFieldFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The criterion must be the exact name of a VisibilityCriterion constant, such as "crypt"; any
     * other non-null name makes onCreate throw IllegalArgumentException from Enum.valueOf.
     */
    public static TwoTextFieldFragment create(String key, String visibilityCriterion) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putString(ARG_CRITERION, visibilityCriterion);
        
        TwoTextFieldFragment fragment = new TwoTextFieldFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        

        // Assumes the fragment was built through a create method; without arguments getArguments
        // returns null and this line throws.
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        mVisibilityCriterion = VisibilityCriterion.lookup(args.getString(ARG_CRITERION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView =
                inflater.inflate(R.layout.fragment_page_two_text_field, container,
                        false);
        
        mFieldView = (TextView) mRootView.findViewById(R.id.wizard_text_field);
        mFieldView2 = (TextView) mRootView.findViewById(R.id.wizard_text_field_2);
        mStatusText = (TextView) mRootView.findViewById(R.id.wizard_text_field_3_desc);
        
        // The page is looked up only once per fragment instance and then reused across view
        // re-creations.
        if (mPage == null) {
            mPage = (TwoTextFieldPage) mCallbacks.onGetPage(mKey);
        }

        // Runs after the three TextViews are looked up, because it changes their visibility.
        setVisibility();
        
        mFieldView.setHint(mPage.getDescription());

        // Numeric takes precedence over password: if both flags are set, only the digit keyboard
        // and listener apply and the text is not masked.
        if (mPage.getNumericText1()) {
            mFieldView.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The key listener limits typed characters to 0-9, and setRawInputType keeps the
            // number keyboard without letting the listener's input type override it.
            mFieldView.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            mFieldView.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else if (mPage.getPasswordText1()) {
            mFieldView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else {
            // Plain fields get a text keyboard that starts with capital letters; this is only a
            // keyboard hint, the AllCaps filter below enforces it.
            mFieldView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        if (mPage.getNumericText2()) {
            mFieldView2.setInputType(InputType.TYPE_CLASS_NUMBER);
            mFieldView2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            mFieldView2.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else if (mPage.getPasswordText2()) {
            mFieldView2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else {
            mFieldView2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        // A stored non-empty value wins; an empty or missing one falls back to the page default
        // and then to "". Example: stored "" with default "ABC" gives "ABC"; stored null with
        // default null gives "".
        String text1 = mPage.getData().getString("_");
        String text2 = mPage.getData().getString("_2");
        if (text1 == null || text1.length() == 0) {
            text1 = mPage.getDefaultText1();
        }
        if (text2 == null || text2.length() == 0) {
            text2 = mPage.getDefaultText2();
        }

        if (text1 == null) {
            text1 = "";
        }
        if (text2 == null) {
            text2 = "";
        }

        // Written back so a default counts as the page's value before the user types anything.
        mPage.getData().putString("_", text1);
        mPage.getData().putString("_2", text2);
        
        // Filters run in list order (length, then upper case, then alphanumeric), each on the
        // output of the one before.
        List<InputFilter> filterList1 = new ArrayList<InputFilter>(2);
        List<InputFilter> filterList2 = new ArrayList<InputFilter>(2);

        // A length of zero or below adds no length limit.
        if (mPage.getLengthText1() > 0) {
            filterList1.add(new InputFilter.LengthFilter(mPage.getLengthText1()));
        }
        if (mPage.getLengthText2() > 0) {
            filterList2.add(new InputFilter.LengthFilter(mPage.getLengthText2()));
        }
        if (mPage.isUpperCaseText1()) {
            filterList1.add(new InputFilter.AllCaps());
        }
        if (mPage.isUpperCaseText2()) {
            filterList2.add(new InputFilter.AllCaps());
        }
        if (mPage.isAlphanumericText1()) {
            filterList1.add(new AlphanumericInput());
        }
        if (mPage.isAlphanumericText2()) {
            filterList2.add(new AlphanumericInput());
        }
        // setFilters replaces any filters the layout set on these fields.
        mFieldView.setFilters(filterList1.toArray(new InputFilter[0]));
        mFieldView2.setFilters(filterList2.toArray(new InputFilter[0]));

        // A disabled field's value is forced to the row-1 second label text and the page is
        // notified, so its data changes even though the user cannot edit it.
        mFieldView.setEnabled(mPage.isEnabledText1());
        if (!mPage.isEnabledText1()) {
            mPage.getData().putString("_", mPage.getRow1Text2());
            mFieldView.setFocusable(false);
            mPage.notifyDataChanged();
        }

        // Same rule for field 2, with the row-2 second label text as the value.
        if (!mPage.isEnabledText2()) {
            mPage.getData().putString("_2", mPage.getRow2Text2());
            mFieldView2.setFocusable(false);
            mPage.notifyDataChanged();
        }
        mFieldView2.setEnabled(mPage.isEnabledText2());
        
        //no reason to pop up keyboard until visible
        mImm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A new view is filled on the next resume, also when the fragment stays attached.
        mFirstTime = true;
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Guards against a resume where onCreateView has not set the page yet.
        if (mPage == null) {
            mPage = (TwoTextFieldPage) mCallbacks.onGetPage(mKey);
        }
        
        // The labels and field texts are filled only once per view; onCreateView and onDetach reset
        // the flag.
        // setText here fires the watchers added in onViewCreated, which write the same text back
        // and notify the page.
        if (mFirstTime) {
            // Cleared first so a later resume of the same view does not overwrite the user's
            // edits.
            mFirstTime = false;
            ((TextView) mRootView.findViewById(android.R.id.title)).setText(mPage.getTitle());
            ((TextView) mRootView.findViewById(R.id.wizard_text_field_desc)).setText(mPage.getRow1Text1());
            ((TextView) mRootView.findViewById(R.id.wizard_text_field_2_desc))
                .setHint(mPage.getDesc());
            ((TextView) mRootView.findViewById(R.id.wizard_text_field_3_desc))
                    .setHint("");
            // The row-1 second label is shown only when its text is non-empty and field 1 is
            // enabled; when field 1 is disabled that text already went into the field value in
            // onCreateView.
            if (!mPage.getRow1Text2().isEmpty()) {
                if (mPage.isEnabledText1()) {
                    ((TextView) mRootView.findViewById(R.id.wizard_text_field_desc2)).setText(mPage.getRow1Text2());
                }
            }
            else {
                mRootView.findViewById(R.id.wizard_text_field_desc2).setEnabled(false);
            }

            // A non-empty row-2 first label replaces the label text and blanks the status line's
            // text and hint.
            if (!mPage.getRow2Text1().isEmpty()) {
                ((TextView) mRootView.findViewById(R.id.wizard_text_field_2_desc)).setText(mPage.getRow2Text1());
                ((TextView) mRootView.findViewById(R.id.wizard_text_field_2_desc)).setHint(mPage.getDesc());
                ((TextView) mRootView.findViewById(R.id.wizard_text_field_3_desc)).setText("");
                ((TextView) mRootView.findViewById(R.id.wizard_text_field_3_desc)).setHint("");
            }
            // An empty row-2 second label disables that view; otherwise its text is shown only
            // while field 2 is enabled.
            if (mPage.getRow2Text2().isEmpty()) {
                mRootView.findViewById(R.id.wizard_text_field_2_desc2).setEnabled(false);
            } else {
                if (mPage.isEnabledText2()) {
                    ((TextView) mRootView.findViewById(R.id.wizard_text_field_2_desc2)).setText(mPage.getRow2Text2());
                }
            }

            // Replaces the getDescription hint set in onCreateView with getDesc.
            mFieldView.setHint(mPage.getDesc());

            // These values were seeded in onCreateView, so defaults show even when the user never
            // typed.
            String text1 = mPage.getData().getString("_");
            String text2 = mPage.getData().getString("_2");
            mFieldView.setText(text1);
            mFieldView2.setText(text2);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails attachment with ClassCastException before mCallbacks is set, so the lifecycle
        // methods never run with an unusable activity.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
        // Reset so a re-attached fragment fills its view again on the next resume.
        mFirstTime = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each edit to field 1 is stored under "_" and the page is notified, so the page data
        // always follows the visible text.
        mFieldView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editableString) {
                String strTxt = editableString != null ? editableString.toString() : null;
                mPage.getData().putString("_", strTxt);
                mPage.notifyDataChanged();
            }
        });
        
        // Same as field 1, stored under "_2".
        mFieldView2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable editableString) {
                String strTxt = editableString != null ? editableString.toString() : null;
                mPage.getData().putString("_2", strTxt);
                mPage.notifyDataChanged();
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Before the first onCreateView mFieldView is null and nothing happens; mImm is set in the
        // same method, so it is non-null here.
        if (mFieldView != null) {
            if (! visible) {
                //hide keyboard so it does not linger in the current fragment
                mImm.hideSoftInputFromWindow(mFieldView.getWindowToken(), 0);
            }
            else {
                // Runs 500 ms later on the main thread, and checks mFieldView again at that point.
                Runnable showKeyboard = new Runnable() {
                    public void run() {
                        if (mFieldView != null) {
                            mImm.showSoftInput(mFieldView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                };
                //show keyboard after a short delay
                mFieldView.postDelayed(showKeyboard, 500);
            }
        }
    }
    
    /**
     * Uses the criterion's title as a page key, casts that page to the criterion's class and asks
     * it for the result. Example: crypt fetches the page keyed "Select remote router wifi AP" as a
     * SpotChoicePage; a true result shows field 1 and its two labels, false hides them. A page of
     * another class throws ClassCastException.
     */
    protected void setVisibility() {
        if (mVisibilityCriterion != null) {
            @SuppressWarnings("unchecked")
            CriterionProvider criterionProvider = ((Class<CriterionProvider>) mVisibilityCriterion.getClazz()).cast(mCallbacks.onGetPage(mVisibilityCriterion.getTitle()));

            // Visibility is an integer (View.VISIBLE or ..GONE).
            int visibility = mVisibilityCriterion.isVisible(criterionProvider) ? View.VISIBLE : View.GONE;
            mFieldView.setVisibility(visibility);
            mRootView.findViewById(R.id.wizard_text_field_desc).setVisibility(visibility);
            mRootView.findViewById(R.id.wizard_text_field_desc2).setVisibility(visibility);
            // The status line is always hidden here; a subclass can override this method to show
            // it.
            mStatusText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Package-private so the result subclass can write into the status line.
     */
    TextView getStatusTextView() {
        return mStatusText;
    }
}
