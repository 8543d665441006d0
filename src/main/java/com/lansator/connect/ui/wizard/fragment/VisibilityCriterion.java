/*
 * Named rules that decide whether a page's first field is visible. Each constant pairs the key of
 * the page to consult with the CriterionProvider class that page must be, and lookup maps a name
 * from fragment arguments to a constant.
 */
package com.lansator.connect.ui.wizard.fragment;

import com.lansator.connect.ui.wizard.model.CriterionProvider;
import com.lansator.connect.ui.wizard.model.SpotChoicePage;

public enum VisibilityCriterion {
    /**
     * The title doubles as the page key that setVisibility passes to onGetPage.
     */
    crypt("Select remote router wifi AP", SpotChoicePage.class);

    private final String mTitle;
    private Class< ? extends CriterionProvider> mClazz;

    VisibilityCriterion(String title, Class< ? extends CriterionProvider> clazz) {
        mTitle = title;
        mClazz = clazz;
    }

    // Return the criterion result.
    public boolean isVisible(CriterionProvider criterionProvider) {
        return criterionProvider.getCriterionResult();
    }

    public String getTitle() {
        return mTitle;
    }

    public static VisibilityCriterion lookup(String name) {
        // A null name means no criterion; any other name must match a constant's name exactly, or
        // Enum.valueOf throws IllegalArgumentException.
        return name == null ? null : Enum.valueOf(VisibilityCriterion.class, name);
    }

    public Class< ? extends CriterionProvider> getClazz() {
        return mClazz;
    }
}
