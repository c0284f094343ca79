/*
 * Adds to the shared title-transfer fields a link to the connection's application details, an
 * owner name, a separate fee and the source of the request. SewerageTitleTransferService sets its
 * number and workflow status, and SewerageTaxUtils builds its fee demand from the inherited fee
 * fields.
 */
package org.almedor.stms.transactions.entity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.commons.entity.Source;
import org.almedor.wtms.application.entity.AbstractTitleTransfer;

/**
 * A title transfer of a sewerage connection; its application details are the new owner's.
 */
@Entity
@Table(name = "egswtax_title_transfer")
public class SewerageTitleTransfer extends AbstractTitleTransfer {

    /**
     * Many transfers may point at one application. The notification reads the connection number
     * through this link, so it must be set before sending.
     */
    @ManyToOne
    private SewerageApplicationDetails connectionDetails;
    private String ownerName;
    private BigDecimal watertitletransferfee;
    /**
     * Stored by the constant's name.
     */
    @Enumerated(EnumType.STRING)
    private Source source;

    public SewerageApplicationDetails getConnectionDetails() { return connectionDetails; }
    public void setConnectionDetails(final SewerageApplicationDetails connectionDetails) { this.connectionDetails = connectionDetails; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(final String ownerName) { this.ownerName = ownerName; }
    public BigDecimal getWatertitletransferfee() { return watertitletransferfee; }
    public void setWatertitletransferfee(final BigDecimal watertitletransferfee) { this.watertitletransferfee = watertitletransferfee; }
    public Source getSource() { return source; }
    public void setSource(final Source source) { this.source = source; }
}
