/*
 * Read-only service that returns the active boundaries of one boundary type and hierarchy type, in
 * alphabetical order.
 */
package org.almedor.infra.admin.master.service;

import java.util.List;

import org.almedor.infra.admin.master.entity.Boundary;
import org.almedor.infra.admin.master.repository.BoundaryRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class BoundaryService {

    @Autowired
    private BoundaryRepository boundaryRepository;

    public List<Boundary> getActiveBoundariesByBndryTypeNameAndHierarchyTypeName(final String boundaryTypeName,
            final String hierarchyTypeName) {
        // Type and hierarchy are matched as the name strings stored on each boundary, for example
        // a ward type in the REVENUE hierarchy. An unknown pair gives an empty list, not null.
        return boundaryRepository.findByBoundaryTypeAndHierarchyTypeAndActiveTrueOrderByName(boundaryTypeName,
                hierarchyTypeName);
    }
}
