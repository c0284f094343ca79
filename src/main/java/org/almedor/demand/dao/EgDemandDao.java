package org.almedor.demand.dao;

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
}
