/*
 * Stores title-transfer applications and finds one by its application number.
 */
package org.almedor.wtms.application.repository;

import org.almedor.wtms.application.entity.WaterTitleTransfer;
import org.springframework.data.jpa.repository.JpaRepository;

public interface WaterTitleTransferRepository extends JpaRepository<WaterTitleTransfer, Long> {

    /**
     * Null when none matches; Spring Data raises an error if more than one does.
     */
    WaterTitleTransfer findByApplicationNumber(String applicationNumber);
}
