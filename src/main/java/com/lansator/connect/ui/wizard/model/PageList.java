/*
 * Holds pages in order and passes tree queries to each in turn: a key lookup returns the first
 * page that reports a match, and flattening appends each page's current sequence to one shared
 * list in list order.
 */
package com.lansator.connect.ui.wizard.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ordered list of pages; a wizard's root and each branch of a BranchPage.
 */
public class PageList extends ArrayList<Page> implements PageTreeNode {

    public PageList() {
    }

    public PageList(Page... pages) {
        super(Arrays.asList(pages));
    }

    @Override
    public Page findByKey(String key) {
        // The first match in list order wins, so a duplicate key in a later page is never reached;
        // an empty list gives null.
        for (Page page : this) {
            Page found = page.findByKey(key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        for (Page page : this) {
            page.flattenCurrentPageSequence(dest);
        }
    }
}
