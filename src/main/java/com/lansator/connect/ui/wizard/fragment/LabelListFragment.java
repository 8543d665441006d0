/*
 * Shows a wizard page of up to twenty key/value rows and one editable text field, all taken from a
 * LabelListPage that the hosting activity's PageFragmentCallbacks returns for the key given at
 * creation. A row is filled only when the page has a non-empty key text for it, and rows with an
 * empty key keep whatever the layout gave them. onCreateView fills the rows, the hint and the
 * field text. The first onResume after each new view or reattach fills them again, together with
 * the title. Edits to the field are written back into the page's data bundle under "_". When the
 * page title is "About", in any letter case, every resume also broadcasts a status request and
 * resets a reply counter, which onDataReceived raises by one for each status reply.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lansator.commands.LansatorParcelable;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.LabelListPage;

public class LabelListFragment extends Fragment {

	private static final String ARG_KEY = "key";

	/**
	 * Number of status replies counted since the last About broadcast; onDataReceived raises it
	 * and onResume resets it to zero.
	 */
	private int mNumberOfAnswers = 0;
	/**
	 * Set to 7 by onResume each time it sends the status broadcast.
	 */
	private int mNumberOfReceivers = 0;

	/**
	 * Set in onAttach and cleared in onDetach; the page lookups in onCreateView and onResume
	 * dereference it.
	 */
	private PageFragmentCallbacks mCallbacks = null;
	private String mKey = null;
	/**
	 * Fetched from the callbacks once and kept across detach, because onDetach resets only
	 * mCallbacks and mFirstTime.
	 */
	private LabelListPage mPage = null;
	/**
	 * The editable field; its text and the page data under "_" are kept in step by the watcher
	 * from onViewCreated.
	 */
	private TextView mFieldView = null;
	private View mRootView = null;

	/**
	 * True means the next onResume refills the title, rows and field; that resume clears it.
	 */
	private boolean mFirstTime = true;

	/**
	 * Stores the page key in the arguments bundle, so it survives when the framework recreates the
	 * fragment through the no-argument constructor.
	 */
	public static LabelListFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);

		LabelListFragment fragment = new LabelListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * No-argument constructor the framework needs for re-instantiation; use create so the key
	 * argument exists.
	 */
	public LabelListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Requires the arguments from create; without them getArguments() returns null.
		mKey = args.getString(ARG_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.fragment_page_multiple_label_list,
				container, false);
		mFieldView = (TextView) mRootView.findViewById(R.id.wizard_text_field);
		// Needs onAttach to have set mCallbacks; the page is looked up only when none is held yet.
		if (mPage == null) {
			mPage = (LabelListPage) mCallbacks.onGetPage(mKey);
		}

		TextView textView;

		// Row 1 of 20, and every row block has the same shape: if the page's key text for row n is
		// non-empty, the key and value views with suffix n get the page's key and value strings.
		// isEmpty needs each key getter to return a non-null string. For example, if only rows 1
		// and 3 have keys, row 2 and rows 4 to 20 keep their layout text.
		if (!mPage.getText1key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_1);
			textView.setText(mPage.getText1key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_1);
			textView.setText(mPage.getText1value());
		}

		if (!mPage.getText2key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_2);
			textView.setText(mPage.getText2key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_2);
			textView.setText(mPage.getText2value());
		}

		if (!mPage.getText3key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_3);
			textView.setText(mPage.getText3key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_3);
			textView.setText(mPage.getText3value());
		}
		
		if (!mPage.getText4key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_4);
			textView.setText(mPage.getText4key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_4);
			textView.setText(mPage.getText4value());
		}
		
		if (!mPage.getText5key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_5);
			textView.setText(mPage.getText5key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_5);
			textView.setText(mPage.getText5value());
		}
		
		if (!mPage.getText6key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_6);
			textView.setText(mPage.getText6key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_6);
			textView.setText(mPage.getText6value());
		}
		
		if (!mPage.getText7key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_7);
			textView.setText(mPage.getText7key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_7);
			textView.setText(mPage.getText7value());
		}
		
		if (!mPage.getText8key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_8);
			textView.setText(mPage.getText8key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_8);
			textView.setText(mPage.getText8value());
		}
		
		if (!mPage.getText9key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_9);
			textView.setText(mPage.getText9key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_9);
			textView.setText(mPage.getText9value());
		}
		
		// Rows 10 to 20 follow the same pattern. Each row needs a numbered key/value id pair in
		// the layout and a matching getter pair on the page, and it must be added both here and in
		// onResume.
		if (!mPage.getText10key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_10);
			textView.setText(mPage.getText10key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_10);
			textView.setText(mPage.getText10value());
		}
		
		if (!mPage.getText11key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_11);
			textView.setText(mPage.getText11key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_11);
			textView.setText(mPage.getText11value());
		}
		
		if (!mPage.getText12key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_12);
			textView.setText(mPage.getText12key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_12);
			textView.setText(mPage.getText12value());
		}
		
		if (!mPage.getText13key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_13);
			textView.setText(mPage.getText13key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_13);
			textView.setText(mPage.getText13value());
		}
		
		if (!mPage.getText14key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_14);
			textView.setText(mPage.getText14key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_14);
			textView.setText(mPage.getText14value());
		}
		
		if (!mPage.getText15key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_15);
			textView.setText(mPage.getText15key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_15);
			textView.setText(mPage.getText15value());
		}
		
		if (!mPage.getText16key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_16);
			textView.setText(mPage.getText16key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_16);
			textView.setText(mPage.getText16value());
		}
		
		if (!mPage.getText17key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_17);
			textView.setText(mPage.getText17key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_17);
			textView.setText(mPage.getText17value());
		}
		
		if (!mPage.getText18key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_18);
			textView.setText(mPage.getText18key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_18);
			textView.setText(mPage.getText18value());
		}
		
		if (!mPage.getText19key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_19);
			textView.setText(mPage.getText19key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_19);
			textView.setText(mPage.getText19value());
		}
		
		if (!mPage.getText20key().isEmpty()) {
			textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_20);
			textView.setText(mPage.getText20key());

			textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_20);
			textView.setText(mPage.getText20value());
		}

		// The page description is shown as the hint while the field is empty.
		mFieldView.setHint(mPage.getDesc());
		// This runs before onViewCreated adds the watcher, so this first fill does not write back
		// into the page data or call notifyDataChanged.
		mFieldView.setText(mPage.getData()
				.getString("_"));
		// A new view is filled on the next resume, also when the fragment stays attached.
		mFirstTime = true;
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers a resume where no view was created since the page was last cleared; the lookup
		// needs mCallbacks, so the fragment must be attached.
		if (mPage == null) {
			mPage = (LabelListPage) mCallbacks.onGetPage(mKey);
		}

		// The test is not case-sensitive, so "ABOUT" or "about" also match, and getTitle must not
		// return null. Unlike the block below, this part runs on every resume.
		if (mPage.getTitle().equalsIgnoreCase("About")) {
			final String ACTION_STATUS = "com.lansator.STATUS";
			final String ACTION_STATUS_REPLY = "com.lansator.connect.STATUSREPLY";

			// The request goes out through the context of the root view, with the reply action in
			// the "replyTo" extra; mRootView must already exist, so onCreateView has to have run
			// first.
			Intent intent = new Intent(ACTION_STATUS);
			intent.putExtra("replyTo", ACTION_STATUS_REPLY);
			mRootView.getContext().sendBroadcast(intent);

			// Every broadcast starts a new count: answers go back to zero, and the receiver count
			// is set to 7.
			mNumberOfReceivers = 7;
			mNumberOfAnswers = 0;
		}

		// onCreateView and onDetach set this back to true, so title, rows and field are refilled
		// on the first resume after each new view or reattach.
		if (mFirstTime) {
			mFirstTime = false;
			// android.R.id.title is a platform id, so the layout must contain a view with that id.
			TextView textView = (TextView) mRootView.findViewById(android.R.id.title);
			textView.setText(mPage.getTitle());

			// Same row filling as in onCreateView, repeated once per view.
			if (!mPage.getText1key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_1);
				textView.setText(mPage.getText1key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_1);
				textView.setText(mPage.getText1value());
			}

			if (!mPage.getText2key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_2);
				textView.setText(mPage.getText2key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_2);
				textView.setText(mPage.getText2value());
			}

			if (!mPage.getText3key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_3);
				textView.setText(mPage.getText3key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_3);
				textView.setText(mPage.getText3value());
			}
			
			if (!mPage.getText4key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_4);
				textView.setText(mPage.getText4key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_4);
				textView.setText(mPage.getText4value());
			}
			
			if (!mPage.getText5key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_5);
				textView.setText(mPage.getText5key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_5);
				textView.setText(mPage.getText5value());
			}
			
			if (!mPage.getText6key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_6);
				textView.setText(mPage.getText6key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_6);
				textView.setText(mPage.getText6value());
			}
			
			if (!mPage.getText7key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_7);
				textView.setText(mPage.getText7key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_7);
				textView.setText(mPage.getText7value());
			}
			
			if (!mPage.getText8key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_8);
				textView.setText(mPage.getText8key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_8);
				textView.setText(mPage.getText8value());
			}
			
			if (!mPage.getText9key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_9);
				textView.setText(mPage.getText9key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_9);
				textView.setText(mPage.getText9value());
			}
			
			if (!mPage.getText10key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_10);
				textView.setText(mPage.getText10key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_10);
				textView.setText(mPage.getText10value());
			}
			
			if (!mPage.getText11key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_11);
				textView.setText(mPage.getText11key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_11);
				textView.setText(mPage.getText11value());
			}
			
			if (!mPage.getText12key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_12);
				textView.setText(mPage.getText12key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_12);
				textView.setText(mPage.getText12value());
			}
			
			if (!mPage.getText13key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_13);
				textView.setText(mPage.getText13key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_13);
				textView.setText(mPage.getText13value());
			}
			
			if (!mPage.getText14key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_14);
				textView.setText(mPage.getText14key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_14);
				textView.setText(mPage.getText14value());
			}
			
			if (!mPage.getText15key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_15);
				textView.setText(mPage.getText15key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_15);
				textView.setText(mPage.getText15value());
			}
			
			if (!mPage.getText16key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_16);
				textView.setText(mPage.getText16key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_16);
				textView.setText(mPage.getText16value());
			}
			
			if (!mPage.getText17key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_17);
				textView.setText(mPage.getText17key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_17);
				textView.setText(mPage.getText17value());
			}
			
			if (!mPage.getText18key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_18);
				textView.setText(mPage.getText18key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_18);
				textView.setText(mPage.getText18value());
			}
			
			if (!mPage.getText19key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_19);
				textView.setText(mPage.getText19key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_19);
				textView.setText(mPage.getText19value());
			}
			
			if (!mPage.getText20key().isEmpty()) {
				textView = (TextView) mRootView.findViewById(R.id.wizard_key_field_20);
				textView.setText(mPage.getText20key());

				textView = (TextView) mRootView.findViewById(R.id.wizard_value_field_20);
				textView.setText(mPage.getText20value());
			}

			// The hint is set again from the page description.
			mFieldView.setHint(mPage.getDesc());
			// Unlike the call in onCreateView, this one runs after the watcher is attached, so
			// afterTextChanged fires, writes the same text back under "_" and calls
			// notifyDataChanged. If nothing is stored under "_", getString returns null, the
			// TextView shows empty text, and the watcher then stores "" in its place.
			mFieldView.setText(mPage.getData()
					.getString("_"));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails at attach time if the activity lacks the interface, before any page lookup could
		// run.
		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException(
					"Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// mPage is kept but the callbacks are dropped, so a later lookup needs a new attach;
		// resetting mFirstTime makes the next resume refill the view.
		mCallbacks = null;
		mFirstTime = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Added after onCreateView, so its own setText is not seen; any later change, typed or set
		// in onResume, goes to the page.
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

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

		// Null before onCreateView. getView() is checked too, because its window token is used to
		// close the keyboard and it is null once the view is destroyed or the fragment detached.
		if (mFieldView != null && getView() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If we are becoming invisible, then...
			if (!menuVisible) {
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			}
		}
	}

	/**
	 * Counts status replies: each call with msgId equal to IService.MSG_STATUSREPLY adds one to
	 * mNumberOfAnswers, and any other id and the data argument are ignored. For example, after an
	 * About resume and three such calls the count is 3. The next About resume resets it to 0.
	 */
	public void onDataReceived(int msgId, LansatorParcelable data) {
		if (msgId == IService.MSG_STATUSREPLY) {
			++mNumberOfAnswers;
		}
	}
}
