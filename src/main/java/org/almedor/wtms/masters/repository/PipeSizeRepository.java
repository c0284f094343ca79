/*
 * Spring Data repository listing active pipe sizes in ascending id order.
 */
package org.almedor.wtms.masters.repository;

import java.util.List;

import org.almedor.wtms.masters.entity.PipeSize;
import org.springframework.data.jpa.repository.JpaRepository;

public interface PipeSizeRepository extends JpaRepository<PipeSize, Long> {

    List<PipeSize> findByActiveTrueOrderByIdAsc();
}
