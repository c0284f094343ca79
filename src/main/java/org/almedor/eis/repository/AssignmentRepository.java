/*
 * Spring Data queries for postings in force on a day, or overlapping a date range, by position,
 * employee or designation name.
 */
package org.almedor.eis.repository;

import java.util.Date;
import java.util.List;

import org.almedor.eis.entity.Assignment;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface AssignmentRepository extends JpaRepository<Assignment, Long> {

    /**
     * Ordering by id gives a stable order, so a caller that takes the first row gets the lowest
     * id.
     */
    @Query("from Assignment where position.id = :positionId and :date between fromDate and toDate order by id")
    List<Assignment> findByPositionOn(Long positionId, Date date);

    /**
     * Overlap test: a posting from 1 Mar to 31 Mar matches a window of 15 Mar to 10 Apr, because 1
     * Mar <= 10 Apr and 31 Mar >= 15 Mar.
     */
    @Query("from Assignment where employee.id = :userId and fromDate <= :toDate and toDate >= :fromDate order by id")
    List<Assignment> findByEmployeeWithin(Long userId, Date fromDate, Date toDate);

    @Query("from Assignment where designation.name = :name and :date between fromDate and toDate order by id")
    List<Assignment> findByDesignationOn(String name, Date date);
}
