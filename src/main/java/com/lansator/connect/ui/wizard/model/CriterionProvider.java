/*
 * Declares one boolean query, getCriterionResult, for implementers to answer.
 */
package com.lansator.connect.ui.wizard.model;

public interface CriterionProvider {
    boolean getCriterionResult();

}
