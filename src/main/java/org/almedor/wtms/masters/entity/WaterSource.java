/*
 * Maps water-source master rows, each with a code, a source-type string and an active flag, read
 * through getters only.
 */
package org.almedor.wtms.masters.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "egwtr_water_source")
public class WaterSource {

    @Id
    private Long id;
    private String code;
    private String waterSourceType;
    private boolean active;

    public Long getId() { return id; }
    public String getCode() { return code; }
    public String getWaterSourceType() { return waterSourceType; }
    public boolean isActive() { return active; }
}
