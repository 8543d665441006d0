/*
 * Lookup of pages by key and flattening of the current page sequence.
 */
package com.lansator.connect.ui.wizard.model;

import java.util.ArrayList;

public interface PageTreeNode {

    Page findByKey(String key);

    void flattenCurrentPageSequence(ArrayList<Page> dest);
}
