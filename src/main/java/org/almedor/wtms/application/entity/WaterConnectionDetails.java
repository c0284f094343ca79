/*
 * Maps one application's version of a water connection as a workflow-aware JPA entity. It points
 * to the shared WaterConnection and records the application, its statuses, master-data
 * classifications, billing and fee amounts and key dates, and it owns four child lists. Several
 * rows can share one connection; isHistory marks the superseded ones, and the repository's
 * current-details query keeps only rows where it is false. Each child list is mapped by its
 * child's waterConnectionDetails field and cascades all operations, so saving this entity saves
 * new children and removing it removes them.
 */
package org.almedor.wtms.application.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.almedor.commons.EgwStatus;
import org.almedor.commons.entity.Source;
import org.almedor.infra.workflow.entity.StateAware;
import org.almedor.wtms.masters.entity.ApplicationType;
import org.almedor.wtms.masters.entity.ConnectionCategory;
import org.almedor.wtms.masters.entity.ConnectionType;
import org.almedor.wtms.masters.entity.MeterDetails;
import org.almedor.wtms.masters.entity.PipeSize;
import org.almedor.wtms.masters.entity.PropertyType;
import org.almedor.wtms.masters.entity.UsageType;
import org.almedor.wtms.masters.entity.WaterSource;
import org.almedor.wtms.masters.entity.enums.BillingType;
import org.almedor.wtms.masters.entity.enums.ConnectionStatus;

/**
 * The details of a water connection under one application; the one in force has isHistory false.
 */
@Entity
@Table(name = "egwtr_connectiondetails")
public class WaterConnectionDetails extends StateAware {

    /**
     * Cascades persist and merge, so saving new details with a new WaterConnection saves the
     * connection too; removal is not cascaded, so deleting details leaves the connection in place.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private WaterConnection connection;
    /**
     * The lookup queries match this field or the connection's consumer code against one parameter,
     * so a single code string finds a row by either.
     */
    private String applicationNumber;
    /**
     * Stored as a date only, as are approvalDate, executionDate and disposalDate; the temporal
     * mapping drops any time of day.
     */
    @Temporal(TemporalType.DATE)
    private Date applicationDate;
    @ManyToOne
    private ApplicationType applicationType;
    /**
     * Stored as the enum constant's name, so renaming a ConnectionStatus constant breaks rows
     * already saved; the repository filters on this field.
     */
    @Enumerated(EnumType.STRING)
    private ConnectionStatus connectionStatus;
    /**
     * A separate EgwStatus entity, distinct from connectionStatus; both are kept side by side.
     */
    @ManyToOne
    private EgwStatus status;
    @ManyToOne
    private ConnectionType connectionType;
    @ManyToOne
    private UsageType usageType;
    @ManyToOne
    private ConnectionCategory category;
    @ManyToOne
    private PropertyType propertyType;
    @ManyToOne
    private PipeSize pipeSize;
    @ManyToOne
    private WaterSource waterSource;
    /**
     * Stored by constant name, like connectionStatus and source.
     */
    @Enumerated(EnumType.STRING)
    private BillingType billingType;
    @Enumerated(EnumType.STRING)
    private Source source;
    /**
     * The wrapper types here read null until set, not zero.
     */
    private Double plotSize;
    private Integer numberOfTaps;
    /**
     * BigDecimal keeps these amounts exact.
     */
    private BigDecimal billAmount;
    private BigDecimal donationCharges;
    private String approvalNumber;
    private String connectionReason;
    @Temporal(TemporalType.DATE)
    private Date approvalDate;
    @Temporal(TemporalType.DATE)
    private Date executionDate;
    @Temporal(TemporalType.DATE)
    private Date disposalDate;
    /**
     * The three flags start as FALSE rather than null on a new object; when a row is loaded, its
     * column value replaces that.
     */
    private Boolean legacy = Boolean.FALSE;
    /**
     * findCurrentByApplicationNumberOrConsumerCode returns only rows where this is false, newest
     * id first.
     */
    private Boolean isHistory = Boolean.FALSE;
    private Boolean isExempted = Boolean.FALSE;
    /**
     * The four lists start empty, and each is the inverse side mapped by the child's
     * waterConnectionDetails field, so a child is linked in the database only when that field
     * points to this object.
     */
    @OneToMany(mappedBy = "waterConnectionDetails", cascade = CascadeType.ALL)
    private List<MeterDetails> meterDetails = new ArrayList<>();
    @OneToMany(mappedBy = "waterConnectionDetails", cascade = CascadeType.ALL)
    private List<MeterReadingDetails> meterConnection = new ArrayList<>();
    /**
     * Demands raised for these details; addDemandConnections appends to this list.
     */
    @OneToMany(mappedBy = "waterConnectionDetails", cascade = CascadeType.ALL)
    private List<WaterDemandConnection> demandConnections = new ArrayList<>();
    @OneToMany(mappedBy = "waterConnectionDetails", cascade = CascadeType.ALL)
    private List<ApplicationDocuments> applicationDocs = new ArrayList<>();

