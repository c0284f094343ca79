/*
 * Spring Data repository for document type masters.
 */
package org.almedor.stms.masters.repository;

import java.util.List;

import org.almedor.stms.masters.entity.DocumentTypeMaster;
import org.almedor.stms.masters.entity.SewerageApplicationType;
import org.springframework.data.jpa.repository.JpaRepository;

public interface DocumentTypeMasterRepository extends JpaRepository<DocumentTypeMaster, Long> {

    /**
     * Derived query: active rows of the type, lowest id first; an empty list when none match.
     */
    List<DocumentTypeMaster> findByApplicationTypeAndActiveTrueOrderByIdAsc(SewerageApplicationType applicationType);
}
