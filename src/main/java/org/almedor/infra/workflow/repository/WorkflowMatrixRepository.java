/*
 * Spring Data repository reading WorkflowMatrix rows for WorkflowService.
 */
package org.almedor.infra.workflow.repository;

import java.util.List;
import java.util.Optional;

import org.almedor.infra.workflow.entity.WorkflowMatrix;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface WorkflowMatrixRepository extends JpaRepository<WorkflowMatrix, Long> {

    /**
     * Rows with a null designation match any designation; a null argument matches only those rows,
     * since designation = null is never true.
     */
    @Query("from WorkflowMatrix where additionalRule = :rule and currentState = :state"
            + " and (designation is null or designation = :designation) order by id")
    List<WorkflowMatrix> findSteps(String rule, String state, String designation);

    /**
     * Empty when no row matches; more than one match throws.
     */
    Optional<WorkflowMatrix> findByAdditionalRuleAndCurrentStateAndAction(String rule, String state, String action);
}
