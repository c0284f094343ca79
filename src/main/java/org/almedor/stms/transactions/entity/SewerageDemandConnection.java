/*
 * Stores the link between a demand and the application details it belongs to. SewerageTaxUtils and
 * SewerageDemandConnectionService find an application's current demand through these rows, using
 * the demand's is-history flag.
 */
package org.almedor.stms.transactions.entity;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.demand.model.EgDemand;
import org.almedor.infra.admin.master.entity.AbstractAuditable;

/**
 * Links a demand to the sewerage application it was raised for.
 */
@Entity
@Table(name = "egswtax_demand_connection")
public class SewerageDemandConnection extends AbstractAuditable {

    /**
     * Cascades every operation, so saving or removing the link also saves or removes the demand
     * itself.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    private EgDemand demand;
    @ManyToOne
    private SewerageApplicationDetails applicationDetails;

    public EgDemand getDemand() { return demand; }
    public void setDemand(final EgDemand demand) { this.demand = demand; }
    public SewerageApplicationDetails getApplicationDetails() { return applicationDetails; }
    public void setApplicationDetails(final SewerageApplicationDetails applicationDetails) { this.applicationDetails = applicationDetails; }
}
