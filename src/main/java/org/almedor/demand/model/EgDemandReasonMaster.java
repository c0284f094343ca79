/*
 * Maps a kind of charge by code and display text, owned by a module and carrying a numeric
 * orderId. The class has getters only, so code reads these rows and never writes them.
 */
package org.almedor.demand.model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.infra.admin.master.entity.Module;

/**
 * A kind of charge, such as the water charges or a fee.
 */
@Entity
@Table(name = "eg_demand_reason_master")
public class EgDemandReasonMaster {

    @Id
    private Long id;
    private String code;
    private String reasonMaster;
    @ManyToOne
    private Module module;
    private Long orderId;

    public Long getId() { return id; }
    public String getCode() { return code; }
    public String getReasonMaster() { return reasonMaster; }
    public Module getModule() { return module; }
    public Long getOrderId() { return orderId; }
}
