/*
 * Builds estimation numbers from the current year and the next egswtax_estimation_number_seq
 * value.
 */
package org.almedor.stms.autonumber;

import java.time.Year;

import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Numbers sewerage receipts and estimations from a database sequence, e.g. SW/EST/2026/000012.
 */
@Service
public class SewerageEstimationNumberGenerator {

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    public String generateEstimationNumber() {
        // Year.now uses the default time zone; %06d pads to six digits but never truncates, so
        // 1234567 prints in full.
        return String.format("SW/EST/%d/%06d", Year.now().getValue(),
                waterTaxUtils.nextSequenceValue("egswtax_estimation_number_seq"));
    }
}
