/*
 * Answers installment lookups with JPQL through the entity manager, inside read-only transactions.
 * Each single-result query fetches the whole result list and hands it to single, which keeps the
 * first row or returns null. So several matches never raise an error, and which row comes first is
 * not fixed by those queries. Dates are bound as TemporalType.DATE, so a time of day on the
 * argument plays no part.
 */
package org.almedor.commons.dao;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TemporalType;

import org.almedor.commons.Installment;
import org.almedor.infra.admin.master.entity.Module;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(readOnly = true)
public class InstallmentHibDao implements InstallmentDao {

    /**
     * This is a container-managed entity manager, and the class-level read-only transaction covers
     * every query made through it.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The module's installments that have started by the date, newest first, at most the given
     * number of them.
     */
    @Override
    public List<Installment> fetchInstallmentsuptocurrentDateInDescendingOrderByModuleAndDate(final Module module,
            final Date date, final int noOfInstallments) {
        // Results run newest first by fromDate, and setMaxResults caps the count; periods starting
        // after the date are left out. Example: periods start on 1 Jan, 1 Apr, 1 Jul and 1 Oct,
        // the date is 15 Aug and the limit is 2, so the result is Jul then Apr.
        return entityManager.createQuery("from Installment where module = :module and fromDate <= :date"
                + " order by fromDate desc", Installment.class).setParameter("module", module).setParameter("date", date, TemporalType.DATE)
                .setMaxResults(noOfInstallments).getResultList();
    }

    @Override
    public Installment getInstallmentByModuleAndDescription(final Module module, final String description) {
        return single(entityManager.createQuery("from Installment where module = :module and description = :description",
                Installment.class).setParameter("module", module).setParameter("description", description)
                .getResultList());
    }

    @Override
    public Installment getInstallmentByModuleForGivenDate(final Module module, final Date date) {
        // between includes both ends. A date equal to one period's toDate and the next period's
        // fromDate matches both, and single keeps whichever the database returns first.
        return single(entityManager.createQuery("from Installment where module = :module"
                + " and :date between fromDate and toDate", Installment.class).setParameter("module", module)
                .setParameter("date", date, TemporalType.DATE).getResultList());
    }

    @Override
    public Installment getInstallmentByModuleForGivenDateAndInstallmentType(final Module module, final Date date,
            final String installmentType) {
        // This is the same containment test as the date lookup, but the period must also have the
        // given type.
        return single(entityManager.createQuery("from Installment where module = :module and installmentType = :type"
                + " and :date between fromDate and toDate", Installment.class).setParameter("module", module)
                .setParameter("type", installmentType).setParameter("date", date, TemporalType.DATE).getResultList());
    }

    /**
     * This method is not on the interface, so it is reachable only through this concrete class. It
     * matches a period whose toDate equals endDate exactly.
     */
    public Installment getInstallmentByModuleAndEndDate(final Module module, final Date endDate,
            final String installmentType) {
        return single(entityManager.createQuery("from Installment where module = :module and installmentType = :type"
                + " and toDate = :endDate", Installment.class).setParameter("module", module)
                .setParameter("type", installmentType).setParameter("endDate", endDate, TemporalType.DATE).getResultList());
    }

    private static Installment single(final List<Installment> installments) {
        return installments.isEmpty() ? null : installments.get(0);
    }
}
