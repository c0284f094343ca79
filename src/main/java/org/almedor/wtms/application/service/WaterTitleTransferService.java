/*
 * Handles a water title transfer application: numbering it, moving it through workflow steps,
 * storing its approval letter and notifying owners. updateWaterConnection asks WaterTaxUtils for
 * the target position. It then goes through createApplicationWorkflowTransition to
 * createNewWaterConnectionTitleTransfer, which takes the status from the workflow transition and
 * saves. The stored letter's file name is built from the application number, so the number should
 * be generated first. Reads use the class's read-only transaction, and each method that saves
 * carries its own @Transactional.
 */
package org.almedor.wtms.application.service;

import java.io.InputStream;
import java.util.List;

import org.almedor.infra.filestore.service.FileStoreService;
import org.almedor.infra.workflow.entity.StateHistory;
import org.almedor.infra.workflow.service.WorkflowService;
import org.almedor.stms.transactions.entity.SewerageTitleTransfer;
import org.almedor.wtms.application.entity.ApplicationDocuments;
import org.almedor.wtms.application.entity.WaterTitleTransfer;
import org.almedor.wtms.application.repository.WaterTitleTransferRepository;
import org.almedor.wtms.masters.entity.ApplicationType;
import org.almedor.wtms.masters.entity.DocumentNames;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class WaterTitleTransferService {

    @Autowired
    private WaterTitleTransferRepository waterTitleTransferRepository;

    @Autowired
    private WorkflowService workflowService;

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    public void generateWaterApplicationNumberTitleTransfer(final WaterTitleTransfer titleTransfer) {
        // The sequence value is zero-padded to six digits, so 42 becomes WTT000042. A value above
        // 999999 simply prints wider, e.g. WTT1000000.
        titleTransfer.setApplicationNumber(String.format("WTT%06d",
                waterTaxUtils.nextSequenceValue("egwtr_titletransfer_number_seq")));
    }

    /** Saves the title transfer, its workflow started by the action at the position; the status is the step's. */
    @Transactional
    public WaterTitleTransfer createNewWaterConnectionTitleTransfer(final WaterTitleTransfer titleTransfer,
            final Long approvalPosition, final String approvalComent, final String additionalRule,
            final String workFlowAction, final String sourceChannel) {
        // The transition runs before the save, so if the workflow call throws, the repository save
        // is never reached.
        titleTransfer.setStatus(workflowService.transition(titleTransfer, additionalRule, workFlowAction,
                approvalPosition, approvalComent, "WATERTAXAPPLICATION"));
        return waterTitleTransferRepository.save(titleTransfer);
    }

    public WaterTitleTransfer getWaterConnectionDetailsTitleTransfer(final String applicationNumber) {
        return waterTitleTransferRepository.findByApplicationNumber(applicationNumber);
    }

    public void sendSmsAndEmail(final WaterTitleTransfer titleTransfer, final String workFlowAction) {
        // One message goes to both transferer and transferee, naming the application number, the
        // connection's consumer code and the action. For example, the action approved ends the
        // text in ": approved.". Null connection details or a null connection throw a
        // NullPointerException here.
        waterTaxUtils.sendToOwners(String.format("the title transfer %s of water connection %s: %s.",
                titleTransfer.getApplicationNumber(), titleTransfer.getConnectionDetails().getConnection().getConsumerCode(),
                workFlowAction), titleTransfer.getTransferer(), titleTransfer.getTransferee());
    }

    public void sendSmsAndEmailForIntegration(final WaterTitleTransfer titleTransfer,
            final SewerageTitleTransfer sewerageTitleTransfer, final String workFlowAction) {
        // Recipients come from the water title transfer alone. The sewerage transfer adds only its
        // application number and its connection's getShscNumber value to the text.
        waterTaxUtils.sendToOwners(String.format("the title transfers %s of water connection %s and %s of sewerage"
                + " connection %s: %s.", titleTransfer.getApplicationNumber(),
                titleTransfer.getConnectionDetails().getConnection().getConsumerCode(),
                sewerageTitleTransfer.getApplicationNumber(),
                sewerageTitleTransfer.getConnectionDetails().getConnection().getShscNumber(), workFlowAction),
                titleTransfer.getTransferer(), titleTransfer.getTransferee());
    }

    @Autowired
    private WaterConnectionDetailsService waterConnectionDetailsService;

    @Autowired
    private FileStoreService fileStoreService;

    public List<DocumentNames> getAllActiveDocumentNames(final ApplicationType applicationType, final String listName) {
        return waterConnectionDetailsService.getAllActiveDocumentNames(applicationType, listName);
    }

    public List<ApplicationDocuments> getApplicationDocForExceptClosureAndReConnection(final WaterTitleTransfer titleTransfer) {
        // The documents come from the connection details, not from the title transfer itself.
        return titleTransfer.getConnectionDetails().getApplicationDocs();
    }

    /** The earlier steps of the title transfer's workflow, oldest first. */
    public List<StateHistory> getHistory(final WaterTitleTransfer titleTransfer) {
        // getState() is dereferenced directly, so a title transfer with a null state throws a
        // NullPointerException.
        return titleTransfer.getState().getHistory();
    }

    /** Keeps the approval letter in the file store, as the title transfer's. */
    @Transactional
    public WaterTitleTransfer saveApplicationdocumentWithFileStore(final WaterTitleTransfer titleTransfer,
            final InputStream letter) {
        // The file name is the application number plus .pdf, e.g. WTT000042.pdf. A null
        // application number would give null.pdf.
        titleTransfer.setApprovalLetter(fileStoreService.store(letter, titleTransfer.getApplicationNumber() + ".pdf",
                "application/pdf"));
        // The second save persists the file-store reference just set as the approval letter.
        return waterTitleTransferRepository.save(titleTransfer);
    }

    @Transactional
    public WaterTitleTransfer createApplicationWorkflowTransition(final WaterTitleTransfer titleTransfer,
            final Long approvalPosition, final String approvalComent, final String additionalRule,
            final String workFlowAction) {
        // A call to a method of the same object bypasses the Spring proxy, so the called method's
        // @Transactional adds nothing. The work runs in this method's transaction.
        return createNewWaterConnectionTitleTransfer(titleTransfer, approvalPosition, approvalComent, additionalRule,
                workFlowAction, null);
    }

    /** Moves the title transfer by the action, to the position it sends it to (WaterTaxUtils.getWorkflowPosition). */
    @Transactional
    public WaterTitleTransfer updateWaterConnection(final WaterTitleTransfer titleTransfer, final Long approvalPosition,
            final String approvalComent, final String additionalRule, final String workFlowAction) {
        // The caller's position is only an input to getWorkflowPosition. The position it returns
        // is the one the transition receives.
        return createApplicationWorkflowTransition(titleTransfer, waterTaxUtils.getWorkflowPosition(titleTransfer,
                workFlowAction, approvalPosition), approvalComent, additionalRule, workFlowAction);
    }
}
