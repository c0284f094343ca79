/*
 * Entity on eg_wf_states that StateAware.transition creates on an item's first move and overwrites
 * in place on each later move, after appending a StateHistory copy of the old values to history.
 * The row thus holds the latest step and history the earlier ones; WorkflowService matches value
 * against WorkflowMatrix rows and treats an item with no state as NEW.
 */
package org.almedor.infra.workflow.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.infra.admin.master.entity.Position;

/**
 * The current step of a workflow item: its value, the position that holds it, the position that
 * started it, and the earlier steps as history.
 */
@Entity
@Table(name = "eg_wf_states")
public class State extends AbstractAuditable {

    /**
     * Set once at creation to the simple class name of the workflow entity, e.g.
     * SewerageApplicationDetails.
     */
    private String type;
    private String value;
    private String nextAction;
    private String comments;
    private String senderName;
    /**
     * Set from the end flag of StateAware.transition; WorkflowService passes true when the step
     * taken has no next action.
     */
    private boolean ended;

    @ManyToOne(fetch = FetchType.EAGER)
    private Position ownerPosition;

    /**
     * Set only when the state is created, from the first owner, which may be null; later moves
     * leave it unchanged.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Position initiatorPosition;

    /**
     * StateHistory.state owns the link, and cascade ALL saves new history rows along with this
     * state.
     */
    @OneToMany(mappedBy = "state", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<StateHistory> history = new ArrayList<>();

    public String getType() { return type; }
    public void setType(final String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(final String value) { this.value = value; }
    public String getNextAction() { return nextAction; }
    public void setNextAction(final String nextAction) { this.nextAction = nextAction; }
    public String getComments() { return comments; }
    public void setComments(final String comments) { this.comments = comments; }
    public String getSenderName() { return senderName; }
    public void setSenderName(final String senderName) { this.senderName = senderName; }
    public boolean isEnded() { return ended; }
    public void setEnded(final boolean ended) { this.ended = ended; }
    public Position getOwnerPosition() { return ownerPosition; }
    public void setOwnerPosition(final Position ownerPosition) { this.ownerPosition = ownerPosition; }
    public Position getInitiatorPosition() { return initiatorPosition; }
    public void setInitiatorPosition(final Position initiatorPosition) { this.initiatorPosition = initiatorPosition; }
    public List<StateHistory> getHistory() { return history; }
}
