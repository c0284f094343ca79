/*
 * Read-only service that looks up an application type by its code through the repository.
 */
package org.almedor.stms.masters.service;

import org.almedor.stms.masters.entity.SewerageApplicationType;
import org.almedor.stms.masters.repository.SewerageApplicationTypeRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs each method in a read-only transaction.
 */
@Service
@Transactional(readOnly = true)
public class SewerageApplicationTypeService {

    @Autowired
    private SewerageApplicationTypeRepository sewerageApplicationTypeRepository;

    /**
     * Returns null when no type has the code.
     */
    public SewerageApplicationType findByCode(final String code) {
        return sewerageApplicationTypeRepository.findByCode(code);
    }
}
