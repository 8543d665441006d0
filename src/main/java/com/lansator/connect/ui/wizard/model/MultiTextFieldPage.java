/*
 * Wizard page holding an ordered list of text fields, where each field's value lives in mData
 * under "key" plus its list index. addField appends a field and may seed its value, getReviewItems
 * emits one item per field labelled by its prompt, and isCompleted passes only when every required
 * field has a non-empty value. Field order fixes the keys, so reordering fields would misalign
 * stored values.
 */
package com.lansator.connect.ui.wizard.model;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lansator.connect.ui.wizard.MultiTextField;
import com.lansator.connect.ui.wizard.fragment.MultiTextFieldFragment;

import java.util.ArrayList;

public class MultiTextFieldPage extends Page {

    protected String mDesc = "";
    protected ArrayList<MultiTextField> fields = new ArrayList<MultiTextField>();

    public MultiTextFieldPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

	@Override
    public Fragment createFragment() {
        return MultiTextFieldFragment.create(getKey());
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
        if( fields != null ) {
            for( int i=0; i<fields.size(); i++ ) {
                MultiTextField field = fields.get(i);
                // Keys are positional: the third field (i = 2) reads "key2".
                String keyStr = String.format("key%d", i);
                dest.add(new ReviewItem(field.prompt, mData.getString(keyStr), getKey(), -1));
            }
        }
    }

    @Override
	public boolean isCompleted() {
        // Starts true, so a page with no fields, or only optional ones, is complete; the loop
        // keeps going past the first gap but the result stays false.
        boolean complete = true;
        if( fields != null ) {
            for( int i=0; i<fields.size(); i++ ) {
                MultiTextField field = fields.get(i);
                String keyStr = String.format("key%d", i);

                if(field.required) {
                    if( TextUtils.isEmpty(mData.getString(keyStr)) ) {
                        complete = false;
                    }
                }
            }
        }
        return complete;
    }

    @Override
    public String getDescription() {
        return mDesc;
    }

    @Override
    public MultiTextFieldPage setDescription(String description) {
        mDesc = description;
        return this;
    }

    /**
     * Add a field; a non-empty default value is stored as its initial data under "key<index>".
     */
    public MultiTextFieldPage addField(String prompt, String defaultValue, boolean required, boolean numeric, boolean password, boolean lowerOK) {

        // The size is read before adding so the new field's index matches its key; for example,
        // the first field gets index 0 and "key0".
        int index = fields.size();
        MultiTextField field = new MultiTextField(prompt, defaultValue, required, numeric, password, lowerOK);
        fields.add(field);

        if( (field.defaultValue != null) && (!field.defaultValue.isEmpty()) ) {
            String keyStr = String.format("key%d", index);
            mData.putString(keyStr, field.defaultValue);
        }

        return this;
    }

    public ArrayList<MultiTextField> getFields() {
        return fields;
    }

}
