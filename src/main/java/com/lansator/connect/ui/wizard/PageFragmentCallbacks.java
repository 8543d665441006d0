/*
 * Lets a caller look up a wizard Page by its key.
 */
package com.lansator.connect.ui.wizard;

import com.lansator.connect.ui.wizard.model.Page;

public interface PageFragmentCallbacks {
	
    Page onGetPage(String key);
    
}
