package org.almedor.infra.admin.master.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A configured value of a module, looked up by its key name.
 */
@Entity
@Table(name = "eg_appconfig")
public class AppConfigValue {

    @Id
    private Long id;
    private String module;
    private String keyName;
    private String value;

    public Long getId() { return id; }
    public String getModule() { return module; }
    public String getKeyName() { return keyName; }
    public String getValue() { return value; }
}
