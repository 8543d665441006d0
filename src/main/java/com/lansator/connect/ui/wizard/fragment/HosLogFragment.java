/*
 * Shows an hours-of-service log one day at a time, as a graph of duty-status rows plus a text
 * summary and a time-ordered list of records. On the first onResume after attach it posts a
 * request, and the day list arrives later as JSON through onUpdate, which parses it, picks a day
 * with pickDay and redraws. displayGraph and displayRemarks both read the shared mDayList and
 * mDayIndex, so every change of the index is followed by calls to both. Four buttons move the
 * index to the first, previous, next or last day. Distances and fuel go through mileage and
 * fuelMeasure, which apply the unit choice held in mEnglishUnits.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.Units;
import com.lansator.commands.TabletInfo;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.HosImageView;
import com.lansator.connect.ui.wizard.HosString;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.HosLogPage;
import com.lansator.hos.HOSRuleset;
import com.lansator.hos.HOSStates;
import com.lansator.hos.HosrDay;
import com.lansator.hos.HosrDayList;
import com.lansator.hos.HosrFuelStop;
import com.lansator.hos.HosrOccupant;
import com.lansator.hos.HosrRemark;
import com.lansator.hos.HosrStateChange;
import com.lansator.hos.HosrVehicleMiles;

import java.util.List;

public class HosLogFragment extends Fragment
{
	private static final String ARG_DATA = "data";
	private static final String ARG_KEY = "key";
	private static final String ARG_GSON = "gson";
	public static final String SCREEN_NAME = "HosLog";

    /**
     * Looked up by the same id as mView, so invalidating this field in onResume redraws the same
     * graph view that displayGraph draws into.
     */
    private HosImageView mHosImageView;
    
    private List<HosrDay> mDayList = null;

	private static final int INVALID = -1;
	/**
	 * Index into mDayList of the day on screen, from 0 to size - 1, or INVALID when no list has
	 * arrived or the list is empty.
	 */
	private int mDayIndex = INVALID;
	/**
	 * Date of the day last drawn. pickDay compares it against each day's date so that a refreshed
	 * list stays on the same date.
	 */
	private String mDisplayDate = UNKNOWN;
	
	private static final String UNKNOWN = "unknown";
	private static final String NL = "\n";
	
	private TextView mTv_date = null;
	private TextView mTv_remark = null;
	private HosImageView mView = null;
	private Button mLeft = null;
	private Button mPrev = null;
	private Button mNext = null;
	private Button mRight = null;
	private Context mContext = null;
	
	private UIData mUIData = null;
	private PageFragmentCallbacks mCallbacks = null;
	private String mKey = null;
	private HosLogPage mPage = null;
	private TextView mFieldView = null;
    private View mRootView = null;
	/**
	 * Set back to true in onDetach, so each new attach sends a fresh request from onResume.
	 */
	public boolean mFirstTime = true;
	
	/**
	 * Selects miles and gallons when true, or kilometers and liters through the Units conversions
	 * when false. It affects both the numbers and the unit labels.
	 */
	private boolean mEnglishUnits = true;
	private final Gson mGson = new Gson();
	
	/**
	 * Puts the key and UIData into the argument bundle rather than into fields, because Android
	 * restores arguments when it recreates the fragment and onCreate reads them back from there.
	 */
	public static HosLogFragment create(String key, UIData data)
	{
		Bundle args = new Bundle(2);
		args.putString(ARG_KEY, key);
		args.putParcelable(ARG_DATA, data);
		
		HosLogFragment fragment = new HosLogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * The framework recreates fragments through this public no-argument constructor, so all setup
	 * has to go through create and the arguments.
	 */
	public HosLogFragment()
	{
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Relies on create having set the arguments. A fragment built any other way has a null
		// bundle here.
		Bundle args = getArguments();
		mKey = args.getString(ARG_KEY);
		mUIData = args.getParcelable(ARG_DATA);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		Log.i("lansatorConnect", "***** HosLogFragment ***** onCreateView()");
		mRootView = inflater.inflate(R.layout.hoslog, container, false);		
		mHosImageView = (HosImageView) mRootView.findViewById(R.id.img_hoslog);
		
		mContext = mRootView.getContext();
		TextView tv = (TextView) mRootView.findViewById(R.id.tv_hoslog_driverid);
        String emp = mUIData.employeeName();
		tv.setText(emp);
		mTv_date = (TextView) mRootView.findViewById(R.id.tv_hoslog_date);
		mTv_remark = (TextView) mRootView.findViewById(R.id.tv_hoslog_remark);
		
        Button btn = (Button) mRootView.findViewById(R.id.button_hoslog_ok);
        btn.setOnClickListener(new OkListener());
        
		mLeft = (Button) mRootView.findViewById(R.id.button_hoslog_left);
		mLeft.setOnClickListener(new LeftListener());
		
		mPrev = (Button) mRootView.findViewById(R.id.button_hoslog_prev);
		mPrev.setOnClickListener(new PrevListener());
		
		mNext = (Button) mRootView.findViewById(R.id.button_hoslog_next);
		mNext.setOnClickListener(new NextListener());
		
		mRight = (Button) mRootView.findViewById(R.id.button_hoslog_right);
		mRight.setOnClickListener(new RightListener());
		
		mView = (HosImageView) mRootView.findViewById(R.id.img_hoslog);
		
        // mCallbacks was set in onAttach, which Android runs before onCreateView. The page is
        // found by the key from the arguments, and this fragment is registered with it.
        if (mPage == null)
        {
            mPage = (HosLogPage) mCallbacks.onGetPage(mKey);
            if (mPage != null) {
            	mPage.setFragment(this);
            }
        }
        
        return mRootView;
    }
	
    private class OkListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            getActivity().finish();
        }
    }
	
	private class LeftListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Guards against an empty list, because setting index 0 on an empty list would make
			// get(0) fail in the display methods.
			if (mDayList != null && !mDayList.isEmpty()) {
				mDayIndex = 0;
				displayGraph();
				displayRemarks();
			}
		}
	}
	
	private class PrevListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Stays put on the first day. With no day chosen (INVALID, -1), the index > 0 test
			// also blocks moving.
			if (mDayList != null && mDayIndex > 0) {
				mDayIndex--;
				displayGraph();
				displayRemarks();
			}
		}
	}
	
	private class NextListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// With 3 days, index 2 fails 2 < 2, so the last day is never passed.
			if (mDayList != null && mDayIndex < mDayList.size() - 1) {
				mDayIndex++;
				displayGraph();
				displayRemarks();
			}
		}
	}
	
	private class RightListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// With an empty list the index becomes -1, which equals INVALID, so both display
			// methods return before reading any day.
			if (mDayList != null) {
				mDayIndex = mDayList.size() - 1;
				displayGraph();
				displayRemarks();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i("lansatorConnect", "***** HosLogFragment ***** onResume()");
		
		// Covers a resume in which onCreateView did not load the page.
		if (mPage == null) {
			mPage = (HosLogPage) mCallbacks.onGetPage(mKey);
		}
		
		// data not yet received, send request
		if (mFirstTime) {
			// Shows the loading state and drops any old list. The request body is a TabletInfo
			// carrying this device's localIP and IService.SERVER_PORT, serialized by Gson and
			// posted to the "/iv/hosRequest" path at ivmmIP.
			mView.setLoading(true);
			mDayList = null;
			String json = mGson.toJson(new TabletInfo(mUIData.localIP,"", IService.SERVER_PORT));
			Command hosRequest = new Command("/iv/hosRequest", json);
			PostCmd post = new PostCmd(mUIData.ivmmIP, "Could not post command for hosRequest");
			post.execute(hosRequest);
			
			// mDayList was just set to null, so pickDay finds no day here. The first drawing comes
			// from onUpdate once the data arrives.
			if (pickDay()) {
				displayGraph();
				displayRemarks();
			}
			
			mFirstTime = false;
		}
		// data received, display it
		else if (mDayList != null && mDayIndex != INVALID) {
			// Data already held, for example when resuming after the fragment was hidden, is
			// redrawn without a new request.
			mView.setLoading(false);
			displayGraph();
			displayRemarks();
		}
		
		mHosImageView.invalidate();
	}
	
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // Fails fast at attach time, because onCreateView and onResume call mCallbacks without a
        // null check.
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
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);

        if (mFieldView != null)
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (!menuVisible)
            {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
	public void onUpdate(Bundle changes)
	{
		// hosLogData is received,
		// build the Hosr object and display
		if (changes.containsKey("hosLogData"))
		{
			String json = changes.getString("hosLogData");
			// The JSON must match the HosrDayList shape. The list it holds replaces the old one
			// completely.
			HosrDayList dayList = mGson.fromJson(json, HosrDayList.class);
			mDayList = dayList.getHosrDays();
			// The index is cleared first, so that a stale index cannot point past the end of a
			// shorter new list. pickDay then restores the position by date.
			mDayIndex = INVALID;
			mView.setLoading(false);
			
			if (pickDay()) {
				displayGraph();
				displayRemarks();
			}
		}
	}
	
	private boolean pickDay()
	{
		// Example: with the dates [A, B, C] and mDisplayDate B, the index becomes 1. If the date
		// is not found, the index becomes 2 and mDisplayDate becomes C.
		mDayIndex = INVALID;
		if (mDayList != null && mDayList.size() > 0) {
			for (int i = 0; i < mDayList.size(); i++) {
				HosrDay day = mDayList.get(i);
				
				// try to keep displaying the same date, but if not found, default to most recent day
				if (mDisplayDate.equals(day.getDate())) {
					mDayIndex = i;
					break;
				}
			}
			
			// we did not find desired data date, default to most recent day
			if (mDayIndex == INVALID) {
				mDayIndex = mDayList.size() - 1;
				mDisplayDate = mDayList.get(mDayIndex).getDate();
			}
		}
		
		// Returns false only when the list is null or empty, and callers skip drawing in that
		// case.
		return mDayIndex != INVALID;
	}
	
	private void displayRemarks()
	{
		if (mDayList == null || mDayIndex == INVALID) {
			return;  // invalid
		}
		
		HosrDay day = mDayList.get(mDayIndex);  // get the day to display
		
		// The ruleset decides the display name and whether a waiting-time line is shown.
		HOSRuleset ruleset = HOSRuleset.getRulesetFromID(day.getHosRuleset());
		
		String distUnits = "miles";
		String fuelUnits = "Gal";
		
		if (!mEnglishUnits) {
			distUnits = "kilometers";
			fuelUnits = "L";
		}
		
		String s = null;
		
		// setText clears the remarks of the previous day. Every later line is added with append.
		s = "------------  Summary Records  ------------" + NL;
		mTv_remark.setText(s);
		
		String emp = mUIData.employeeName();
		
		s = String.format("Record of Duty Status for Driver: %s%s", emp, NL);
		mTv_remark.append(s);
		
		s = String.format("HOS Ruleset: %s%s", ruleset.prettyName, NL);
		mTv_remark.append(s);
		
		s = String.format("Total Off Duty Time: %s%s", day.getTotalOffDuty(), NL);
		mTv_remark.append(s);
		
		s = String.format("Sleeper Berth Time: %s%s", day.getTotalSleep(), NL);
		mTv_remark.append(s);
		
		s = String.format("Driving Time: %s%s", day.getTotalDriving(), NL);
		mTv_remark.append(s);
		
		s = String.format("On Duty Time: %s%s", day.getTotalOnDuty(), NL);
		mTv_remark.append(s);
		
		if (ruleset.waitingTimeSupported) {
			s = String.format("Waiting Time: %s%s", day.getTotalWaiting(), NL);
			mTv_remark.append(s);
		}
		
		// A day with an empty 7-day or 8-day total leaves that line out completely.
		if (day.getTotal7DayRule().length() > 0) {
			s = String.format("On Duty time 7 day rule: %s%s", day.getTotal7DayRule(), NL);
			mTv_remark.append(s);
		}
		
		if (day.getTotal8DayRule().length() > 0) {
			s = String.format("On Duty time 8 day rule: %s%s", day.getTotal8DayRule(), NL);
			mTv_remark.append(s);
		}
		
		// compute total mileage for this day
		List<HosrVehicleMiles> vehicleMiles = day.getVehicleMiles();
		// Raw values are summed before mileage divides, so rounding happens only once. For
		// example, two trucks at 150 each give a total of 300, shown as 3, while each truck line
		// shows 1.
		int total = 0;
		for (HosrVehicleMiles v : vehicleMiles) {
			total += v.getMiles();
		}
		s = String.format("Total Truck Distance: %d%s", mileage(total), NL);
		mTv_remark.append(s);
		
		for (HosrVehicleMiles v : vehicleMiles) {
			if (v.getLicense().length() > 0) {
				s = String.format("Truck #: %s [Lic:%s] %s driven: %d%s", v.getVehicleID(), v.getLicense(), distUnits, mileage(v.getMiles()), NL);
			}
			else {
				s = String.format("Truck #: %s %s driven: %d%s", v.getVehicleID(), distUnits, mileage(v.getMiles()), NL);
			}
			mTv_remark.append(s);
		}
		
		// list if hazmat used for this day
		if (!day.getHazMat().isEmpty()) {
			mTv_remark.append(String.format("%s%s", day.getHazMat(), NL));
		}
		
		// list any trailers used for this day
		for (String trailer : day.getTrailerIDs()) {
			mTv_remark.append(String.format("%s%s", trailer, NL));
		}
		
		// list any services used for this day
		for (String service : day.getServiceIDs()) {
			mTv_remark.append(String.format("%s%s", service, NL));
		}
		
		// list occupants for this day
		List<HosrOccupant> occupants = day.getOccupants();
		// Builds a comma-separated list. For the employee IDs A and B the result is "Occupants: A,
		// B".
		if (!occupants.isEmpty()) {
			s = "Occupants: ";
			boolean needComma = false;
			for (HosrOccupant o : occupants) {
				if (needComma) {
					s += ", ";
				}
				else {
					needComma = true;
				}
				s += o.getEmpID();
			}
			s += NL;
			mTv_remark.append(s);
		}
		
		s = NL + "------------  Remark Records  ------------" + NL;
		mTv_remark.append(s);
		
		/* display the remarks, fuel stops and state changes for this day,
		 * depending on which/when one happens first in the day. */
		
		s = "";
		
		List<HosrStateChange> stateChanges = day.getStateChanges();
		List<HosrFuelStop> fuelStops = day.getFuelStops();
		List<HosrRemark> remarks = day.getRemarks();
		
		// Each cursor holds the next unread record of one list, or null once that list is used up.
		// The loop merges the three lists by time.
		int st_index = 0;
		int fs_index = 0;
		int rm_index = 0;
		
		HosrStateChange st = null;
		int fsChoice = 0;
		HosrFuelStop fs = null;
		int rmChoice = 0;
		HosrRemark rm = null;
		
		// Used as the time of a used-up list, so that a list with no records left does not win the
		// comparison while another list still has records.
		final String MAX_TIME = "24:00";
		
		// initialize first record
		if (st == null && st_index < stateChanges.size()) {
			st = stateChanges.get(st_index++);
		}
		if (fsChoice == 0 && fs_index < fuelStops.size()) {
			fs = fuelStops.get(fs_index++);
		}
		if (rmChoice == 0 && rm_index < remarks.size()) {
			rm = remarks.get(rm_index++);
		}
		
		// Ends only when all three cursors are null, so every record of every list is visited
		// exactly once.
		while (st != null || fs != null || rm != null) {
			
			int choice = 0;  // 0=st, 1=fs, 2=rm
			String[] times = new String[3];
			times[0] = st == null ? MAX_TIME : st.getTime();
			times[1] = fs == null ? MAX_TIME : fs.getTime();
			times[2] = rm == null ? MAX_TIME : rm.getTime();
			
			// pick next record by choosing smallest HH:mm string alphabetically
			
			choice = 0;
			String choiceTime = times[choice];
			// The comparison is a plain string comparison, so the order is correct only for
			// zero-padded HH:mm times. A strict < sends ties to the lower index. For example, a
			// state change at 08:15 and a remark at 08:15 print the state change first.
			for (int t = 1; t < 3; t++) {
				if (times[t].compareTo(choiceTime) < 0) {
					choice = t;
					choiceTime = times[t];
				}
			}
			
			switch (choice) {
			
			case 0:
				
				s = "";
				// A state change whose remark flag is off leaves s empty, so nothing is appended,
				// but its cursor still moves on.
				if (st.getShowRemark()) {  // show the record for this state change
					
					s = String.format("%s  %s  Truck #%s%s",st.getTime(), st.getCityState(), st.getVehicleID(), NL);
					
					String hosState;
					// The "permit" suffix is added only for the alternate sleeping state under a
					// ruleset that requires it.
					if (st.getHosState() == HOSStates.HOS_ALTERNATE_SLEEPING && HOSRuleset.isAltAccSleepPermitReqired(ruleset)) {
						hosState = String.format("%s permit", HosString.hosString(mContext, st.getHosState()));
					}
					else {
						hosState = HosString.hosString(mContext, st.getHosState());
					}
					s += String.format(" %s  Odo: %d%s", hosState, mileage(st.getOdometer()), NL);
					if (st.getExtraInfo().length() > 0) {
						s += String.format(" %s %s", st.getExtraInfo(), NL);
					}
				}
				
				// replace with next state change
				
				if (st_index < stateChanges.size()) {
					st = stateChanges.get(st_index++);
				}
				else {
					st = null;
				}
				
				break;
			
			case 1:
				
				s = String.format("%s  %s  Truck #%s  Odo: %d %s%s", fs.getTime(), fs.getCityState(), fs.getVehicleID(), mileage(fs.getOdometer()), distUnits, NL);
				// fuelMeasure does not scale the value, so this integer division drops the
				// remainder. For example, 125 is shown as 12.
				s += String.format(" Fuel Added %d %s%s", fuelMeasure(fs.getFuelVehicle()) / 10, fuelUnits, NL);
				s += String.format(" Fuel Added Trailer %d %s%s", fuelMeasure(fs.getFuelTrailer()) / 10, fuelUnits, NL);
				
				// replace with next fuel stop
				
				if (fs_index < fuelStops.size()) {
					fs = fuelStops.get(fs_index++);
				} else {
					fs = null;
				}
				
				break;
			
			case 2:
				
				s = String.format("%s  %s  Truck #%s  Odo: %d %s%s", rm.getTime(), rm.getCityState(), rm.getVehicleID(), mileage(rm.getOdometer()), distUnits, NL);
				s += String.format(" %s%s", rm.getRemark(), NL);
				
				// replace with next remark
				
				if (rm_index < remarks.size()) {
					rm = remarks.get(rm_index++);
				} else {
					rm = null;
				}
				
				break;
			}
			
			// Skips the empty text left by hidden state changes.
			if (s.length() > 0) {
				mTv_remark.append(s);
			}
		}
	}
	
	private int mileage(int miles)
	{
		// The kilometer conversion runs before the division. In English units, 12345 becomes 123.
		if (!mEnglishUnits) {
			miles = Units.miles2Kilometers(miles);
		}
		
		return miles / 100;  // convert from hundredths
	}
	
	private int fuelMeasure(int gallons)
	{
		// Converts only the unit and returns the raw scale. Callers divide by 10 themselves.
		if (!mEnglishUnits) {
			gallons = Units.gallons2Liters(gallons);
		}
		
		return gallons;
	}
	
	// converts device hosState field to the hoslog.graph row (1-4), -1 is invalid
    private int hosState2Row(int hosState, boolean exceptionTriggered)
    {
            int row = -1;
            
                    // States not listed here keep row -1, which equals INVALID, so displayGraph
                    // draws nothing for them.
                    switch (hosState) {
                   
                    case HOSStates.HOS_OFF_DUTY:
                    case HOSStates.HOS_WAITING:
                    case HOSStates.HOS_OCCUPANT_OFF_DUTY:
                    case HOSStates.HOS_PERSONAL_USE:
                            row = 1;
                        break;
                    case HOSStates.HOS_SLEEPER_BERTH:
                    case HOSStates.HOS_ALTERNATE_SLEEPING:
                            row = 2;
                        break;
                    case HOSStates.HOS_DRIVING:
                            row = 3;
                        break;
                    case HOSStates.HOS_ON_DUTY_NOT_DRIVING:
                            row = 4;
                        break;
                    case HOSStates.HOS_OCCUPANT_ON_DUTY:
                    case HOSStates.HOS_OCCUPANT_TRAVEL_TIME:
                            // With an exception triggered, occupant on-duty and travel time are
                            // drawn on the off-duty row 1 instead of row 4.
                            if (exceptionTriggered) {
                                row = 1;
                                break;
                            }
                            row = 4;
                        break;
                    }
           
            return row;
    }

    private void displayGraph()
    {
		// Left and Prev show only when an earlier day exists, and Next and Right only when a later
		// one exists. For INVALID, both pairs are hidden.
		if (mDayIndex > 0) {
			mLeft.setVisibility(View.VISIBLE);
			mPrev.setVisibility(View.VISIBLE);
		}
		else {
			mLeft.setVisibility(View.INVISIBLE);
			mPrev.setVisibility(View.INVISIBLE);
		}
		
		if (mDayIndex < mDayList.size() - 1 && mDayIndex != INVALID) {
			mNext.setVisibility(View.VISIBLE);
			mRight.setVisibility(View.VISIBLE);
		}
		else {
			mNext.setVisibility(View.INVISIBLE);
			mRight.setVisibility(View.INVISIBLE);
		}
		
		// The buttons are updated first, so they are hidden even when there is no day to draw.
		if (mDayList == null || mDayIndex == INVALID) {
			return;  // invalid
		}
		
    	HosrDay day = mDayList.get(mDayIndex);  // get the day to display
    	
		// Remembered so that pickDay keeps this day when a refreshed list arrives.
		mDisplayDate = day.getDate();
		mTv_date.setText(day.getDate());
		
		mView.setTotalOffDuty(day.getTotalOffDuty());
		mView.setTotalSleeper(day.getTotalSleep());
		mView.setTotalDriving(day.getTotalDriving());
		mView.setTotalOnDuty(day.getTotalOnDuty());

		List<HosrStateChange> stateChanges = day.getStateChanges();
		// The path is cleared, so the previous day's line does not remain under the new one.
		mView.resetPath();
		
		int totalClicks = 0;
		int clicks = 0;
		int row = 1;
		boolean firstPosition = true;
		int lastState = 0;
		
        // The path starts with moveTo at x 0. Each later state draws a vertical line at the
        // current x to its row, then a horizontal line across its clicks. For example, off duty
        // for 10 clicks and then driving for 5 gives moveTo(0,1), lineTo(10,1), lineTo(10,3),
        // lineTo(15,3).
        for (HosrStateChange hos: stateChanges)
        {
                clicks = hos.getNumofClicks();
                row = hosState2Row(hos.getHosState(), hos.getExceptionTriggered());
                
                // an exception-triggered state 7 span longer than 8 clicks is drawn as two segments
                if (hos.getExceptionTriggered() && hos.getHosState() == HOSStates.HOS_OCCUPANT_ON_DUTY && clicks > 8) {
                    
                	// first segment of the span
                	
                	int origClicks = clicks;
                	// Example with 12 clicks after a sleeper-berth state: row 1 for 8 clicks, then
                	// row 4 for 4. After any other state the order is reversed: row 4 for 4
                	// clicks, then row 1 for 8.
                	if (lastState == HOSStates.HOS_SLEEPER_BERTH) {
                		row = 1;
                		clicks = 8;
                	}
                	else {
                		row = 4;
                		clicks -= 8;
                	}
                	
					if (firstPosition) {
						firstPosition = false;
						mView.moveTo(0, row);
					}
					else {
		                mView.lineTo(totalClicks, row);
					}
					
					totalClicks += clicks;
					mView.lineTo(totalClicks, row);
                	
                	// second segment of the span
					
                	if (lastState == HOSStates.HOS_SLEEPER_BERTH) {
                		row = 4;
                		clicks = origClicks - 8; 
                	}
                	else {
                		row = 1;
                		clicks = 8;
                	}
                	
					mView.lineTo(totalClicks, row);
					totalClicks += clicks;
					mView.lineTo(totalClicks, row);
                }
                else if (clicks > 0 && row != INVALID) {
					// States with zero clicks or an unmapped row are skipped and add no width.
					if (firstPosition) {
						firstPosition = false;
						mView.moveTo(0, row);
					}
					else {
						mView.lineTo(totalClicks, row);
					}
					
					totalClicks += clicks;
					mView.lineTo(totalClicks, row);
                }
                
                lastState = hos.getHosState();  // remember the previous state
        }
        
        // When the last state has zero clicks, a final vertical line at the end of the path drops
        // to that state's row, so the last change still shows.
        if (clicks == 0) {
    		mView.lineTo(totalClicks, row);
        }
        
		mView.invalidate();
		
		return;
    }
    
}
