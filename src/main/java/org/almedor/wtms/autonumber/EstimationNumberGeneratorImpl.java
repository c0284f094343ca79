/*
 * Builds each estimation number from the current year and the next value of a database sequence.
 */
package org.almedor.wtms.autonumber;

import java.time.Year;

import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Numbers water receipts and estimations from a database sequence, e.g. WT/EST/2026/000012.
 */
@Service
public class EstimationNumberGeneratorImpl implements EstimationNumberGenerator {

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    @Override
    public String generateEstimationNumber() {
        // Year.now() reads the system clock in the default zone. A sequence value of 12 prints as
        // 000012 after the year.
        return String.format("WT/EST/%d/%06d", Year.now().getValue(),
                waterTaxUtils.nextSequenceValue("egwtr_estimation_number_seq"));
    }
}
