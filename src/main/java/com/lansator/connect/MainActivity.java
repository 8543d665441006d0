/*
 * Drives the home screen of the tablet app: it shows driver, hours-of-service, trailer, truck and
 * switch state, and routes button, menu and drawer choices to WizardActivity screens. Data flows
 * in from IService through BaseHandler, whose handleMessage passes each bundle of changed fields
 * to onUpdate, which merges them into mUIData and refreshes only the widgets whose keys are
 * present. Outgoing requests use the service Messenger that arrives in an MSG_FROM_SERVER message,
 * and sends through it are skipped until that message has come. onResume starts the service with
 * this activity's Messenger, and onPause unsubscribes it and marks the data stale. Navigation
 * choices are gated on mUIData being connected, having a driver and not moving.
 */
package com.lansator.connect;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lansator.commands.CmdResult;
import com.lansator.commands.Ignition;
import com.lansator.commands.LansatorParcelable;
import com.lansator.connect.service.DataStore;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.NavigationDrawerFragment;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.wizard.About;
import com.lansator.connect.ui.wizard.AddFuel;
import com.lansator.connect.ui.wizard.CheckHours;
import com.lansator.connect.ui.wizard.DriverKiosk;
import com.lansator.connect.ui.wizard.Forms;
import com.lansator.connect.ui.wizard.HosLog;
import com.lansator.connect.ui.wizard.HosStatus;
import com.lansator.connect.ui.wizard.HosString;
import com.lansator.connect.ui.wizard.Ifta;
import com.lansator.connect.ui.wizard.Inspection;
import com.lansator.connect.ui.wizard.Load;
import com.lansator.connect.ui.wizard.Login;
import com.lansator.connect.ui.wizard.Logout;
import com.lansator.connect.ui.wizard.Occupants;
import com.lansator.connect.ui.wizard.ProgramTrailer;
import com.lansator.connect.ui.wizard.Settings;
import com.lansator.connect.ui.wizard.SsidRouter;
import com.lansator.connect.ui.wizard.SsidTab;
import com.lansator.connect.ui.wizard.Troubleshooting;
import com.lansator.connect.ui.wizard.WarningNoConnection;
import com.lansator.connect.ui.wizard.WarningNoDriver;
import com.lansator.hos.HOSStates;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements the drawer callback so onNavigationDrawerItemSelected receives the clicked drawer
 * position. The widget fields below are looked up once in onCreate and are null before it runs.
 */
public class MainActivity extends Activity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Log tag shared by every Log call in this activity.
     */
    public static final String TAG = "lansatorConnect";
    // mTitle holds the title of the MainActivity page
    private CharSequence mTitle;
    // UI state and updates come from the BaseHandler
    private UIData mUIData = new UIData();
    /**
     * Cached no-driver text, shown in the driver and HOS fields when an update carries an empty
     * empID; filled in onCreate.
     */
    private String mNoDriverStr = "";
    /**
     * Context taken from the content view in onCreate and used for broadcasts, strings and
     * notifications, so those calls need onCreate to have run first.
     */
    private Context mContext = null;
    private DrawerLayout mDrawer = null;
    /**
     * Resources used to build the drive-time and on-duty row labels in onUpdate.
     */
    private Resources r = null;

    // Indexed by the login state received from the service
    private String[] LoginStateText = new String[DataStore.NumofLoginStates];

    /**
     * HOS status button whose background updateHosUI sets per state.
     */
    private Button mBtn_hosstate = null;

    private Switch mSw_services = null;    // LansatorAPI State
    private Switch mSw_ignition = null;    // Ignition State
    private TextView mTv_driverid = null;    // Driver Name
    private TextView mTv_hosstate = null;    // Hours-of-Service
    private TextView mTv_hoslabel = null;    // Time remaining label
    private TextView mTv_hosrow1 = null;    // Drive time label
    private TextView mTv_hosrow2 = null;    // On-duty time label
    private TextView mTv_hosrow1time = null;    // Drive time remaining
    private TextView mTv_hosrow2time = null;    // On-duty time remaining

    private TextView mTv_trailerlabel = null;    // Trailer Label
    private TextView mTv_truckno = null;    // Truck Number
    private Button mBtn_trailer = null;    // Trailer ID

    private Button mBtn_ifta = null;    // IFTA
    private Button mBtn_driverLogin = null;    // Login activity
    private ViewGroup.LayoutParams mParamsEnglish = null;
    private ViewGroup.LayoutParams mParamsMetric = null;

    // Messenger handed to the IService so it can send messages to this activity
    public Messenger mMessenger = null;
    /**
     * Receives every message from the service and holds the service's Messenger once it has been
     * handed over.
     */
    private BaseHandler mHandler = null;

    /**
     * Each entry sits at the index equal to its cmd constant, Login at 0 through About at 11, so
     * navigationItems[cmd] finds an entry by command; a new item needs a constant that matches its
     * position.
     */
    private final NavItem[] navigationItems= {
            new NavItem(Wizard_Login, "Log In", Login.class.getName()),
            new NavItem(Wizard_Logout, "Log Out", Logout.class.getName()),
            new NavItem(Wizard_Hosstate, "Change HOS Status", HosStatus.class.getName()),
            new NavItem(Wizard_Hoslog, "HOS Log", HosLog.class.getName()),
            new NavItem(Wizard_Haulinfo, "Haul Info", Load.class.getName()),
            new NavItem(Wizard_Checkhours, "Check Hours", CheckHours.class.getName()),
            new NavItem(Wizard_Occupants, "Occupants", Occupants.class.getName()),
            new NavItem(Wizard_Inspection, "Inspection", Inspection.class.getName()),
            new NavItem(Wizard_Addfuel,"Add Fuel", AddFuel.class.getName()),
            new NavItem(Wizard_Driverkiosk,"Driver Kiosk", DriverKiosk.class.getName()),
            new NavItem(Wizard_Forms,"Forms", Forms.class.getName()),
            new NavItem(Wizard_About,"About", About.class.getName())
    };

    // Translates a clicked navigation drawer position to the underlying wizard command.
    private Integer[] navigationCmds;

    /**
     * Command ids; they are also the indices into navigationItems and the values stored in
     * navigationCmds.
     */
    private static final int Wizard_Login = 0;
    private static final int Wizard_Logout = 1;
    private static final int Wizard_Hosstate = 2;
    private static final int Wizard_Hoslog = 3;
    private static final int Wizard_Haulinfo = 4;
    private static final int Wizard_Checkhours = 5;
    private static final int Wizard_Occupants = 6;
    private static final int Wizard_Inspection = 7;
    private static final int Wizard_Addfuel = 8;
    private static final int Wizard_Driverkiosk = 9;
    private static final int Wizard_Forms = 10;
    private static final int Wizard_About = 11;

    /**
     * Pairs a command id with its drawer label and the class name of the wizard screen that
     * WizardActivity opens for it.
     */
    private class NavItem {
        public NavItem(int cmd, String label, String wizardName) {
            this.cmd = cmd;
            this.label = label;
            this.wizardName = wizardName;
        }
        public int cmd;
        public String label;
        public String wizardName;
    }

    // Serializing Java classes into JSON
    public Gson mGson = new Gson();
    public String mCheckHoursForDriverID = "";
