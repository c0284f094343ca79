/*
 * Derived queries that find the demand links of one set of connection details. They filter by the
 * demand's history flag, by its installment, or by both, and each list comes back newest first by
 * id.
 */
package org.almedor.wtms.application.repository;

import java.util.List;

import org.almedor.commons.Installment;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.entity.WaterDemandConnection;
import org.springframework.data.jpa.repository.JpaRepository;

public interface WaterDemandConnectionRepository extends JpaRepository<WaterDemandConnection, Long> {

    /**
     * The history flag is passed as a string and compared as it is with the demand's flag.
     */
    List<WaterDemandConnection> findByWaterConnectionDetailsAndDemandIsHistoryOrderByIdDesc(
            WaterConnectionDetails waterConnectionDetails, String isHistory);

    List<WaterDemandConnection> findByWaterConnectionDetailsAndDemandEgInstallmentMasterOrderByIdDesc(
            WaterConnectionDetails waterConnectionDetails, Installment installment);

    /**
     * Applies the installment and history filters together; an empty list when nothing matches.
     */
    List<WaterDemandConnection> findByWaterConnectionDetailsAndDemandEgInstallmentMasterAndDemandIsHistoryOrderByIdDesc(
            WaterConnectionDetails waterConnectionDetails, Installment installment, String isHistory);
}
