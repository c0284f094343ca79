/*
 * Maps one metered-tariff slab: a usage type, a from and to volume range, a date window, a
 * per-unit rate and a minimum amount. Its fields are exposed through getters only.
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
 * A slab of the metered tariff: the rate per unit for a usage type and a range of consumption, with the minimum amount charged.
 */
@Entity
@Table(name = "egwtr_metered_rates")
public class WaterMeteredRates {

    @Id
    private Long id;
    @ManyToOne
    private UsageType usageType;
    /**
     * Both volume bounds are Long wrappers and may be null. Unboxing a null bound in a comparison
     * throws a NullPointerException.
     */
    private Long fromVolume;
    private Long toVolume;
    @Temporal(TemporalType.DATE)
    private Date effectiveFromDate;
    @Temporal(TemporalType.DATE)
    private Date effectiveToDate;
    /**
     * The rate and minimum are BigDecimal, so amounts stay exact. Compare them with compareTo,
     * since equals also checks scale.
     */
    private BigDecimal rateAmount;
    private BigDecimal minimumAmount;
    private boolean active;

    public Long getId() { return id; }
    public UsageType getUsageType() { return usageType; }
    public Long getFromVolume() { return fromVolume; }
    public Long getToVolume() { return toVolume; }
    public Date getEffectiveFromDate() { return effectiveFromDate; }
    public Date getEffectiveToDate() { return effectiveToDate; }
    public BigDecimal getRateAmount() { return rateAmount; }
    public BigDecimal getMinimumAmount() { return minimumAmount; }
    public boolean isActive() { return active; }
}
