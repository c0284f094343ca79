/*
 * Maps a conversion application as a JPA entity that points at the connection details and the
 * meter involved, and records the owner name, dates, fees, a receipt and a status string.
 * findByConversionCodeAndStatus walks from these rows to their connection details, matching an
 * application number or consumer code together with this status, newest conversion id first.
 */
package org.almedor.wtms.application.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.wtms.masters.entity.MeterDetails;

/**
 * An application to convert a non-metered connection to metered: the new details, the meter, the fee and its receipt.
 */
@Entity
@Table(name = "egwtr_connection_type_conversion")
public class WaterConversionConnectionType extends AbstractAuditable {

    @ManyToOne
    private WaterConnectionDetails connectionDetails;
    /**
     * Spelled meterdetails, so property paths and queries must use that exact lower-case form.
     */
    @ManyToOne
    private MeterDetails meterdetails;
    private String ownername;
    @Temporal(TemporalType.DATE)
    private Date applicationDate;
    /**
     * A primitive int, so an unset fee reads 0 and holds whole units only, while otherfee is a
     * BigDecimal that stays null until set.
     */
    private int connectionconversiontypefee;
    private String connectionconversiontypecomments;
    private BigDecimal otherfee;
    private String receiptnumber;
    private Date receiptdate;
    /**
     * A plain String compared as given by findByConversionCodeAndStatus, so the exact text,
     * including case, decides a match.
     */
    private String status;

    public WaterConnectionDetails getConnectionDetails() { return connectionDetails; }
    public void setConnectionDetails(final WaterConnectionDetails connectionDetails) { this.connectionDetails = connectionDetails; }
    public MeterDetails getMeterdetails() { return meterdetails; }
    public void setMeterdetails(final MeterDetails meterdetails) { this.meterdetails = meterdetails; }
    public String getOwnername() { return ownername; }
    public void setOwnername(final String ownername) { this.ownername = ownername; }
    public Date getApplicationDate() { return applicationDate; }
    public void setApplicationDate(final Date applicationDate) { this.applicationDate = applicationDate; }
    public int getConnectionconversiontypefee() { return connectionconversiontypefee; }
    public void setConnectionconversiontypefee(final int connectionconversiontypefee) { this.connectionconversiontypefee = connectionconversiontypefee; }
    public String getConnectionconversiontypecomments() { return connectionconversiontypecomments; }
    public void setConnectionconversiontypecomments(final String connectionconversiontypecomments) { this.connectionconversiontypecomments = connectionconversiontypecomments; }
    public BigDecimal getOtherfee() { return otherfee; }
    public void setOtherfee(final BigDecimal otherfee) { this.otherfee = otherfee; }
    public String getReceiptnumber() { return receiptnumber; }
    public void setReceiptnumber(final String receiptnumber) { this.receiptnumber = receiptnumber; }
    public Date getReceiptdate() { return receiptdate; }
    public void setReceiptdate(final Date receiptdate) { this.receiptdate = receiptdate; }
    public String getStatus() { return status; }
    public void setStatus(final String status) { this.status = status; }
}
