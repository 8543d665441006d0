package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.Forms.FileIO;
import com.lansator.Forms.FormDB;
import com.lansator.Forms.FormDBWrapper;
import com.lansator.Forms.FormItem;
import com.lansator.Forms.InstanceItem;
import com.lansator.Language;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.WizardActivity;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.BranchPage;
import com.lansator.connect.ui.wizard.model.ModelCallbacks;
import com.lansator.connect.ui.wizard.model.MultipleFixedChoicePage;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;
import com.lansator.connect.ui.wizard.model.SingleTextFieldPage;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.javarosa.core.model.Constants;
import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.SelectChoice;
import org.javarosa.core.model.data.DateData;
import org.javarosa.core.model.data.DecimalData;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.IntegerData;
import org.javarosa.core.model.data.SelectMultiData;
import org.javarosa.core.model.data.SelectOneData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.core.model.data.helper.Selection;
import org.javarosa.core.model.instance.FormInstance;
import org.javarosa.core.services.locale.Localizer;
import org.javarosa.form.api.FormEntryController;
import org.javarosa.form.api.FormEntryModel;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * Handles listing, browsing and filling out forms using FormEntryController and manipulating instance data via FormEntryModel. Form data is shown using
 * cards.
 */
public class Forms extends AbstractWizardModel {
    /** Form Entry Controller */
    private FormEntryController mFormEntryController = null;
    /** Start/stop times in seconds */
    private int                 mTimeStarted         = 0, mTimeStopped = 0;

    /**
     * Constructor
     * 
     * @param context
     */
    public Forms(Context context, Gson gson, UIData uidata) {
        super(context, gson, uidata);
    }

    /**
     * New PageList depending on the UIData information that we pass to the wizard mechanism.
     */
    @Override
    protected PageList onNewRootPageList() {
        PageList pl = new PageList();

        // A negative formID means no form is open yet, so the chooser is built and the timer is
        // cleared; onComplete later restarts the wizard with a formID of zero or more.
        if (mUIData.formID < 0) {
            // If no form is selected then show the main form chooser page (with forms to completed in detail
            // fragment)
            mTimeStarted = mTimeStopped = 0;

            FormItem[] fis = FormDBWrapper.getForms(mContext, FormDB.TRIGGER_ALL, FormItem.STATUS_READY);
            InstanceItem[] iis = FormDBWrapper.getInstances(mContext, FormDB.TRIGGER_ALL, InstanceItem.STATUS_ALL);

            SingleFixedChoicePage templates = new SingleFixedChoicePage(this, mContext.getString(R.string.forms_templates));
            templates.setForms(fis).setRequired(true);

            SingleFixedChoicePage completed = new SingleFixedChoicePage(this, mContext.getString(R.string.forms_completed));
            completed.setInstances(iis).setRequired(true);

            BranchPage chooseType = new BranchPage(this, mContext.getString(R.string.forms));
            chooseType.setRequired(true);

            // The string names will also be used for the cards.
            chooseType.addBranch(mContext.getString(R.string.forms_templates), templates);
            chooseType.addBranch(mContext.getString(R.string.forms_completed), completed);

            pl.add(chooseType);
        }
        else {
            // A formID is selected. Load the form from its path to a FormEntryController class
            String file = FormDBWrapper.getForm(mContext, mUIData.formID).getPath();
            // A null PageList is handed back when the form has no path.
            if (file == null) {
                pl = null;
            }
            else {
                String insFile = null;
                if (mUIData.instanceID >= 0) {
                    InstanceItem[] iis = FormDBWrapper.getInstances(mContext, FormDB.TRIGGER_ALL, InstanceItem.STATUS_ALL);
                    for (InstanceItem ii : iis) {
                        if (ii.getInstanceid() == mUIData.instanceID) {
                            insFile = ii.getPath();
                            break;
                        }
                    }
                }
                // With an instance file, the pages are built in review mode and show the stored
                // answers, which processFormInput then ignores.
                boolean hasInstance = (insFile != null) && !insFile.isEmpty();

                mFormEntryController = loadForm(file, insFile, mUIData.devlanguage);
                pl = loadFormPages(this, hasInstance, mFormEntryController, file);

                // loadFormPages returns null if the form could not be read
                if (pl != null) {
                    // onComplete recognises this page through isFormReview, which decides between
                    // saving and not saving.
                    pl.add(new ReviewPage(this, "Review Form"));
                }

                // The start is taken in whole seconds and cast to int. For example,
                // 1,700,000,000,000 ms becomes 1,700,000,000 s, which fits in an int.
                mTimeStarted = (int) TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            }
        }

        return pl;
    }

