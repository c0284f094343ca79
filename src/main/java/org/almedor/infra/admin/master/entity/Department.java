/*
 * Maps a department with a code and name, read through getters only; postings link to it.
 */
package org.almedor.infra.admin.master.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "eg_department")
public class Department {

    @Id
    private Long id;
    private String code;
    private String name;

    public Long getId() { return id; }
    public String getCode() { return code; }
    public String getName() { return name; }
}
