/*
 * Spring Data repository listing the active document names of one application type in ascending id
 * order. Inactive rows are left out.
 */
package org.almedor.wtms.masters.repository;

import java.util.List;

import org.almedor.wtms.masters.entity.ApplicationType;
import org.almedor.wtms.masters.entity.DocumentNames;
import org.springframework.data.jpa.repository.JpaRepository;

public interface DocumentNamesRepository extends JpaRepository<DocumentNames, Long> {

    List<DocumentNames> findByApplicationTypeAndActiveTrueOrderByIdAsc(ApplicationType applicationType);
}
