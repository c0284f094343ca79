/*
 * Reads connection types for callers in read-only transactions: the active ones in id order, one
 * by id, or one by code.
 */
package org.almedor.wtms.masters.service;

import java.util.List;

import org.almedor.wtms.masters.entity.ConnectionType;
import org.almedor.wtms.masters.repository.ConnectionTypeRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class ConnectionTypeService {

    @Autowired
    private ConnectionTypeRepository connectionTypeRepository;

    public List<ConnectionType> getActiveConnectionTypes() {
        return connectionTypeRepository.findByActiveTrueOrderByIdAsc();
    }

    public ConnectionType findById(final Long id) {
        // A null id returns null before reaching the repository, whose findById rejects null. An
        // unknown id also gives null through orElse.
        return id == null ? null : connectionTypeRepository.findById(id).orElse(null);
    }

    public ConnectionType findByCode(final String code) {
        return connectionTypeRepository.findByCode(code);
    }
}
