package org.almedor.eis.web.contract;

/**
 * What a workflow step is prepared with: the rule of the application type and the current user's
 * designation.
 */
public class WorkflowContainer {

    private String additionalRule;
    private String currentDesignation;

    public String getAdditionalRule() { return additionalRule; }
    public void setAdditionalRule(final String additionalRule) { this.additionalRule = additionalRule; }
    public String getCurrentDesignation() { return currentDesignation; }
    public void setCurrentDesignation(final String currentDesignation) { this.currentDesignation = currentDesignation; }
}