    /**
     * Handle action once the user has led him/herself through the PageList. This can either process answered form entry questions regarding forms or to go
     * TO a form page.
     */
    @Override
    public void onComplete(List<Page> pageSequence) {
        String choiceType = null;
        int choiceIdx = -1;
        boolean formEnd = false, isReview = false;

        Iterator<Page> ipage = pageSequence.iterator();
        while (ipage.hasNext()) {
            Page p = ipage.next();
            // Titles are matched by prefix against the branch names, because the choice pages are
            // titled with those same strings.
            if (p.getTitle().startsWith(mContext.getString(R.string.forms_templates)) || p.getTitle().startsWith(mContext.getString(R.string.forms_completed))) {
                // "_2" holds the chosen row as a decimal string. It is an index into the array
                // from the same getForms or getInstances query, so the trigger and status filters
                // in onNewRootPageList must match those below, or the index points at a different
                // item.
                if (p.getData().getString("_2") != null) {
                    choiceIdx = Integer.valueOf(p.getData().getString("_2"));
                    choiceType = p.getTitle();
                }
            }
            else {
                // This is overwritten on every non-chooser page, and the loop stops at the first
                // review page, so it ends up true only when such a page is in the sequence.
                isReview = p.isFormReview();
                if (isReview) {
                    break;
                }
            }
        }

        // With no chooser selection and no review page, the pages are taken to be an answered form
        // and are saved below.
        if (!isReview && (choiceType == null)) {
            // We're not reviewing the results and no form was chosen: finalize and save
            formEnd = true;
        }

        if (choiceType != null) {
            // If a specific form is chosen then go and open THIS form

            // First, find the selected type of form and get access to the actual form item
            InstanceItem instance = null;
            FormItem form = null;

            if (choiceType.startsWith(mContext.getString(R.string.forms_completed))) {
                InstanceItem[] iis = FormDBWrapper.getInstances(mContext, FormDB.TRIGGER_ALL, InstanceItem.STATUS_ALL);
                if (iis != null) {
                    instance = iis[choiceIdx];
                }
            }
            else if (choiceType.startsWith(mContext.getString(R.string.forms_templates))) {
                FormItem[] fis = FormDBWrapper.getForms(mContext, FormDB.TRIGGER_ALL, FormItem.STATUS_READY);
                if (fis != null) {
                    form = fis[choiceIdx];
                }
            }

            // Now set the wizard structure up so we can get it to re-start with the selected
            // formID and instanceID
            Bundle b = null;
            if (form != null) {
                // An instanceID of -1 makes onNewRootPageList skip the instance lookup, so the
                // template opens empty.
                b = new Bundle(2);
                b.putInt("formID", form.getFormid());
                b.putInt("instanceID", -1);

                mUIData.applyChanges(b);
            }
            else if (instance != null) {
                b = new Bundle(2);
                b.putInt("formID", instance.getFormid());
                b.putInt("instanceID", instance.getInstanceid());

                mUIData.applyChanges(b);
            }

            // The activity restarts with the updated UIData, so onNewRootPageList takes the formID
            // branch and loads the chosen form.
            if (b != null) {
                // Start over again with this form being loaded
                Intent intent = new Intent(mContext, WizardActivity.class);
                intent.putExtra("wizardName", Forms.class.getName());
                intent.putExtra("uidata", mUIData);
                mContext.startActivity(intent);
            }
        }
        else {
            // We're either reviewing a form or saving it
            if (formEnd && (mUIData.formID >= 0)) {
                FormItem form = FormDBWrapper.getForm(mContext, mUIData.formID);
                if (form != null)
                {
                    // Process the user's input and save it as an instance of the form
                    mTimeStopped = (int) TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                    // A fresh controller without instance data is used, and every page's answer is
                    // replayed into it at that page's FormIndex before saving.
                    mFormEntryController = loadForm(form.getPath(), mUIData.devlanguage);

                    ipage = pageSequence.iterator();
                    while (ipage.hasNext()) {
                        Page p = ipage.next();

                        // A null result means the page has no form question, is a review page, or
                        // has no usable input, and such pages are skipped.
                        IAnswerData answer = processFormInput(p, mUIData.devlanguage);
                        if (answer != null) {
                            mFormEntryController.jumpToIndex(p.getFormIndex());
                            mFormEntryController.answerQuestion(answer, true);
                        }
                    }

                    // An empty employee ID is saved as "Unknown".
                    String empID = "Unknown";
                    if (!mUIData.empID.isEmpty()) {
                        empID = mUIData.empID;
                    }
                    saveFormInstance(mContext, mUIData, empID, mFormEntryController, form, mTimeStarted, mTimeStopped);
                }
            }
        }
    }

