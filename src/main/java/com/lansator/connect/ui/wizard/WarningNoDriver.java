/*
 * Shows a one-page warning about a missing driver, with its text preset from resources and a
 * single OK button. It collects no input, so there is nothing to do when it completes.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lansator.connect.R;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.LogPage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;

import java.util.List;

public class WarningNoDriver extends AbstractWizardModel
{

    public WarningNoDriver(Context context, Gson gson, UIData uiData)
    {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList()
    {
        // The page is titled with one resource and filled with a second resource holding the
        // warning text.
        LogPage page = new LogPage(this, mContext.getString(R.string.warningnodriver));
        page.setText(mContext.getString(R.string.warningfornodriver));
        return new PageList(page);
    }

    @Override
    public void onComplete(List<Page> pageSequence)
    {

    }
    
    @Override
    public boolean updateBottomBar(Page page, Button prevBtn, Button nextBtn)
    {
        // The previous button is removed from its parent, which is assumed to be a LinearLayout,
        // so OK is the only way to leave; a null parent skips the removal.
        LinearLayout navBar = (LinearLayout)(prevBtn.getParent());
        if (navBar != null)
        {
            navBar.removeView(prevBtn);
        }
        nextBtn.setText(R.string.btn_ok);
     
        // buttons are set up here, so skip the default bottom bar update
        return false;
    }
    
}
