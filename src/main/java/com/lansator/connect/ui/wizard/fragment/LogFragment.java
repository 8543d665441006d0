/*
 * Shows a scrolling log for a LogPage that the hosting activity's PageFragmentCallbacks returns
 * for the key given at creation. Each resume gives the page a reference to this fragment. The
 * first resume after a new view or reattach fills the title, the description and the log text from
 * the page data under "_". setText and appendText replace or extend that text, keep the view and
 * the page data in step and notify the page, so both need the view and the page to exist.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.LogPage;

public class LogFragment extends Fragment {

	private static final String ARG_KEY = "key";

	private PageFragmentCallbacks mCallbacks = null;
	private String mKey = null;
	private LogPage mPage = null;
	/**
	 * The scrolling text view; setText writes to it directly.
	 */
	private TextView mTextView = null;
	private View mRootView = null;

	private boolean mFirstTime = true;

	public static LogFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);

		LogFragment fragment = new LogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public LogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mKey = args.getString(ARG_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_page_scrolling_text,
				container, false);
		mTextView = (TextView) mRootView.findViewById(R.id.wizard_scrolling_text);

		// A new view is filled on the next resume, also when the fragment stays attached.
		mFirstTime = true;
		return mRootView;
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
	public void onResume() {
		super.onResume();
		if (mPage == null) {
			mPage = (LogPage) mCallbacks.onGetPage(mKey);
		}

		// The page gets a reference to this fragment on every resume, not only on the first one.
		if (mPage != null)
			mPage.setFragment(this);

		if (mFirstTime) {
			mFirstTime = false;

			TextView textView = (TextView) mRootView.findViewById(android.R.id.title);
			textView.setText(mPage.getTitle());

			textView = (TextView) mRootView.findViewById(R.id.wizard_text_field_desc);
			textView.setText(mPage.getDesc());

			mTextView.setText(mPage.getData().getString("_"));

		}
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
	}

	/**
	 * Writes the view first, then the data bundle, then notifies the page; mTextView and mPage
	 * must both be non-null, so call it only after onCreateView and a resume.
	 */
	public void setText(String msg) {
		mTextView.setText(msg);

		mPage.getData().putString("_", msg);
		mPage.notifyDataChanged();
	}

	/**
	 * Does nothing until the page is known. Otherwise it adds a newline and msg to the stored log:
	 * with "a" stored and msg "b", setText receives "a\nb".
	 */
	public void appendText(String msg) {
		if (mPage != null) {
			String logText = mPage.getData().getString("_");

			logText += "\n" + msg;

			setText(logText);
		}
	}
}
