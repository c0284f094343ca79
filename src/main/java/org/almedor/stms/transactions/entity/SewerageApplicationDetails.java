/*
 * JPA entity on egswtax_applicationdetails for one application against a sewerage connection;
 * through StateAware it carries a workflow State whose type is this class's simple name, moved by
 * WorkflowService. It links the connection, its detail, an optional parent application, the
 * application type and an EgwStatus, and owns lists of submitted documents and demand links saved
 * by cascade.
 */
package org.almedor.stms.transactions.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.almedor.commons.EgwStatus;
import org.almedor.infra.workflow.entity.StateAware;
import org.almedor.stms.masters.entity.SewerageApplicationType;

/**
 * A sewerage application; the one in force is active.
 */
@Entity
@Table(name = "egswtax_applicationdetails")
public class SewerageApplicationDetails extends StateAware {

    /**
     * Persist and merge cascade to the connection, but not remove, so deleting an application
     * leaves its connection.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private SewerageConnection connection;
    /**
     * Cascade ALL includes remove, so deleting this application also deletes the linked connection
     * detail.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    private SewerageConnectionDetail connectionDetail;
    /**
     * Another application, with no cascade; it must already be saved when this one is flushed.
     */
    @ManyToOne
    private SewerageApplicationDetails parent;
    private String applicationNumber;
    /**
     * Date-only column, so the time of day is dropped.
     */
    @Temporal(TemporalType.DATE)
    private Date applicationDate;
    @ManyToOne
    private SewerageApplicationType applicationType;
    @ManyToOne
    private EgwStatus status;
    private String source;
    /**
     * New applications start active.
     */
    private boolean active = true;
    /**
     * SewerageApplicationDetailsDocument.applicationDetails owns the link, so each document must
     * point back here or its foreign key stays empty.
     */
    @OneToMany(mappedBy = "applicationDetails", cascade = CascadeType.ALL)
    private List<SewerageApplicationDetailsDocument> appDetailsDocument = new ArrayList<>();
    @OneToMany(mappedBy = "applicationDetails", cascade = CascadeType.ALL)
    private List<SewerageDemandConnection> demandConnections = new ArrayList<>();

    public SewerageConnection getConnection() { return connection; }
    public void setConnection(final SewerageConnection connection) { this.connection = connection; }
    public SewerageConnectionDetail getConnectionDetail() { return connectionDetail; }
    public void setConnectionDetail(final SewerageConnectionDetail connectionDetail) { this.connectionDetail = connectionDetail; }
    public SewerageApplicationDetails getParent() { return parent; }
    public void setParent(final SewerageApplicationDetails parent) { this.parent = parent; }
    public String getApplicationNumber() { return applicationNumber; }
    public void setApplicationNumber(final String applicationNumber) { this.applicationNumber = applicationNumber; }
    public Date getApplicationDate() { return applicationDate; }
    public void setApplicationDate(final Date applicationDate) { this.applicationDate = applicationDate; }
    public SewerageApplicationType getApplicationType() { return applicationType; }
    public void setApplicationType(final SewerageApplicationType applicationType) { this.applicationType = applicationType; }
    public EgwStatus getStatus() { return status; }
    public void setStatus(final EgwStatus status) { this.status = status; }
    public String getSource() { return source; }
    public void setSource(final String source) { this.source = source; }
    public boolean isActive() { return active; }
    public void setActive(final boolean active) { this.active = active; }
    public List<SewerageApplicationDetailsDocument> getAppDetailsDocument() { return appDetailsDocument; }
    public void setAppDetailsDocument(final List<SewerageApplicationDetailsDocument> appDetailsDocument) { this.appDetailsDocument = appDetailsDocument; }
    public List<SewerageDemandConnection> getDemandConnections() { return demandConnections; }

    /**
     * Only adds to the list; the demand connection's applicationDetails must also be set for the
     * link to be stored.
     */
    public void addDemandConnections(final SewerageDemandConnection demandConnection) {
        demandConnections.add(demandConnection);
    }
}
