/*
 * Maps one row of a dues adjustment table to a JPA entity that offers getters but no setters. The
 * id has no generation strategy, so its value must already be assigned.
 */
package org.almedor.wtms.application.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A recorded change of a consumer's dues, with the dues before and after it.
 */
@Entity
@Table(name = "egwtr_dues_adjustment")
public class DuesAdjustment {

    @Id
    private Long id;
    private String consumerCode;
    /**
     * Stored as a date only, so any time of day is not kept.
     */
    @Temporal(TemporalType.DATE)
    private Date adjustmentDate;
    private BigDecimal previousDues;
    private BigDecimal currentDues;
    private String remarks;

    public Long getId() { return id; }
    public String getConsumerCode() { return consumerCode; }
    public Date getAdjustmentDate() { return adjustmentDate; }
    public BigDecimal getPreviousDues() { return previousDues; }
    public BigDecimal getCurrentDues() { return currentDues; }
    public String getRemarks() { return remarks; }
}
