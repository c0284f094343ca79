/*
 * Serves the active connection categories in ascending id order from the repository, inside a
 * read-only transaction. When no rows are active, the result is an empty list, not null.
 */
package org.almedor.wtms.masters.service;

import java.util.List;

import org.almedor.wtms.masters.entity.ConnectionCategory;
import org.almedor.wtms.masters.repository.ConnectionCategoryRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class ConnectionCategoryService {

    @Autowired
    private ConnectionCategoryRepository connectionCategoryRepository;

    public List<ConnectionCategory> getAllActiveConnectionCategory() {
        return connectionCategoryRepository.findByActiveTrueOrderByIdAsc();
    }
}
