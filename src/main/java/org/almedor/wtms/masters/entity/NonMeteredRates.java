/*
 * Maps a non-metered rate row keyed by usage type and pipe size, with a quarterly amount and a
 * date window. Its fields are exposed through getters only.
 */
package org.almedor.wtms.masters.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The quarterly charge of a non-metered connection of a usage type and pipe size, in force between two dates.
 */
@Entity
@Table(name = "egwtr_non_metered_rates")
public class NonMeteredRates {

    @Id
    private Long id;
    @ManyToOne
    private UsageType usageType;
    @ManyToOne
    private PipeSize pipeSize;
    private BigDecimal quarterlyRate;
    /**
     * The DATE temporal type stores the day without a time of day, and the same holds for the end
     * date.
     */
    @Temporal(TemporalType.DATE)
    private Date effectiveFromDate;
    @Temporal(TemporalType.DATE)
    private Date effectiveToDate;
    /**
     * The active flag is separate from the date window, so a row can fall inside its window yet be
     * inactive.
     */
    private boolean active;

    public Long getId() { return id; }
    public UsageType getUsageType() { return usageType; }
    public PipeSize getPipeSize() { return pipeSize; }
    public BigDecimal getQuarterlyRate() { return quarterlyRate; }
    public Date getEffectiveFromDate() { return effectiveFromDate; }
    public Date getEffectiveToDate() { return effectiveToDate; }
    public boolean isActive() { return active; }
}
