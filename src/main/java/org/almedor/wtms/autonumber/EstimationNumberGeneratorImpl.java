package org.almedor.wtms.autonumber;

import java.time.Year;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

/**
 * Numbers water receipts and estimations from a database sequence, e.g. WT/EST/2026/000012.
 */
@Service
public class EstimationNumberGeneratorImpl implements EstimationNumberGenerator {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public String generateEstimationNumber() {
        final Number next = (Number) entityManager.createNativeQuery("select nextval('egwtr_estimation_number_seq')")
                .getSingleResult();
        return String.format("WT/EST/%d/%06d", Year.now().getValue(), next.longValue());
    }
}
