/*
 * Maps a reading as a JPA entity that links a connection-details record to an installment and
 * stores the reading value, its date and a legacy flag. WaterConnectionDetails holds these in its
 * meterConnection list, which is mapped by the waterConnectionDetails field here, so this side's
 * reference is what stores the link.
 */
package org.almedor.wtms.application.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.almedor.commons.Installment;
import org.almedor.infra.admin.master.entity.AbstractAuditable;

/**
 * A meter reading of a connection for an installment.
 */
@Entity
@Table(name = "egwtr_meter_connection_details")
public class MeterReadingDetails extends AbstractAuditable {

    /**
     * Owning side of the link; findMeterReadingForAppliedTTQuarter filters on this field's id
     * together with installment.
     */
    @ManyToOne
    private WaterConnectionDetails waterConnectionDetails;
    @ManyToOne
    private Installment installment;
    private BigDecimal currentReading;
    @Temporal(TemporalType.DATE)
    private Date currentReadingDate;
    /**
     * A Boolean with no default, so it reads null until set, unlike the legacy flag on
     * WaterConnectionDetails, which starts FALSE.
     */
    private Boolean legacy;

    public WaterConnectionDetails getWaterConnectionDetails() { return waterConnectionDetails; }
    public void setWaterConnectionDetails(final WaterConnectionDetails waterConnectionDetails) { this.waterConnectionDetails = waterConnectionDetails; }
    public Installment getInstallment() { return installment; }
    public void setInstallment(final Installment installment) { this.installment = installment; }
    public BigDecimal getCurrentReading() { return currentReading; }
    public void setCurrentReading(final BigDecimal currentReading) { this.currentReading = currentReading; }
    public Date getCurrentReadingDate() { return currentReadingDate; }
    public void setCurrentReadingDate(final Date currentReadingDate) { this.currentReadingDate = currentReadingDate; }
    public Boolean getLegacy() { return legacy; }
    public void setLegacy(final Boolean legacy) { this.legacy = legacy; }
}
