package com.lansator.connect.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.lansator.commands.CmdResult;
import com.lansator.connect.R;
import com.lansator.connect.service.DataStore;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.wizard.PageFragmentCallbacks;
import com.lansator.connect.ui.wizard.StepPagerStrip;
import com.lansator.connect.ui.wizard.fragment.ReviewFragment;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.ModelCallbacks;
import com.lansator.connect.ui.wizard.model.Page;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/*****************************************************************************
 * WizardActivity hosts a paged wizard and relays service updates to its model
 *
 ****************************************************************************/
public class WizardActivity extends FragmentActivity implements PageFragmentCallbacks, ModelCallbacks, ReviewFragment.Callbacks {

    private static final String LOG = "lansatorConnect";

    public static final String ARG_WIZARD_NAME =                    // wizard name
            "wizardName";
    public static final String ARG_MODEL =                          // wizard model
            "model";
    public static final String ARG_MESSENGER =                      // messenger
            "messenger";
    public static final String ARG_UIDATA =                         // current ui data
            "uidata";

    private        String                  mWizardName;              // wizard name
    private        AbstractWizardModel     mWizardModel =    null;   // Wizard state model
    private        Handler                 mHandler =        null;   // handler to process messages
    private        Messenger               mMessenger =      null;   // this messenger for service msgs
    private        ViewPager               mPager =          null;   // Controls whats on the screen
    private        ScreenSlidePagerAdapter mPagerAdapter =   null;   // prev page, next page, submit
    private        List<Page>              mCurrentPageSequence =null;// curr list of pages in wizModel
    private        StepPagerStrip          mStepPagerStrip = null;   // page step indicator
    private        Button                  mNextButton =     null;   // click to move to next page
    private        Button                  mPrevButton =     null;   // click to move to prev page
    private        Messenger               mServiceMessenger=null;
    private        UIData                  mUIData =         null;   // UI data
    private        Gson                    mGson =           new Gson();

