/*
 * Links one owner User to one WaterConnection as a JPA entity; a connection reaches these rows
 * through its waterConnectionOwnerInfo list, and the waterConnection field here is the side that
 * stores the link.
 */
package org.almedor.wtms.application.entity;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.infra.admin.master.entity.User;

@Entity
@Table(name = "egwtr_connection_owner_info")
public class WaterConnectionOwnerInfo extends AbstractAuditable {

    @ManyToOne
    private WaterConnection waterConnection;
    /**
     * Persist and merge cascade, so saving a row with a new User saves that user too.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private User owner;

    public WaterConnection getWaterConnection() { return waterConnection; }
    public void setWaterConnection(final WaterConnection waterConnection) { this.waterConnection = waterConnection; }
    public User getOwner() { return owner; }
    public void setOwner(final User owner) { this.owner = owner; }
}
