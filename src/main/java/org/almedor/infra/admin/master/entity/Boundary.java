package org.almedor.infra.admin.master.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A zone, ward, block or locality of a boundary hierarchy such as REVENUE.
 */
@Entity
@Table(name = "eg_boundary")
public class Boundary {

    @Id
    private Long id;
    private String name;
    private String boundaryType;
    private String hierarchyType;
    private boolean active = true;

    public Long getId() { return id; }
    public String getName() { return name; }
    public String getBoundaryType() { return boundaryType; }
    public String getHierarchyType() { return hierarchyType; }
    public boolean isActive() { return active; }
}
