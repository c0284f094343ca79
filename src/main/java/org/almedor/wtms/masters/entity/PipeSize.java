/*
 * Maps pipe-size master rows, each with a code, a size in inches held as a nullable Double, and an
 * active flag, read through getters only.
 */
package org.almedor.wtms.masters.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "egwtr_pipesize")
public class PipeSize {

    @Id
    private Long id;
    private String code;
    private Double sizeInInch;
    private boolean active;

    public Long getId() { return id; }
    public String getCode() { return code; }
    public Double getSizeInInch() { return sizeInInch; }
    public boolean isActive() { return active; }
}
