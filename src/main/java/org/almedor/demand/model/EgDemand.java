/*
 * Maps what is owed for one billing period: the period, the set of charge rows, the totals and the
 * dates. Charge rows hang off a one-way one-to-many joined on id_demand. They are loaded eagerly
 * and cascaded for every operation, so saving, merging or removing a demand does the same to its
 * charges.
 */
package org.almedor.demand.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.almedor.commons.Installment;

/**
 * What a connection owes for one installment; its details hold the charges. The current demand has isHistory "N".
 */
@Entity
@Table(name = "eg_demand")
public class EgDemand {

    @Id
    @GeneratedValue
    private Long id;
    @ManyToOne
    private Installment egInstallmentMaster;
    /**
     * Details hold no reference back, and this side writes the id_demand foreign key in the
     * details table. Eager fetch loads the charges with every demand. CascadeType.ALL means that
     * when EgDemandDao merges a demand, the zeroed charge amounts are merged with it.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_demand")
    private Set<EgDemandDetails> egDemandDetails = new HashSet<>();
    /**
     * A new demand starts as current ("N"); a caller marks it as history by changing this string.
     */
    private String isHistory = "N";
    /**
     * Both totals start at zero rather than null, so sums on a new demand need no null checks.
     */
    private BigDecimal baseDemand = BigDecimal.ZERO;
    private BigDecimal amtCollected = BigDecimal.ZERO;
    private Date createDate;
    private Date modifiedDate;

    public Long getId() { return id; }
    public void setId(final Long id) { this.id = id; }
    public Installment getEgInstallmentMaster() { return egInstallmentMaster; }
    public void setEgInstallmentMaster(final Installment egInstallmentMaster) { this.egInstallmentMaster = egInstallmentMaster; }
    public Set<EgDemandDetails> getEgDemandDetails() { return egDemandDetails; }
    public void setEgDemandDetails(final Set<EgDemandDetails> egDemandDetails) { this.egDemandDetails = egDemandDetails; }
    public String getIsHistory() { return isHistory; }
    public void setIsHistory(final String isHistory) { this.isHistory = isHistory; }
    public BigDecimal getBaseDemand() { return baseDemand; }
    public void setBaseDemand(final BigDecimal baseDemand) { this.baseDemand = baseDemand; }
    public BigDecimal getAmtCollected() { return amtCollected; }
    public void setAmtCollected(final BigDecimal amtCollected) { this.amtCollected = amtCollected; }
    public Date getCreateDate() { return createDate; }
    public void setCreateDate(final Date createDate) { this.createDate = createDate; }
    public Date getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(final Date modifiedDate) { this.modifiedDate = modifiedDate; }
}
