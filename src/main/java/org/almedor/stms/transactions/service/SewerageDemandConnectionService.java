/*
 * Saves demand-to-application links and finds an application's current links for one installment.
 * Reads run read-only by class default, and the save opens a writable transaction.
 */
package org.almedor.stms.transactions.service;

import java.util.List;

import org.almedor.commons.Installment;
import org.almedor.stms.transactions.entity.SewerageApplicationDetails;
import org.almedor.stms.transactions.entity.SewerageDemandConnection;
import org.almedor.stms.transactions.repository.SewerageDemandConnectionRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class SewerageDemandConnectionService {

    @Autowired
    private SewerageDemandConnectionRepository sewerageDemandConnectionRepository;

    @Transactional
    public SewerageDemandConnection createSewerageDemandConnection(final SewerageDemandConnection demandConnection) {
        // The link cascades to its demand, so saving a link with a new demand inserts the demand
        // as well.
        return sewerageDemandConnectionRepository.save(demandConnection);
    }

    public List<SewerageDemandConnection> findLatestSewerageDemandForInstallmentIsHistoryN(
            final SewerageApplicationDetails applicationDetails, final Installment installment) {
        // Passes the is-history flag 'N', so only current demands for that installment come back,
        // newest link first; an empty list means there are none.
        return sewerageDemandConnectionRepository
                .findByApplicationDetailsAndDemandEgInstallmentMasterAndDemandIsHistoryOrderByIdDesc(applicationDetails,
                        installment, "N");
    }
}
