/*
 * Finds a user by login name through a derived query, or null if none exists.
 */
package org.almedor.infra.admin.master.repository;

import org.almedor.infra.admin.master.entity.User;
import org.springframework.data.jpa.repository.JpaRepository;

public interface UserRepository extends JpaRepository<User, Long> {

    User findByUsername(String username);
}
