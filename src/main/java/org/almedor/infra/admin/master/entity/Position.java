package org.almedor.infra.admin.master.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A seat in the organisation that workflow items are assigned to.
 */
@Entity
@Table(name = "eg_position")
public class Position {

    @Id
    private Long id;
    private String name;

    public Long getId() { return id; }
    public String getName() { return name; }
}
