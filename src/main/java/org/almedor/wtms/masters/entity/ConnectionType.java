package org.almedor.wtms.masters.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "egwtr_connection_type")
public class ConnectionType {

    @Id
    private Long id;
    private String code;
    private String name;
    private boolean active;

    public Long getId() { return id; }
    public String getCode() { return code; }
    public String getName() { return name; }
    public boolean isActive() { return active; }
}
