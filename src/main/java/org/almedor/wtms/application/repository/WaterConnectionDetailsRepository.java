/*
 * Spring Data repository of connection-details lookups. Four of its queries take one code and
 * match it against either the application number or the connection's consumer code, then narrow by
 * connection status, history flag or conversion status.
 */
package org.almedor.wtms.application.repository;

import java.util.List;

import org.almedor.commons.Installment;
import org.almedor.wtms.application.entity.MeterReadingDetails;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.masters.entity.enums.ConnectionStatus;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface WaterConnectionDetailsRepository extends JpaRepository<WaterConnectionDetails, Long> {

    /**
     * Oldest first by id, with no status or history filter, so every version of a connection comes
     * back.
     */
    @Query("from WaterConnectionDetails where applicationNumber = :code or connection.consumerCode = :code order by id")
    List<WaterConnectionDetails> findAllByApplicationNumberOrConsumerCode(String code);

    @Query("from WaterConnectionDetails where (applicationNumber = :code or connection.consumerCode = :code)"
            + " and connectionStatus = :status order by id desc")
    List<WaterConnectionDetails> findByApplicationNumberOrConsumerCodeAndStatus(String code, ConnectionStatus status);

    @Query("from WaterConnectionDetails where (applicationNumber = :code or connection.consumerCode = :code)"
            + " and isHistory = false order by id desc")
    List<WaterConnectionDetails> findCurrentByApplicationNumberOrConsumerCode(String code);

    /**
     * Each null filter is skipped; linked false ignores the sewerage identifier, and linked true
     * keeps only connections that have one. The name filter matches any owner whose name contains
     * the text, ignoring case; the mobile number must match exactly, and both conditions must hold
     * for the same owner row. Example: applicantName 'ram' matches an owner named 'Ramesh'.
     */
    @Query(value = "select d from WaterConnectionDetails d join d.connection c where d.isHistory = false"
            + " and (:consumerCode is null or c.consumerCode = :consumerCode)"
            + " and (:sewerageIdentifier is null or c.sewerageIdentifier = :sewerageIdentifier)"
            + " and (:linked = false or c.sewerageIdentifier is not null)"
            + " and exists (select o from WaterConnectionOwnerInfo o where o.waterConnection = c"
            + " and (:applicantName is null or lower(o.owner.name) like lower(concat('%', :applicantName, '%')))"
            + " and (:mobileNumber is null or o.owner.mobileNumber = :mobileNumber)) order by c.consumerCode")
    Page<WaterConnectionDetails> search(String consumerCode, String sewerageIdentifier, boolean linked,
            String applicantName, String mobileNumber, Pageable pageable);

    /**
     * Returns details rows through the conversion table, newest conversion first; a details row
     * appears once for each matching conversion.
     */
    @Query("select c.connectionDetails from WaterConversionConnectionType c where (c.connectionDetails.applicationNumber = :code"
            + " or c.connectionDetails.connection.consumerCode = :code) and c.status = :status order by c.id desc")
    List<WaterConnectionDetails> findByConversionCodeAndStatus(String code, String status);

    List<WaterConnectionDetails> findByConnectionConsumerCodeAndApplicationTypeCodeAndConnectionStatusOrderByIdDesc(
            String consumerCode, String applicationTypeCode, ConnectionStatus status);

    /**
     * Queries MeterReadingDetails rather than the repository's own entity type, returning the
     * readings of one details id for one installment.
     */
    @Query("from MeterReadingDetails where waterConnectionDetails.id = :id and installment = :installment")
    List<MeterReadingDetails> findMeterReadingForAppliedTTQuarter(Long id, Installment installment);
}
