/*
 * Maps a meter row linked to water connection details, holding its make, serial number, initial
 * reading and active flag. Auditing fields come from AbstractAuditable, and every field has a
 * getter and setter.
 */
package org.almedor.wtms.masters.entity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.almedor.infra.admin.master.entity.AbstractAuditable;
import org.almedor.wtms.application.entity.WaterConnectionDetails;

/**
 * The meter fitted on a connection.
 */
@Entity
@Table(name = "egwtr_meter_details")
public class MeterDetails extends AbstractAuditable {

    /**
     * Because this is many-to-one, several meter rows may reference the same connection details.
     */
    @ManyToOne
    private WaterConnectionDetails waterConnectionDetails;
    private String meterMake;
    private String meterSerialNumber;
    /**
     * The reading is a BigDecimal, so its decimal places are kept exactly rather than rounded as a
     * double would be.
     */
    private BigDecimal initialReading;
    /**
     * Unlike the primitive flags of the other masters, this Boolean wrapper can be null. Test it
     * with Boolean.TRUE.equals rather than unboxing it.
     */
    private Boolean active;

    public WaterConnectionDetails getWaterConnectionDetails() { return waterConnectionDetails; }
    public void setWaterConnectionDetails(final WaterConnectionDetails waterConnectionDetails) { this.waterConnectionDetails = waterConnectionDetails; }
    public String getMeterMake() { return meterMake; }
    public void setMeterMake(final String meterMake) { this.meterMake = meterMake; }
    public String getMeterSerialNumber() { return meterSerialNumber; }
    public void setMeterSerialNumber(final String meterSerialNumber) { this.meterSerialNumber = meterSerialNumber; }
    public BigDecimal getInitialReading() { return initialReading; }
    public void setInitialReading(final BigDecimal initialReading) { this.initialReading = initialReading; }
    public Boolean getActive() { return active; }
    public void setActive(final Boolean active) { this.active = active; }
}
