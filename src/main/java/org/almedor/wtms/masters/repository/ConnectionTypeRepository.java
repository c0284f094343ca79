/*
 * Spring Data repository for connection types, giving active rows in id order or a single row by
 * code.
 */
package org.almedor.wtms.masters.repository;

import java.util.List;

import org.almedor.wtms.masters.entity.ConnectionType;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ConnectionTypeRepository extends JpaRepository<ConnectionType, Long> {

    List<ConnectionType> findByActiveTrueOrderByIdAsc();

    ConnectionType findByCode(String code);
}
