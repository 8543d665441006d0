/*
 * Shows the occupants as rows of "employee id -- HOS state text". Each row is selected by a click
 * and can be opened in a status wizard or cleared, and buttons also add an occupant or close the
 * activity. Occupant data comes from the UIData parcel's occupants JSON on each resume and from
 * the "occupants" entry of bundles passed to onUpdate. Each resume also posts a "/iv/getOccupants"
 * command to the ivmmIP host. newOccupants keeps mOccupants sorted and in the same order as the
 * list rows, so the list's checked position indexes it directly. The page object is looked up
 * through the activity's PageFragmentCallbacks and is given a reference to this fragment.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.commands.Occupant;
import com.lansator.commands.OccupantList;
import com.lansator.commands.TabletInfo;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.wizard.AddOccupant;
import com.lansator.connect.ui.wizard.HosString;
import com.lansator.connect.ui.wizard.OccupantHosStatus;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.OccupantsPage;
import com.lansator.hos.HOSStates;

import java.util.Arrays;

public class OccupantsFragment extends Fragment
{
	// Args
	private String mKey = null;

	// Controls
	private Button mAdd = null;
	private Button mStatus = null;
	private Button mClear = null;
	private Button mDone = null;
	/**
	 * Kept from onCreateView and handed to StringArrayAdapter to inflate rows.
	 */
	private LayoutInflater mInflater = null;
	/**
	 * Null until onCreateView runs; newOccupants treats a null context as having no list to show.
	 */
	private Context mContext = null;
	private ListView mList = null;

	/**
	 * Sorted occupants whose indexes match the list rows; null whenever the list has no rows.
	 */
	private Occupant[] mOccupants = null;

	/**
	 * Comes from the arguments. It carries the cached occupants JSON, both IP addresses and the
	 * selected occupant id, and it is passed on to every wizard this fragment starts.
	 */
	private UIData mUIData = null;
	private boolean mFirstTime = true;

	// Argument keys
	private static final String ARG_DATA = "data";
	private static final String ARG_KEY = "key";

	// Models
	private OccupantsPage mPage = null;

	// Callbacks
	private PageFragmentCallbacks mCallbacks = null;

	// GSON
	private final Gson mGson = new Gson();

	/**
	 * Key and UIData are placed in the arguments bundle and read back in onCreate.
	 */
	public static OccupantsFragment create(final String key, final UIData data)
	{
		final Bundle args = new Bundle(2);
		args.putString(ARG_KEY, key);
		args.putParcelable(ARG_DATA, data);

		final OccupantsFragment f = new OccupantsFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();

		// Get the arguments this fragment was created with
		this.mKey = args.getString(OccupantsFragment.ARG_KEY);
		this.mUIData = args.getParcelable(OccupantsFragment.ARG_DATA);
	}

	@Override
	public View onCreateView(
							final LayoutInflater inflater,
							final ViewGroup container,
							final Bundle inState)
	{
		View v = inflater.inflate(R.layout.occupants, container, false);

		this.mContext = v.getContext();
		this.mInflater = inflater;

		// Get controls
		mList = (ListView) v.findViewById(R.id.lv_occupants);
		mList.setOnItemClickListener(new StringItemClickListener());

		mAdd = (Button) v.findViewById(R.id.button_occ_add);
		mStatus = (Button) v.findViewById(R.id.button_occ_status);
		mClear = (Button) v.findViewById(R.id.button_occ_clear);
		mDone = (Button) v.findViewById(R.id.button_occ_done);

		// Setup up button listeners
		mAdd.setOnClickListener(new AddListener());
		mStatus.setOnClickListener(new StatusListener());
		mClear.setOnClickListener(new ClearListener());
		mDone.setOnClickListener(new DoneListener());

		// The page is looked up only once across recreated views. onAttach has set mCallbacks
		// before this runs. A page that is found is given this fragment.
		if (mPage == null)
		{
			mPage = (OccupantsPage) mCallbacks.onGetPage(mKey);

			if (mPage != null)
			{
				mPage.setFragment(this);
			}
		}

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Obtain our page and data
		if (mPage == null)
		{
			mPage = (OccupantsPage) mCallbacks.onGetPage(mKey);
		}

		if (mFirstTime)
		{
			mFirstTime = false;
		}

		// Cached occupant JSON is shown right away; an empty string leaves the current list
		// unchanged.
		if (mUIData.occupants.isEmpty() == false)
		{
			final OccupantList occlist = mGson.fromJson(mUIData.occupants, OccupantList.class);
			newOccupants(occlist);
		}

		// The request body is a TabletInfo built from this device's local IP, an empty string and
		// IService.SERVER_PORT, serialized with Gson. It is sent to the ivmmIP host, with the
		// getoccfailed string as its failure message.
		final String json = mGson.toJson(new TabletInfo(mUIData.localIP, "", IService.SERVER_PORT));
		final Command getOccupants = new Command("/iv/getOccupants", json);
		final PostCmd post = new PostCmd(mUIData.ivmmIP, this.mContext.getString(R.string.getoccfailed));
		post.execute(getOccupants);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);

		if (activity instanceof PageFragmentCallbacks == false)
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
	 * Only the "occupants" key is used. A bundle without it, or JSON that Gson turns into null,
	 * leaves the list as it is.
	 */
	public void onUpdate(final Bundle changes)
	{
		if (changes.containsKey("occupants"))
		{
			final String json = changes.getString("occupants");
			final OccupantList occlist = mGson.fromJson(json, OccupantList.class);

			if (occlist != null)
			{
				newOccupants(occlist);
			}
		}
	}

	/**
	 * Rebuilds both mOccupants and the list adapter. A null list, a missing context or an empty
	 * occupant array clears both, so a non-null mOccupants always means there are rows. For
	 * example, an occupant with id "E7" becomes the row "E7 -- " followed by the text HosString
	 * gives for its state.
	 */
	private void newOccupants(final OccupantList occlist)
	{
		if ((occlist == null) || (this.mContext == null))
		{
			mOccupants = null;
			mList.setAdapter(null);
		}
		else
		{
			this.mOccupants = occlist.getOccupantArray();

			// Sorting uses Occupant's natural order. The rows are built in the same order, so a
			// row's position is its index in mOccupants.
			Arrays.sort(mOccupants);

			int i = 0;
			final String[] occupants = new String[mOccupants.length];

			for (final Occupant o : this.mOccupants)
			{
				occupants[i++] = String.format("%s -- %s", o.getEmpID(), HosString.hosString(this.mContext, o.getHosState()));
			}

			if (occupants.length > 0)
			{
				mList.setAdapter(new StringArrayAdapter(this.mContext, this.mInflater, R.layout.oneline, occupants));
			}
			else
			{
				this.mOccupants = null;
				mList.setAdapter(null);
			}
		}
	}

	/**
	 * Starts WizardActivity running the AddOccupant wizard with the current UIData.
	 */
	private class AddListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			final Intent intent = new Intent(v.getContext(), WizardActivity.class);

			intent.putExtra("wizardName", AddOccupant.class.getName());
			intent.putExtra("uidata", mUIData);

			startActivity(intent);
		}
	}

	private class StatusListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			// getCheckedItemPosition returns -1 when nothing is checked, so the button does
			// nothing without a selection. The chosen employee id is stored in UIData before the
			// UIData is sent to the status wizard.
			final int pos = mList.getCheckedItemPosition();

			if ((pos >= 0) && (mOccupants != null))
			{
				mUIData.occupantID = mOccupants[pos].getEmpID();

				final Intent intent = new Intent(v.getContext(), WizardActivity.class);

				intent.putExtra("wizardName", OccupantHosStatus.class.getName());
				intent.putExtra("uidata", mUIData);

				startActivity(intent);
			}
		}
	}

	private class ClearListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			final int pos = mList.getCheckedItemPosition();

			// Sends the occupant's id with HOS_UNKNOWN as a "/iv/chgOccState" command. The row is
			// first removed from the local list so the display updates without waiting for the
			// host.
			if ((pos >= 0) && (mOccupants != null))
			{
				final Occupant occ = new Occupant(
												mOccupants[pos].getEmpID(),
												HOSStates.HOS_UNKNOWN);
				final String json = mGson.toJson(occ);
				final Command chgOccState = new Command("/iv/chgOccState", json);

				clearStatus(pos); // removes it from the local occupant list

				final PostCmd post = new PostCmd(mUIData.ivmmIP, "Could not post chgOccState command");
				post.execute(chgOccState);
			}
		}
	}

	private class DoneListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			// Closes the hosting activity, ending the wizard.
			getActivity().finish();
		}
	}

	/**
	 * Highlights the clicked row with black text on white and puts the previously highlighted view
	 * back to white on black. The same colors are used by StringArrayAdapter. Clicking the already
	 * highlighted row again does nothing, except for row 0, which is repainted each time.
	 */
	public class StringItemClickListener implements AdapterView.OnItemClickListener
	{
		TextView mSaved = null;
		int mSavedPos = -1;
		Button mButton = null;

		@Override
		public void onItemClick(
								final AdapterView<?> parent,
								final View view,
								final int pos,
								final long id)
		{
			if (pos >= 0)
			{
				if ((pos != mSavedPos) || ((pos == 0) && (mSavedPos == 0)))
				{
					final TextView tview = (TextView) view;

					tview.setTextColor(Color.BLACK);
					tview.setBackgroundColor(Color.WHITE);

					if (mSaved != null)
					{
						mSaved.setTextColor(Color.WHITE);
						mSaved.setBackgroundColor(Color.BLACK);
					}

					mSaved = tview;
					mSavedPos = pos;

					if (mButton != null)
					{
						mButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Cached in each row view's tag so a recycled row does not have to search for its TextView
	 * again.
	 */
	private class ViewHolder
	{
		public TextView text;
	}

	/**
	 * Shows one string per row in the R.id.oneline TextView. The row matching the ListView's
	 * checked position is painted black on white, and all others white on black.
	 */
	public class StringArrayAdapter extends ArrayAdapter<String>
	{
		private final LayoutInflater inflater;
		private final int resourceId;
		private int textViewId = 0;
		private final String[] data;

		public StringArrayAdapter(
									final Context context,
									final LayoutInflater inflater,
									final int rowId,
									final String[] data)
		{
			super(context, rowId, data);

			this.inflater = inflater;
			this.resourceId = rowId;
			this.textViewId = R.id.oneline;
			this.data = data;
		}

		@Override
		public View getView(
							final int pos,
							View convertView,
							final ViewGroup parent)
		{
			View rowView = convertView;

			// reuse views
			ViewHolder holder = null;

			// A freshly inflated row stores its holder in its tag; a recycled row takes the holder
			// back from that tag.
			if (rowView == null)
			{
				rowView = this.inflater.inflate(this.resourceId, parent, false);

				// configure view holder
				holder = new ViewHolder();
				holder.text = (TextView) rowView.findViewById(this.textViewId);

				rowView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) rowView.getTag();
			}

			holder.text.setText(this.data[pos]);

			int textColor = Color.WHITE;
			int backColor = Color.BLACK;

			if ((parent != null) && (parent instanceof ListView))
			{
				final ListView lv = (ListView) parent;

				if (pos == lv.getCheckedItemPosition()) // swap colors for the checked row
				{
					final int tmp = textColor;
					textColor = backColor;
					backColor = tmp;
				}
			}

			holder.text.setTextColor(textColor);
			holder.text.setBackgroundColor(backColor);

			return rowView;
		}
	}

	/**
	 * Builds an array one shorter that skips index pos, then shows it. For example, with occupants
	 * [a, b, c] and pos 1, the result is [a, c]. If nothing remains, occlist stays null and
	 * newOccupants clears the list.
	 */
	public void clearStatus(final int pos)
	{
		Occupant[] occupants = new Occupant[0];
		int i = 0;
		boolean bCleared = false;

		if (mOccupants != null)
		{
			occupants = new Occupant[mOccupants.length - 1];

			for (final Occupant o : mOccupants)
			{
				if ((i == pos) && (bCleared == false))
				{
					o.getEmpID();
					bCleared = true;
				}
				else
				{
					occupants[i++] = o;
				}
			}
		}

		OccupantList occlist = null;

		if (occupants.length > 0)
		{
			occlist = new OccupantList(occupants);
		}

		newOccupants(occlist);
	}
}
