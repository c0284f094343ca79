/*
 * Finds a module by its exact name, or null when no module has it.
 */
package org.almedor.infra.admin.master.repository;

import org.almedor.infra.admin.master.entity.Module;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ModuleRepository extends JpaRepository<Module, Long> {

    Module findByName(String name);
}
