/*
 * Maps a water connection as a JPA entity holding identifiers, an address, a meter string, four
 * boundary links and an optional parent connection. Owner links live in WaterConnectionOwnerInfo
 * rows, which this entity reaches through a list mapped by their waterConnection field and
 * cascades every operation to. Per-application details are kept in WaterConnectionDetails, which
 * points here through its connection field, and the repository queries match a consumer code
 * through that link.
 */
package org.almedor.wtms.application.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.infra.admin.master.entity.Boundary;

/**
 * A water connection; its owners, and its details of each application over time.
 */
@Entity
@Table(name = "egwtr_connection")
public class WaterConnection extends AbstractAuditable {

    /**
     * Matched exactly by the queries in WaterConnectionDetailsRepository, and used as the sort key
     * of search.
     */
    private String consumerCode;
    private String oldConsumerNumber;
    /**
     * search counts a connection as linked when this is not null and its linked flag is true.
     */
    private String sewerageIdentifier;
    private String bpaIdentifier;
    private String propertyIdentifier;
    private String oldPropertyIdentifier;
    private String address;
    private String meter;
    @ManyToOne
    private Boundary zone;
    @ManyToOne
    private Boundary ward;
    @ManyToOne
    private Boundary block;
    @ManyToOne
    private Boundary locality;
    /**
     * A reference to another connection row; null when none is set.
     */
    @ManyToOne
    private WaterConnection parentConnection;
    /**
     * Starts as an empty list, so callers can add without a null check. Because it is mappedBy,
     * the link is stored from each owner row's waterConnection field, which must point back here;
     * cascade ALL persists, merges and removes the rows together with this connection.
     */
    @OneToMany(mappedBy = "waterConnection", cascade = CascadeType.ALL)
    private List<WaterConnectionOwnerInfo> waterConnectionOwnerInfo = new ArrayList<>();

    public String getConsumerCode() { return consumerCode; }
    public void setConsumerCode(final String consumerCode) { this.consumerCode = consumerCode; }
    public String getOldConsumerNumber() { return oldConsumerNumber; }
    public void setOldConsumerNumber(final String oldConsumerNumber) { this.oldConsumerNumber = oldConsumerNumber; }
    public String getSewerageIdentifier() { return sewerageIdentifier; }
    public void setSewerageIdentifier(final String sewerageIdentifier) { this.sewerageIdentifier = sewerageIdentifier; }
    public String getBpaIdentifier() { return bpaIdentifier; }
    public void setBpaIdentifier(final String bpaIdentifier) { this.bpaIdentifier = bpaIdentifier; }
    public String getPropertyIdentifier() { return propertyIdentifier; }
    public void setPropertyIdentifier(final String propertyIdentifier) { this.propertyIdentifier = propertyIdentifier; }
    public String getOldPropertyIdentifier() { return oldPropertyIdentifier; }
    public void setOldPropertyIdentifier(final String oldPropertyIdentifier) { this.oldPropertyIdentifier = oldPropertyIdentifier; }
    public String getAddress() { return address; }
    public void setAddress(final String address) { this.address = address; }
    public String getMeter() { return meter; }
    public void setMeter(final String meter) { this.meter = meter; }
    public Boundary getZone() { return zone; }
    public void setZone(final Boundary zone) { this.zone = zone; }
    public Boundary getWard() { return ward; }
    public void setWard(final Boundary ward) { this.ward = ward; }
    public Boundary getBlock() { return block; }
    public void setBlock(final Boundary block) { this.block = block; }
    public Boundary getLocality() { return locality; }
    public void setLocality(final Boundary locality) { this.locality = locality; }
    public WaterConnection getParentConnection() { return parentConnection; }
    public void setParentConnection(final WaterConnection parentConnection) { this.parentConnection = parentConnection; }
    public List<WaterConnectionOwnerInfo> getWaterConnectionOwnerInfo() { return waterConnectionOwnerInfo; }
    /**
     * Replaces the list instance itself, so later additions go into the caller's list.
     */
    public void setWaterConnectionOwnerInfo(final List<WaterConnectionOwnerInfo> waterConnectionOwnerInfo) { this.waterConnectionOwnerInfo = waterConnectionOwnerInfo; }
}
