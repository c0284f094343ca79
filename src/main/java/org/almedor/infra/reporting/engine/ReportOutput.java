/*
 * Holds a report's bytes; the array is kept and returned as given, without copying.
 */
package org.almedor.infra.reporting.engine;

/**
 * A report as made: its bytes.
 */
public class ReportOutput {

    private final byte[] reportOutputData;

    public ReportOutput(final byte[] reportOutputData) {
        this.reportOutputData = reportOutputData;
    }

    public byte[] getReportOutputData() { return reportOutputData; }
}
