/*
 * Looks up connection-type conversions by one code, which may be an application number or a
 * consumer code.
 */
package org.almedor.wtms.application.repository;

import java.util.List;

import org.almedor.wtms.application.entity.WaterConversionConnectionType;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface WaterConversionConnectionTypeRepository extends JpaRepository<WaterConversionConnectionType, Long> {

    /**
     * The one parameter is matched against both the conversion details' application number and
     * their connection's consumer code; the newest comes first by id.
     */
    @Query("from WaterConversionConnectionType where connectionDetails.applicationNumber = :code"
            + " or connectionDetails.connection.consumerCode = :code order by id desc")
    List<WaterConversionConnectionType> findByApplicationNumberOrConsumerCode(String code);
}
