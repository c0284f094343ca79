/*
 * Joins one owner User to a SewerageConnection, one row per owner, so a connection can have
 * several owners; the application search matches owners by name or mobile through these rows.
 */
package org.almedor.stms.transactions.entity;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.infra.admin.master.entity.User;

@Entity
@Table(name = "egswtax_connection_owner_info")
public class SewerageConnectionOwnerInfo extends AbstractAuditable {

    @ManyToOne
    private SewerageConnection connection;
    /**
     * Persist and merge cascade, so saving this row also inserts a new owner User or merges
     * changes to one already stored.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private User owner;

    public SewerageConnection getConnection() { return connection; }
    public void setConnection(final SewerageConnection connection) { this.connection = connection; }
    public User getOwner() { return owner; }
    public void setOwner(final User owner) { this.owner = owner; }
}
