/*
 * Read-only service that resolves a module by name; the installment lookups take that module as an
 * argument.
 */
package org.almedor.infra.admin.master.service;

import org.almedor.infra.admin.master.entity.Module;
import org.almedor.infra.admin.master.repository.ModuleRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class ModuleService {

    @Autowired
    private ModuleRepository moduleRepository;

    public Module getModuleByName(final String name) {
        // An unknown name returns null.
        return moduleRepository.findByName(name);
    }
}
