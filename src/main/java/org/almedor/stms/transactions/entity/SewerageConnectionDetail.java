/*
 * Holds the figures a sewerage application is charged on, stored as one row that also carries the
 * audit fields of its base class: property and usage type, plot size, billing type, closet counts,
 * bill amount, an exemption flag and a water identifier. It holds no logic, and each getter
 * returns the field exactly as it was set, with nothing derived from the other fields.
 */
package org.almedor.stms.transactions.entity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.stms.masters.entity.BillingType;

/**
 * What a sewerage application is charged on.
 */
@Entity
@Table(name = "egswtax_connectiondetail")
public class SewerageConnectionDetail extends AbstractAuditable {

    private String propertyType;
    private String usageType;
    private Double plotSize;
    /**
     * Stored as the constant's name, not its ordinal, so adding or reordering BillingType
     * constants leaves existing rows readable, but renaming a constant does not.
     */
    @Enumerated(EnumType.STRING)
    private BillingType billingType;
    /**
     * The closet counts are boxed, so a row with no count reads back as null rather than zero, and
     * any arithmetic on them must handle null.
     */
    private Integer noOfClosetsResidential;
    private Integer noOfClosetsNonResidential;
    private BigDecimal billAmount;
    /**
     * Starts as false on a new instance, so an exemption that is never set is not null; the setter
     * still accepts null.
     */
    private Boolean isExempted = Boolean.FALSE;
    private String waterIdentifier;

    public String getPropertyType() { return propertyType; }
    public void setPropertyType(final String propertyType) { this.propertyType = propertyType; }
    public String getUsageType() { return usageType; }
    public void setUsageType(final String usageType) { this.usageType = usageType; }
    public Double getPlotSize() { return plotSize; }
    public void setPlotSize(final Double plotSize) { this.plotSize = plotSize; }
    public BillingType getBillingType() { return billingType; }
    public void setBillingType(final BillingType billingType) { this.billingType = billingType; }
    public Integer getNoOfClosetsResidential() { return noOfClosetsResidential; }
    public void setNoOfClosetsResidential(final Integer noOfClosetsResidential) { this.noOfClosetsResidential = noOfClosetsResidential; }
    public Integer getNoOfClosetsNonResidential() { return noOfClosetsNonResidential; }
    public void setNoOfClosetsNonResidential(final Integer noOfClosetsNonResidential) { this.noOfClosetsNonResidential = noOfClosetsNonResidential; }
    public BigDecimal getBillAmount() { return billAmount; }
    public void setBillAmount(final BigDecimal billAmount) { this.billAmount = billAmount; }
    public Boolean getIsExempted() { return isExempted; }
    public void setIsExempted(final Boolean isExempted) { this.isExempted = isExempted; }
    public String getWaterIdentifier() { return waterIdentifier; }
    public void setWaterIdentifier(final String waterIdentifier) { this.waterIdentifier = waterIdentifier; }
}
