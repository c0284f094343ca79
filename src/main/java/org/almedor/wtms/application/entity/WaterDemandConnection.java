/*
 * Joins a demand to connection details as a JPA entity; its waterConnectionDetails field stores
 * the link behind the details' demandConnections list.
 */
package org.almedor.wtms.application.entity;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.demand.model.EgDemand;
import org.almedor.infra.admin.master.entity.AbstractAuditable;

/**
 * Links a demand to the connection details it was raised for.
 */
@Entity
@Table(name = "egwtr_demand_connection")
public class WaterDemandConnection extends AbstractAuditable {

    /**
     * Cascade ALL reaches the demand itself, so saving this row saves a new demand and removing it
     * removes the demand too.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    private EgDemand demand;
    @ManyToOne
    private WaterConnectionDetails waterConnectionDetails;

    public EgDemand getDemand() { return demand; }
    public void setDemand(final EgDemand demand) { this.demand = demand; }
    public WaterConnectionDetails getWaterConnectionDetails() { return waterConnectionDetails; }
    public void setWaterConnectionDetails(final WaterConnectionDetails waterConnectionDetails) { this.waterConnectionDetails = waterConnectionDetails; }
}
