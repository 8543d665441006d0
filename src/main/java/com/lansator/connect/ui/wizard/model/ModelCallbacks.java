package com.lansator.connect.ui.wizard.model;

import android.os.Bundle;

/**
 * Callbacks from the page data models to the hosting activity.
 */
public interface ModelCallbacks {

    /**
     * Receives the specific page whose data changed.
     */
    void onPageDataChanged(Page page);

    void onPageTreeChanged();

    void onUpdate(Bundle extras);
}
