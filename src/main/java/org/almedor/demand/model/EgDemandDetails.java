/*
 * Maps one charge line of a demand: its reason, the amount due, the amount collected and the
 * rebate, plus create and modify dates. The owning demand holds the join, so this class has no
 * field pointing back to it.
 */
package org.almedor.demand.model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One charge of a demand: the amount due and what has been collected of it.
 */
@Entity
@Table(name = "eg_demand_details")
public class EgDemandDetails {

    @Id
    @GeneratedValue
    private Long id;
    /**
     * Links the line to a reason, which is itself tied to a billing period.
     */
    @ManyToOne
    private EgDemandReason egDemandReason;
    /**
     * The three amounts default to zero. Example: a line given only a reason and an amount of 500
     * still has amtCollected and amtRebate of 0, not null.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal amtCollected = BigDecimal.ZERO;
    private BigDecimal amtRebate = BigDecimal.ZERO;
    private Date createDate;
    private Date modifiedDate;

    public Long getId() { return id; }
    public void setId(final Long id) { this.id = id; }
    public EgDemandReason getEgDemandReason() { return egDemandReason; }
    public void setEgDemandReason(final EgDemandReason egDemandReason) { this.egDemandReason = egDemandReason; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(final BigDecimal amount) { this.amount = amount; }
    public BigDecimal getAmtCollected() { return amtCollected; }
    public void setAmtCollected(final BigDecimal amtCollected) { this.amtCollected = amtCollected; }
    public BigDecimal getAmtRebate() { return amtRebate; }
    public void setAmtRebate(final BigDecimal amtRebate) { this.amtRebate = amtRebate; }
    public Date getCreateDate() { return createDate; }
    public void setCreateDate(final Date createDate) { this.createDate = createDate; }
    public Date getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(final Date modifiedDate) { this.modifiedDate = modifiedDate; }
}
