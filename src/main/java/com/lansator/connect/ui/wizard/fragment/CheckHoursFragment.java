/*
 * A wizard page screen for requesting and managing employee hours-remaining checks through JSON
 * commands sent to the server at mUIData.ivmmIP. Each time the fragment resumes it asks for the
 * current check list. onUpdate rebuilds the list from a "checkHours" JSON entry in a bundle of
 * changes, sorted, into a TimeRemainingArrayAdapter. The check, clear-one and clear-all buttons
 * only post commands and never edit the list themselves. onAttach must run before onCreateView,
 * because the page lookup there goes through the callbacks that onAttach stores.
 */
package com.lansator.connect.ui.wizard.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansator.commands.EmpID;
import com.lansator.commands.TabletInfo;
import com.lansator.commands.TimeRemaining;
import com.lansator.commands.TimeRemainingList;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.service.DataStore;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.model.CheckHoursPage;

import java.util.Arrays;

public class CheckHoursFragment extends Fragment
{
    private static final String ARG_KEY = "key";
    private static final String ARG_DATA = "data";

    private String mKey = null;
    private UIData mUIData = null;

    private ListView mList = null;
    private EditText mEdit = null;
    private Button mCheck = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private TimeRemaining[] mTimes = null;
    private boolean mFirstTime = true;

    private CheckHoursPage mPage = null;
    private PageFragmentCallbacks mCallbacks = null;
    private final Gson mGson = new Gson();

