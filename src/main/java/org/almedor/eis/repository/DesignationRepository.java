/*
 * Looks up a designation by its exact name through a query Spring Data derives from the method
 * name.
 */
package org.almedor.eis.repository;

import org.almedor.pims.commons.Designation;
import org.springframework.data.jpa.repository.JpaRepository;

public interface DesignationRepository extends JpaRepository<Designation, Long> {

    Designation findByName(String name);
}
