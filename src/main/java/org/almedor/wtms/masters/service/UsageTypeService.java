/*
 * Hands out the active usage types in ascending id order inside a read-only transaction. With no
 * active rows, the list is empty rather than null.
 */
package org.almedor.wtms.masters.service;

import java.util.List;

import org.almedor.wtms.masters.entity.UsageType;
import org.almedor.wtms.masters.repository.UsageTypeRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class UsageTypeService {

    @Autowired
    private UsageTypeRepository usageTypeRepository;

    public List<UsageType> getActiveUsageTypes() {
        return usageTypeRepository.findByActiveTrueOrderByIdAsc();
    }
}
