package org.almedor.stms.notice.service;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.commons.Installment;
import org.almedor.demand.model.EgBill;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bills raised for sewerage connections.
 */
@Service
@Transactional(readOnly = true)
public class SewerageNoticeService {

    @PersistenceContext
    private EntityManager entityManager;

    /** The latest MANUAL bill of the consumer on a demand of the installment, or null. */
    public EgBill getBillByConsumerCode(final String consumerCode, final Long installmentId) {
        return latest("b.billType = 'MANUAL' and b.egDemand.egInstallmentMaster.id = :value", consumerCode, installmentId);
    }

    /** The latest INTEGRATED bill of the consumer on a demand of the installment, or null. */
    public EgBill getIntegratedBillByConsumerCodeForOld(final String consumerCode, final Installment installment) {
        return latest("b.billType = 'INTEGRATED' and b.egDemand.egInstallmentMaster = :value", consumerCode, installment);
    }

    /** The latest INTEGRATED bill of the consumer issued since the installment began, or null. */
    public EgBill getIntegratedBillByConsumerCodeForNew(final String consumerCode, final Installment installment) {
        return latest("b.billType = 'INTEGRATED' and b.issueDate >= :value", consumerCode, installment.getFromDate());
    }

    private EgBill latest(final String condition, final String consumerCode, final Object value) {
        final List<EgBill> bills = entityManager.createQuery("select b from EgBill b where b.consumerId = :consumerCode"
                + " and b.isCancelled = false and " + condition + " order by b.id desc", EgBill.class)
                .setParameter("consumerCode", consumerCode).setParameter("value", value).setMaxResults(1).getResultList();
        return bills.isEmpty() ? null : bills.get(0);
    }
}
