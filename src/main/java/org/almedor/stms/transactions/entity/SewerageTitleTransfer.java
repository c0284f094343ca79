package org.almedor.stms.transactions.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.almedor.commons.EgwStatus;
import org.almedor.commons.entity.Source;
import org.almedor.infra.admin.master.entity.User;
import org.almedor.infra.workflow.entity.StateAware;

/**
 * A title transfer of a sewerage connection; its application details are the new owner's.
 */
@Entity
@Table(name = "egswtax_title_transfer")
public class SewerageTitleTransfer extends StateAware {

    @ManyToOne
    private SewerageApplicationDetails connectionDetails;
    private String applicationNumber;
    @Temporal(TemporalType.DATE)
    private Date applicationDate;
    private String ownerName;
    private String titletransferreason;
    private String titletransfercomments;
    private BigDecimal titletransferfee;
    private BigDecimal watertitletransferfee;
    private BigDecimal otherfee;
    @ManyToOne
    private EgwStatus status;
    @Enumerated(EnumType.STRING)
    private Source source;
    @ManyToOne
    private User transferee;
    @ManyToOne
    private User transferer;
    private String receiptnumber;
    private Date receiptdate;

    public SewerageApplicationDetails getConnectionDetails() { return connectionDetails; }
    public void setConnectionDetails(final SewerageApplicationDetails connectionDetails) { this.connectionDetails = connectionDetails; }
    public String getApplicationNumber() { return applicationNumber; }
    public void setApplicationNumber(final String applicationNumber) { this.applicationNumber = applicationNumber; }
    public Date getApplicationDate() { return applicationDate; }
    public void setApplicationDate(final Date applicationDate) { this.applicationDate = applicationDate; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(final String ownerName) { this.ownerName = ownerName; }
    public String getTitletransferreason() { return titletransferreason; }
    public void setTitletransferreason(final String titletransferreason) { this.titletransferreason = titletransferreason; }
    public String getTitletransfercomments() { return titletransfercomments; }
    public void setTitletransfercomments(final String titletransfercomments) { this.titletransfercomments = titletransfercomments; }
    public BigDecimal getTitletransferfee() { return titletransferfee; }
    public void setTitletransferfee(final BigDecimal titletransferfee) { this.titletransferfee = titletransferfee; }
    public BigDecimal getWatertitletransferfee() { return watertitletransferfee; }
    public void setWatertitletransferfee(final BigDecimal watertitletransferfee) { this.watertitletransferfee = watertitletransferfee; }
    public BigDecimal getOtherfee() { return otherfee; }
    public void setOtherfee(final BigDecimal otherfee) { this.otherfee = otherfee; }
    public EgwStatus getStatus() { return status; }
    public void setStatus(final EgwStatus status) { this.status = status; }
    public Source getSource() { return source; }
    public void setSource(final Source source) { this.source = source; }
    public User getTransferee() { return transferee; }
    public void setTransferee(final User transferee) { this.transferee = transferee; }
    public User getTransferer() { return transferer; }
    public void setTransferer(final User transferer) { this.transferer = transferer; }
    public String getReceiptnumber() { return receiptnumber; }
    public void setReceiptnumber(final String receiptnumber) { this.receiptnumber = receiptnumber; }
    public Date getReceiptdate() { return receiptdate; }
    public void setReceiptdate(final Date receiptdate) { this.receiptdate = receiptdate; }
}
