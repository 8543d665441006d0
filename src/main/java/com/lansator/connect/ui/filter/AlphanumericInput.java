/*
 * Drops every character of an edit that Character.isLetterOrDigit rejects; letters outside the
 * Latin alphabet are kept.
 */
package com.lansator.connect.ui.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An input filter keeping only letters and digits.
 */
public class AlphanumericInput implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Typing "a-b" keeps two of three characters, so "ab" is inserted in its place; an edit
        // with nothing removed yields null instead.
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                kept.append(c);
            }
        }
        // null keeps the input as it is
        return kept.length() == end - start ? null : kept;
    }
}
