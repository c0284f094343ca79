/*
 * Spring Data repository for application types. findByCode returns null when no row has the code.
 */
package org.almedor.wtms.masters.repository;

import org.almedor.wtms.masters.entity.ApplicationType;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ApplicationTypeRepository extends JpaRepository<ApplicationType, Long> {

    ApplicationType findByCode(String code);
}
