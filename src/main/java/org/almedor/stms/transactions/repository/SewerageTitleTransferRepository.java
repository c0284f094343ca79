/*
 * Looks up title transfers. findByApplicationNumber expects at most one row per number, because
 * Spring Data throws when a single-result finder matches more than one row.
 */
package org.almedor.stms.transactions.repository;

import org.almedor.stms.transactions.entity.SewerageTitleTransfer;
import org.springframework.data.jpa.repository.JpaRepository;

public interface SewerageTitleTransferRepository extends JpaRepository<SewerageTitleTransfer, Long> {

    SewerageTitleTransfer findByApplicationNumber(String applicationNumber);
}
