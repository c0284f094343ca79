/*
 * Carries one report row as plain mutable properties, filled by whoever builds the report; it has
 * no persistence mapping and no logic.
 */
package org.almedor.wtms.application.entity;

import java.util.Date;

/**
 * A row of the dues adjustment report: one recorded change of a consumer's dues.
 */
public class DuesAdjustmentResult {

    /**
     * slNo is a position number set by the caller; it defaults to 0, and nothing here keeps it
     * unique or in order.
     */
    private int slNo;
    private String consumerCode;
    private Date adjustmentDate;
    /**
     * The three amounts are primitive doubles, so unset ones read as 0.0, never null, and
     * duesAdjustment is stored as given rather than derived from previousDues and currentDues.
     */
    private double previousDues;
    private double currentDues;
    private double duesAdjustment;
    private String remarks;

    public int getSlNo() { return slNo; }
    public void setSlNo(final int slNo) { this.slNo = slNo; }
    public String getConsumerCode() { return consumerCode; }
    public void setConsumerCode(final String consumerCode) { this.consumerCode = consumerCode; }
    public Date getAdjustmentDate() { return adjustmentDate; }
    public void setAdjustmentDate(final Date adjustmentDate) { this.adjustmentDate = adjustmentDate; }
    public double getPreviousDues() { return previousDues; }
    public void setPreviousDues(final double previousDues) { this.previousDues = previousDues; }
    public double getCurrentDues() { return currentDues; }
    public void setCurrentDues(final double currentDues) { this.currentDues = currentDues; }
    public double getDuesAdjustment() { return duesAdjustment; }
    public void setDuesAdjustment(final double duesAdjustment) { this.duesAdjustment = duesAdjustment; }
    public String getRemarks() { return remarks; }
    public void setRemarks(final String remarks) { this.remarks = remarks; }
}
