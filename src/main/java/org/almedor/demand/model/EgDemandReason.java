/*
 * Maps a kind of charge for one billing period by pairing a reason master with an installment.
 * Getters only: these rows are read and never built here.
 */
package org.almedor.demand.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.commons.Installment;

/**
 * A kind of charge for one installment.
 */
@Entity
@Table(name = "eg_demand_reason")
public class EgDemandReason {

    @Id
    private Long id;
    @ManyToOne
    private EgDemandReasonMaster egDemandReasonMaster;
    @ManyToOne
    private Installment egInstallmentMaster;

    public Long getId() { return id; }
    public EgDemandReasonMaster getEgDemandReasonMaster() { return egDemandReasonMaster; }
    public Installment getEgInstallmentMaster() { return egInstallmentMaster; }
}