    /**
     * Keeps the key and UI data in the fragment's arguments bundle, which the framework restores
     * when it recreates the fragment, so onCreate can always read them back.
     */
    public static CheckHoursFragment create(String key, UIData data)
    {
        Bundle args = new Bundle(2);
        args.putString(ARG_KEY, key);
        args.putParcelable(ARG_DATA, data);

        CheckHoursFragment fragment = new CheckHoursFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment was built through create, so
        // constructing it any other way makes these reads fail.
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        mUIData = args.getParcelable(ARG_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState)
    {
        View v = inflater.inflate(R.layout.checkhours, container, false);

        mContext = v.getContext();

        mInflater = inflater;

        mList = (ListView) v.findViewById(R.id.lv_checkhours);
        mEdit = (EditText) v.findViewById(R.id.edit_checkhours_driverid);
        mCheck = (Button) v.findViewById(R.id.button_checkhours_check);
        mCheck.setOnClickListener(new CheckListener());

        Button btn = (Button) v.findViewById(R.id.button_checkhours_clear);
        btn.setOnClickListener(new ClearListener());
        // The clear button starts hidden; ItemListener shows it when a row is tapped and
        // ClearListener hides it again after sending a clear.
        btn.setVisibility(View.INVISIBLE);
        mList.setOnItemClickListener(new ItemListener(btn));

        btn = (Button) v.findViewById(R.id.button_checkhours_all);
        btn.setOnClickListener(new ClearAllListener());

        btn = (Button) v.findViewById(R.id.button_checkhours_done);
        btn.setOnClickListener(new DoneListener());

        // The page is looked up once per fragment instance and given a reference to this fragment;
        // this relies on mCallbacks already being set by onAttach.
        if (mPage == null) {
            mPage = (CheckHoursPage) mCallbacks.onGetPage(mKey);
            if (mPage != null)
                mPage.setFragment(this);
        }
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Repeats the lookup for the case where onCreateView got no page back.
        if (mPage == null)
        mPage = (CheckHoursPage) mCallbacks.onGetPage(mKey);
        if (mFirstTime)
        {
            mFirstTime = false;
        }
        // The list is requested again on every resume, not only the first, so returning to this
        // page always asks for fresh data.
        String json = mGson.toJson(new TabletInfo(mUIData.localIP,
                "", IService.SERVER_PORT));
        Command get = new Command("/iv/getCheckHoursList", json);
        PostCmd post = new PostCmd(mUIData.ivmmIP, mContext
                .getString(R.string.checkhoursfailed));
        post.execute(new Command[]
        { get });

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        if (!(activity instanceof PageFragmentCallbacks))
            throw new ClassCastException(
                    "Activity must implement PageFragmentCallbacks");

        // Stored so onCreateView and onResume can ask the activity for this fragment's page by
        // key.
        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropped so the fragment holds no reference to an activity it is no longer attached to.
        mCallbacks = null;
        mFirstTime = true;
    }

    public void onUpdate(Bundle changes)
    {
        Log.d("lansatorConnect",
                String.format("CheckHoursFragment: onUpdate: %d changes",
                        changes.size()));
        // Any other keys in the bundle are ignored, and the list stays as it was.
        if (changes.containsKey("checkHours"))
        {
            String json = changes.getString("checkHours");
            TimeRemainingList trl = mGson.fromJson(json,
                    TimeRemainingList.class);
            // When the JSON parses to null, mTimes keeps its previous array; only if there was
            // none is an empty array used, so the adapter never gets null.
            if (trl != null)
                mTimes = trl.copyOfArray();
            if (mTimes == null)
                mTimes = new TimeRemaining[0];
            else
                Arrays.sort(mTimes);
            // A new adapter replaces the old one, so every row view is rebuilt and any highlight
            // left by ItemListener is lost.
            mList.setAdapter(new TimeRemainingArrayAdapter(mContext, mInflater,
                    R.layout.checkhoursrow, mTimes));
        }
    }

    private class DoneListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            getActivity().finish();
        }
    }

    private class ClearAllListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Sends the EmpID.ALL constant in place of a single ID. The list on screen changes
            // only when a later onUpdate delivers new data.
            String json = mGson.toJson(new EmpID(
                    EmpID.ALL, mUIData.localIP, IService.SERVER_PORT));
            Command clearHours = new Command("/iv/clrCheckHoursEntry",
                    json);
            PostCmd post = new PostCmd(mUIData.ivmmIP, mContext
                    .getString(R.string.checkhoursfailed));
            post.execute(new Command[]
            { clearHours });
        }
    }

    private class ClearListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // getCheckedItemPosition returns -1 when the list has no checked row, and then nothing
            // is sent. A row counts as checked only if the list's choice mode records taps.
            int pos = mList.getCheckedItemPosition();
            if (pos >= 0 && mTimes != null)
            {
                String empid = mTimes[pos].getEmpID();
                String json = mGson.toJson(new EmpID(empid, mUIData.localIP,
                        IService.SERVER_PORT));
                Command clearHours = new Command("/iv/clrCheckHoursEntry",
                        json);
                PostCmd post = new PostCmd(mUIData.ivmmIP, mContext
                        .getString(R.string.checkhoursfailed));
                post.execute(new Command[]
                { clearHours });
                // v is the clear button itself, so it hides until another row is tapped.
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class CheckListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            CharSequence cs = mEdit.getText();
            // Empty input sends nothing. Input made only of spaces passes this check and is sent
            // as an empty ID after trim.
            if (cs != null && cs.length() > 0)
            {
                String empid = cs.toString().trim();
                String json = mGson.toJson(new EmpID(empid, mUIData.localIP,
                        IService.SERVER_PORT));
                Command checkHours = new Command("/iv/checkHours", json);
                PostCmd post = new PostCmd(mUIData.ivmmIP, mContext
                        .getString(R.string.checkhoursfailed));
                post.execute(new Command[]
                { checkHours });
                Log.d("lansatorConnect",
                        String.format("CheckHours: %s", json));
                // The field is cleared only after the command is posted, ready for the next ID.
                mEdit.setText("");
            }
        }
    }

    // Highlights the tapped row, restores the previous one and shows the clear button
    private class ItemListener implements AdapterView.OnItemClickListener
    {
        LinearLayout mSaved = null;
        int mSavedPos = -1;
        Button mButton = null;

        public ItemListener(Button btn)
        {
            mButton = btn;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id)
        {
            if (pos >= 0)
            {
                // Assumes each row's root is a LinearLayout whose children are all TextViews,
                // matching the checkhoursrow layout that the adapter inflates.
                LinearLayout lview = (LinearLayout) view;

                // Tapping the row that is already highlighted changes nothing. A refreshed list has
                // new row views, so its row at the same position is taken as another row.
                if (pos != mSavedPos || lview != mSaved)
                {
                    int count = lview.getChildCount();
                    for (int i = 0; i < count; i++)
                    {
                        TextView tview = (TextView) lview.getChildAt(i);
                        // The tapped row is inverted to black on white, the reverse of the
                        // adapter's default white on black.
                        tview.setTextColor(Color.BLACK);
                        tview.setBackgroundColor(Color.WHITE);
                    }

                    if (mSaved != null)
                    {
                        // The previously highlighted row is returned to the adapter's default
                        // white on black.
                        count = mSaved.getChildCount();
                        for (int i = 0; i < count; i++)
                        {
                            TextView tview = (TextView) mSaved.getChildAt(i);
                            tview.setTextColor(Color.WHITE);
                            tview.setBackgroundColor(Color.BLACK);
                        }
                    }

                    // Remembering both the view and its position lets the next tap restore this
                    // row's colours.
                    mSaved = lview;
                    mSavedPos = pos;

                    if (mButton != null)
                        mButton.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    private class TimeRemainingArrayAdapter extends
            ArrayAdapter<TimeRemaining>
    {
        private final LayoutInflater inflater;
        private final int resourceId;
        private final TimeRemaining[] drivers;

        public TimeRemainingArrayAdapter(Context context,
                LayoutInflater inflater, int checkhoursrowId,
                TimeRemaining[] drivers)
        {
            // The superclass keeps the same array for its count, while getView reads the entries
            // through drivers.
            super(context, checkhoursrowId, drivers);
            this.inflater = inflater;
            this.resourceId = checkhoursrowId;
            this.drivers = drivers;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            ViewHolder holder;

            // Rows are reused when possible. The holder stored in the view's tag saves repeating
            // findViewById for every recycled row.
            if (rowView == null)
            {
                rowView = inflater.inflate(resourceId, parent, false);
                holder = new ViewHolder();
                holder.empid = (TextView) rowView
                        .findViewById(R.id.checkhours_driverid);
                holder.when = (TextView) rowView
                        .findViewById(R.id.checkhours_asof);
                holder.driving = (TextView) rowView
                        .findViewById(R.id.checkhours_driving);
                holder.onduty = (TextView) rowView
                        .findViewById(R.id.checkhours_onduty);
                rowView.setTag(holder);
            } else
            {
                holder = (ViewHolder) rowView.getTag();
            }

            holder.empid.setText(drivers[pos].getEmpID());
            int iwhen = drivers[pos].getWhen();
            String when;
            // A when value of 0 marks an entry still waiting for an answer. For example, when = 0
            // shows the pending string and leaves the driving and on-duty cells blank.
            if (iwhen == 0)
                when = getString(R.string.pending);
            else
                when = DataStore.formatTimeRemaining(iwhen);
            String driving = "";
            if (iwhen != 0)
                driving = DataStore.formatTimeRemaining(drivers[pos]
                        .getDriving());
            String onduty = "";
            if (iwhen != 0)
                onduty = DataStore.formatTimeRemaining(drivers[pos].getOnduty());
            holder.when.setText(when);
            holder.driving.setText(driving);
            holder.onduty.setText(onduty);

            int textColor = Color.WHITE;
            int backColor = Color.BLACK;

            // A checked row gets its colours swapped, so white on black becomes black on white.
            // This is the same highlight ItemListener applies, so it survives when the row is
            // recycled or redrawn.
            if (parent != null && parent instanceof ListView)
            {
                ListView lv = (ListView) parent;
                if (pos == lv.getCheckedItemPosition())
                {
                    int tmp = textColor;
                    textColor = backColor;
                    backColor = tmp;
                }
            }

            holder.empid.setTextColor(textColor);
            holder.when.setTextColor(textColor);
            holder.driving.setTextColor(textColor);
            holder.onduty.setTextColor(textColor);
            holder.empid.setBackgroundColor(backColor);
            holder.when.setBackgroundColor(backColor);
            holder.driving.setBackgroundColor(backColor);
            holder.onduty.setBackgroundColor(backColor);

            return rowView;
        }

        /**
         * Caches the four cell views of one row so they are looked up only when the row is first
         * inflated.
         */
        private class ViewHolder
        {
            public TextView empid;
            public TextView when;
            public TextView driving;
            public TextView onduty;
        }
    }
}
