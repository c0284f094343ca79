/*
 * Maps a billing-period row with its date range, sequence number, period type and owning module.
 * It has getters only, so periods are only read, and the DAO finds them by module with date and
 * type filters.
 */
package org.almedor.commons;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.almedor.infra.admin.master.entity.Module;

/**
 * A billing period of a module, such as one quarter of a year.
 */
@Entity
@Table(name = "eg_installment_master")
public class Installment {

    @Id
    private Long id;
    private Integer installmentNumber;
    /**
     * The DATE temporal type drops the time of day, so fromDate and toDate are compared as
     * calendar days.
     */
    @Temporal(TemporalType.DATE)
    private Date installmentYear;
    @Temporal(TemporalType.DATE)
    private Date fromDate;
    @Temporal(TemporalType.DATE)
    private Date toDate;
    /**
     * Periods belong to one module, and every DAO lookup filters on this field.
     */
    @ManyToOne
    private Module module;
    private String description;
    private String installmentType;

    public Long getId() { return id; }
    public Integer getInstallmentNumber() { return installmentNumber; }
    public Date getInstallmentYear() { return installmentYear; }
    public Date getFromDate() { return fromDate; }
    public Date getToDate() { return toDate; }
    public Module getModule() { return module; }
    public String getDescription() { return description; }
    public String getInstallmentType() { return installmentType; }
}