    //------------------------------------------------------
    /*****************************************************************************
     * Create the Wizard.
     * @param m name of the Wizard's model class to create
     ****************************************************************************/
    private AbstractWizardModel createWizard(String m, UIData d) {
        AbstractWizardModel    model = null;
        try {
            Class<?> clazz = Class.forName(m);
            if (clazz == null) {
                Log.d(LOG, "WizardActivity: clazz is null");
            }
            // The model class must offer a public constructor taking (Context, Gson, UIData). Any
            // reflection failure is printed, and null is returned.
            Constructor<?> ctor = clazz.getConstructor(Context.class, Gson.class, UIData.class);
            model = (AbstractWizardModel) ctor.newInstance( this, mGson, d );

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (InstantiationException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return model;
    }

    //------------------------------------------------------
    /*****************************************************************************
     * Called when the activity is first created.
     * @param savedInstanceState Bundle with the view model's state
     ****************************************************************************/
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // draw the screen
        setContentView( R.layout.activity_wizard );

        // establish the stored model
        Bundle    b = savedInstanceState;

        // Saved state takes precedence over the intent extras, so a recreated activity uses the
        // values stored by onSaveInstanceState.
        if ( b == null ) {
            b = getIntent().getExtras();
        }
        if ( b != null ) {
            if ( b.containsKey( ARG_WIZARD_NAME ) ) {
                mWizardName = b.getString( ARG_WIZARD_NAME );
            }

            if ( b.containsKey( ARG_MESSENGER) ) {
                mServiceMessenger = b.getParcelable( ARG_MESSENGER);
            }

            if ( b.containsKey( ARG_UIDATA)) {
                mUIData = b.getParcelable( ARG_UIDATA );
            }
        }

        if ( mUIData == null ) {
            Log.w( LOG, "WizardActivity: UIData is null" );
            mUIData = new UIData();
        }

        // The wizard name is mandatory, and the activity cannot start without it.
        if ( mWizardName == null ) {
            throw new IllegalArgumentException( "Must specify a Wizard name when starting WizardActivity" );
        }

        mWizardModel = createWizard( mWizardName, mUIData);

        //if we were previously shut down, the state is kept in the wizard
        if( savedInstanceState != null && savedInstanceState.containsKey( ARG_MODEL ) ) {

            // Saved model state is applied only on recreation and never from the intent extras.
            mWizardModel.load( savedInstanceState.getBundle( ARG_MODEL ) );
        }

        mHandler = new MsgHandler();
        mMessenger = new Messenger(mHandler);

        mWizardModel.registerListener( this );
        mPagerAdapter = new ScreenSlidePagerAdapter( getSupportFragmentManager() );
        mPager = (ViewPager) findViewById( R.id.wiz_pager );
        mPager.setAdapter( mPagerAdapter );
        mStepPagerStrip = (StepPagerStrip) findViewById( R.id.wiz_strip );
        mStepPagerStrip.setOnPageSelectedListener( new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected( int position ) {

                // A tap on the strip is clamped to the last pageable page, so it cannot jump
                // beyond the cutoff.
                position = Math.min( mPagerAdapter.getCount() - 1, position );
                if( mPager.getCurrentItem() != position ) {
                    mPager.setCurrentItem( position );
                }
            }
        } );

        mPager.setOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected( int position ) {

                mStepPagerStrip.setCurrentPage( position );
                updateBottomBar();
            }
        } );

        mNextButton = (Button) findViewById( R.id.wiz_next_button );
        mPrevButton = (Button) findViewById( R.id.wiz_prev_button );
        mNextButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                int curPos = mPager.getCurrentItem();

                // The last page is judged against the full page sequence, not the adapter count. A
                // page below the cutoff is therefore never treated as the submit page.
                if( curPos == mCurrentPageSequence.size() - 1 ) {  //last page, so submit
                    // trigger post-processing
                    mWizardModel.onComplete( mWizardModel.getCurrentPageSequence() );

                    // onComplete runs before onNextButton on the last page. The activity closes
                    // only when onNextButton accepts the page.
                    if ( mWizardModel.onNextButton( mCurrentPageSequence.get( curPos ) ) ) {
                        finish();
                    }
                }

                else if( mWizardModel.onNextButton( mCurrentPageSequence.get( curPos ) ) ) {   // do wizard specific processing for next button
                     // The pager advances only when the model accepts the current page.
                     mPager.setCurrentItem( curPos + 1 );
                }
            }
        } );

        mPrevButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                int curPos = mPager.getCurrentItem();
                // The model is told about the back press before the first-page check, so it also
                // sees the press that cancels the wizard.
                mWizardModel.onPrevButton( mCurrentPageSequence.get( curPos) );

                if ( curPos == 0 ) {          //on the first page, cancel is cancel
                        finish();
                        return;
                }

                mPager.setCurrentItem( curPos - 1 );    //one back
            }
        } );

        onPageTreeChanged();
        updateBottomBar();
        ActionBar actionBar = getActionBar();
        if ( actionBar != null ) {
            actionBar.setTitle( R.string.app_name );
        }
    }

    //------------------------------------------------------
    /*****************************************************************************
     * WizardActivity: when resuming, subscribe to data changes
     ****************************************************************************/
    @Override
    protected void onResume() {
        super.onResume();

        // subscribe to data changes
        Intent intentSubscribe = new Intent(getApplicationContext(), IService.class);
        // mMessenger is passed to the service so its updates reach MsgHandler while the activity
        // is in the foreground.
        intentSubscribe.putExtra( ARG_MESSENGER, mMessenger);
        intentSubscribe.putExtra( "who", "WizardActivity" );

        startService(intentSubscribe);
    }

    //------------------------------------------------------
    /*****************************************************************************
     * WizardActivity: when pausing, unsubscribe from data changes
     ****************************************************************************/
    @Override
    protected void onPause() {
        super.onPause();

        // unsubscribe to data changes
        DataStore.unsubscribe( mServiceMessenger );
    }

    //------------------------------------------------------
    /*****************************************************************************
     * Called when the activity is about to be destroyed.
     * Store the model with all the states.
     * @param outState Bundle to hold the state for restoration on restart
     ****************************************************************************/
    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );

        // The service messenger is not saved here. After a recreation it stays null until a
        // live-data update carries a new one.
        outState.putString( ARG_WIZARD_NAME, mWizardName );
        outState.putBundle( ARG_MODEL, mWizardModel.save() );
        outState.putParcelable( ARG_UIDATA, mUIData);
    }

    //------------------------------------------------------
    /*****************************************************************************
     * Handles the messages sent by the service
     ****************************************************************************/
    public class MsgHandler extends Handler {

        @Override
        public void handleMessage( Message msg ) {
            Bundle    b = msg.getData();      // the data they sent to us

            switch ( msg.what ) {

                // data updates
                case DataStore.MSG_DATASTORE_FULL:
                case DataStore.MSG_DATASTORE_UPDATE:
                case DataStore.MSG_DATASTORE_PASSTHROUGH:
                case IService.MSG_FROM_SERVER:
                    // Empty or missing bundles are not forwarded. Message codes not listed here
                    // are ignored.
                    if ( b != null &&  b.size() > 0 ) {
                        onUpdate(b);
                    }
                    break;

                // command result
                case DataStore.MSG_DATA_RESULT:
                    Log.d( LOG, "WizardActivity: received MSG_DATA_RESULT");
                    if ( b != null && b.containsKey( "data") ) {
                        CmdResult cr = b.getParcelable( "data" );

                        // The result is dropped if it cannot be unpacked or no model exists.
                        if ( cr != null && mWizardModel != null ) {
                            Log.d( LOG, "WizardActivity: forwarding CmdResult to wizard ");
                            mWizardModel.onCmdResult( cr );
                        }
                    }
                    break;

            }
        }

    }

    //------------------------------------------------------
    /*****************************************************************************
     * received an update to LiveData
     * @param liveData  Bundle with the live data
     ****************************************************************************/
    @Override
    public void onUpdate( Bundle liveData ) {

        if ( liveData.containsKey( ARG_MESSENGER )) {
            // A messenger carried in live data replaces the one used by setValues and by onPause.
            mServiceMessenger = (Messenger) liveData.get( ARG_MESSENGER );
        }

        if ( mUIData != null ) {
            mUIData.applyChanges( liveData );
        }

        if ( mWizardModel != null ) {
            mWizardModel.onUpdate( liveData );
        }

        // As soon as the UI data reports moving, the wizard closes.
        if ( mUIData.isMoving() ) {
            finish();
        }
    }

    @Override
    public AbstractWizardModel onGetModel() {
        return mWizardModel;
    }

    @Override
    public void onEditScreenAfterReview( String pageKey ) {
    }

    @Override
    public void onPageDataChanged( Page page ) {

        if ( page.isRequired() ) {
            // Only a required page can move the cutoff, and the adapter is refreshed only when the
            // cutoff actually changed.
            if ( recalculateCutOffPage() ) {
                mPagerAdapter.notifyDataSetChanged();
                updateBottomBar();
            }
        }
    }

    @Override
    public void onPageTreeChanged() {

        // The sequence is refreshed first and the cutoff is recalculated before the strip and the
        // adapter are updated. This matters because getCount depends on both values.
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        mStepPagerStrip.setPageCount( mCurrentPageSequence.size() );
        mPagerAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    @Override
    public Page onGetPage( String key ) {

        Page    page = null;

        if ( mWizardModel != null ) {
            page = mWizardModel.findByKey( key );
            if ( page == null ) {
                Log.e( LOG, "WizardActivity: onGetPage(" + key + "): unable to find page for " + key );
            }
        } else {
            Log.e( LOG, "WizardActivity: onGetPage(" + key + "): mWizardModel is null" );
        }

        return page;
    }

    /**
     * Update the bottom bar buttons to reflect the current state of the wizard.
     * When we are on the last page, show the "submit" button, otherwise show the "next" button.
     * When pages are "cutoff" (that is, a required page is missing input),
     * then the next button is disabled on the cutoff page.
     */
    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        boolean lastPage = position == mCurrentPageSequence.size() - 1;

        // if there is button information for this page, continue
        if ( mWizardModel.updateBottomBar( mCurrentPageSequence.get( position ), mPrevButton, mNextButton ) ) {

            if ( lastPage ) {
                mNextButton.setText( R.string.btn_submit );
                mNextButton.setBackgroundResource( R.drawable.finish_background );

            } else {
                mNextButton.setText( R.string.btn_next );
                mNextButton.setBackgroundResource( R.drawable.selectable_item_background );
                // Next is disabled on the cutoff page itself, because the page after it is not
                // pageable yet.
                mNextButton.setEnabled( position != mPagerAdapter.getCutOffPage() );
            }

            if (position == 0 ) {
                mPrevButton.setText( R.string.btn_cancel );

            } else {
                mPrevButton.setText( R.string.btn_previous );
            }
        }
    }

    /**
     * Process through all the pages until we reach a "cutoff" page, a required page that doesn't yet have its data.
     * Returns true when the cutoff page changed.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size();
        // The cutoff is the index of the first required page that is not completed. It stays at
        // the sequence size when there is none.
        for ( int i = 0; i < mCurrentPageSequence.size(); i++ ) {
            Page page = mCurrentPageSequence.get( i );
            if ( page.isRequired() && !page.isCompleted() ) {
                cutOffPage = i;
                break;
            }
        }

        // Returns true only on a change, so callers can skip needless adapter refreshes.
        if ( mPagerAdapter.getCutOffPage() != cutOffPage ) {
            mPagerAdapter.setCutOffPage( cutOffPage );
            return true;
        }

        return false;
    }

    /**
     * Local repository that hosts each wizard page.
     * It supplies the Page-Fragments of the current page sequence as needed.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private int       mCutOffPage;
        private Fragment  mPrimaryItem;

        public ScreenSlidePagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int i ) {
            return mCurrentPageSequence.get( i ).createFragment();
        }

        @Override
        public int getItemPosition( Object object ) {
            // The fragment on screen is kept, so the page the user is editing is not torn down
            // while the cutoff or the tree changes.
            if ( object == mPrimaryItem ) {
                // Re-use the current fragment (its position never changes)
                return POSITION_UNCHANGED;
            }

            // POSITION_NONE makes notifyDataSetChanged drop and recreate every fragment except the
            // one on screen. This lets a changed page tree rebuild the pages next to the current
            // one.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem( ViewGroup container, int position, Object object ) {
            super.setPrimaryItem( container, position, object );
            // Remembered so getItemPosition can tell the visible fragment from the others.
            mPrimaryItem = (Fragment) object;
        }

        @Override
        public int getCount() {

            // Only the pages up to and including the cutoff page are pageable, so the user cannot
            // swipe past a required page that is still incomplete. For example, with 5 pages and
            // cutoff 2 the count is min(3, 5) = 3; with no incomplete page the cutoff equals the
            // size and all pages show. The count is 0 until the page sequence has been read.
            return mCurrentPageSequence == null ? 0 : Math.min( mCutOffPage + 1, mCurrentPageSequence.size() );
        }

        public void setCutOffPage( int cutOffPage ) {
            // A negative cutoff is stored as Integer.MAX_VALUE, which lifts the limit in getCount
            // so every page is shown.
            mCutOffPage = cutOffPage < 0 ? Integer.MAX_VALUE : cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }
    }

    public void setValues( Bundle vals, int msgType ) {

        // msgType becomes the message's what code, and vals is sent as its data.
        Message msg = Message.obtain( null, msgType);

        msg.setData( vals );

        try {
            // Without a service messenger the values are logged and discarded, not queued.
            if ( mServiceMessenger != null ) {
                mServiceMessenger.send( msg );

            } else {
                Log.e( LOG, "WizardActivity: setValues: null serviceMessenger" );
            }
        } catch ( RemoteException e) {
            Log.e( LOG, String.format( "setFieldValues(...), err=%s", e.getLocalizedMessage()) );
        }
    }
}
