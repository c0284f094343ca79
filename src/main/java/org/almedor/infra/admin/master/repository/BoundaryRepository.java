/*
 * Derived query for active boundaries of one type and hierarchy, sorted by name. ActiveTrue adds
 * the active condition without a parameter.
 */
package org.almedor.infra.admin.master.repository;

import java.util.List;

import org.almedor.infra.admin.master.entity.Boundary;
import org.springframework.data.jpa.repository.JpaRepository;

public interface BoundaryRepository extends JpaRepository<Boundary, Long> {

    List<Boundary> findByBoundaryTypeAndHierarchyTypeAndActiveTrueOrderByName(String boundaryType, String hierarchyType);
}
