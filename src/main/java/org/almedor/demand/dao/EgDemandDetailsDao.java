/*
 * Deletes one charge row in its own writable transaction.
 */
package org.almedor.demand.dao;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.demand.model.EgDemandDetails;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class EgDemandDetailsDao {

    @PersistenceContext
    private EntityManager entityManager;

    public void delete(final EgDemandDetails demandDetails) {
        // remove needs a managed instance, so a detached charge is first merged to get its managed
        // copy; passing the detached object straight to remove would throw.
        entityManager.remove(entityManager.contains(demandDetails) ? demandDetails : entityManager.merge(demandDetails));
    }
}
