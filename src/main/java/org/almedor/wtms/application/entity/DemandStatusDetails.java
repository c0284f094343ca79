/*
 * Holds the fields of a demand generation request as plain mutable properties, with no validation
 * or defaults, so every field reads as null until it is set.
 */
package org.almedor.wtms.application.entity;

/**
 * The demand generation form: one consumer, or a batch when no consumer number is given.
 */
public class DemandStatusDetails {

    private String consumerNumber;
    /**
     * A Long rather than the ConnectionType entity used elsewhere; nothing here ties it to one.
     */
    private Long connectionType;
    private String billingCycle;
    private String batchName;

    public String getConsumerNumber() { return consumerNumber; }
    public void setConsumerNumber(final String consumerNumber) { this.consumerNumber = consumerNumber; }
    public Long getConnectionType() { return connectionType; }
    public void setConnectionType(final Long connectionType) { this.connectionType = connectionType; }
    public String getBillingCycle() { return billingCycle; }
    public void setBillingCycle(final String billingCycle) { this.billingCycle = billingCycle; }
    public String getBatchName() { return batchName; }
    public void setBatchName(final String batchName) { this.batchName = batchName; }
}
