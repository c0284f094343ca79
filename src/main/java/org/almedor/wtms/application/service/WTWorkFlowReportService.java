/*
 * Counts water applications waiting in the workflow per employee, for one department, one
 * designation and one age band. A single native query does the counting, and each row is copied
 * into a WorkflowPendingResult.
 */
package org.almedor.wtms.application.service;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.wtms.application.entity.WorkflowPendingResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class WTWorkFlowReportService {

    /**
     * An assignment counts only while today lies within its from and to dates. A state counts when
     * the days since its last change fall in [fromDays, toDays): with 0 and 7, a state changed 6
     * days ago counts and one changed 7 days ago does not. States are inner-joined, so employees
     * with nothing in the band are left out.
     */
    private static final String PENDING_QUERY = "select u.name, count(s.id) from egeis_assignment a"
            + " join eg_designation d on d.id = a.designation_id join eg_department dep on dep.id = a.department_id"
            + " join eg_user u on u.id = a.employee_id"
            + " join eg_wf_states s on s.owner_position_id = a.position_id and s.ended = false"
            + " and s.type = 'WaterConnectionDetails'"
            + " where dep.code = :deptCode and d.code = :desgCode and current_date between a.from_date and a.to_date"
            + " and current_date - cast(s.last_modified_date as date) >= :fromDays"
            + " and current_date - cast(s.last_modified_date as date) < :toDays"
            + " group by u.name order by u.name";

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * For each employee holding the designation in the department, the number of applications
     * whose workflow has waited in that employee's position for at least fromDays and less than
     * toDays days.
     */
    public List<WorkflowPendingResult> getPendingRecordDesgDeptWise(final String deptCode, final String desgCode,
            final BigInteger fromDays, final BigInteger toDays) {
        // The day bounds are bound as int values of the BigInteger arguments, and each count is
        // read back as a BigInteger.
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = entityManager.createNativeQuery(PENDING_QUERY)
                .setParameter("deptCode", deptCode).setParameter("desgCode", desgCode)
                .setParameter("fromDays", fromDays.intValue()).setParameter("toDays", toDays.intValue())
                .getResultList();
        final List<WorkflowPendingResult> results = new ArrayList<>();
        for (final Object[] row : rows) {
            final WorkflowPendingResult result = new WorkflowPendingResult();
            result.setEmpName((String) row[0]);
            result.setPendingCount((BigInteger) row[1]);
            results.add(result);
        }
        return results;
    }
}
