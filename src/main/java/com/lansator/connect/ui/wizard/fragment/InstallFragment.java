/*
 * Shows one wizard page of installation settings, taken from an InstallPage that the hosting
 * activity's PageFragmentCallbacks returns for the key given at creation. onAttach checks that the
 * activity implements that interface, and the page lookups in onCreateView and onResume depend on
 * mCallbacks being set by then. onCreateView fills two label rows at once. The first resume after
 * each new view or reattach, gated by mFirstTime, fills the title and every label row. Typed text
 * goes into the page's data bundle under "_", and the soft keyboard is hidden when the page stops
 * being visible.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.InstallPage;

public class InstallFragment extends Fragment {

	/**
	 * Bundle key under which create stores the page key; onCreate reads it back through the same
	 * constant.
	 */
	private static final String ARG_KEY = "key";

	/**
	 * Set in onAttach and cleared in onDetach; the page lookups dereference it, so they only work
	 * while the fragment is attached.
	 */
	private PageFragmentCallbacks mCallbacks = null;
	private String mKey = null;
	/**
	 * Fetched from the callbacks once and kept across detach, because onDetach clears only
	 * mCallbacks and mFirstTime.
	 */
	private InstallPage mPage = null;
	private View mRootView = null;

	/**
	 * The field the text watcher is attached to; onCreateView binds it to the same companyID_value
	 * view as mCompanyID.
	 */
	@SuppressWarnings("unused")
	private TextView mFieldView = null;

	@SuppressWarnings("unused")
	private View mDesc = null;

	@SuppressWarnings("unused")
	private TextView mCompanyID = null;

	@SuppressWarnings("unused")
	private View mVehicleID = null;

	@SuppressWarnings("unused")
	private View mOdometer = null;

	@SuppressWarnings("unused")
	private View mOrientation = null;
	
	@SuppressWarnings("unused")
	private View mHost = null;
	
	@SuppressWarnings("unused")
	private View mTimeZone = null;
	
	@SuppressWarnings("unused")
	private View mExternalSeatbelt = null;

	/**
	 * True means the next onResume must fill the labels; that resume clears it, and onCreateView
	 * and onDetach set it again.
	 */
	private boolean mFirstTime = true;

	/**
	 * Puts the page key into the arguments bundle, so the key is still there when the framework
	 * recreates the fragment through the no-argument constructor.
	 */
	public static InstallFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);

		InstallFragment fragment = new InstallFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Public no-argument constructor the framework needs to re-instantiate the fragment; use
	 * create so the key argument is present.
	 */
	public InstallFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Requires the arguments set by create; without them getArguments() returns null.
		mKey = args.getString(ARG_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.fragment_page_install,
				container, false);
		// Both mFieldView and mCompanyID point at companyID_value, so edits in that field reach
		// the watcher added in onViewCreated.
		mFieldView = (TextView) mRootView.findViewById(R.id.companyID_value);
		mCompanyID = (TextView) mRootView.findViewById(R.id.companyID_value);
		mVehicleID = (TextView) mRootView.findViewById(R.id.vehicleID_value);
		mOdometer = (TextView) mRootView.findViewById(R.id.odometer_value);
		mOrientation = (TextView) mRootView.findViewById(R.id.orientation_value);
		mHost = (TextView) mRootView.findViewById(R.id.host_value);
		mTimeZone = (TextView) mRootView.findViewById(R.id.timezone_value);
		mExternalSeatbelt = (TextView) mRootView.findViewById(R.id.external_seatbelt_sensor_value);
		// First lookup of the page through the activity; requires onAttach to have run.
		if (mPage == null) {
			mPage = (InstallPage) mCallbacks.onGetPage(mKey);
		}

		// Company and vehicle labels are filled here so they already show before the first resume;
		// onResume writes them again along with the other rows.
		TextView textView = (TextView) mRootView.findViewById(R.id.companyID_label);
		textView.setText(mPage.getCompanyID());

		textView = (TextView) mRootView.findViewById(R.id.vehicleID_label);
		textView.setText(mPage.getVehicleID());

		// A new view is filled on the next resume, also when the fragment stays attached.
		mFirstTime = true;
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPage == null) {
			mPage = (InstallPage) mCallbacks.onGetPage(mKey);
		}
		
		// onCreateView and onDetach set this again, so the labels are filled on the first resume
		// after every new view or reattach, not on every resume.
		if( mFirstTime ) {
			mFirstTime = false;
			// android.R.id.title is a platform id, so the inflated layout must contain a view with
			// that id.
			TextView textView = (TextView) mRootView.findViewById(android.R.id.title);
			textView.setText(mPage.getTitle());
	
			textView = (TextView) mRootView.findViewById(R.id.companyID_label);
			textView.setText(mPage.getCompanyID());
	
			textView = (TextView) mRootView.findViewById(R.id.vehicleID_label);
			textView.setText(mPage.getVehicleID());
	
			textView = (TextView) mRootView.findViewById(R.id.odometer_label);			
			textView.setText(mPage.getOdometer());
	
			textView = (TextView) mRootView.findViewById(R.id.orientation_label);
			textView.setText(mPage.getOrientation());
			
			textView = (TextView) mRootView.findViewById(R.id.host_label);
			textView.setText(mPage.getHost());
			
			textView = (TextView) mRootView.findViewById(R.id.timezone_label);
			textView.setText(mPage.getTimeZone());
			
			textView = (TextView) mRootView.findViewById(R.id.external_seatbelt_sensor_label);
			textView.setText(mPage.getExternalSeatbelt());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException(
					"Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (PageFragmentCallbacks) activity;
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

		// Runs after onCreateView, so mFieldView is already bound; any later text change,
		// including one made through setText, writes into the page data.
		mFieldView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// A null Editable stores null under "_"; notifyDataChanged then signals the page
				// that its data changed.
				mPage.getData().putString("_",
						(editable != null) ? editable.toString() : null);
				mPage.notifyDataChanged();
			}
		});
	}

	/**
	 * The framework calls this with false when this fragment's menu is no longer the visible one;
	 * here that is the point at which the keyboard is hidden.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

		// Null until onCreateView has run; getView() is null again once the view is destroyed or
		// the fragment detached. The soft keyboard is closed only when this page stops being the
		// visible one.
		if (mFieldView != null && getView() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If we are becoming invisible, then...
			if (!menuVisible) {
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			}
		}
	}
}
