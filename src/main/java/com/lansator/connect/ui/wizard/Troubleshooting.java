/*
 * Runs a password-protected service wizard that sends diagnostic commands and shows their replies.
 * The first page takes a numeric password, which onNextButton checks against a resource string.
 * The next page offers the TroubleshootingCmd labels. A plain command is posted as Gson JSON
 * through PostCmd to port 8080 of mUIData.ivmmIP as soon as it is chosen. The trailer command
 * first asks for a new ID twice and is sent only when both entries match. onCmdResult appends each
 * reply to the log page at the end of the current sequence and sets mFinished. updateBottomBar and
 * updateButtons keep the main-menu button disabled until that happens. Page titles are resolved in
 * onNewRootPageList, and the button handlers recognise pages by comparing against them.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;
import android.widget.Button;

import com.google.gson.Gson;
import com.lansator.commands.Cmd;
import com.lansator.commands.CmdResult;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.LogPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;
import com.lansator.connect.ui.wizard.model.TroubleshootingPage;
import com.lansator.connect.ui.wizard.model.TwoTextFieldPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Troubleshooting extends AbstractWizardModel
{
    /**
     * False while a sent command has no reply yet; onCmdResult sets it true, and each new send
     * resets it to false.
     */
    private boolean mFinished=false;
    /**
     * Captured by updateBottomBar so that onCmdResult can restyle the buttons later; updateButtons
     * only logs an error while they are still null.
     */
    private Button mPrevBtn=null;
    private Button mNextBtn=null;
    /**
     * These titles stay null until onNewRootPageList fills them, and onNextButton and onPrevButton
     * identify pages by comparing page titles with them.
     */
    private String LOG;
    private String PASSWORD;
    private String TROUBLESHOOTING;
    private String PROGRAMTRAILER_PAGE;
    
    
    /**
     * Each entry maps a list position to a Cmd id, a label resource, and whether the command needs
     * extra input before it is sent. Positions must follow declaration order. createBranchPage
     * lists the labels in values() order, and onNextButton turns the chosen position back into an
     * entry. For example, position 10 gives PROGRAM_TRAILER.
     */
    private enum TroubleshootingCmd
    {
        GET_SEATBELT_STATE(0, Cmd.GET_SEATBELT_STATE, R.string.getseatbeltstate, false),
        GET_IGNITION_STATE(1, Cmd.GET_IGNITION_STATE, R.string.getignitionstate, false),
        LOAD_EMU_FILE(2, Cmd.LOAD_EMU_FILE, R.string.loademulationfile, false),
        REQUEST_CONFIG(3, Cmd.REQUEST_CONFIG, R.string.requestconfiguration, false),
        SEND_CONFIG(4, Cmd.SEND_CONFIG, R.string.sendconfiguration, false),
        FORCE_SAT_NOTE(5, Cmd.FORCE_SAT_NOTE, R.string.testsatellite, false),
        TEST_GPRS(6, Cmd.TEST_GPRS, R.string.testgprs, false),
        CHECK_OBD_DATA(7, Cmd.CHECK_OBD_DATA, R.string.checkodbdata, false),
        PUT_SYSTEM_TO_SLEEP(8, Cmd.PUT_SYSTEM_TO_SLEEP, R.string.putsystemtosleep, false),
        REBOOT(9, Cmd.REBOOT, R.string.rebootsystem, false),
        /**
         * This is the only entry with userInput true, so it is the only command held back until
         * its input page is completed.
         */
        PROGRAM_TRAILER(10, Cmd.PROGRAM_TRAILER, R.string.trailer_program_title, true);
        
        private final int resId;
        private final int position;
        private final int cmdId;
        private final boolean userInput;
        
        private TroubleshootingCmd(int position, int cmdId, int resId, boolean userInput)
        {
            this.position = position;
            this.cmdId = cmdId;
            this.resId = resId;
            this.userInput = userInput;
        }
        
        public int getCmdId() { return cmdId; }
        public int getPosition() { return position; }
        public int getResId() { return resId; }
        public boolean isUserInput() { return userInput; }
        
        /**
         * This is a linear scan that returns null when no entry has the given position.
         */
        public static TroubleshootingCmd lookupByPosition(int position)
        {
            TroubleshootingCmd result = null;
            
            for (TroubleshootingCmd cmd : values())
            {
                if (position == cmd.getPosition())
                {
                    result = cmd;
                    break;
                }
            }
            
            return result;
        }
        
        /**
         * Returns the labels in declaration order, which is the order of the choices on the page.
         */
        public static List<Integer> getResIds()
        {
            List<Integer> resIds = new ArrayList<Integer>(values().length);
            
            for (TroubleshootingCmd cmd : values())
            {
                resIds.add(cmd.getResId());
            }
            
            return resIds;
        }
    }

    

    public Troubleshooting(Context context, Gson gson, UIData uiData)
    {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList()
    {
        // The titles are resolved from resources here, before any page exists, because they are
        // also the keys used to recognise pages in the button handlers.
        TROUBLESHOOTING = mContext.getString(R.string.troubleshooting);
        PASSWORD = mContext.getString(R.string.password);
        LOG = mContext.getString(R.string.troubleshootinglog);
        PROGRAMTRAILER_PAGE = mContext.getString(R.string.trailer_program_title);
        
        // The password page comes before the branch page, so no command can be chosen until the
        // password passes onNextButton.
        PageList pl = new PageList(new SingleTextFieldPage(this, PASSWORD).setPassword(true).setRequired(true).setNumeric(true),
                                    createBranchPage());
        return pl;
    }

    private Page createBranchPage()
    {
        TroubleshootingPage branchPage = new TroubleshootingPage(this, TROUBLESHOOTING);
        // getResIds builds a fresh list on each call, so the size used here and the list looped
        // over have the same contents.
        List<String> choices = new ArrayList<String>(TroubleshootingCmd.getResIds().size());
        for (Integer resId : TroubleshootingCmd.getResIds())
        {
            /*
             * each array element is exactly one choice
             */
            choices.add(mContext.getString(resId));
        }

        branchPage.setChoices(choices.toArray(new String[0]));
        // Plain commands go to a branch holding only a log page, and commands that need input go
        // to the trailer ID page followed by a log page.
        branchPage.addSelectionBranch(createSelectionBranch());
        branchPage.addUserInputBranch(createUserInputBranch());

        return branchPage;
    }    
   
    private PageList createSelectionBranch()
    {
        PageList selectionBranch = new PageList();
        LogPage logPage = new LogPage(this, LOG);
        selectionBranch.add(logPage);
        return selectionBranch;
    }

    private PageList createUserInputBranch()
    {
        PageList userInputBranch = new PageList();
        // Both ID fields are uppercase, alphanumeric and share one length limit from resources;
        // onNextButton only sends when the two entries are identical.
        Page programTrailerPage = new TwoTextFieldPage(this, PROGRAMTRAILER_PAGE)
                .addField(
                        mContext.getString(R.string.trailer_new_id_field), "",
                        true, false,
                        mContext.getResources().getInteger(R.integer.programmed_trailer_id_field_limit)).setUpperCaseText1(true)
                        .setAlphanumericText1(true)
                .addField(
                        mContext.getString(R.string.trailer_confirm_new_id_field), "",
                        true, false,
                        mContext.getResources().getInteger(R.integer.programmed_trailer_id_field_limit)).setUpperCaseText2(true)
                        .setAlphanumericText2(true);
        userInputBranch.add(programTrailerPage);
        LogPage logPage = new LogPage(this, LOG);
        userInputBranch.add(logPage);
        
        return userInputBranch;
    }

    private LogPage getLogPage()
    {
        // This relies on the current sequence ending with a LogPage, which is true for both
        // branches once a choice is made.
        return (LogPage) getCurrentPageSequence().get(getCurrentPageSequence().size()-1);
    }
    
    @Override
    public void onComplete(List<Page> pageSequence)
    {
        Log.d("fleetLink", "Troubleshooting: onComplete()");
        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();

        for (Iterator<Page> iter = pageSequence.iterator(); iter.hasNext();)
        {
            Page page = iter.next();
            page.getReviewItems(reviewItems);
        }

        for (Iterator<ReviewItem> iter = reviewItems.iterator(); iter.hasNext();)
        {
            ReviewItem item = iter.next();
            Log.d("fleetLink", String.format("\t%s=%s", item.getTitle(), item.getDisplayValue()));
        }
    }
    
    private void updateButtons(boolean finished)
    {
        if (mPrevBtn != null && mNextBtn != null)
        {
            // After a reply, the next button becomes an enabled main-menu button. Before a reply,
            // the previous button reads cancel and the next button stays disabled.
            if (finished)
            {
                mPrevBtn.setText(R.string.btn_previous);
                mNextBtn.setText(R.string.mainmenu);
                mNextBtn.setEnabled(true);
            }
            else
            {
                mPrevBtn.setText(R.string.cancel);
                mNextBtn.setText(R.string.mainmenu);
                mNextBtn.setEnabled(false);
            }
            
            mPrevBtn.setBackgroundResource(R.drawable.selectable_item_background);
            mNextBtn.setBackgroundResource(R.drawable.selectable_item_background);
        }
        else
        {
            Log.e("fleetLink", "Troubleshooting: updateButtons: button pointers are null");
        }
    }
    
    @Override
    public void onCmdResult(CmdResult cr)
    {
        // Every reply is appended to the log page rather than replacing it, and each reply marks
        // the command as finished.
        Log.d("fleetLink", String.format("Troubleshooting: onCmdResult: %s", cr.getMsg()));
        LogPage logPage = getLogPage();
        if (logPage != null)
        {
            logPage.appendText(cr.getMsg());
            mFinished = true;
            updateButtons(mFinished);
        }
    }
 
    @Override
    public void onPrevButton(Page page)
    {
        // Leaving the log page with Previous before a reply posts CANCEL_TROUBLESHOOT; this post
        // has no result URL, unlike the command posts.
        if (LOG.compareTo(page.getTitle())==0 && ! mFinished)
        {
            String json = mGson.toJson(new Cmd(Cmd.CANCEL_TROUBLESHOOT, ""));
            Command command = new Command("/iv/cmd", json);
            PostCmd post = new PostCmd(mUIData.ivmmIP, 8080, mContext.getString(R.string.cmdtoivmm));
            post.execute(new Command[] {command});
        }
    }
    
    @Override
    public boolean onNextButton(Page page)
    {
        boolean advance=true;
        
        if (TROUBLESHOOTING.compareTo(page.getTitle()) == 0)
        {
            // "_2" holds the chosen position as a string; null means nothing is chosen, so the
            // wizard stays on this page.
            String posStr = page.getData().getString("_2");
            if (posStr==null)
            {
                advance=false;
            }
            else
            {
                int position = Integer.valueOf(posStr);
                String choice = page.getData().getString("_");
                Log.d("fleetLink", String.format("Troubleshooting: onNextButton: page %s, choice %s", page.getTitle(), choice));
                String json;
                String connectResultUrl;
                Command command;
                PostCmd post;

                TroubleshootingCmd troubleshootingCmd = TroubleshootingCmd.lookupByPosition(position); 
                // Nothing is sent here for the trailer command; the trailer page branch below
                // sends it once both IDs match.
                if (troubleshootingCmd.isUserInput())
                {
                    // the command is sent once the user input page is completed
                }
                else
                {
                    int cmdID = troubleshootingCmd.getCmdId();
                    // The command carries the local IP and IService.SERVER_PORT. PostCmd also
                    // receives the /id/cmdResult path and a CmdResult JSON built from the same
                    // command id with false.
                    json = mGson.toJson(new Cmd(cmdID, choice, mUIData.localIP, IService.SERVER_PORT));
                    command = new Command("/iv/cmd", json);
                    connectResultUrl = "/id/cmdResult";
                    json = mGson.toJson(new CmdResult(cmdID, false, mContext.getString(R.string.cmdtoivmm)));
                    post = new PostCmd(mUIData.ivmmIP, 8080, mContext.getString(R.string.cmdtoivmm), connectResultUrl, json);
                    post.execute(new Command[] {command});
                    LogPage logPage=getLogPage();
                    if (logPage != null)
                    {
                        // Resetting mFinished and replacing the log text with the label and "..."
                        // makes the log page open in its waiting state, with the main-menu button
                        // disabled.
                        mFinished = false;
                        logPage.setText(choice+"...\n");
                    }
                }
            }
        }
        else if (PASSWORD.compareTo(page.getTitle()) == 0)
        {
            String entered = page.getData().getString("_");
            // The entered value must equal the servicepassword resource exactly, or the wizard
            // stays on the password page.
            if (mContext.getString(R.string.servicepassword).compareTo(entered) != 0)
            {
                advance=false;
            }
        }
        else if (page.getTitle().equals(PROGRAMTRAILER_PAGE))
        {
            // The page title serves as the log header because this command has no separate list
            // label.
            String choice = PROGRAMTRAILER_PAGE;
            int cmdID = Cmd.PROGRAM_TRAILER;
            String data = page.getData().getString("_");
            String confirmData = page.getData().getString("_2");
            // Both entries must match exactly; for example, "AB12" and "AB1" keep the wizard on
            // this page.
            if (!data.equals(confirmData))
            {
                advance = false;
            }
            else
            {
                // The entered ID is sent as the command data, where plain commands send their
                // label instead.
                String json = mGson.toJson(new Cmd(cmdID, data, mUIData.localIP, IService.SERVER_PORT));
                Command command = new Command("/iv/cmd", json);
                String connectResultUrl = "/id/cmdResult";
                json = mGson.toJson(new CmdResult(cmdID, false, mContext.getString(R.string.cmdtoivmm)));
                PostCmd post = new PostCmd(mUIData.ivmmIP, 8080,
                        mContext.getString(R.string.cmdtoivmm),
                        connectResultUrl,
                        json);
                post.execute(new Command[] {command});
                LogPage logPage = getLogPage();
                if (logPage != null)
                {
                    mFinished = false;
                    logPage.setText(choice + "...\n");
                }
            }
        }
        
        return advance;
    }    

    @Override
    public boolean updateBottomBar(Page page, Button prevBtn, Button nextBtn)
    {
        boolean allowUpdate = true;
        // The buttons are stored on every call so that a reply arriving later can update them.
        mPrevBtn = prevBtn;
        mNextBtn = nextBtn;
        // On the log page the buttons are styled here, and false tells the caller to skip its
        // default update.
        if (page==getLogPage())
        {
            allowUpdate=false;
            updateButtons(mFinished);
        }
        
        return allowUpdate;
    }
}