// ----------------------------------------------------------------------------
    // onCreate
    //
    // Called when the activity is first created. This is where you should do all
    // of your normal static set up: create views, bind data to lists, and so on.
    // This method is passed a Bundle object containing the activity's previous
    // state, if that state was captured.
    // ----------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which return null for views
        // not yet inflated.
        setContentView(R.layout.activity_main2);

        // Localize the state of driver login UI button
        LoginStateText[0] = getString(R.string.loading);
        // The index order must match the login state numbers sent in updates, because onUpdate
        // reads LoginStateText[loginState] directly; indices 0 through 6 are filled here.
        LoginStateText[1] = getString(R.string.login);
        LoginStateText[2] = getString(R.string.loggingin);
        LoginStateText[3] = getString(R.string.fobpending);
        LoginStateText[4] = getString(R.string.logout);
        LoginStateText[5] = getString(R.string.loggingout);
        LoginStateText[6] = getString(R.string.cantverifyfob);
        
        // The drawer fragment comes from the layout, so it exists once setContentView has run; its
        // setUp waits until onUpdate sees a connected or empID change.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        // mTitle is the title at the top of the MainActivity Page
        mTitle = getTitle();

        // Every widget is looked up once here; later code assumes these fields are non-null.
        r = getResources ();
        mBtn_hosstate = (Button) findViewById(R.id.button_hosstate);
        mTv_driverid = (TextView) findViewById(R.id.tv_driverid);
        mTv_hosstate = (TextView) findViewById(R.id.tv_hosstate);
        mTv_hoslabel =  (TextView) findViewById(R.id.tv_hoslabel);
        mTv_hosrow1 =  (TextView) findViewById(R.id.tv_hosrow1);
        mTv_hosrow2 =  (TextView) findViewById(R.id.tv_hosrow2);
        mTv_hosrow1time = (TextView) findViewById(R.id.tv_hosrow1time);
        mTv_hosrow2time = (TextView) findViewById(R.id.tv_hosrow2time);
        mTv_trailerlabel = (TextView) findViewById(R.id.tv_trailerlabel);
        mTv_truckno = (TextView) findViewById(R.id.tv_truckno);
        mBtn_trailer = (Button) findViewById(R.id.button_trailer);
        mBtn_ifta = (Button) findViewById(R.id.button_ifta);
        mBtn_driverLogin = (Button) findViewById(R.id.button_login);

        mSw_services = (Switch) findViewById(R.id.appSwitch);
        mSw_ignition = (Switch) findViewById(R.id.ignitionSwitch);

        // Placeholders shown until the first update arrives: off duty, no driver, empty HOS rows,
        // no trailer, public access and not connected.
        mTv_hosstate.setText(                       getString(R.string.hos_offduty));
        mTv_hosstate.setTextColor(                  Color.BLACK);
        mTv_driverid.setText(                       getString(R.string.nodriver));
        mTv_driverid.setTextColor(                  Color.WHITE);
        mTv_hoslabel.setText(                       "");
        mTv_hoslabel.setTextColor(                  Color.WHITE);
        mTv_hosrow1.setText (                       "");
        mTv_hosrow1.setTextColor(                   Color.WHITE);
        mTv_hosrow2.setText (                       "");
        mTv_hosrow2.setTextColor(                   Color.WHITE);
        mTv_hosrow1time.setText                     ("");
        mTv_hosrow1time.setTextColor(               Color.WHITE);
        mTv_hosrow2time.setText                     ("");
        mTv_hosrow2time.setTextColor(               Color.WHITE);
        mTv_trailerlabel.setText(                   getString(R.string.trailerservice));
        mTv_trailerlabel.setTextColor(              Color.WHITE);
        mBtn_trailer.setText(                         getString(R.string.notrailer));
        mBtn_trailer.setTextColor(                  Color.WHITE);

        // Starts on the public-access look, the same one onUpdate shows when onRoad is true.
        mBtn_ifta.setBackgroundResource(            R.drawable.ifta_green);
        mBtn_ifta.setText(                          getString(R.string.publicaccess));
        mBtn_ifta.setTextColor(                     Color.WHITE);
        mBtn_driverLogin.setText(                    getString(R.string.loading));
        mBtn_driverLogin.setTextColor(                Color.WHITE);
        mTv_truckno.setText(                        getString(R.string.notconnected));
        mTv_truckno.setTextColor(                   Color.WHITE);

        // Both switches stay hidden until an appState update decides their visibility in onUpdate.
        mSw_services.setVisibility (View.INVISIBLE);
        mSw_ignition.setVisibility (View.INVISIBLE);

        mContext = getWindow ().getDecorView ().findViewById (android.R.id.content).getContext ();

        mDrawer = (DrawerLayout) findViewById (R.id.drawer_layout);

        mNoDriverStr = getString(R.string.nodriver);

        // See IService
        // Handler for the messages coming from the service.
        mHandler = new BaseHandler();

        // Create Messenger object using the message handler so the service
        // can send messages back to this activity.
        mMessenger = new Messenger(mHandler);

        // Request a list of forms and form settings
        if (mUIData.formssetting > 0) {

            // Sent only when the freshly built UIData reports a positive formssetting; the drawer
            // path also asks for forms when Forms is chosen with a driver.
            Intent intent = new Intent(IService.ACTION_GET_FORMS);
            mContext.sendBroadcast(intent);
        }
    }

