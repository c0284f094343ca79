/*
 * Read-only mapping of a status row: the class has getters only, so code reads statuses through
 * this type and never changes them.
 */
package org.almedor.commons;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A status of an application, by code and module type.
 */
@Entity
@Table(name = "egw_status")
public class EgwStatus {

    @Id
    private Long id;
    private String moduletype;
    private String code;
    private String description;

    public Long getId() { return id; }
    public String getModuletype() { return moduletype; }
    public String getCode() { return code; }
    public String getDescription() { return description; }
}
