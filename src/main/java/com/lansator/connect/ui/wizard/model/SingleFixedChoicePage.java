/*
 * Holds a list of mutually exclusive options and the selected one, which is stored as a string
 * under key "_" in mData. The page counts as completed once that value is non-empty. Options can
 * be given as plain strings, built from form names, or built from completed instances; each of
 * these routes ends in setChoices. The builder-style setters return this, so calls can be chained.
 */
package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.Forms.FormDBWrapper;
import com.lansator.Forms.FormItem;
import com.lansator.Forms.InstanceItem;
import com.lansator.connect.ui.wizard.fragment.SingleChoiceFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * A page offering the user a number of mutually exclusive choices.
 */
public class SingleFixedChoicePage extends Page {
    /**
     * Options in display order. getOptionAt indexes this list directly, so a position must be in
     * 0..size-1. Entries are only ever appended, never cleared.
     */
    protected ArrayList<String> mChoices = new ArrayList<String>();

    public SingleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return SingleChoiceFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        // The review row shows the page title and the selected option text, or null if nothing has
        // been chosen yet.
        dest.add(new ReviewItem(getTitle(), mData.getString("_"), getKey()));
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString("_"));
    }

    public String getOptionAt(int position) {
        return mChoices.get(position);
    }

    public int getOptionCount() {
        return mChoices.size();
    }

    public SingleFixedChoicePage setValue(String value) {
        mData.putString("_", value);
        return this;
    }

    public SingleFixedChoicePage setChoices(String... choices) {
        // Appends rather than replaces, so calling setChoices("A") and then setChoices("B") leaves
        // two options with duplicates kept.
        mChoices.addAll(Arrays.asList(choices));
        return this;
    }

    public SingleFixedChoicePage setForms(FormItem... forms) {
        ArrayList<FormItem> formList = new ArrayList<FormItem>();

        // A null varargs array leaves formList empty, so the placeholder option below is used.
        if (forms != null)
            formList.addAll(Arrays.asList(forms));
        // Placeholder used when no forms are supplied, so the page still shows one selectable
        // entry.
        String[] defList = {"no forms available"};
        if(formList != null && formList.size() > 0) {
            defList = new String[formList.size()];
            int i = 0;
            for (FormItem fitem: formList) {
                defList[i++] = fitem.getName();
            }
        }
        setChoices(defList);
        return this;
    }

    public SingleFixedChoicePage setInstances(InstanceItem... instances) {

        ArrayList<InstanceItem> instanceList = new ArrayList<InstanceItem>();

        if (instances != null)
            instanceList.addAll(Arrays.asList(instances));
        String[] insList = {"no forms available"};
        if(instanceList != null && instanceList.size() > 0) {
            insList = new String[instanceList.size()];
            int i = 0;
            // One calendar and one formatter are reused for every instance in the loop.
            GregorianCalendar cal = new GregorianCalendar();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (InstanceItem ins : instanceList) {
                int fid = ins.getFormid();
                // Looks up each instance's form by id through the wizard model's context, to get
                // the form's name for the label.
                FormItem form = FormDBWrapper.getForm(((AbstractWizardModel) mCallbacks).mContext, fid);
                // The completion time is treated as seconds and converted to milliseconds for the
                // calendar; for example, 90 becomes 90000.
                cal.setTimeInMillis(TimeUnit.MILLISECONDS.convert((ins.getTimeCompleted()).intValue(), TimeUnit.SECONDS));
                // Builds a label such as "Name, by 7, on 2000-01-31 13:05:00", combining form
                // name, employee id and completion time.
                insList[i++] = form.getName() + ", by " + ins.getEmpid()   + ", on " + fmt.format(cal.getTime());
            }
        }
        setChoices(insList);
        return this;
    }
}
