/*
 * Scans nearby Wi-Fi access points and lets the user pick one for a wizard page, storing the
 * pick's MAC, SSID, known flag, crypt and ident under "_" to "_5" in the page data. On the first
 * resume of each view, onResume scans with SpotScan, passes the results to SpotStore.fetchSpots,
 * sorts them and binds a SpotAdapter. The adapter draws each row with an icon set chosen by the
 * J44 flag and isKnown, shaded by signal level, and colours the row whose MAC equals the stored
 * selection. mPrevView holds the highlighted row view so a click can clear it, and onAttach must
 * precede onCreate, which fetches the page through mCallbacks.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansator.connect.R;
import com.lansator.connect.service.Spot;
import com.lansator.connect.service.SpotScan;
import com.lansator.connect.service.SpotStore;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.SpotChoicePage;

import java.util.Collections;
import java.util.List;

public class SpotChoiceFragment extends ListFragment {
	/**
	 * Values stored under "_3" by onListItemClick; SSID_UNKNOWN also serves as the title when no
	 * page is found.
	 */
	public static final String SSID_KNOWN = "known";
	public static final String SSID_UNKNOWN = "unknown";

	private static final String ARG_KEY = "key";

	private PageFragmentCallbacks mCallbacks = null;
	private List<Spot> mChoices = null;
	private String mKey = null;
	private SpotChoicePage mPage = null;
	private View mRootView = null;
	/**
	 * Row view currently painted as selected, cleared back to the background colour on the next
	 * click.
	 */
	private View mPrevView = null;
	/**
	 * Chooses which remembered bit isKnown tests: the OS bit for TAB pages, the database bit
	 * otherwise.
	 */
	private boolean useOS = false;
	private boolean mFirstTime = true;
	private Resources resources = null;

	private class SpotAdapter extends BaseAdapter {
		/**
		 * Each icon set has five entries, indexed by the signal level after getView clamps it to
		 * 0..4.
		 */
		private final int[] unk_ids = { R.drawable.wifi_1_48dp, R.drawable.wifi_2_48dp, R.drawable.wifi_3_48dp,
				R.drawable.wifi_4_48dp, R.drawable.wifi_5_48dp };
		private final int[] j44_ids = { R.drawable.wifij44_1_48dp, R.drawable.wifij44_2_48dp,
				R.drawable.wifij44_3_48dp, R.drawable.wifij44_4_48dp, R.drawable.wifij44_5_48dp };
		private final int[] oth_ids = { R.drawable.wifioth_1_48dp, R.drawable.wifioth_2_48dp,
				R.drawable.wifioth_3_48dp, R.drawable.wifioth_4_48dp, R.drawable.wifioth_5_48dp };

		@Override
		public int getCount() {
			int cnt = 0;

			if (mChoices != null) {
				cnt = mChoices.size();
			}

			return cnt;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public long getItemId(int position) {
			long id = 0;

			if (mChoices != null) {
				Spot spot = mChoices.get(position);

				if (spot != null) {
					// The spot's hashCode serves as row id, which hasStableIds relies on; a null
					// entry gets id 0.
					id = spot.hashCode();
				}
			}

			return (id);
		}

		@Override
		public Object getItem(int position) {
			Spot spot = null;

			if (mChoices != null) {
				spot = mChoices.get(position);
			}

			return (spot);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convert, ViewGroup parent) {
			View vh = convert;
			if (vh == null) {
				LayoutInflater vi = LayoutInflater.from(parent.getContext());
				vh = vi.inflate(R.layout.spot_view, parent, false);
			}

			if (mChoices != null) {
				Spot spot = mChoices.get(position);

				if (spot != null) {
					TextView tv = (TextView) vh.findViewById(R.id.spot_ssid);
					ImageView iv = (ImageView) vh.findViewById(R.id.spot_signal);

					String ssid = spot.getSsid();

					// A hidden network is labelled from its MAC: for a colon-separated MAC such as
					// 00:11:22:33:44:55, substring(12,14) is "44" and substring(15,17) is "55",
					// giving "(hidden 4455)".
					if (ssid.isEmpty()) {
						String last4 = spot.getMac().substring(12, 14);
						last4 += spot.getMac().substring(15, 17);
						ssid = String.format("(hidden %s%s)", last4.substring(0, 2), last4.substring(2, 4));
					}

					tv.setText(ssid);

					int level = spot.getLevel();

					// Out-of-range levels are clamped to the icon arrays, so level 7 draws index 4
					// and level -1 draws index 0.
					if (level < 0) {
						level = 0;
					} else if (level > 4) {
						level = 4;
					}

					// The J44 icon wins over known/unknown, so a remembered J44 spot still shows
					// the J44 set.
					if (spot.getIsJ44() != 0) {
						// potential J44

						iv.setImageResource(j44_ids[level]);
					} else if (isKnown(spot)) {
						iv.setImageResource(oth_ids[level]);
					} else {
						iv.setImageResource(unk_ids[level]);
					}

					int color = resources.getColor(R.color.background_color);
					// The highlight follows the stored MAC rather than the clicked view, so
					// rebinding keeps the selected spot coloured wherever its row ends up.
					String selection = mPage.getData().getString("_");  // selected mac

					if ((selection != null) && selection.equals(spot.getMac())) {
						color = resources.getColor(R.color.list_item_selected_background);
					}

					vh.setBackgroundColor(color);
				}
			}

			return (vh);
		}

		@Override
		public int getItemViewType(int position) {
			return (0);
		}

		@Override
		public int getViewTypeCount() {
			return (1);
		}
	}

	public static SpotChoiceFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);

		SpotChoiceFragment fragment = new SpotChoiceFragment();
		fragment.setArguments(args);

		return fragment;
	}

	public SpotChoiceFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		mKey = args.getString(ARG_KEY);
		// onAttach has already run, so mCallbacks is set here.
		mPage = (SpotChoicePage) mCallbacks.onGetPage(mKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_page, container, false);

		resources = getResources();

		// A new view is filled on the next resume, also when the fragment stays attached.
		mFirstTime = true;
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mPage == null) {
			mPage = (SpotChoicePage) mCallbacks.onGetPage(mKey);
		}

		if (mFirstTime) { // this is a one time initialization device
			mFirstTime = false;

			String title = SSID_UNKNOWN;
			if (mPage != null) {
				title = mPage.getTitle();
			}

			TextView tv = (TextView) mRootView.findViewById(android.R.id.title);

			if (tv != null) {
				tv.setText(title);
			}

			useOS = mPage.getDataType() == SpotStore.DataType.TAB;

			SpotStore store = new SpotStore(getActivity(), mPage.getDataType());
			SpotScan scanner = new SpotScan(getActivity());
			List<Spot> spots = scanner.scan();
			store.fetchSpots(spots);  // back end recognition

			// Ordering comes from Spot's natural ordering; a null or single-item result is left as
			// is.
			if (spots != null && spots.size() > 1) {  // only sort if we actually have more than one
				Collections.sort(spots);
			}

			mChoices = spots;

			final ListView listView = (ListView) mRootView.findViewById(android.R.id.list);
			SpotAdapter adapter = new SpotAdapter();
			setListAdapter(adapter);

			// The posted runnable runs on the main thread after onResume returns, giving the list
			// a chance to lay out its rows before one is looked up.
			final Handler handler = new Handler();

			handler.post(new Runnable() {
				@Override
				public void run() {
					String selection = mPage.getData().getString("_");

					if ((selection != null) && (mChoices != null)) {
						for (int pos = 0; pos < mChoices.size(); pos++) {
							Spot spot = mChoices.get(pos);

							if (spot.getMac().equals(selection)) {
								if (listView != null) {
									try {
										// getChildAt counts visible rows, so pos names the right
										// view while the list is scrolled to its top, as it is
										// after a new adapter is set.
										View v = listView.getChildAt(pos);

										if (v != null) {
											// list item selected background
											int color = resources.getColor(R.color.list_item_selected_background);
											v.setBackgroundColor(color);

											// Remembered so the next click can clear this
											// highlight.
											mPrevView = v;
										}
									} catch (IllegalStateException ex) {
										ex.printStackTrace();
									}
								}

								break;
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException("Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		mCallbacks = null;
		mFirstTime = true;
		// The old row view belongs to a discarded hierarchy, so it is no longer cleared on click.
		mPrevView = null;
	}

	private boolean isKnown(Spot spot) {
		boolean known = false;

		// With a remembered value whose OS bit is set but not its database bit, the spot counts as
		// known only on a TAB page.
		if (useOS) {
			if ((spot.getRemembered() & Spot.STATUS_OS_REMEMBERED) != 0) {
				known = true;
			}
		} else {
			if ((spot.getRemembered() & Spot.STATUS_DB_REMEMBERED) != 0) {
				known = true;
			}
		}

		return (known);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only one row is painted directly at a time; the previous one reverts to the background
		// colour.
		if (mPrevView != null) {
			mPrevView.setBackgroundColor(resources.getColor(R.color.background_color));
		}

		v.setBackgroundColor(resources.getColor(R.color.list_item_selected_background));
		mPrevView = v;  // set to currently selected Spot.View

		SpotAdapter adapter = (SpotAdapter)getListAdapter();
		Spot spot = (Spot)adapter.getItem(position);

		// Uses the same isKnown test as the row icon, so the stored flag matches what the user
		// saw.
		String ssid_flag = (isKnown(spot) ? SSID_KNOWN : SSID_UNKNOWN);
		mPage.getData().putString("_", spot.getMac()); // mac is the
																// value
																// that is
																// saved
		mPage.getData().putString("_2", spot.getSsid()); // ssid is the
																	// name
																	// displayed
		mPage.getData().putString("_3", ssid_flag); // value is known
																// or unknown
		mPage.getData().putString("_4", spot.getCrypt());
		mPage.getData().putString("_5", spot.getIdent());
		Log.d("lansatorConnect", String.format("SpotChoiceFragment: onListItemClick: %d - %s, %s, %s, %s picked",
				position, spot.getMac(), spot.getSsid(), spot.getCrypt(), spot.getIdent()));

		mPage.notifyDataChanged();
		// Rows are bound again, so a row reused for the previous spot after a scroll loses its
		// highlight too.
		adapter.notifyDataSetChanged();
	}
}