// ----------------------------------------------------------------------------
    // onResume
    //
    // Called after onRestoreInstanceState, onRestart, or onPause,
    // for your activity to start interacting with the user.
    // ----------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();

        // Start the IService and hand it the Messenger so that the direction of
        // message flow is into this activity.
        Intent i = new Intent (getApplicationContext(), IService.class);
        // The service is started on every resume, not just once, so it gets this activity's
        // Messenger again after each pause; the handler expects the service's own Messenger back
        // in an MSG_FROM_SERVER message.
        i.putExtra("messenger", mMessenger);
        // Tags the start request with the name of this activity.
        i.putExtra("who", "MainActivity");
        startService (i);
    }

// ----------------------------------------------------------------------------
    // onPause
    //
    // Called when the system is about to start resuming another activity.
    // ----------------------------------------------------------------------------
    @Override
    public void onPause()
    {
        super.onPause ();

        // The handler exists from onCreate onward, but getServiceMessenger may still return null
        // if no MSG_FROM_SERVER has arrived, and that value is passed as it is.
        if (mHandler != null)
        {
            DataStore.unsubscribe (mHandler.getServiceMessenger());
        }
        
        // Post the not-connected notification and mark the truck as not connected
        setStaleData ();
    }

    /**
     * Maps a drawer position to a command through navigationCmds, so getWizardNames must have
     * built the drawer first. Without a connection every choice except About opens the
     * no-connection warning; when connected without a driver, Haul Info, HOS Log, HOS Status, Add
     * Fuel and Inspection open the no-driver warning instead. Clicks while moving are dropped.
     */
    @Override
    public void onNavigationDrawerItemSelected (int position)
    {
        boolean validdriver;
        Log.d (TAG, String.format ("MainActivity:ItemSelected=%d", position));
        if (!mUIData.isMoving())
        {
            validdriver = !mUIData.empID.isEmpty();

            // Example without a driver: position 0 is Login (0), position 1 is Change HOS Status
            // (2), position 10 is About (11). With a driver, position 9 is Forms (10).
            int cmd = navigationCmds[position];
            String wizardName = navigationItems[cmd].wizardName;

            if (!mUIData.isConnected)
            {
                // About is the only drawer choice allowed without a connection.
                if (cmd != Wizard_About) {
                    wizardName = WarningNoConnection.class.getName();
                }
            }
            else if (!validdriver && (cmd == Wizard_Haulinfo ||
                                      cmd == Wizard_Hoslog   ||
                                      cmd == Wizard_Hosstate ||
                                      cmd == Wizard_Addfuel  ||
                                      cmd == Wizard_Inspection))
            {
                wizardName = WarningNoDriver.class.getName();
            }

            // Refresh the forms list and clear the selected form
            if (cmd == Wizard_Forms && !mUIData.empID.isEmpty()) {

                Intent intent = new Intent(IService.ACTION_GET_FORMS);
                mContext.sendBroadcast(intent);

                // mUIData is updated before the intent below is built, so the Forms wizard
                // receives the cleared form and instance ids.
                Bundle b = new Bundle(2);
                b.putInt("formID", -1);
                b.putInt("instanceID", -1);
                mUIData.applyChanges(b);
            }

            // Do check for settings updates on wizard switch
            Intent check = new Intent(IService.ACTION_CHECK_SETTINGS);
            // Broadcast on every drawer choice, including the ones that end in a warning screen.
            mContext.sendBroadcast(check);

            if (wizardName != null) {
                // The wizard gets the service Messenger, which is null until the service has
                // handed it over, and the current mUIData.
                Intent intent = new Intent(this, WizardActivity.class);
                intent.putExtra("wizardName", wizardName);
                intent.putExtra("messenger", mHandler.getServiceMessenger());
                intent.putExtra("uidata", mUIData);
                startActivity(intent);
            }
        }
    }

    /**
     * Puts the action bar in standard navigation mode with the stored title; called from
     * onCreateOptionsMenu while the drawer is closed.
     */
    public void restoreActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_STANDARD );
        actionBar.setDisplayShowTitleEnabled (true);
        actionBar.setTitle (mTitle);
    }

