package org.almedor.infra.workflow.entity;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.infra.admin.master.entity.Position;
import org.almedor.infra.admin.master.entity.User;

/**
 * An entity that moves through a workflow; each move keeps the step it leaves in the history.
 */
@MappedSuperclass
public abstract class StateAware extends AbstractAuditable {

    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "state_id")
    private State state;

    public State getState() { return state; }
    public void setState(final State state) { this.state = state; }

    public State getCurrentState() {
        return state;
    }

    public String getStateType() {
        return getClass().getSimpleName();
    }

    /**
     * Starts the workflow, or moves it to the given value and owner; the step it leaves goes to
     * the history. An owner of null keeps the current one, and ending closes the workflow.
     */
    public void transition(final String value, final Position owner, final String comments, final String nextAction,
            final User user, final boolean end) {
        final Date now = new Date();
        if (state == null) {
            state = new State();
            state.setType(getStateType());
            state.setInitiatorPosition(owner);
            state.setCreatedBy(user);
            state.setCreatedDate(now);
        } else
            state.getHistory().add(new StateHistory(state));
        state.setValue(value);
        if (owner != null)
            state.setOwnerPosition(owner);
        state.setComments(comments);
        state.setNextAction(nextAction);
        state.setSenderName(user == null ? null : user.getName());
        state.setEnded(end);
        state.setLastModifiedBy(user);
        state.setLastModifiedDate(now);
    }
}
