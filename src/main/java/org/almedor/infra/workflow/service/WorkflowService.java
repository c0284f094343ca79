package org.almedor.infra.workflow.service;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.commons.EgwStatus;
import org.almedor.infra.admin.master.entity.Position;
import org.almedor.infra.exception.ApplicationRuntimeException;
import org.almedor.infra.security.utils.SecurityUtils;
import org.almedor.infra.workflow.entity.StateAware;
import org.almedor.infra.workflow.entity.WorkflowMatrix;
import org.almedor.infra.workflow.repository.WorkflowMatrixRepository;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Moves workflow items along the steps of the workflow matrix; an item without a state is in state NEW.
 */
@Service
@Transactional(readOnly = true)
public class WorkflowService {

    @Autowired
    private WorkflowMatrixRepository workflowMatrixRepository;

    @Autowired
    private SecurityUtils securityUtils;

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    @PersistenceContext
    private EntityManager entityManager;

    public List<WorkflowMatrix> getValidSteps(final StateAware item, final String additionalRule, final String designation) {
        return workflowMatrixRepository.findSteps(additionalRule, currentState(item), designation);
    }

    /**
     * Takes the action's step on the item: its next state and action, owned by the given position (the
     * current owner where none is given). Returns the step's next status, of the module type.
     */
    public EgwStatus transition(final StateAware item, final String additionalRule, final String action,
            final Long positionId, final String comments, final String moduleType) {
        final WorkflowMatrix step = workflowMatrixRepository
                .findByAdditionalRuleAndCurrentStateAndAction(additionalRule, currentState(item), action)
                .orElseThrow(() -> new ApplicationRuntimeException("No step " + action + " from " + currentState(item)));
        item.transition(step.getNextState(), positionId == null || positionId == 0 ? null
                : entityManager.find(Position.class, positionId), comments, step.getNextAction(),
                securityUtils.getCurrentUser(), step.getNextAction() == null);
        return waterTaxUtils.getStatusByCodeAndModuleType(step.getNextStatus(), moduleType);
    }

    private static String currentState(final StateAware item) {
        return item.getState() == null ? "NEW" : item.getState().getValue();
    }
}
