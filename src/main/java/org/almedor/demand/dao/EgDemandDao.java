package org.almedor.demand.dao;

import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.demand.model.EgDemand;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class EgDemandDao {

    @PersistenceContext
    private EntityManager entityManager;

    public EgDemand update(final EgDemand demand) {
        return entityManager.merge(demand);
    }

    /** Saves the demand with each of its charges cleared, as a rejected title transfer leaves it. */
    public EgDemand updateDemandForTitleTransfer(final EgDemand demand) {
        demand.getEgDemandDetails().forEach(details -> details.setAmount(BigDecimal.ZERO));
        return update(demand);
    }
}
