/*
 * Spring Data repository for connection categories, listing only active rows in ascending id
 * order.
 */
package org.almedor.wtms.masters.repository;

import java.util.List;

import org.almedor.wtms.masters.entity.ConnectionCategory;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ConnectionCategoryRepository extends JpaRepository<ConnectionCategory, Long> {

    List<ConnectionCategory> findByActiveTrueOrderByIdAsc();
}
