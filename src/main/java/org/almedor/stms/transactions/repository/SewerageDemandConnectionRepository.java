/*
 * Derived finders over demand links. Both filter on the demand's is-history flag string and sort
 * by id descending, so the first element is the latest link.
 */
package org.almedor.stms.transactions.repository;

import java.util.List;

import org.almedor.commons.Installment;
import org.almedor.stms.transactions.entity.SewerageApplicationDetails;
import org.almedor.stms.transactions.entity.SewerageDemandConnection;
import org.springframework.data.jpa.repository.JpaRepository;

public interface SewerageDemandConnectionRepository extends JpaRepository<SewerageDemandConnection, Long> {

    List<SewerageDemandConnection> findByApplicationDetailsAndDemandIsHistoryOrderByIdDesc(
            SewerageApplicationDetails applicationDetails, String isHistory);

    /**
     * Also filters on the demand's installment, walking from the link to the demand and then to
     * its installment.
     */
    List<SewerageDemandConnection> findByApplicationDetailsAndDemandEgInstallmentMasterAndDemandIsHistoryOrderByIdDesc(
            SewerageApplicationDetails applicationDetails, Installment installment, String isHistory);
}
