/*
 * Spring Data repository for application types.
 */
package org.almedor.stms.masters.repository;

import org.almedor.stms.masters.entity.SewerageApplicationType;
import org.springframework.data.jpa.repository.JpaRepository;

public interface SewerageApplicationTypeRepository extends JpaRepository<SewerageApplicationType, Long> {

    /**
     * Returns null when no type has the code; more than one match throws.
     */
    SewerageApplicationType findByCode(String code);
}
