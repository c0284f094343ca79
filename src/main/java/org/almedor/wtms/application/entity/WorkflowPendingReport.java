package org.almedor.wtms.application.entity;

import java.math.BigInteger;

/**
 * A row of the ageing report: an employee, the band's upper bound in days, and the count.
 */
public class WorkflowPendingReport {

    private String empName;
    private BigInteger pendingDays;
    private BigInteger pendingCount;

    public String getEmpName() { return empName; }
    public void setEmpName(final String empName) { this.empName = empName; }
    public BigInteger getPendingDays() { return pendingDays; }
    public void setPendingDays(final BigInteger pendingDays) { this.pendingDays = pendingDays; }
    public BigInteger getPendingCount() { return pendingCount; }
    public void setPendingCount(final BigInteger pendingCount) { this.pendingCount = pendingCount; }
}
