/*
 * Maps a bill row: bill number, consumer, type, issue date and total, linked to the demand it was
 * raised on. Every field has a setter, so callers build and change bills directly. The database
 * generator assigns the id on first save.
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
 * A bill raised on a demand, handed to the collection system; MANUAL or INTEGRATED by its type.
 */
@Entity
@Table(name = "eg_bill")
public class EgBill {

    @Id
    @GeneratedValue
    private Long id;
    private String billNo;
    private String consumerId;
    private String billType;
    @ManyToOne
    private EgDemand egDemand;
    private Date issueDate;
    /**
     * BigDecimal keeps the total at exact decimal places.
     */
    private BigDecimal totalAmount;
    /**
     * Starts as false, so a new bill counts as live until a caller cancels it. A row with a null
     * column loads as null over this default.
     */
    private Boolean isCancelled = Boolean.FALSE;

    public Long getId() { return id; }
    public void setId(final Long id) { this.id = id; }
    public String getBillNo() { return billNo; }
    public void setBillNo(final String billNo) { this.billNo = billNo; }
    public String getConsumerId() { return consumerId; }
    public void setConsumerId(final String consumerId) { this.consumerId = consumerId; }
    public String getBillType() { return billType; }
    public void setBillType(final String billType) { this.billType = billType; }
    public EgDemand getEgDemand() { return egDemand; }
    public void setEgDemand(final EgDemand egDemand) { this.egDemand = egDemand; }
    public Date getIssueDate() { return issueDate; }
    public void setIssueDate(final Date issueDate) { this.issueDate = issueDate; }
    public BigDecimal getTotalAmount() { return totalAmount; }
    public void setTotalAmount(final BigDecimal totalAmount) { this.totalAmount = totalAmount; }
    public Boolean getIsCancelled() { return isCancelled; }
    public void setIsCancelled(final Boolean isCancelled) { this.isCancelled = isCancelled; }
}
