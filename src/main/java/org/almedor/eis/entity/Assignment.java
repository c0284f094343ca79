/*
 * Maps an employee's posting: the user, position, designation and department, valid between two
 * dates. The repository selects postings whose range covers a given day or overlaps a window, and
 * in both tests the two dates are inclusive bounds.
 */
package org.almedor.eis.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.almedor.infra.admin.master.entity.Department;
import org.almedor.infra.admin.master.entity.Position;
import org.almedor.infra.admin.master.entity.User;
import org.almedor.pims.commons.Designation;

/**
 * An employee holding a position with a designation in a department over a date range.
 */
@Entity
@Table(name = "egeis_assignment")
public class Assignment {

    @Id
    private Long id;
    @ManyToOne
    private User employee;
    @ManyToOne
    private Position position;
    @ManyToOne
    private Designation designation;
    @ManyToOne
    private Department department;
    /**
     * The DATE temporal type keeps only the day, so a posting whose toDate is a given day still
     * counts for the whole of that day.
     */
    @Temporal(TemporalType.DATE)
    private Date fromDate;
    @Temporal(TemporalType.DATE)
    private Date toDate;

    public Long getId() { return id; }
    public User getEmployee() { return employee; }
    public Position getPosition() { return position; }
    public Designation getDesignation() { return designation; }
    public Department getDepartment() { return department; }
    public Date getFromDate() { return fromDate; }
    public Date getToDate() { return toDate; }
}
