/*
 * Spring Data repository over queued charge jobs, with two derived finders that both return active
 * jobs only.
 */
package org.almedor.wtms.application.repository;

import java.util.List;

import org.almedor.wtms.application.entity.WaterChargeBatchJobDetails;
import org.springframework.data.jpa.repository.JpaRepository;

public interface WaterChargeBatchJobDetailsRepository extends JpaRepository<WaterChargeBatchJobDetails, Long> {

    /**
     * Returns one job, or null when no active job matches all four values.
     */
    WaterChargeBatchJobDetails findFirstByInstallmentIdAndBatchNameAndBoundaryTypeAndJobTypeAndActiveTrue(
            Long installmentId, String batchName, String boundaryType, String jobType);

    List<WaterChargeBatchJobDetails> findByJobTypeAndActiveTrueOrderById(String jobType);
}
