/*
 * Maps an application module by name; billing periods and charge kinds are grouped by it.
 */
package org.almedor.infra.admin.master.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "eg_module")
public class Module {

    @Id
    private Long id;
    private String name;

    public Long getId() { return id; }
    public String getName() { return name; }
}
