package org.almedor.wtms.application.service.collection;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.demand.model.EgBill;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class ConnectionBillService {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The latest bill of the given type (MANUAL or INTEGRATED) raised for the consumer on a demand
     * of the installment that belongs to connection details of the connection type, or null.
     */
    public EgBill getBillByConsumerCode(final String consumerCode, final Long installmentId, final Long connectionTypeId,
            final String billType) {
        final List<EgBill> bills = entityManager.createQuery("select b from EgBill b where b.consumerId = :consumerCode"
                + " and b.billType = :billType and b.isCancelled = false and b.egDemand.egInstallmentMaster.id = :installmentId"
                + " and exists (select dc from WaterDemandConnection dc where dc.demand = b.egDemand"
                + " and dc.waterConnectionDetails.connectionType.id = :connectionTypeId) order by b.id desc", EgBill.class)
                .setParameter("consumerCode", consumerCode).setParameter("billType", billType)
                .setParameter("installmentId", installmentId).setParameter("connectionTypeId", connectionTypeId)
                .setMaxResults(1).getResultList();
        return bills.isEmpty() ? null : bills.get(0);
    }
}
