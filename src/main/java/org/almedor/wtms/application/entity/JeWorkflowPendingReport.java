package org.almedor.wtms.application.entity;

/**
 * A row of the JE pendency summary as the report controller keeps it.
 */
public class JeWorkflowPendingReport {
}
