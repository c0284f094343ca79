/*
 * Spring Data repository whose derived finder returns all MeterDetails with a given serial number,
 * as a list that is empty when none match.
 */
package org.almedor.wtms.application.repository;

import java.util.List;
import org.almedor.wtms.masters.entity.MeterDetails;
import org.springframework.data.jpa.repository.JpaRepository;

public interface MeterDetailsRepository extends JpaRepository<MeterDetails, Long> {

    List<MeterDetails> findByMeterSerialNumber(String meterSerialNumber);
}
