/*
 * Reports applications pending with junior engineers, traced through the workflow. An assignment
 * of designation JE gives a position. Open WaterConnectionDetails workflow states owned by that
 * position are the pending items, and connection details pointing at those states are the
 * applications. Both queries share this join chain in JE_POSITIONS: one counts per engineer, the
 * other lists one engineer's applications.
 */
package org.almedor.wtms.application.service;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.wtms.application.entity.JePendencyRegisterResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class JePendencyReportService {

    /**
     * The state and details joins are left joins, so an engineer whose position holds nothing
     * still yields a row. The string ends inside the last join's on clause, so text appended right
     * after it extends that join condition.
     */
    private static final String JE_POSITIONS = "from egeis_assignment a join eg_designation d on d.id = a.designation_id"
            + " join eg_user u on u.id = a.employee_id"
            + " left join eg_wf_states s on s.owner_position_id = a.position_id and s.ended = false"
            + " and s.type = 'WaterConnectionDetails'"
            + " left join egwtr_connectiondetails cd on cd.state_id = s.id";

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * One row per junior engineer with the number of applications pending in their position, of
     * the given application type, or of every type where the code is "0".
     */
    public List<JePendencyRegisterResult> getJePendencyRegisterResult(final String applicationCode)
            throws ParseException {
        // The type condition extends the details join rather than the where clause, so details of
        // other types drop out while the engineer's row stays, and count(cd.id) counts only
        // matched details. With code 0 the count spans all types, and an engineer with nothing
        // pending shows 0.
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = entityManager.createNativeQuery("select u.name, count(cd.id) " + JE_POSITIONS
                + " and (:code = '0' or cd.application_type_id = (select id from egwtr_application_type where code = :code))"
                + " where d.code = 'JE' group by u.name order by u.name")
                .setParameter("code", applicationCode).getResultList();
        final List<JePendencyRegisterResult> results = new ArrayList<>();
        for (final Object[] row : rows) {
            final JePendencyRegisterResult result = new JePendencyRegisterResult();
            result.setJeName((String) row[0]);
            result.setPendingCount((BigInteger) row[1]);
            results.add(result);
        }
        return results;
    }

    /**
     * The applications pending with the junior engineer of the given name.
     */
    public List<JePendencyRegisterResult> getJePendencyRegisterResultByJeName(final String jeName) {
        // The inner joins to connection and application type need matching details, so only
        // positions holding applications give rows. The state's value is reported as the status,
        // oldest application first.
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = entityManager.createNativeQuery("select cd.application_number, c.consumer_code,"
                + " (select o.name from egwtr_connection_owner_info oi join eg_user o on o.id = oi.owner_id"
                + " where oi.water_connection_id = c.id order by oi.id limit 1) owner, t.name type, cd.application_date, s.value "
                + JE_POSITIONS + " join egwtr_connection c on c.id = cd.connection_id"
                + " join egwtr_application_type t on t.id = cd.application_type_id"
                + " where d.code = 'JE' and u.name = :jeName order by cd.application_date, cd.id")
                .setParameter("jeName", jeName).getResultList();
        final List<JePendencyRegisterResult> results = new ArrayList<>();
        for (final Object[] row : rows) {
            final JePendencyRegisterResult result = new JePendencyRegisterResult();
            // The name comes from the argument, since this select does not return it.
            result.setJeName(jeName);
            result.setApplicationNumber((String) row[0]);
            result.setConsumerCode((String) row[1]);
            result.setOwnerName((String) row[2]);
            result.setApplicationType((String) row[3]);
            result.setApplicationDate((Date) row[4]);
            result.setStatus((String) row[5]);
            results.add(result);
        }
        return results;
    }
}
