/*
 * Holds one report row as plain mutable properties. The same type serves both row kinds, so a row
 * fills only the fields its kind uses and leaves the rest null, with slNo at 0 unless set.
 */
package org.almedor.wtms.application.entity;

import java.math.BigInteger;
import java.util.Date;

/**
 * A row of the JE pendency report: a junior engineer's count, or one application pending with them.
 */
public class JePendencyRegisterResult {

    private int slNo;
    private String jeName;
    /**
     * A BigInteger rather than a long, so the count has no fixed upper bound; on an application
     * row it stays null unless set.
     */
    private BigInteger pendingCount;
    private String applicationNumber;
    private String consumerCode;
    private String ownerName;
    private String applicationType;
    /**
     * A java.util.Date with no temporal mapping here, so whether it carries a time of day depends
     * on the value the caller sets.
     */
    private Date applicationDate;
    private String status;

    public int getSlNo() { return slNo; }
    public void setSlNo(final int slNo) { this.slNo = slNo; }
    public String getJeName() { return jeName; }
    public void setJeName(final String jeName) { this.jeName = jeName; }
    public BigInteger getPendingCount() { return pendingCount; }
    public void setPendingCount(final BigInteger pendingCount) { this.pendingCount = pendingCount; }
    public String getApplicationNumber() { return applicationNumber; }
    public void setApplicationNumber(final String applicationNumber) { this.applicationNumber = applicationNumber; }
    public String getConsumerCode() { return consumerCode; }
    public void setConsumerCode(final String consumerCode) { this.consumerCode = consumerCode; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(final String ownerName) { this.ownerName = ownerName; }
    public String getApplicationType() { return applicationType; }
    public void setApplicationType(final String applicationType) { this.applicationType = applicationType; }
    public Date getApplicationDate() { return applicationDate; }
    public void setApplicationDate(final Date applicationDate) { this.applicationDate = applicationDate; }
    public String getStatus() { return status; }
    public void setStatus(final String status) { this.status = status; }
}
