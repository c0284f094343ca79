/*
 * Holds one employee's name and pending count as plain mutable properties; both read null until
 * set.
 */
package org.almedor.wtms.application.entity;

import java.math.BigInteger;

/**
 * Applications waiting with one employee.
 */
public class WorkflowPendingResult {

    private String empName;
    /**
     * A BigInteger, so the count has no fixed bound.
     */
    private BigInteger pendingCount;

    public String getEmpName() { return empName; }
    public void setEmpName(final String empName) { this.empName = empName; }
    public BigInteger getPendingCount() { return pendingCount; }
    public void setPendingCount(final BigInteger pendingCount) { this.pendingCount = pendingCount; }
}
