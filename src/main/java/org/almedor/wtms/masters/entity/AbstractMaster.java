package org.almedor.wtms.masters.entity;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * A master value with a code and a name that can be switched off.
 */
@MappedSuperclass
public abstract class AbstractMaster {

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
