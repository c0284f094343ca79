/*
 * Looks up an application type by code through the repository in a read-only transaction. No match
 * gives null, and Spring Data throws if several rows share the code.
 */
package org.almedor.wtms.masters.service;

import org.almedor.wtms.masters.entity.ApplicationType;
import org.almedor.wtms.masters.repository.ApplicationTypeRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class ApplicationTypeService {

    @Autowired
    private ApplicationTypeRepository applicationTypeRepository;

    public ApplicationType findByCode(final String code) {
        return applicationTypeRepository.findByCode(code);
    }
}
