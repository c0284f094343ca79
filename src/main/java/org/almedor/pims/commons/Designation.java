/*
 * JPA mapping of eg_designation rows exposing id, code and name through getters only; the id is
 * assigned outside, not generated.
 */
package org.almedor.pims.commons;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "eg_designation")
public class Designation {

    @Id
    private Long id;
    private String code;
    private String name;

    public Long getId() { return id; }
    public String getCode() { return code; }
    public String getName() { return name; }
}
