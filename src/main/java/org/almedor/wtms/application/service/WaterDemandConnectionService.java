/*
 * Creates, finds and deletes the links between water connection details and demands. Both lookups
 * filter by the connection details and the demand's installment, and return links in descending id
 * order. One lookup re-reads each linked demand from the database. The other keeps only links
 * whose demand has the history flag "N". Writes override the class's read-only transaction
 * default.
 */
package org.almedor.wtms.application.service;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.commons.Installment;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.entity.WaterDemandConnection;
import org.almedor.wtms.application.repository.WaterDemandConnectionRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class WaterDemandConnectionService {

    @Autowired
    private WaterDemandConnectionRepository waterDemandConnectionRepository;

    /**
     * The entity manager is used only to re-read linked demands from the database. That re-read
     * overwrites any state the persistence context already holds for them.
     */
    @PersistenceContext
    private EntityManager entityManager;

    @Transactional
    public WaterDemandConnection createWaterDemandConnection(final WaterDemandConnection waterDemandConnection) {
        return waterDemandConnectionRepository.save(waterDemandConnection);
    }

    /** The installment's demand links, newest first, their demands read afresh: a demand function may have changed them. */
    public List<WaterDemandConnection> findLatestWaterDemandForInstallment(
            final WaterConnectionDetails waterConnectionDetails, final Installment installment) {
        final List<WaterDemandConnection> demandConnections = waterDemandConnectionRepository
                .findByWaterConnectionDetailsAndDemandEgInstallmentMasterOrderByIdDesc(waterConnectionDetails, installment);
        // Each link costs one extra select. With two links for the installment, two demands are
        // re-read before the list is returned.
        demandConnections.forEach(demandConnection -> entityManager.refresh(demandConnection.getDemand()));
        return demandConnections;
    }

    /**
     * Unlike the method above, this does not refresh the demands, so they show whatever the
     * persistence context already holds.
     */
    public List<WaterDemandConnection> findLatestWaterDemandForInstallmentIsHistoryN(
            final WaterConnectionDetails waterConnectionDetails, final Installment installment) {
        return waterDemandConnectionRepository
                .findByWaterConnectionDetailsAndDemandEgInstallmentMasterAndDemandIsHistoryOrderByIdDesc(
                        waterConnectionDetails, installment, "N");
    }

    @Transactional
    public void deleteWaterDemandConnection(final WaterDemandConnection waterDemandConnection) {
        waterDemandConnectionRepository.delete(waterDemandConnection);
    }
}
