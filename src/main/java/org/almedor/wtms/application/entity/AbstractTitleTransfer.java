/*
 * Mapped superclass whose fields become columns of each title-transfer table that extends it, on
 * top of the workflow state inherited from StateAware. It holds no logic: the sewerage
 * title-transfer service sets the number and status, and the sewerage fee demand is built from the
 * two fee fields.
 */
package org.almedor.wtms.application.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.almedor.commons.EgwStatus;
import org.almedor.infra.admin.master.entity.User;
import org.almedor.infra.workflow.entity.StateAware;

/**
 * What the water and sewerage title transfers share: the application, its fees and status, the old owner
 * (transferee), the new one (transferer) and the fee receipt.
 */
@MappedSuperclass
public abstract class AbstractTitleTransfer extends StateAware {

    private String applicationNumber;
    /**
     * Stored as a date without time of day, so any time set here is lost on save and the
     * installment lookup sees only the date.
     */
    @Temporal(TemporalType.DATE)
    private Date applicationDate;
    private String titletransferreason;
    private String titletransfercomments;
    /**
     * BigDecimal keeps amounts exact. Either fee may be null, and the fee demand passes them on as
     * they are.
     */
    private BigDecimal titletransferfee;
    private BigDecimal otherfee;
    /**
     * The workflow status entity; the service sets it from the transition's result when the
     * transfer is created.
     */
    @ManyToOne
    private EgwStatus status;
    /**
     * Neither party cascades, so both users must already be stored before the transfer is saved;
     * the notification goes to both of them.
     */
    @ManyToOne
    private User transferee;
    @ManyToOne
    private User transferer;
    private String receiptnumber;
    private Date receiptdate;

    public String getApplicationNumber() { return applicationNumber; }
    public void setApplicationNumber(final String applicationNumber) { this.applicationNumber = applicationNumber; }
    public Date getApplicationDate() { return applicationDate; }
    public void setApplicationDate(final Date applicationDate) { this.applicationDate = applicationDate; }
    public String getTitletransferreason() { return titletransferreason; }
    public void setTitletransferreason(final String titletransferreason) { this.titletransferreason = titletransferreason; }
    public String getTitletransfercomments() { return titletransfercomments; }
    public void setTitletransfercomments(final String titletransfercomments) { this.titletransfercomments = titletransfercomments; }
    public BigDecimal getTitletransferfee() { return titletransferfee; }
    public void setTitletransferfee(final BigDecimal titletransferfee) { this.titletransferfee = titletransferfee; }
    public BigDecimal getOtherfee() { return otherfee; }
    public void setOtherfee(final BigDecimal otherfee) { this.otherfee = otherfee; }
    public EgwStatus getStatus() { return status; }
    public void setStatus(final EgwStatus status) { this.status = status; }
    public User getTransferee() { return transferee; }
    public void setTransferee(final User transferee) { this.transferee = transferee; }
    public User getTransferer() { return transferer; }
    public void setTransferer(final User transferer) { this.transferer = transferer; }
    public String getReceiptnumber() { return receiptnumber; }
    public void setReceiptnumber(final String receiptnumber) { this.receiptnumber = receiptnumber; }
    public Date getReceiptdate() { return receiptdate; }
    public void setReceiptdate(final Date receiptdate) { this.receiptdate = receiptdate; }
}
