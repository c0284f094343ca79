/*
 * Finds one configured value by module and key name, or null when none matches.
 */
package org.almedor.infra.admin.master.repository;

import org.almedor.infra.admin.master.entity.AppConfigValue;
import org.springframework.data.jpa.repository.JpaRepository;

public interface AppConfigValueRepository extends JpaRepository<AppConfigValue, Long> {

    AppConfigValue findByModuleAndKeyName(String module, String keyName);
}
