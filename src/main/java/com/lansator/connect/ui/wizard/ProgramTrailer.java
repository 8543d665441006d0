/*
 * Runs a one-page wizard that takes a new trailer ID twice, sends it as a PROGRAM_TRAILER command,
 * and follows the programming state until the activity closes. onComplete checks the two entries
 * and, when they match, posts the command and starts the timer. Every state change goes to the
 * hosting WizardActivity as a Bundle through updateTrailerState. The state index is kept in
 * mUIData, so onComplete, onUpdate, onNextButton, onCmdResult and updateButtons all read the same
 * value. onUpdate handles the timeout, PROGRAMMED, FAILED and READY_TO_CLOSE. It also refreshes
 * the bottom-bar buttons that updateBottomBar stored.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import com.google.gson.Gson;
import com.lansator.commands.Cmd;
import com.lansator.commands.CmdResult;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.service.DataStore;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.TwoTextFieldPageWithResult;

import java.util.ArrayList;
import java.util.List;

public class ProgramTrailer extends AbstractWizardModel {
    private static final String TAG = "lansatorConnect";
    /**
     * The timeout is tested only inside onUpdate, so it fires on the first update that arrives
     * after this interval, not exactly when the interval ends.
     */
    private static final int PROGRAMMING_TIMEOUT = 20000;   // 20 second wait for programming
    /**
     * Delay before READY_TO_CLOSE is posted once PROGRAMMED is seen, so the success state stays on
     * screen before the activity finishes.
     */
    public static final int CLOSE_TIMEOUT = 5000;           // 5 second wait before closing the activity
    /**
     * Set when the command is posted. A value of 0 means no round is being timed, and the timeout
     * check in onUpdate requires it to be non-zero.
     */
    private long mStartTime;
    private boolean mInProgress = false;
    /**
     * The buttons come from updateBottomBar and stay null until it runs. Until then updateButtons
     * only logs an error.
     */
    private Button mPrevBtn = null;
    private Button mNextBtn = null;

    public ProgramTrailer(final Context context, final Gson gson, final UIData uiData) {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList() {
        // Both fields use the same length limit and are forced to uppercase alphanumeric, so
        // onComplete can compare the two entries with a plain equals.
        Page programTrailerPage = new TwoTextFieldPageWithResult(this, mContext.getString(R.string.trailer_program_title))
                .addField(mContext.getString(R.string.trailer_new_id_field), "", true, false,
                        mContext.getResources().getInteger(R.integer.programmed_trailer_id_field_limit))
                .setUpperCaseText1(true)
                .setAlphanumericText1(true)
                .addField(mContext.getString(R.string.trailer_confirm_new_id_field), "", true, false,
                        mContext.getResources().getInteger(R.integer.programmed_trailer_id_field_limit))
                .setUpperCaseText2(true)
                .setAlphanumericText2(true);
        PageList pl = new PageList(programTrailerPage);
        return pl;
    }

    @Override
    public void onComplete(final List<Page> pageSequence) {
        Log.d(TAG, "ProgramTrailer:onComplete()");

        // make sure we are not already programming
        DataStore.ProgramTrailerIdState got = DataStore.ProgramTrailerIdState.lookupByIndex(mUIData.getProgramTrailerIdState());
        // Nothing happens when the trailer is already PROGRAMMED or PROGRAMMING, so completing
        // again cannot post a second command.
        if (!got.equals(DataStore.ProgramTrailerIdState.PROGRAMMED) &&
            !got.equals(DataStore.ProgramTrailerIdState.PROGRAMMING)){
            ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
            for (Page page : pageSequence) {
                page.getReviewItems(reviewItems);
            }

            // collect the new trailerId and its confirmation
            String trailerId = "";
            String trailerIdConfirm = "";
            for (ReviewItem item : reviewItems) {
                Log.d(TAG, String.format("\t%s=%s", item.getTitle(), item.getDisplayValue()));
                // Items are matched by their localized titles, so these strings must be the same
                // ones passed to addField in onNewRootPageList.
                if (item.getTitle().equals(mContext.getString(R.string.trailer_new_id_field))) {
                    trailerId = item.getDisplayValue().trim();
                } else if (item.getTitle().equals((mContext.getString(R.string.trailer_confirm_new_id_field)))) {
                    trailerIdConfirm = item.getDisplayValue().trim();
                }
            }

            // Example: "AB12" and " AB12 " both trim to "AB12" and match. A field that is empty
            // after trimming gives ILLEGALID, and "AB12" against "AB13" gives NOTMATCH.
            if (trailerId.isEmpty() || trailerIdConfirm.isEmpty()) {
                got = DataStore.ProgramTrailerIdState.ILLEGALID;
            } else if (!trailerId.equals(trailerIdConfirm)) {
                got = DataStore.ProgramTrailerIdState.NOTMATCH;
            } else {
                // FAILED here only means nothing was posted because there is no connection. A
                // rejection by the trailer arrives later through onCmdResult.
                boolean success = sendProgramTrailerCmd(trailerId);             // send dongle the new trailerId
                if (success) {
                    got = DataStore.ProgramTrailerIdState.PROGRAMMING;
                    mStartTime = System.currentTimeMillis();
                    mInProgress = true;
                } else {
                    got = DataStore.ProgramTrailerIdState.FAILED;
                }
            }
            // Every branch publishes its resulting state, including the two validation errors.
            updateTrailerState(got);
        }
    }
    private boolean sendProgramTrailerCmd(final String trailerId) {
        // validate if the API router is available locally
        boolean sent = false;
        // Without a connection the method returns false, and onComplete records FAILED.
        if (!mUIData.isConnected) {
            // we are not connected 'directly' to the Lansator network, so pointless trying to talk directly to the data source
            Log.d(TAG, "Not connected to Lansator network");
        } else {
            int port = IService.SERVER_PORT;
            String uri = "/iv/cmd";
            String postUrl = mUIData.localIP;
            // The command holds the trailer ID together with mUIData.localIP and
            // IService.SERVER_PORT, and the shared Gson turns it into JSON.
            Cmd dCmd = new Cmd(Cmd.PROGRAM_TRAILER, trailerId, postUrl, port);
            String postData = mGson.toJson(dCmd);
            Command cmd = new Command(uri, postData);

            // The POST goes to mUIData.ivmmIP on port 8080. The trailerfailed string is handed to
            // PostCmd.
            PostCmd postCmd = new PostCmd(mUIData.ivmmIP, 8080, mContext.getString(R.string.trailerfailed));
            postCmd.execute(cmd);
            // True once execute has been called. It does not mean the ID was accepted.
            sent = true;
        }
        return sent;
    }

    private void updateTrailerState(final DataStore.ProgramTrailerIdState state) {
        // Only the enum index is sent, under "programTrailerIdState", the same name the state is
        // read back through mUIData.
        Bundle changes  = new Bundle(1);
        changes.putInt("programTrailerIdState", state.getIndex());
        // The context must be the WizardActivity itself, otherwise the cast throws
        // ClassCastException.
        WizardActivity wiz = (WizardActivity)mContext;
        wiz.onUpdate(changes);
    }

    @Override
    public void onUpdate(final Bundle changes) {
        // The base class handles the changes first. The checks below then read state from mUIData.
        super.onUpdate(changes);
        // check for timeout
        long now = System.currentTimeMillis();
        // Example: if mStartTime is 100000 and an update comes at 120001, then 120001 - 20000 =
        // 100001 > 100000, so TIMEOUT is posted.
        if (mInProgress && mStartTime != 0 && now - PROGRAMMING_TIMEOUT > mStartTime) {
            // Even with a delay of 0 the state change goes through the Handler, so it runs after
            // this onUpdate returns.
            finalizeProgramming(DataStore.ProgramTrailerIdState.TIMEOUT, 0);
        }
        // check for success
        DataStore.ProgramTrailerIdState got = DataStore.ProgramTrailerIdState.lookupByIndex(mUIData.getProgramTrailerIdState());
        if (got.equals(DataStore.ProgramTrailerIdState.PROGRAMMED)) {
            finalizeProgramming(DataStore.ProgramTrailerIdState.READY_TO_CLOSE, CLOSE_TIMEOUT);    // wait a few seconds before closing
        }
        // check for failed
        if (got.equals(DataStore.ProgramTrailerIdState.FAILED)) {
            // Stops the timer so that a failed round cannot later be reported as TIMEOUT.
            mStartTime = 0;
            mInProgress = false;
        }

        if (got.equals(DataStore.ProgramTrailerIdState.READY_TO_CLOSE)) {
            WizardActivity wiz = (WizardActivity)mContext;
            wiz.finish();
        }

        // check for trailer detect
        if (changes.containsKey("trailerDetect")) {
            // A trailerDetect change refreshes the buttons even when the programming state has not
            // changed.
            updateButtons();
        }
    }
    /**
     * The flags are cleared at once, but the new state is posted later. new Handler() binds to the
     * calling thread's Looper, so this must run on a thread that has one.
     */
    private void finalizeProgramming(final DataStore.ProgramTrailerIdState newState, final long postTimeout) {
        mStartTime = 0;
        mInProgress = false;
        final DataStore.ProgramTrailerIdState finalizedState = newState;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTrailerState(finalizedState);
            }
        }, postTimeout);
    }

    @Override
    public boolean onNextButton(final Page currentPage) {
        boolean ret = true;
        List<Page> pages = getCurrentPageSequence();
        // The sequence has a single page, so Next on it is allowed only after the state reads
        // PROGRAMMED.
        if (currentPage.equals(pages.get(pages.size()-1))) {
            DataStore.ProgramTrailerIdState got = DataStore.ProgramTrailerIdState.lookupByIndex(mUIData.getProgramTrailerIdState());
            ret = got.equals(DataStore.ProgramTrailerIdState.PROGRAMMED);
        }
        return ret;
    }

    @Override
    public void onCmdResult(CmdResult cmdResult) {
        // result of the program trailer id command
        if(cmdResult.getCmd() == Cmd.PROGRAM_TRAILER) {
            if (cmdResult.isSuccess()) {
                updateTrailerState(DataStore.ProgramTrailerIdState.PROGRAMMED);
            } else {
                updateTrailerState(DataStore.ProgramTrailerIdState.FAILED);
            }
            updateButtons();
        }
    }

    @Override
    public boolean updateBottomBar(Page page, Button previous, Button next) {
        // The buttons are kept for later refreshes from onCmdResult and onUpdate. This method
        // always returns false.
        boolean allowUpdate = false;
        mPrevBtn = previous;
        mNextBtn = next;

        updateButtons();
        return allowUpdate;
    }
    private void updateButtons() {
        if (mPrevBtn != null && mNextBtn != null) {
            DataStore.ProgramTrailerIdState got = DataStore.ProgramTrailerIdState.lookupByIndex(mUIData.getProgramTrailerIdState());
            // PROGRAMMED relabels Next to main menu and enables it. FAILED enables it and keeps
            // the labels. PROGRAMMING disables it. Any other state resets the labels to cancel and
            // program without changing whether the buttons are enabled.
            if (got.equals(DataStore.ProgramTrailerIdState.PROGRAMMED)) {
                mNextBtn.setText(R.string.mainmenu);
                mNextBtn.setEnabled(true);
            } else if (got.equals(DataStore.ProgramTrailerIdState.FAILED)) {
                mNextBtn.setEnabled(true);
            } else if (got.equals(DataStore.ProgramTrailerIdState.PROGRAMMING)) {
                mNextBtn.setEnabled(false);
            } else {
                mPrevBtn.setText(R.string.cancel);
                mNextBtn.setText(R.string.program);
            }
        } else {
            Log.e(TAG, "ProgramTrailer: updateButtons: button pointers are null");
        }
    }
}
