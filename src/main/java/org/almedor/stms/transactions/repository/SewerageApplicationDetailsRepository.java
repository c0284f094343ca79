/*
 * Spring Data repository for application details. Both derived finders filter through the
 * connection's number and status and sort by id descending; the service relies on that order to
 * take the latest row. Search filters active applications by an optional number, owner name and
 * mobile number.
 */
package org.almedor.stms.transactions.repository;

import java.util.List;

import org.almedor.stms.masters.entity.enums.SewerageConnectionStatus;
import org.almedor.stms.transactions.entity.SewerageApplicationDetails;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface SewerageApplicationDetailsRepository extends JpaRepository<SewerageApplicationDetails, Long> {

    List<SewerageApplicationDetails> findByConnectionShscNumberAndConnectionStatusOrderByIdDesc(String shscNumber,
            SewerageConnectionStatus status);

    List<SewerageApplicationDetails> findByConnectionShscNumberAndApplicationTypeCodeAndConnectionStatusOrderByIdDesc(
            String shscNumber, String applicationTypeCode, SewerageConnectionStatus status);

    /**
     * Matches either field against the same code, oldest first, so an application whose number
     * equals the code and one whose connection number equals it both come back.
     */
    @Query("from SewerageApplicationDetails where applicationNumber = :code or connection.shscNumber = :code order by id")
    List<SewerageApplicationDetails> findAllByApplicationNumberOrShscNumber(String code);

    /**
     * Each null parameter switches off its own condition, and the name test is a case-insensitive
     * substring match. Because of the exists clause, an application matches when one owner meets
     * both the name and the mobile condition, and it appears once however many owners match.
     */
    @Query(value = "select a from SewerageApplicationDetails a join a.connection c where a.active = true"
            + " and (:shscNumber is null or c.shscNumber = :shscNumber)"
            + " and exists (select o from SewerageConnectionOwnerInfo o where o.connection = c"
            + " and (:applicantName is null or lower(o.owner.name) like lower(concat('%', :applicantName, '%')))"
            + " and (:mobileNumber is null or o.owner.mobileNumber = :mobileNumber)) order by c.shscNumber")
    Page<SewerageApplicationDetails> search(String shscNumber, String applicantName, String mobileNumber,
            Pageable pageable);
}