    /**
     * Loads a form by its path file for display. Hand the returned {@link FormEntryController} over to
     * {@link #loadFormPages(ModelCallbacks, boolean, FormEntryController, String)} to get PageList.
     * 
     * @param file Full path to form file.
     * @param languageID See {@link Language#id2Name(int)} for mapping ID to the language ID used by the parsing mechanism
     * @return FormEntryController object for navigating the form document data model.
     */
    public static FormEntryController loadForm(String file, int languageID) {
        return loadForm(file, null, languageID);
    }

    /**
     * Loads a form by its path file for display, merging in instance data if an instance file is given. Hand the returned {@link FormEntryController}
     * over to {@link #loadFormPages(ModelCallbacks, boolean, FormEntryController, String)} to get PageList.
     * 
     * @param formFile Full path to form file.
     * @param instanceFile Full path to instance file, or null.
     * @param languageID See {@link Language#id2Name(int)} for mapping ID to the language ID used by the parsing mechanism
     * @return FormEntryController object for navigating the form document data model.
     */
    public static FormEntryController loadForm(String formFile, String instanceFile, int languageID) {
        FormEntryController fec = null;
        // Returns null for a null or empty form path. If the instance file is missing, the form
        // loaded so far is returned without instance data.
        if ((formFile != null) && !formFile.isEmpty()) {
            try {
                // Map ID to name of language the parser uses
                String language = Language.id2Name(languageID);

                // Load the form
                fec = FileIO.loadForm(formFile, language, null);

                // Load an instance if one is available
                FormInstance instance = null;
                if ((instanceFile != null) && !instanceFile.isEmpty()) {
                    FileInputStream fis = new FileInputStream(instanceFile);
                    if (fis != null) {
                        instance = FileIO.loadInstance(fis);
                        fis.close();
                    }
                    
                    if (instance != null) {
                        // A failed merge is only logged, and the controller keeps the form's
                        // default data.
                        if (FileIO.mergeInstance(fec, instance) == false) {
                            Log.e("lansatorConnect", "Forms: unable to merge instance data");
                        }
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fec;
    }

    /**
     * Walks the questions of a loaded form and returns them as a PageList.
     * 
     * @param callback Callbacks handed to the created pages
     * @param isReview Whether the pages show stored answers for review
     * @param fec Controller of the loaded form
     * @param formFile Path of the form file
     * @return the pages, or null if the form could not be read
     */
    public static PageList loadFormPages(ModelCallbacks callback, boolean isReview, FormEntryController fec, String formFile) {
        PageList pl = new PageList();

        try {
            // The controller may sit anywhere, so the walk always restarts from the first event.
            fec.jumpToIndex(FormIndex.createBeginningOfFormIndex());

            FormEntryModel model = fec.getModel();
            int event = model.getEvent();

            // The beginning marker is not a question, so the walk moves past it.
            if (event == FormEntryController.EVENT_BEGINNING_OF_FORM) {
                event = fec.stepToNextEvent();
            }

            // The number counts every question event, including ones whose control type gets no
            // page. If question 2 is skipped, the pages read "1: ..." and "3: ...".
            int formQuestionNum = 1;
            do {
                if (event == FormEntryController.EVENT_QUESTION) {
                    FormEntryPrompt fep = model.getQuestionPrompt();
                    Localizer localizer = model.getForm().getLocalizer();

                    // Convert the JavaRosa representation to whatever is relevant for us. We can't use certain interface descriptions directly so
                    // the data relationships need to be decoupled and duplicated as well as transformed. Then, we can (re)create the information
                    // from the JavaRosa library.
                    String question = String.format("%d: %s", formQuestionNum++, fep.getQuestionText());

                    int controlType = fep.getControlType();
                    int dataType = fep.getDataType();
                    Page p = null;

                    // Control types other than input, select-one and select-multi get no page.
                    switch (controlType) {
                        case Constants.CONTROL_INPUT:
                            p = new SingleTextFieldPage(callback, question);
                            break;
                        case Constants.CONTROL_SELECT_ONE:
                            p = new SingleFixedChoicePage(callback, question);
                            break;
                        case Constants.CONTROL_SELECT_MULTI:
                            p = new MultipleFixedChoicePage(callback, question);
                            break;
                    }

                    if (p != null) {
                        p.setFormIndex(model.getFormIndex());
                        p.setFormPath(formFile);

                        switch (dataType) {
                            case Constants.DATATYPE_TEXT:
                                // Handled by SingleTextField (the default)
                                break;
                            // The cast assumes an input control. Any other page type throws, and
                            // the catch at the end turns the whole PageList into null.
                            case Constants.DATATYPE_DECIMAL:
                                ((SingleTextFieldPage) p).setDecimalInputEnabled(true);
                                // Fall through to INTEGER since decimal fields are numerics as well
                            case Constants.DATATYPE_INTEGER:
                                p.setNumeric(true);
                                break;
                            case Constants.DATATYPE_DATE:
                                ((SingleTextFieldPage) p).setDateInputEnabled(true);
                                break;
                            case Constants.DATATYPE_CHOICE: {
                                // Handled by SingleFixedChoicePage
                                if (controlType == Constants.CONTROL_SELECT_ONE) {
                                    List<SelectChoice> vChoices = fep.getSelectChoices();
                                    String[] choiceArray = new String[vChoices.size()];
                                    int i = 0;
                                    for (SelectChoice sc : vChoices) {
                                        // Pages store the localized label, not the choice value.
                                        // processFormInput maps labels back to choices, so it must
                                        // use the same language.
                                        choiceArray[i++] = localizer.getLocalizedText(sc.getTextID());
                                    }

                                    ((SingleFixedChoicePage) p).setChoices(choiceArray);
                                }
                                break;
                            }
                            case Constants.DATATYPE_CHOICE_LIST: {
                                // Handled by MultipleFixedChoicePage
                                if (controlType == Constants.CONTROL_SELECT_MULTI) {
                                    List<SelectChoice> vChoices = fep.getSelectChoices();
                                    String[] choiceArray = new String[vChoices.size()];
                                    int i = 0;
                                    for (SelectChoice sc : vChoices) {
                                        choiceArray[i++] = localizer.getLocalizedText(sc.getTextID());
                                    }
                                    ((MultipleFixedChoicePage) p).setChoices(choiceArray);

                                    // Selection.index is a position in vChoices, which turns the
                                    // stored answer back into the labels the page shows.
                                    if (isReview) {
                                        // We might overwrite current state to insert user input
                                        Object o = (fep.getAnswerValue() == null) ? null : fep.getAnswerValue().getValue();
                                        if (o instanceof List) {
                                            ArrayList<String> choices = new ArrayList<String>();
                                            List<Selection> answers = (List<Selection>) o;
                                            for (Selection sel : answers) {
                                                String selStr = localizer.getLocalizedText(vChoices.get(sel.index).getTextID());
                                                choices.add(selStr);
                                            }

                                            p.setFormReview(true);
                                            Bundle b = p.getData();
                                            b.putStringArrayList("_", choices);
                                            p.resetData(b);
                                        }
                                    }
                                }
                                break;
                            }
                            default: {
                                Log.e("lansatorConnect", String.format("Forms: Unsupported dataType [%d]", dataType));
                            }
                        }

                        // Every other data type puts the stored answer text under "_", the same
                        // key processFormInput reads.
                        if (isReview && (dataType != Constants.DATATYPE_CHOICE_LIST)) {
                            p.setFormReview(true);
                            Bundle b = p.getData();
                            String answer = fep.getAnswerText();
                            b.putString("_", answer);
                            p.resetData(b);
                        }

                        p.setRequired(fep.isRequired());

                        pl.add(p);
                    }
                }

                event = fec.stepToNextEvent();
            } while (event != FormEntryController.EVENT_END_OF_FORM);
        }
        catch (Exception e) {
            e.printStackTrace();
            pl = null;
        }

        return pl;
    }

    /**
     * Override standard handling of a form page, to save user's input in the form document DOM. Most important part: write instance data.
     */
    @Override
    public boolean onNextButton(Page currentPage) {
        boolean handled = true;

        IAnswerData answer = processFormInput(currentPage, mUIData.devlanguage);
        if (answer != null) {
            try {
                // The answer is written to a newly loaded form with no instance data. This checks
                // the answer against the form, and a rejected answer makes this method return
                // false. An exception is only logged and still counts as handled.
                mFormEntryController = loadForm(currentPage.getFormPath(), mUIData.devlanguage);
                mFormEntryController.jumpToIndex(currentPage.getFormIndex());
                int rc = mFormEntryController.answerQuestion(answer, true);

                if (rc != FormEntryController.ANSWER_OK) {
                    handled = false;
                }
            }
            catch (Throwable t) {
                Log.e("lansatorConnect", "Forms: Error writing instance: ", t);
            }
        }

        return handled;

    }

    /**
     * Process entered form data to fill in the {@link IAnswerData} objects. These represent each data type that can be stored in the document model.
     * 
     * @param currentPage
     */
    public static IAnswerData processFormInput(Page currentPage, int languageID) {
        IAnswerData answer = null;

        FormIndex formIndex = currentPage.getFormIndex();
        String path = currentPage.getFormPath();
        // Chooser and review pages carry no FormIndex or path, so they yield null.
        if ((formIndex != null) && (path != null)) {
            // There is valid form data - handle this individually
            FormEntryController fec = loadForm(path, languageID);
            fec.jumpToIndex(formIndex);
            FormEntryModel model = fec.getModel();
            int event = model.getEvent();

            // Review pages return no answer, so stored answers are not overwritten.
            if ((event != FormEntryController.EVENT_BEGINNING_OF_FORM) && (event != FormEntryController.EVENT_END_OF_FORM)
                    && !currentPage.isFormReview()) {
                FormEntryPrompt fep = model.getQuestionPrompt();
                Localizer localizer = model.getForm().getLocalizer();

                int controlType = fep.getControlType();
                int dataType = fep.getDataType();
                List<SelectChoice> vChoices;

                switch (controlType) {
                    case Constants.CONTROL_INPUT: {
                        // Handled by SingleTextField
                        String input = currentPage.getData().getString("_");
                        // Empty input leaves the question unanswered. A non-numeric integer or
                        // decimal entry throws NumberFormatException to the caller.
                        if ((input != null) && !input.isEmpty()) {
                            if (dataType == Constants.DATATYPE_INTEGER) {
                                answer = new IntegerData(Integer.parseInt(input));
                            }
                            else if (dataType == Constants.DATATYPE_TEXT) {
                                answer = new StringData(input);
                            }
                            else if (dataType == Constants.DATATYPE_DECIMAL) {
                                answer = new DecimalData(Double.valueOf(input));
                            }
                            else if (dataType == Constants.DATATYPE_DATE) {
                                // Dates are expected as a four-digit year, two-digit month and
                                // two-digit day joined by hyphens. A parse failure leaves the
                                // answer null.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    Date date = sdf.parse(input);
                                    answer = new DateData(date);
                                }
                                catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                    case Constants.CONTROL_SELECT_ONE: {
                        // Handled by SingleFixedChoicePage
                        vChoices = fep.getSelectChoices();
                        String selection = currentPage.getData().getString("_");
                        if ((selection != null) && !selection.isEmpty()) {
                            for (SelectChoice sc : vChoices) {
                                String localizedStr = localizer.getLocalizedText(sc.getTextID());
                                // Labels are compared ignoring case, and the first matching choice
                                // wins.
                                if (selection.equalsIgnoreCase(localizedStr)) {
                                    answer = new SelectOneData(new Selection(sc));
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case Constants.CONTROL_SELECT_MULTI: {
                        // Handled by MultipleFixedChoicePage
                        vChoices = fep.getSelectChoices();
                        Vector<Selection> vc = new Vector<Selection>();
                        ArrayList<String> selections = currentPage.getData().getStringArrayList("_");
                        if ((selections != null) && !selections.isEmpty()) {
                            for (SelectChoice sc : vChoices) {
                                String localizedStr = localizer.getLocalizedText(sc.getTextID());
                                // Selections follow the form's choice order, not the user's, and
                                // labels that match no choice are dropped. With no match at all,
                                // the answer stays null.
                                if (selections.contains(localizedStr)) {
                                    vc.add(new Selection(sc));
                                }
                            }
                            if (vc.size() > 0) {
                                answer = new SelectMultiData(vc);
                            }
                        }
                        break;
                    }
                }
            }
        }

        return answer;
    }

    /**
     * Save the form instance data handled by the form entry controller as a new inspection instance.
     * 
     * @param data UI data supplying position and odometer
     * @return the form entry controller that was passed in
     */
    public static FormEntryController saveFormInstance(Context ctx, UIData data, String empID, FormEntryController fec, FormItem form, int timestart,
            int timestop) {
        FormInstance fi = null;

        // The serialized instance is parsed and merged back into the controller. If extraction
        // yields null, the merge is skipped and null XML is passed to saveInstance.
        String xmlInstanceData = FileIO.extractXMLInstanceData(fec);
        if (xmlInstanceData != null) {
            fi = FileIO.loadInstance(xmlInstanceData.getBytes());
        }

        if (fi != null) {
            if (FileIO.mergeInstance(fec, fi) == false) {
                Log.e("lansatorConnect", "Forms: unable to merge instance data");
            }
        }

        if (form != null) {
            int stopid = 0;
            int status = InstanceItem.STATUS_COMPLETED;

            // New instances always get id 0, stop id 0 and the completed status. Position and
            // odometer are copied from the UI data.
            InstanceItem instance = new InstanceItem(0, form.getFormid(), stopid, status, form.getTrigger(), empID, null, null,
                    data.latitude, data.longitude, data.odometer, timestart, timestop, null, null);
            FormDBWrapper.saveInstance(ctx, instance, xmlInstanceData);

            // Listeners on GET_FORMS are told that the stored forms changed after each save.
            Intent intent = new Intent(IService.ACTION_GET_FORMS);
            ctx.sendBroadcast(intent);
        }

        return fec;
    }

    /**
     * Get the form / template designated for pre-trip use.
     * 
     * @param ctx
     * @return the first ready pre-trip form, or null if there is none
     */
    public static FormItem getPretripForms(Context ctx) {
        FormItem form = null;

        // Only the first ready pre-trip form is considered, and only if its path is non-empty.
        FormItem[] formitems = FormDBWrapper.getForms(ctx, FormDB.TRIGGER_PRETRIP, FormItem.STATUS_READY);
        if (formitems != null) {
            if (!formitems[0].getPath().isEmpty()) {
                form = formitems[0];
            }
        }
        return form;
    }

    /**
     * Get the form / template designated for post-trip use.
     * 
     * @param ctx
     * @return the first ready post-trip form, or null if there is none
     */
    public static FormItem getPosttripForms(Context ctx) {
        FormItem form = null;

        // Only the first ready post-trip form is considered, and only if its path is non-empty.
        FormItem[] formitems = FormDBWrapper.getForms(ctx, FormDB.TRIGGER_POSTTRIP, FormItem.STATUS_READY);
        if (formitems != null) {
            if (!formitems[0].getPath().isEmpty()) {
                form = formitems[0];
            }
        }
        return form;
    }
}
