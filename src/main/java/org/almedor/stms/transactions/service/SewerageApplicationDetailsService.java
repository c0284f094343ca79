/*
 * Reads delegate to the repository, and first takes the newest row from the id-descending finders.
 * The two writes either persist a new connection with an owner, or run the first workflow step and
 * save the application. By class default reads run in a read-only transaction; the write methods
 * override this with their own transactional annotation.
 */
package org.almedor.stms.transactions.service;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.servlet.http.HttpServletRequest;

import org.almedor.infra.security.utils.SecurityUtils;
import org.almedor.infra.workflow.service.WorkflowService;
import org.almedor.stms.elasticsearch.entity.SewerageConnSearchRequest;
import org.almedor.stms.masters.entity.DocumentTypeMaster;
import org.almedor.stms.masters.entity.SewerageApplicationType;
import org.almedor.stms.masters.entity.enums.SewerageConnectionStatus;
import org.almedor.stms.masters.repository.DocumentTypeMasterRepository;
import org.almedor.stms.transactions.entity.SewerageApplicationDetails;
import org.almedor.stms.transactions.entity.SewerageConnectionOwnerInfo;
import org.almedor.stms.transactions.repository.SewerageApplicationDetailsRepository;
import org.almedor.stms.utils.SewerageTaxUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
@Transactional(readOnly = true)
public class SewerageApplicationDetailsService {

    @Autowired
    private SewerageApplicationDetailsRepository sewerageApplicationDetailsRepository;

    @Autowired
    private DocumentTypeMasterRepository documentTypeMasterRepository;

    @Autowired
    private WorkflowService workflowService;

    @Autowired
    private SecurityUtils securityUtils;

    /**
     * Used directly only by createOwners to persist the connection; within a transaction it shares
     * the persistence context the repository uses.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /** The latest application of the connection with that number and status, or null. */
    public SewerageApplicationDetails findByConnectionShscNumberAndConnectionStatus(final String shscNumber,
            final SewerageConnectionStatus status) {
        // The list comes sorted by id descending, so first returns the highest id; for example, id
        // 42 is returned over id 17 when both match.
        return first(sewerageApplicationDetailsRepository.findByConnectionShscNumberAndConnectionStatusOrderByIdDesc(
                shscNumber, status));
    }

    /** The title-transfer application of the connection in progress, or null. */
    public SewerageApplicationDetails findConnectionDetailsConsumerCodeForTitletransferStatus(final String shscNumber) {
        // Fixes the application type code and the in-progress status, so only a title transfer
        // still under way is found; once its status changes, this returns null.
        return first(sewerageApplicationDetailsRepository
                .findByConnectionShscNumberAndApplicationTypeCodeAndConnectionStatusOrderByIdDesc(shscNumber,
                        "TITLETRANSFER", SewerageConnectionStatus.INPROGRESS));
    }

    /**
     * Every application whose own number or connection number equals the code, oldest first; the
     * result is empty, not null, when nothing matches.
     */
    public List<SewerageApplicationDetails> findConnectionDetailsByApplicationNumberOrConsumerCodeList(final String code) {
        return sewerageApplicationDetailsRepository.findAllByApplicationNumberOrShscNumber(code);
    }

    /** The applications in force that match the number, the owner's name and mobile number given. */
    public Page<SewerageApplicationDetails> searchSewerageApplicationsList(final SewerageConnSearchRequest searchRequest) {
        // trimToNull turns blank or whitespace-only inputs into null, which the query reads as no
        // filter, so an empty request returns every active application. Unpaged puts all matches
        // into a single page.
        return sewerageApplicationDetailsRepository.search(StringUtils.trimToNull(searchRequest.getConsumerNumber()),
                StringUtils.trimToNull(searchRequest.getApplicantName()),
                StringUtils.trimToNull(searchRequest.getMobileNumber()), Pageable.unpaged());
    }

    public List<DocumentTypeMaster> getAllActiveDocumentNames(final SewerageApplicationType applicationType) {
        return documentTypeMasterRepository.findByApplicationTypeAndActiveTrueOrderByIdAsc(applicationType);
    }

    /** Ties the owner to the application's new connection and saves that connection with its owners. */
    @Transactional
    public SewerageConnectionOwnerInfo createOwners(final SewerageApplicationDetails applicationDetails,
            final SewerageConnectionOwnerInfo ownerInfo) {
        // Sets the owner row's connection link, and its creator and creation time from the current
        // user and clock; only the connection is handed to persist below.
        ownerInfo.setConnection(applicationDetails.getConnection());
        ownerInfo.setCreatedBy(securityUtils.getCurrentUser());
        ownerInfo.setCreatedDate(new Date());
        // persist makes the connection managed, so it is inserted at flush or commit; JPA rejects
        // this for a connection that is already stored and detached, so it suits new connections
        // only.
        entityManager.persist(applicationDetails.getConnection());
        return ownerInfo;
    }

    /**
     * Saves a new application, its workflow started by the action at the position; the status is the
     * workflow step's. Its documents are those the application holds.
     */
    @Transactional
    public SewerageApplicationDetails createNewSewerageConnection(final SewerageApplicationDetails applicationDetails,
            final Long approvalPosition, final String approvalComent, final String additionalRule,
            final MultipartFile[] files, final String workFlowAction, final HttpServletRequest request) {
        // The transition runs before the save, so the status stored is the one the workflow
        // returns for this action, position and rule under the sewerage module type.
        applicationDetails.setStatus(workflowService.transition(applicationDetails, additionalRule, workFlowAction,
                approvalPosition, approvalComent, SewerageTaxUtils.SEWERAGE_MODULE_TYPE));
        // save inserts a new application or merges an existing one and returns the managed
        // instance, which callers should use in place of the argument.
        return sewerageApplicationDetailsRepository.save(applicationDetails);
    }

    /**
     * Returns null for an empty list, so every caller of the finders above must check for null.
     */
    private static SewerageApplicationDetails first(final List<SewerageApplicationDetails> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
