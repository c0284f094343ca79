package org.almedor.infra.workflow.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One step of a workflow: from a state, by an action of a designation (any where null), to the next state, status and designation; no next action ends it.
 */
@Entity
@Table(name = "eg_wf_matrix")
public class WorkflowMatrix {

    @Id
    private Long id;
    private String additionalRule;
    private String currentState;
    private String designation;
    private String action;
    private String nextState;
    private String nextStatus;
    private String nextDesignation;
    private String nextAction;

    public Long getId() { return id; }
    public String getAdditionalRule() { return additionalRule; }
    public String getCurrentState() { return currentState; }
    public String getDesignation() { return designation; }
    public String getAction() { return action; }
    public String getNextState() { return nextState; }
    public String getNextStatus() { return nextStatus; }
    public String getNextDesignation() { return nextDesignation; }
    public String getNextAction() { return nextAction; }
}
