/*
 * A caller numbers a transfer, saves it after its first workflow step, fetches it back by number
 * and notifies both parties. Only generateSewerageApplicationNumberTitleTransfer sets the number,
 * so a transfer saved before calling it has none. The notification also needs the transfer's
 * application details and connection to be in place.
 */
package org.almedor.stms.transactions.service;

import javax.servlet.http.HttpServletRequest;

import org.almedor.infra.workflow.service.WorkflowService;
import org.almedor.stms.transactions.entity.SewerageTitleTransfer;
import org.almedor.stms.transactions.repository.SewerageTitleTransferRepository;
import org.almedor.stms.utils.SewerageTaxUtils;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional(readOnly = true)
public class SewerageTitleTransferService {

    @Autowired
    private SewerageTitleTransferRepository sewerageTitleTransferRepository;

    @Autowired
    private WorkflowService workflowService;

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    public void generateSewerageApplicationNumberTitleTransfer(final SewerageTitleTransfer titleTransfer) {
        // Pads the sequence value to six digits after STT; for example, 123 gives STT000123.
        // Values above 999999 print in full and make a longer number.
        titleTransfer.setApplicationNumber(String.format("STT%06d",
                waterTaxUtils.nextSequenceValue("egswtax_titletransfer_number_seq")));
    }

    /** Saves the title transfer, its workflow started by the action at the position; the status is the step's. */
    @Transactional
    public SewerageTitleTransfer createNewSewerageConnectionTitleTransfer(final SewerageTitleTransfer titleTransfer,
            final Long approvalPosition, final String approvalComent, final String additionalRule,
            final MultipartFile[] files, final String workFlowAction, final HttpServletRequest request) {
        // As for new applications, the saved status is whatever the workflow transition returns
        // under the sewerage module type.
        titleTransfer.setStatus(workflowService.transition(titleTransfer, additionalRule, workFlowAction,
                approvalPosition, approvalComent, SewerageTaxUtils.SEWERAGE_MODULE_TYPE));
        return sewerageTitleTransferRepository.save(titleTransfer);
    }

    public SewerageTitleTransfer getSewerageConnectionDetailsTitleTransfer(final String applicationNumber) {
        // Returns null when no transfer has that number.
        return sewerageTitleTransferRepository.findByApplicationNumber(applicationNumber);
    }

    public void sendSmsAndEmailTitleTransfer(final SewerageTitleTransfer titleTransfer, final String workFlowAction) {
        // The message names the transfer number, the connection number and the action taken, and
        // it goes to both the transferer and the transferee.
        waterTaxUtils.sendToOwners(String.format("the title transfer %s of sewerage connection %s: %s.",
                titleTransfer.getApplicationNumber(), titleTransfer.getConnectionDetails().getConnection().getShscNumber(),
                workFlowAction), titleTransfer.getTransferer(), titleTransfer.getTransferee());
    }
}
