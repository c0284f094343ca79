/*
 * Spring Data repository listing active usage types in ascending id order.
 */
package org.almedor.wtms.masters.repository;

import java.util.List;

import org.almedor.wtms.masters.entity.UsageType;
import org.springframework.data.jpa.repository.JpaRepository;

public interface UsageTypeRepository extends JpaRepository<UsageType, Long> {

    List<UsageType> findByActiveTrueOrderByIdAsc();
}
