/*
 * Reports recorded dues adjustments with one JPQL query on DuesAdjustment, copying each entity
 * into a DuesAdjustmentResult.
 */
package org.almedor.wtms.application.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.almedor.wtms.application.entity.DuesAdjustment;
import org.almedor.wtms.application.entity.DuesAdjustmentResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class DuesAdjustmentReportService {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The recorded changes of the consumer's dues between the yyyy-MM-dd dates, oldest first; an
     * empty consumer code or a null date is not applied.
     */
    public List<DuesAdjustmentResult> getDuesAdjustmentReportDetails(final String consumerCode, final String fromDate,
            final String toDate) throws ParseException {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // An empty consumer code makes the first condition true for every row, which returns all
        // consumers. Both date bounds are inclusive, and ordering by id after the date keeps
        // adjustments of the same date in a fixed order.
        final TypedQuery<DuesAdjustment> query = entityManager.createQuery("from DuesAdjustment where"
                + " (:consumerCode = '' or consumerCode = :consumerCode)"
                + " and adjustmentDate >= :fromDate and adjustmentDate <= :toDate order by adjustmentDate, id",
                DuesAdjustment.class);
        query.setParameter("consumerCode", consumerCode);
        // A null bound is replaced by the earliest or latest date the pattern can name, leaving
        // that side open; a string that cannot be parsed throws ParseException.
        query.setParameter("fromDate", fromDate == null ? dateFormat.parse("0001-01-01") : dateFormat.parse(fromDate));
        query.setParameter("toDate", toDate == null ? dateFormat.parse("9999-12-31") : dateFormat.parse(toDate));
        final List<DuesAdjustmentResult> results = new ArrayList<>();
        for (final DuesAdjustment adjustment : query.getResultList()) {
            final DuesAdjustmentResult result = new DuesAdjustmentResult();
            result.setConsumerCode(adjustment.getConsumerCode());
            result.setAdjustmentDate(adjustment.getAdjustmentDate());
            // The dues become doubles, so amounts with more digits than a double holds lose
            // precision.
            result.setPreviousDues(adjustment.getPreviousDues().doubleValue());
            result.setCurrentDues(adjustment.getCurrentDues().doubleValue());
            result.setRemarks(adjustment.getRemarks());
            results.add(result);
        }
        return results;
    }
}