// ----------------------------------------------------------------------------
    // onCreateOptionsMenu
    //
    // All the main.xml defined menu items are handled here.
    // ----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        boolean result;
        // While the drawer is open the menu is left to the drawer and to the default handling.
        if (!mNavigationDrawerFragment.isDrawerOpen())
        {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            result = true;
        }
        else
        {
            result = super.onCreateOptionsMenu(menu);
        }

        return (result);
    }

    /**
     * While moving, every menu click is consumed by returning true without opening anything.
     * Otherwise the item picks a wizard. Only the router SSID item checks the connection, and
     * items not listed open nothing and just return the default result.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        boolean result = true;
        if (mUIData.isMoving())
        {
            // Menu actions are ignored while the vehicle is moving
        }
        else
        {
            // Handle action bar item clicks here. The action bar will
            // automatically handle clicks on the Home/Up button, so long
            // as you specify a parent activity in AndroidManifest.xml.
            String wizardName = null;
            switch (item.getItemId()){
                case R.id.action_settings:
                    wizardName = Settings.class.getName();
                    break;
                case R.id.action_wifitablet:
                    wizardName = SsidTab.class.getName();
                    break;
                case R.id.action_wifirouter:
                    wizardName = SsidRouter.class.getName();
                    if (!mUIData.isConnected) {
                        wizardName =  WarningNoConnection.class.getName();
                    }
                    break;

                case R.id.action_troubleshoot:
                    wizardName = Troubleshooting.class.getName();
                    break;
            }
            if (wizardName != null)
            {
                Intent intent = new Intent(this, WizardActivity.class);
                intent.putExtra("wizardName", wizardName);
                intent.putExtra("messenger", mHandler.getServiceMessenger());
                intent.putExtra("uidata", mUIData);
                startActivity(intent);
            }
            result = super.onOptionsItemSelected(item);
        }
        return (result);
    }

    /**
     * mUIData is not saved, so a recreated activity starts from a new UIData until updates arrive.
     */
    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState (outState);
    }

    /**
     * Returns the Messenger that routes messages into this activity's handler; it is null before
     * onCreate.
     */
    public Messenger getMessenger ()
    {
        return (mMessenger);
    }

    /**
     * Hands the commands and errMsg to a PostCmd aimed at mUIData.ivmmIP. The address is read at
     * call time, so an update must have set it already.
     */
    public void postCmdToIVMM (String errMsg, Command... cmds)
    {
        PostCmd post = new PostCmd(mUIData.ivmmIP, errMsg);
        post.execute(cmds);
    }

    /**
     * Shared launcher for the home-screen buttons. It does not check isMoving itself; onUpdate
     * disables the buttons that lead here while the vehicle moves.
     */
    private void startWizardActivity(String wizardName) {
        Intent intent = new Intent(this, WizardActivity.class);
        intent.putExtra("wizardName", wizardName);
        intent.putExtra("messenger", mHandler.getServiceMessenger());
        intent.putExtra("uidata", mUIData);
        startActivity(intent);

    }

    public void homeIfta(View view)
    {
        // The IFTA screen opens only when connected; otherwise the no-connection warning opens.
        startWizardActivity(mUIData.isConnected ? Ifta.class.getName() : WarningNoConnection.class.getName());
    }

    /**
     * Chooses by state: without a connection, the no-connection warning; connected with an empty
     * empID, Login; connected with a driver, Logout.
     */
    public void homeLogin(View view)
    {
        String wizardName = WarningNoConnection.class.getName();
        if (mUIData.isConnected) {
            if (mUIData.empID.isEmpty()) {
                wizardName = Login.class.getName();
            } else {
                wizardName = Logout.class.getName();
            }
        }

        startWizardActivity(wizardName);
    }

    /**
     * Without a connection, the connection warning; connected without a driver, the no-driver
     * warning; otherwise the HOS status wizard.
     */
    public void changeState(View view)
    {
        String wizardName = WarningNoConnection.class.getName();
        if (mUIData.isConnected) {
            if (mUIData.empID.isEmpty()) {
                wizardName = WarningNoDriver.class.getName();
            } else {
                wizardName = HosStatus.class.getName();
            }
        }
        startWizardActivity(wizardName);
    }

    /**
     * Opens the Load wizard only when connected with a driver; in any other case the click does
     * nothing and shows no warning. onUpdate also calls this when trailer autodetect turns on.
     */
    public void homeTrailer(View v) {
        String wizardName = WarningNoConnection.class.getName();
        if (mUIData.isConnected && !mUIData.empID.isEmpty()) {
            wizardName = Load.class.getName();
            startWizardActivity(wizardName);
        }
    }
    /**
     * Needs a driver and a stopped vehicle but does not check the connection; it builds the intent
     * from the view's context. handleMessage also calls it after MSG_DATA_PROGRAM_TRAILER.
     */
    public void programTrailer(View v)
    {
        if (!mUIData.empID.isEmpty() && !mUIData.isMoving ()) {
            Intent intent = new Intent(v.getContext(), WizardActivity.class);
            intent.putExtra("messenger", mHandler.getServiceMessenger());
            intent.putExtra("uidata", mUIData);
            intent.putExtra("wizardName", ProgramTrailer.class.getName());
            startActivity(intent);
        }
    }

    /**
     * Gives the status text and all four HOS rows one colour so they stay readable on the
     * background that updateHosUI picked.
     */
    private void setHosStateTextColor(int color) {
        mTv_hosstate.setTextColor(color);
        mTv_hoslabel.setTextColor(color);
        mTv_hosrow1.setTextColor(color);
        mTv_hosrow2.setTextColor(color);
        mTv_hosrow1time.setTextColor(color);
        mTv_hosrow2time.setTextColor(color);
    }
    /**
     * Sets the status text from HosString, then picks the background and text colour per state:
     * off duty is blue with white text, sleeper berth black with white, driving green with black,
     * and on duty not driving yellow with white. Any other value gets the blue background with
     * blue text.
     */
    private void updateHosUI (int hosState)
    {
        String str = HosString.hosString(mContext, hosState);
        mTv_hosstate.setText (str);

        switch (hosState)
        {
            case HOSStates.HOS_OFF_DUTY:
                mBtn_hosstate.setBackgroundResource(R.drawable.drivestate_blue);
                setHosStateTextColor (Color.rgb(255, 255, 255));
                break;
            case HOSStates.HOS_SLEEPER_BERTH:
                mBtn_hosstate.setBackgroundResource(R.drawable.drivestate_black);
                setHosStateTextColor(Color.rgb(255, 255, 255));
                break;
            case HOSStates.HOS_DRIVING:
                mBtn_hosstate.setBackgroundResource(R.drawable.drivestate_green);
                setHosStateTextColor(Color.rgb(0, 0, 0));
                break;
            case HOSStates.HOS_ON_DUTY_NOT_DRIVING:
                mBtn_hosstate.setBackgroundResource(R.drawable.drivestate_yellow);
                setHosStateTextColor(Color.rgb(255, 255, 255));
                break;
            default:
                mBtn_hosstate.setBackgroundResource(R.drawable.drivestate_blue);
                setHosStateTextColor(Color.rgb(00, 0, 255));
                break;
        }
    }

    /**
     * Reads the switch after the user toggled it. Checked (1) starts the services with a start
     * intent; unchecked (0) sends a stop broadcast. The new appState then goes to the service as
     * MSG_UPDATE. That send is skipped when no service Messenger has arrived, but the start or
     * stop intent still goes out.
     */
    public void servicesSwitch (View v)
    {
        int appState = -1;
        if (mSw_services.isChecked())
        {
            appState = 1;
        }
        else
        {
            appState = 0;
        }
        Context context = v.getContext();
        if (appState == 1)
        {
            Log.d (TAG, "**** Start Lansator services ****");
            Intent intent = new Intent("com.lansator.inthincapi.START");
            context.startService (intent);
        }
        else
        {
            Log.d (TAG, "**** Stop Lansator services ****");
            Intent intent = new Intent("com.lansator.inthincapi.STOP");
            context.sendBroadcast(intent);
        }

        Messenger messenger = mHandler.getServiceMessenger();
        if (messenger != null)
        {
            Bundle b = null;
            Message msg = null;
            b = new Bundle(1);
            b.putInt("appState", appState);
            // App state change message
            msg = Message.obtain(null, IService.MSG_UPDATE);
            msg.setData (b);
            try
            {
                messenger.send(msg);
            }
            catch (RemoteException e)
            {
                Log.e (TAG, String.format ("servicesSwitch: post ignition failed, err=%s",
                        e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Sends two messages in order. First comes MSG_POST_TO_IVMM with the Ignition object as Gson
     * JSON for the path /iv/ignition, then MSG_UPDATE with ignState. Each send has its own try, so
     * a failed post is logged and the update is still sent. Nothing is sent without a service
     * Messenger.
     */
    public void ignitionSwitch (View v)
    {
        int ignState = -1;

        if (mSw_ignition.isChecked())
        {
            ignState = 1;
        }
        else
        {
            ignState = 0;
        }

        // Built from isChecked again, so it matches ignState: 1 when checked, 0 when not.
        Ignition ign = new Ignition (mSw_ignition.isChecked() ? 1 : 0);
        String json = mGson.toJson(ign);
        Messenger messenger = mHandler.getServiceMessenger();
        if (messenger != null)
        {
            Bundle b = null;
            Message msg = null;

            b = new Bundle(2);
            b.putString ("path", "/iv/ignition");
            b.putString ("body", json);
            msg = Message.obtain(null, IService.MSG_POST_TO_IVMM);
            msg.setData (b);
            try
            {
                messenger.send(msg);
            }
            catch (RemoteException e)
            {
                Log.e (TAG, String.format ("ignitionSwitch: post ignition failed, err=%s",
                        e.getLocalizedMessage()));
            }

            b = new Bundle(1);
            b.putInt ("ignState", ignState);
            // App state change message
            msg = Message.obtain(null, IService.MSG_UPDATE);
            msg.setData (b);
            try
            {
                messenger.send(msg);
            }
            catch (RemoteException e)
            {
                Log.e (TAG, String.format ("ignitionSwitch: send update failed, err=%s",
                        e.getLocalizedMessage()));
            }
        }
    }

    /**
     * Takes the autodetect state before merging, then merges changes into mUIData and refreshes
     * only the widgets whose keys are in changes, reading the merged values from mUIData. The
     * moving check, button enabling and closing Toast run on every call whatever the keys. The
     * drawer is rebuilt at most once, at the end, when connected or empID changed.
     */
    public void onUpdate (Bundle changes)
    {
        boolean needNavUpdate;
        String value;

        // Previous autodetect state, needed after the changes are applied
        boolean oldTrailerAutodetect = mUIData.isTrailerAutodetect ();

        // It is EXPECTED that UIData provides fields that can tested for their
        // presence in the Bundle data.
        mUIData.applyChanges(changes);
        needNavUpdate = false;
        // An empty ssid shows the not-connected text instead of a blank truck field.
        if (changes.containsKey ("ssid"))
        {
            if (mUIData.ssid.isEmpty ())
            {
                mTv_truckno.setText(getString(R.string.notconnected));
            }
            else
            {
                mTv_truckno.setText (mUIData.ssid);
            }
        }

        if (changes.containsKey("trailerID")) {

            String trailerID = mUIData.trailerID;
            // An empty trailerID falls back to the no-trailer text on the trailer button.
            if (trailerID.isEmpty()) {
                trailerID = getString(R.string.notrailer);
            }
            mBtn_trailer.setText(trailerID);
        }

        // Could have gone from a detected trailer to user keying in trailer id
        String serviceNo = null;
        // serviceno is read from this bundle only, so it is null when the key is absent;
        // mUIData.serviceNo below holds the merged value.
        if (changes.containsKey("serviceno")) {
            serviceNo = changes.getString("serviceno");
        }

        // Opens the trailer wizard when autodetect is on and either it was off before this update
        // with no non-empty serviceno in the bundle, or the merged serviceNo is empty. Example:
        // off before, on now, no serviceno key, so it opens. On before with serviceNo "", it opens
        // again. On before with serviceNo "12", only the label changes.
        if (changes.containsKey("trailerDetect"))
        {
            // Simplistic model of when to change MainActivity display to automatically take
            // the driver to the 'Trailer Service' Wizard.
            boolean trailerAutodetect = mUIData.isTrailerAutodetect ();
            if (trailerAutodetect) {

                mTv_trailerlabel.setText (getString (R.string.trailer_detected));

                // Has trailer autodetect "gone on" or went from "gone off" to trailer ID number key in?
                if ((!oldTrailerAutodetect && (serviceNo == null || serviceNo.isEmpty())) ||
                        (mUIData.serviceNo.isEmpty())) {
                    // homeTrailer still requires a connection and a driver, so this call may do
                    // nothing.
                    homeTrailer (mBtn_trailer);
                }

            } else {
                mTv_trailerlabel.setText(getString(R.string.trailerservice));
            }
        }

        // onRoad true shows public access on green; false shows private access on orange.
        if (changes.containsKey("onRoad"))
        {
            if (mUIData.onRoad)
            {
                mBtn_ifta.setText (R.string.publicaccess);
                mBtn_ifta.setBackgroundResource(R.drawable.ifta_green);
            }
            else
            {
                mBtn_ifta.setText (R.string.privateaccess);
                mBtn_ifta.setBackgroundResource(R.drawable.ifta_orange);
            }
        }

        if (changes.containsKey("hosState"))
        {
            updateHosUI (this.mUIData.hosState);
        }

        if (changes.containsKey("drivingTime"))
        {
            // Both remaining times are formatted by DataStore.formatTimeRemaining from the merged
            // mUIData values, not from the bundle.
            value = DataStore.formatTimeRemaining (mUIData.drivingTimeRemaining);
            mTv_hosrow1time.setText (value);
        }

        if (changes.containsKey("onDutyTime"))
        {
            value = DataStore.formatTimeRemaining (mUIData.onDutyTimeRemaining);
            mTv_hosrow2time.setText (value);
        }

        if (changes.containsKey("summaryPending"))
        {
            // mUIData already updated from changes
            value = (mUIData.summaryPending ? "* " : "") + r.getString(R.string.drivetime);
            // A pending summary puts an asterisk before both row labels, so the drive-time label
            // becomes "* " plus its string.
            mTv_hosrow1.setText(value);
            value = (mUIData.summaryPending ? "* " : "") + r.getString(R.string.ondutytime);
            mTv_hosrow2.setText(value);
        }

        if (changes.containsKey("connected"))
        {
            // Cancel the not-connected notification once connected and rebuild
            // the navigation drawer.
            if (mUIData.isConnected)
            {
                // Only a change to connected true cancels notification 1; a change to false leaves
                // it alone, and it is setStaleData in onPause that posts it.
                cancelNotification (1);
            }
            needNavUpdate = true;
        }

        if (changes.containsKey("loginState")) {

            // loginState comes straight from the bundle and is used as an index, so it must lie
            // inside the array; 0 through 6 hold localized text.
            int loginState = changes.getInt("loginState");
            String txt = LoginStateText[loginState];

            mBtn_driverLogin.setText(txt);
        }

        // Could either name only or employee ID and name
        if (changes.containsKey("empName")) {

            value = mUIData.empName;
            // An empty name leaves the previous driver text in place.
            if (!value.isEmpty()) {

                mTv_driverid.setText(value);
            }
        }

        // Employee ID/Name in
        if (changes.containsKey("empID"))
        {
            // Runs after the empName block, so when both keys arrive the driver field ends with
            // employeeName() or the no-driver text. An empty empID clears the HOS rows and shows
            // the no-driver text in the status field; a driver fills the label, the row names and
            // both remaining times.
            needNavUpdate = true;
            if (mUIData.empID.isEmpty())
            {
                mTv_driverid.setText(mNoDriverStr);
                mTv_hosstate.setText(mNoDriverStr);
                mTv_hoslabel.setText("");
                mTv_hosrow1.setText("");
                mTv_hosrow2.setText("");
                mTv_hosrow1time.setText("");
                mTv_hosrow2time.setText("");
            }
            else
            {
                mTv_driverid.setText(mUIData.employeeName());

                // Displaying hours-of-service time remaining
                mTv_hoslabel.setText (mContext.getString (R.string.timeremaining));
                value = (mUIData.summaryPending ? "* " : "") + r.getString(R.string.drivetime);
                mTv_hosrow1.setText(value);
                value = (mUIData.summaryPending ? "* " : "") + r.getString(R.string.ondutytime);
                mTv_hosrow2.setText(value);

                value = DataStore.formatTimeRemaining(mUIData.drivingTimeRemaining);
                mTv_hosrow1time.setText(value);

                value = DataStore.formatTimeRemaining(mUIData.onDutyTimeRemaining);
                mTv_hosrow2time.setText(value);
            }
        }

        // Switch state updates
        boolean ignNeedUpdate = false;
        int visible;
        boolean checked;
        boolean enabled;
        if (changes.containsKey ("appState"))
        {
            // appState 0 shows the services switch unchecked and enabled, 1 shows it checked and
            // enabled, and any other value hides and disables it.
            visible = View.INVISIBLE;
            checked = false;
            enabled = false;
            ignNeedUpdate = true;
            if (mUIData.appState == 0)
            {
                visible = View.VISIBLE;
                checked = false;
                enabled = true;
            }
            else if (mUIData.appState == 1)
            {
                visible = View.VISIBLE;
                checked = true;
                enabled = true;
            }

            mSw_services.setVisibility(visible);
            mSw_services.setChecked(checked);
            mSw_services.setEnabled(enabled);
        }

        // ignNeedUpdate is set only in the appState branch above, so the ignition switch is
        // refreshed only when appState is in the bundle, using the merged ignState. Example:
        // appState 1 with ignState 0 gives a visible, unchecked, enabled switch; appState 0 with
        // ignState 1 gives a visible, checked, disabled one.
        if (changes.containsKey ("appState") || ignNeedUpdate)
        {
            visible = View.INVISIBLE;
            checked = false;
            enabled = false;
            if (mUIData.ignState == 0)
            {
                visible = View.VISIBLE;
                checked = false;
                enabled = true;
            }
            else if (mUIData.ignState == 1)
            {
                visible = View.VISIBLE;
                checked = true;
                enabled = true;
            }

            // Deenergize the ignition switch if the LansatorAPI is powered down
            if (mUIData.appState != 1)
            {
                enabled = false;
            }

            mSw_ignition.setVisibility(visible);
            mSw_ignition.setChecked(checked);
            mSw_ignition.setEnabled(enabled);
        }
        // Disable all buttons while the vehicle is moving
        if (mUIData.isMoving ())
        {
            // Runs on every update while moving, whatever keys changed, so the home buttons and
            // drawer stay disabled and the drawer is closed again.
            mBtn_driverLogin.            setEnabled (false);
            mBtn_hosstate.              setEnabled (false);
            mBtn_ifta.                  setEnabled (false);
            mBtn_trailer.                setEnabled (false);
            mDrawer.                    setEnabled (false);
            mDrawer.closeDrawers ();

            // Tell the server to issue a PREV_EMP_DROVE if the driver drove the tractor
            if (!mUIData.prevempdrove)
            {
                // Sent on each update while moving until mUIData.prevempdrove turns true, carrying
                // the current empID.
                Messenger messenger = mHandler.getServiceMessenger();
                if (messenger != null)
                {
                    Bundle b = null;
                    Message msg = null;
                    b = new Bundle(2);
                    b.putBoolean ("dvirPrevEmpDrove", true);
                    b.putString("prevEmpID", mUIData.empID);
                    msg = Message.obtain(null, IService.MSG_UPDATE);

                    msg.setData (b);
                    try
                    {
                        messenger.send(msg);
                    }
                    catch (RemoteException e)
                    {
                        Log.e (TAG, String.format ("onUpdate: dvir previous emp drove, err=%s",
                                e.getLocalizedMessage()));
                    }
                }
            }
        }
        else
        {
            // Re-enables the buttons and drawer on every update while the vehicle is stopped.
            mBtn_driverLogin.setEnabled(true);
            mBtn_hosstate.setEnabled(true);
            mBtn_ifta.setEnabled(true);
            mBtn_trailer.setEnabled(true);
            mDrawer.setEnabled(true);
        }

        if (needNavUpdate && mNavigationDrawerFragment != null && mDrawer != null)
        {
            // Rebuilt after the widgets, so getWizardNames sees the final empID and navigationCmds
            // matches the new labels.
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawer, getWizardNames(mUIData));
        }

        if (mUIData.isConnected) {
            // Shown on every update while connected, not only on the change to connected.
            Toast.makeText(mContext, "Waysmart Connected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only while mUIData says connected: it posts notification 1 and shows the not-connected
     * truck text. mUIData itself is not changed, so isConnected stays true until an update says
     * otherwise.
     */
    public void setStaleData ()
    {
        if (mUIData.isConnected)
        {
            showNotification (1, "Not Connected", "The Tablet is not connected to the Waysmart Connect Network", false);
            mTv_truckno.setText(mContext.getString (R.string.notconnected));
        }
    }

    /**
     * Builds a notification whose tap and both actions reopen MainActivity through one
     * PendingIntent, and posts it under notificationId, so a second call with the same id replaces
     * the first. The id also appears as the notification number, and sound adds the default
     * notification tone.
     */
    public void showNotification (int notificationId,
                                  String title,
                                  String text,
                                  boolean sound)
    {
        Intent intent = new Intent (mContext, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity (mContext, 0, intent, 0);

        Notification notification = new Notification.Builder(mContext)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .addAction (R.mipmap.ic_launcher, "View", pIntent)
                .addAction (0, "Remind", pIntent)
                .build();


        // Shows the notification id as the notification's number
        notification.number = notificationId;

        if (sound) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.sound = soundUri;

        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify (notificationId, notification);
    }

    // Valid ids: 1=Waysmart Connect Network is absent
    public void cancelNotification (int notificationId)
    {
        if (Context.NOTIFICATION_SERVICE != null) {
            String ns = Context.NOTIFICATION_SERVICE;
            // Cancels through the application context's NotificationManager; the id must match the
            // one given to showNotification.
            NotificationManager nMgr = (NotificationManager) mContext.getApplicationContext().getSystemService(ns);
            nMgr.cancel (notificationId);
        }
    }

    /**
     * Forwards a path and body to the service as a message with what set to 1; without a service
     * Messenger it only logs.
     */
    public void internalCmd (String path, String body) {

        Messenger messenger = mHandler.getServiceMessenger();
        if (messenger != null) {

            Bundle b = new Bundle(2);
            b.putString ("path", path);
            b.putString ("body", body);
            Message msg = Message.obtain (null, 1);
            msg.setData (b);
            try
            {
                messenger.send(msg);
            }
            catch (RemoteException e)
            {
                Log.e (TAG, String.format ("internalCmd: send update failed, err=%s",
                        e.getLocalizedMessage()));
            }
        } else {
            Log.e (TAG, "internalCmd: encountered a null Messenger");
        }
    }

    // Builds the navigation drawer labels and fills navigationCmds with the matching commands.
    private String[] getWizardNames (UIData uiData)
    {
        // Both lists grow in the same order, so label i and command i always match. The first
        // entry is Login when uiData has no empID and Logout otherwise, and the other ten follow
        // in a fixed order, giving 11 entries at positions 0 to 10. Example with a driver:
        // position 0 is Logout (1), position 4 is Check Hours (5), position 10 is About (11).
        List<String> wizardNameList = new LinkedList<>();
        List<Integer> wizardCmdList = new LinkedList<>();

        // Add the login or logout name in the first item in the nav drawer.
        if (uiData.empID.isEmpty ())
        {
            wizardNameList.add(navigationItems[Wizard_Login].label);
            wizardCmdList.add(navigationItems[Wizard_Login].cmd);
        }
        else
        {
            wizardNameList.add (navigationItems[Wizard_Logout].label);
            wizardCmdList.add(navigationItems[Wizard_Logout].cmd);
        }
        wizardNameList.add (navigationItems[Wizard_Hosstate].label);
        wizardCmdList.add(navigationItems[Wizard_Hosstate].cmd);

            wizardNameList.add(navigationItems[Wizard_Hoslog].label);
            wizardCmdList.add(navigationItems[Wizard_Hoslog].cmd);
        wizardNameList.add (navigationItems[Wizard_Haulinfo].label);
        wizardCmdList.add(navigationItems[Wizard_Haulinfo].cmd);
        wizardNameList.add (navigationItems[Wizard_Checkhours].label);
        wizardCmdList.add(navigationItems[Wizard_Checkhours].cmd);

            wizardNameList.add (navigationItems[Wizard_Occupants].label);
            wizardCmdList.add(navigationItems[Wizard_Occupants].cmd);

          wizardNameList.add(navigationItems[Wizard_Inspection].label);
          wizardCmdList.add(navigationItems[Wizard_Inspection].cmd);

        wizardNameList.add(navigationItems[Wizard_Addfuel].label);
        wizardCmdList.add(navigationItems[Wizard_Addfuel].cmd);

            wizardNameList.add (navigationItems[Wizard_Driverkiosk].label);
            wizardCmdList.add(navigationItems[Wizard_Driverkiosk].cmd);
             wizardNameList.add (navigationItems[Wizard_Forms].label);
            wizardCmdList.add(navigationItems[Wizard_Forms].cmd);

        wizardNameList.add(navigationItems[Wizard_About].label);
        wizardCmdList.add(navigationItems[Wizard_About].cmd);

        // navigationCmds is replaced here as a side effect, so drawer clicks are read against the
        // labels built by the latest call.
        navigationCmds = wizardCmdList.toArray(new Integer[0]);

        return (wizardNameList.toArray(new String[0]));
    }

    /**
     * Created on the main thread in onCreate, so handleMessage runs on that thread and can update
     * views directly.
     */
    public class BaseHandler extends Handler
    {
        // Server's Messenger to send messages to
        private Messenger mServiceMessenger = null;

        /**
         * Null until an MSG_FROM_SERVER message carrying a messenger key arrives; the send paths
         * check it before sending.
         */
        public Messenger getServiceMessenger ()
        {
            return (mServiceMessenger);
        }

        // ---------------------------------------------------------
        // handleMessage
        //
        // Message types that can flow into the MainActivity from IService
        // are all handled here.
        // ---------------------------------------------------------
        @Override
        public void handleMessage (Message msg)
        {
            Bundle b = msg.getData ();
            LansatorParcelable parcelable = null;
            CmdResult result;

            // Common to every MessageType
            if (b != null && b.containsKey("data")) {
                // The data parcelable is read before the switch, but only the MSG_DATA_RESULT case
                // looks at it.
                parcelable = b.getParcelable("data");
            }

            switch (msg.what)
            {
                case DataStore.MSG_DATASTORE_FULL:
                case DataStore.MSG_DATASTORE_UPDATE:
                case DataStore.MSG_DATASTORE_PASSTHROUGH:
                    // Empty bundles are ignored, so onUpdate runs only when there is something to
                    // merge.
                    if (b != null && b.size() > 0)
                    {
                        onUpdate (b);
                    }
                    break;

                case IService.MSG_FROM_SERVER:

                    // The server hands over its private Messenger instance to
                    // send commands to.
                    if (b != null && b.size () > 0)
                    {
                        if (b.containsKey("messenger"))
                        {
                            // The new Messenger replaces any earlier one, and the same bundle
                            // still goes through onUpdate.
                            mServiceMessenger = (Messenger) b.get("messenger");
                        }
                        onUpdate(b);
                    }
                    break;

                case IService.MSG_FINISH:
                    Log.i (TAG, "Finish received");
                    // Closes this activity when the service asks it to.
                    finish();
                    break;

                case DataStore.MSG_DATA_RESULT:
                    if (parcelable != null) {

                        result = (CmdResult) parcelable;
                    }
                    break;

                // Unlike the other data cases this one calls onUpdate without an empty check, then
                // tries to open the trailer programming wizard, which still needs a driver and a
                // stopped vehicle.
                case DataStore.MSG_DATA_PROGRAM_TRAILER:
                    // Apply the update, then open the trailer programming wizard
                    onUpdate (b);
                    programTrailer (mBtn_trailer);
                    break;

                default:
                    Log.e (TAG, String.format ("handle unknown message, what=%d", msg.what));
                    break;
            }
        }
    }

    /**
     * Minimal fragment that inflates fragment_main; newInstance stores the section number in its
     * arguments.
     */
    public static class PlaceholderFragment extends Fragment
    {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber)
        {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView ( LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState )
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View rootView = inflater.inflate (R.layout.fragment_main, container, false);
            return rootView;
        }


        @Override
        public void onAttach (Activity activity)
        {
            super.onAttach(activity);
        }
    }
}
