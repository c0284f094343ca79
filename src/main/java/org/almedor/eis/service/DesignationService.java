/*
 * Read-only service that passes a designation name straight to the repository.
 */
package org.almedor.eis.service;

import org.almedor.eis.repository.DesignationRepository;
import org.almedor.pims.commons.Designation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class DesignationService {

    @Autowired
    private DesignationRepository designationRepository;

    public Designation getDesignationByName(final String name) {
        // The derived query returns null when no designation has the name, and Spring Data throws
        // if more than one does.
        return designationRepository.findByName(name);
    }
}
