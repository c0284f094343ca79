/*
 * Snapshot entity on eg_wf_state_history: StateAware.transition builds one from a State just
 * before overwriting it, and the State's history list saves it by cascade.
 */
package org.almedor.infra.workflow.entity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.infra.admin.master.entity.Position;

/**
 * One earlier step of a workflow state, kept when the state moves on.
 */
@Entity
@Table(name = "eg_wf_state_history")
public class StateHistory extends AbstractAuditable {

    /**
     * Owning side of State.history; links each snapshot to its state.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private State state;
    private String value;
    private String comments;
    private String senderName;
    @ManyToOne(fetch = FetchType.EAGER)
    private Position ownerPosition;

    public StateHistory() {
    }

    /**
     * Must run before the state's fields change, or it copies the new step instead of the one
     * being left.
     */
    public StateHistory(final State state) {
        this.state = state;
        value = state.getValue();
        comments = state.getComments();
        senderName = state.getSenderName();
        ownerPosition = state.getOwnerPosition();
        // Audit fields come from the state's last modification, so the row is dated when the step
        // was entered, not when it was archived.
        setCreatedBy(state.getLastModifiedBy());
        setCreatedDate(state.getLastModifiedDate());
        setLastModifiedBy(state.getLastModifiedBy());
        setLastModifiedDate(state.getLastModifiedDate());
    }

    public State getState() { return state; }
    public String getValue() { return value; }
    public String getComments() { return comments; }
    public String getSenderName() { return senderName; }
    public Position getOwnerPosition() { return ownerPosition; }
}