    public WaterConnection getConnection() { return connection; }
    public void setConnection(final WaterConnection connection) { this.connection = connection; }
    public String getApplicationNumber() { return applicationNumber; }
    public void setApplicationNumber(final String applicationNumber) { this.applicationNumber = applicationNumber; }
    public Date getApplicationDate() { return applicationDate; }
    public void setApplicationDate(final Date applicationDate) { this.applicationDate = applicationDate; }
    public ApplicationType getApplicationType() { return applicationType; }
    public void setApplicationType(final ApplicationType applicationType) { this.applicationType = applicationType; }
    public ConnectionStatus getConnectionStatus() { return connectionStatus; }
    public void setConnectionStatus(final ConnectionStatus connectionStatus) { this.connectionStatus = connectionStatus; }
    public EgwStatus getStatus() { return status; }
    public void setStatus(final EgwStatus status) { this.status = status; }
    public ConnectionType getConnectionType() { return connectionType; }
    public void setConnectionType(final ConnectionType connectionType) { this.connectionType = connectionType; }
    public UsageType getUsageType() { return usageType; }
    public void setUsageType(final UsageType usageType) { this.usageType = usageType; }
    public ConnectionCategory getCategory() { return category; }
    public void setCategory(final ConnectionCategory category) { this.category = category; }
    public PropertyType getPropertyType() { return propertyType; }
    public void setPropertyType(final PropertyType propertyType) { this.propertyType = propertyType; }
    public PipeSize getPipeSize() { return pipeSize; }
    public void setPipeSize(final PipeSize pipeSize) { this.pipeSize = pipeSize; }
    public WaterSource getWaterSource() { return waterSource; }
    public void setWaterSource(final WaterSource waterSource) { this.waterSource = waterSource; }
    public BillingType getBillingType() { return billingType; }
    public void setBillingType(final BillingType billingType) { this.billingType = billingType; }
    public Source getSource() { return source; }
    public void setSource(final Source source) { this.source = source; }
    public Double getPlotSize() { return plotSize; }
    public void setPlotSize(final Double plotSize) { this.plotSize = plotSize; }
    public Integer getNumberOfTaps() { return numberOfTaps; }
    public void setNumberOfTaps(final Integer numberOfTaps) { this.numberOfTaps = numberOfTaps; }
    public BigDecimal getBillAmount() { return billAmount; }
    public void setBillAmount(final BigDecimal billAmount) { this.billAmount = billAmount; }
    public BigDecimal getDonationCharges() { return donationCharges; }
    public void setDonationCharges(final BigDecimal donationCharges) { this.donationCharges = donationCharges; }
    public String getApprovalNumber() { return approvalNumber; }
    public void setApprovalNumber(final String approvalNumber) { this.approvalNumber = approvalNumber; }
    public String getConnectionReason() { return connectionReason; }
    public void setConnectionReason(final String connectionReason) { this.connectionReason = connectionReason; }
    public Date getApprovalDate() { return approvalDate; }
    public void setApprovalDate(final Date approvalDate) { this.approvalDate = approvalDate; }
    public Date getExecutionDate() { return executionDate; }
    public void setExecutionDate(final Date executionDate) { this.executionDate = executionDate; }
    public Date getDisposalDate() { return disposalDate; }
    public void setDisposalDate(final Date disposalDate) { this.disposalDate = disposalDate; }
    public Boolean getLegacy() { return legacy; }
    public void setLegacy(final Boolean legacy) { this.legacy = legacy; }
    public Boolean getIsHistory() { return isHistory; }
    /**
     * Setting this to true takes the row out of the current-details lookup once it is saved.
     */
    public void setIsHistory(final Boolean isHistory) { this.isHistory = isHistory; }
    public Boolean getIsExempted() { return isExempted; }
    public void setIsExempted(final Boolean isExempted) { this.isExempted = isExempted; }
    public List<MeterDetails> getMeterDetails() { return meterDetails; }
    /**
     * The list setters replace the instance; with cascade ALL but no orphan removal, children
     * dropped from a list are not deleted by that alone.
     */
    public void setMeterDetails(final List<MeterDetails> meterDetails) { this.meterDetails = meterDetails; }
    public List<MeterReadingDetails> getMeterConnection() { return meterConnection; }
    public void setMeterConnection(final List<MeterReadingDetails> meterConnection) { this.meterConnection = meterConnection; }
    public List<WaterDemandConnection> getDemandConnections() { return demandConnections; }
    public void setDemandConnections(final List<WaterDemandConnection> demandConnections) { this.demandConnections = demandConnections; }
    public List<ApplicationDocuments> getApplicationDocs() { return applicationDocs; }
    public void setApplicationDocs(final List<ApplicationDocuments> applicationDocs) { this.applicationDocs = applicationDocs; }

    /**
     * Appends to the in-memory list only and does not set the child's waterConnectionDetails, so
     * the caller sets that for the link to be stored. Duplicates are not checked, so adding the
     * same object twice puts it in the list twice.
     */
    public void addDemandConnections(final WaterDemandConnection demandConnection) {
        demandConnections.add(demandConnection);
    }

    /**
     * Delegates to addDemandConnections, so both names behave the same.
     */
    public void addWaterDemandConnection(final WaterDemandConnection demandConnection) {
        addDemandConnections(demandConnection);
    }
}
