/*
 * Entity on egswtax_connection describing one sewerage connection: its numbers, address, legacy
 * flag, execution date, status, three boundary links and its owner records.
 * SewerageApplicationDetails refers to it with persist and merge cascade, so a new connection is
 * saved with its application.
 */
package org.almedor.stms.transactions.entity;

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

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.infra.admin.master.entity.Boundary;
import org.almedor.stms.masters.entity.enums.SewerageConnectionStatus;

/**
 * A sewerage connection and its owners.
 */
@Entity
@Table(name = "egswtax_connection")
public class SewerageConnection extends AbstractAuditable {

    private String shscNumber;
    private String oldConsumerNumber;
    private String address;
    /**
     * Defaults to FALSE for new objects and has only a getter here; as a Boolean it can still load
     * as null from a null column.
     */
    private Boolean legacy = Boolean.FALSE;
    /**
     * Date-only column, so the time of day is dropped.
     */
    @Temporal(TemporalType.DATE)
    private Date executionDate;
    /**
     * Stored by constant name, not position.
     */
    @Enumerated(EnumType.STRING)
    private SewerageConnectionStatus status;
    /**
     * Zone, block and locality are separate Boundary references with no cascade.
     */
    @ManyToOne
    private Boundary zone;
    @ManyToOne
    private Boundary block;
    @ManyToOne
    private Boundary locality;
    /**
     * SewerageConnectionOwnerInfo.connection owns the link; cascade ALL saves and deletes owners
     * with the connection.
     */
    @OneToMany(mappedBy = "connection", cascade = CascadeType.ALL)
    private List<SewerageConnectionOwnerInfo> sewerageConnectionOwnerInfo = new ArrayList<>();

    public String getShscNumber() { return shscNumber; }
    public void setShscNumber(final String shscNumber) { this.shscNumber = shscNumber; }
    public String getOldConsumerNumber() { return oldConsumerNumber; }
    public void setOldConsumerNumber(final String oldConsumerNumber) { this.oldConsumerNumber = oldConsumerNumber; }
    public String getAddress() { return address; }
    public void setAddress(final String address) { this.address = address; }
    public Boolean getLegacy() { return legacy; }
    public Date getExecutionDate() { return executionDate; }
    public void setExecutionDate(final Date executionDate) { this.executionDate = executionDate; }
    public SewerageConnectionStatus getStatus() { return status; }
    public void setStatus(final SewerageConnectionStatus status) { this.status = status; }
    public Boundary getZone() { return zone; }
    public void setZone(final Boundary zone) { this.zone = zone; }
    public Boundary getBlock() { return block; }
    public void setBlock(final Boundary block) { this.block = block; }
    public Boundary getLocality() { return locality; }
    public void setLocality(final Boundary locality) { this.locality = locality; }
    public List<SewerageConnectionOwnerInfo> getSewerageConnectionOwnerInfo() { return sewerageConnectionOwnerInfo; }

    /**
     * Only adds to the list; the owner's connection must also be set for its foreign key to be
     * stored.
     */
    public void addSewerageConnectionOwners(final SewerageConnectionOwnerInfo ownerInfo) {
        sewerageConnectionOwnerInfo.add(ownerInfo);
    }
}
