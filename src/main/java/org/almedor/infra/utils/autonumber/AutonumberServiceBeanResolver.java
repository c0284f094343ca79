/*
 * Looks up a bean of the requested type in the Spring application context.
 */
package org.almedor.infra.utils.autonumber;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Finds the program's number generator of the given type.
 */
@Service
public class AutonumberServiceBeanResolver {

    @Autowired
    private ApplicationContext applicationContext;

    public <T> T getAutoNumberServiceFor(final Class<T> type) {
        // getBean throws when no bean, or more than one, matches the type.
        return applicationContext.getBean(type);
    }
}
