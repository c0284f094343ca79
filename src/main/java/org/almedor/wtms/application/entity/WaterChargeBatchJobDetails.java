/*
 * Records a queued charge job as a JPA entity with setters only. The repository finds active jobs
 * of a type, lowest id first, or one active job by installment, batch name, boundary type and job
 * type.
 */
package org.almedor.wtms.application.entity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.commons.Installment;
import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.wtms.masters.entity.ConnectionType;

/**
 * A queued job over the connections of a batch of egwtr_billgeneration, such as a DEMAND job for an installment;
 * active until it has run.
 */
@Entity
@Table(name = "egwtr_charge_batch_job_details")
public class WaterChargeBatchJobDetails extends AbstractAuditable {

    private String jobName;
    private String jobType;
    /**
     * A primitive boolean, so a new job starts inactive unless setActive(true) is called, and the
     * repository's ActiveTrue finders will not return it.
     */
    private boolean active;
    @ManyToOne
    private Installment installment;
    @ManyToOne
    private ConnectionType connectionType;
    private String batchName;
    private String boundaryType;

    public void setJobName(final String jobName) { this.jobName = jobName; }
    public void setJobType(final String jobType) { this.jobType = jobType; }
    public void setActive(final boolean active) { this.active = active; }
    public void setInstallment(final Installment installment) { this.installment = installment; }
    public void setConnectionType(final ConnectionType connectionType) { this.connectionType = connectionType; }
    public void setBatchName(final String batchName) { this.batchName = batchName; }
    public void setBoundaryType(final String boundaryType) { this.boundaryType = boundaryType; }
}
