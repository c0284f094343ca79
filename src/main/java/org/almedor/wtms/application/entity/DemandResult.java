/*
 * Plain row object for a demand report: one demand of a connection, with its owner, location,
 * type, status and installment, and the amounts demanded and collected. It is not an entity;
 * whoever builds the report sets the values, and nothing here checks them.
 */
package org.almedor.wtms.application.entity;

import java.math.BigDecimal;

/**
 * A row of the demand report: one demand of a connection.
 */
public class DemandResult {

    /**
     * A primitive int, so a serial number that is never set reads as 0, not null.
     */
    private int slNo;
    private String consumerCode;
    private String ownerName;
    private String address;
    private String block;
    private String locality;
    private String connectionType;
    private String usageType;
    private String status;
    private String installment;
    /**
     * Both amounts are null until set, so any sum or difference taken across rows must handle null
     * before doing arithmetic.
     */
    private BigDecimal demand;
    private BigDecimal collected;

    public int getSlNo() { return slNo; }
    public void setSlNo(final int slNo) { this.slNo = slNo; }
    public String getConsumerCode() { return consumerCode; }
    public void setConsumerCode(final String consumerCode) { this.consumerCode = consumerCode; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(final String ownerName) { this.ownerName = ownerName; }
    public String getAddress() { return address; }
    public void setAddress(final String address) { this.address = address; }
    public String getBlock() { return block; }
    public void setBlock(final String block) { this.block = block; }
    public String getLocality() { return locality; }
    public void setLocality(final String locality) { this.locality = locality; }
    public String getConnectionType() { return connectionType; }
    public void setConnectionType(final String connectionType) { this.connectionType = connectionType; }
    public String getUsageType() { return usageType; }
    public void setUsageType(final String usageType) { this.usageType = usageType; }
    public String getStatus() { return status; }
    public void setStatus(final String status) { this.status = status; }
    public String getInstallment() { return installment; }
    public void setInstallment(final String installment) { this.installment = installment; }
    public BigDecimal getDemand() { return demand; }
    public void setDemand(final BigDecimal demand) { this.demand = demand; }
    public BigDecimal getCollected() { return collected; }
    public void setCollected(final BigDecimal collected) { this.collected = collected; }
}
