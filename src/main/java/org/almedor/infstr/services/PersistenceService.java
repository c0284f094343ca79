package org.almedor.infstr.services;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.springframework.stereotype.Service;

/**
 * Gives the Hibernate session bound to the current transaction or request.
 */
@Service("persistenceService")
public class PersistenceService {

    @PersistenceContext
    private EntityManager entityManager;

    public Session getSession() {
        return entityManager.unwrap(Session.class);
    }
}
