/*
 * Reads and writes water connection details, mostly by delegating to repositories. Lookups by an
 * application number or consumer code get lists, which first reduces to a single result or null.
 * The create and update methods link owners, move the details through the workflow, and then save.
 * getTotalAmount sums the current demand's balance read through WaterTaxUtils.
 */
package org.almedor.wtms.application.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.almedor.demand.model.EgDemandDetails;
import org.almedor.infra.workflow.service.WorkflowService;
import org.almedor.wtms.application.entity.ApplicationDocuments;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.entity.WaterDemandConnection;
import org.almedor.wtms.application.repository.MeterDetailsRepository;
import org.almedor.wtms.application.repository.WaterConnectionDetailsRepository;
import org.almedor.wtms.entity.es.ConnectionSearchRequest;
import org.almedor.wtms.masters.entity.ApplicationType;
import org.almedor.wtms.masters.entity.ConnectionType;
import org.almedor.wtms.masters.entity.DocumentNames;
import org.almedor.wtms.masters.entity.MeterDetails;
import org.almedor.wtms.masters.entity.enums.ConnectionStatus;
import org.almedor.wtms.masters.repository.ConnectionTypeRepository;
import org.almedor.wtms.masters.repository.DocumentNamesRepository;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class WaterConnectionDetailsService {

    @Autowired
    private WaterConnectionDetailsRepository waterConnectionDetailsRepository;

    @Autowired
    private DocumentNamesRepository documentNamesRepository;

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    /** Every application of the consumer code or application number, oldest first. */
    public List<WaterConnectionDetails> findConnectionDetailsByApplicationNumberOrConsumerCodeList(final String code) {
        return waterConnectionDetailsRepository.findAllByApplicationNumberOrConsumerCode(code);
    }

    /** The active details of the consumer code or application number, or null. */
    public WaterConnectionDetails findConnectionDetailsByApplicationNumberOrConsumerCodeactive(final String code) {
        return first(waterConnectionDetailsRepository.findByApplicationNumberOrConsumerCodeAndStatus(code,
                ConnectionStatus.ACTIVE));
    }

    /** The latest details that are not history, whatever their status, or null. */
    public WaterConnectionDetails findByApplicationNumberOrConsumerCodeWithoutStatus(final String code) {
        return first(waterConnectionDetailsRepository.findCurrentByApplicationNumberOrConsumerCode(code));
    }

    public Page<WaterConnectionDetails> searchConnectionList(final ConnectionSearchRequest searchRequest) {
        // A non-positive length falls back to 10 rows. The page index is the start offset divided
        // by the size, so start 25 with length 10 asks for page 2, rows 20 to 29.
        final int pageSize = searchRequest.getLength() > 0 ? searchRequest.getLength() : 10;
        // Text filters are trimmed and blank ones sent as null; the separate flag is true whenever
        // a sewerage identifier was given at all.
        return waterConnectionDetailsRepository.search(StringUtils.trimToNull(searchRequest.getConsumerCode()),
                StringUtils.trimToNull(searchRequest.getSewerageIdentifier()),
                searchRequest.getSewerageIdentifier() != null,
                StringUtils.trimToNull(searchRequest.getApplicantName()),
                StringUtils.trimToNull(searchRequest.getMobileNumber()),
                PageRequest.of(searchRequest.getStart() / pageSize, pageSize));
    }

    public List<DocumentNames> getAllActiveDocumentNames(final ApplicationType applicationType, final String listName) {
        return documentNamesRepository.findByApplicationTypeAndActiveTrueOrderByIdAsc(applicationType);
    }

    /** The unpaid balance of the current demand of the details; zero where there is none. */
    public BigDecimal getTotalAmount(final WaterConnectionDetails waterConnectionDetails) {
        // The current demand link must not be null, though the demand it holds may be.
        final WaterDemandConnection demandConnection = waterTaxUtils.getCurrentDemand(waterConnectionDetails);
        BigDecimal balance = BigDecimal.ZERO;
        // Sums amount minus collected over every detail, negative balances included, so details
        // owing 300 and overpaid by 50 give 250. The bills, by contrast, leave non-positive
        // balances out.
        if (demandConnection.getDemand() != null)
            for (final EgDemandDetails details : demandConnection.getDemand().getEgDemandDetails())
                balance = balance.add(details.getAmount().subtract(details.getAmtCollected()));
        return balance;
    }

    private static WaterConnectionDetails first(final List<WaterConnectionDetails> list) {
        // Null on no match; with several matches, the first in the repository's order wins.
        return list.isEmpty() ? null : list.get(0);
    }

    @Autowired
    private ConnectionTypeRepository connectionTypeRepository;

    /** The name of each connection type by its code. */
    public Map<String, String> getConnectionTypesMap() {
        // Keys are type codes. Two types sharing a code make toMap throw IllegalStateException,
        // and a null name makes it throw NullPointerException.
        return connectionTypeRepository.findAll().stream()
                .collect(Collectors.toMap(ConnectionType::getCode, ConnectionType::getName));
    }

    /** The details of the latest conversion of the code whose fee is pending, or null. */
    public WaterConnectionDetails findConnectionDetailsConsumerCodeForConnConversionFeeStatus(final String code) {
        return first(waterConnectionDetailsRepository.findByConversionCodeAndStatus(code,
                "CONNECTIONTYPECONVERSIONFEEPENDING"));
    }

    public WaterConnectionDetails findByApplicationNumberOrConsumerCodeCTC(final String code,
            final ConnectionStatus status) {
        // Works like the active lookup, but with the status chosen by the caller.
        return first(waterConnectionDetailsRepository.findByApplicationNumberOrConsumerCodeAndStatus(code, status));
    }

    public WaterConnectionDetails findByApplicationNumberOrConsumerCode(final String code) {
        // Same as the active lookup, so only ACTIVE details are returned.
        return findConnectionDetailsByApplicationNumberOrConsumerCodeactive(code);
    }

    public WaterConnectionDetails findBy(final Long id) {
        // Returns null rather than throwing when the id is unknown.
        return waterConnectionDetailsRepository.findById(id).orElse(null);
    }

    @Transactional
    public WaterConnectionDetails save(final WaterConnectionDetails waterConnectionDetails) {
        return waterConnectionDetailsRepository.save(waterConnectionDetails);
    }

    @Transactional
    public WaterConnectionDetails saveAndFlushWaterConnectionDetail(final WaterConnectionDetails waterConnectionDetails) {
        // Flushes at once, so constraint errors surface in this call instead of at commit.
        return waterConnectionDetailsRepository.saveAndFlush(waterConnectionDetails);
    }

    @Autowired
    private MeterDetailsRepository meterDetailsRepository;

    @Autowired
    private WorkflowService workflowService;

    /** The title-transfer details of the consumer code in progress, or null. */
    public WaterConnectionDetails findConnectionDetailsConsumerCodeForTitletransferStatus(final String consumerCode) {
        // Only in-progress details of type TITLETRANSFER are searched; the id-descending order
        // makes the latest one the result.
        return first(waterConnectionDetailsRepository
                .findByConnectionConsumerCodeAndApplicationTypeCodeAndConnectionStatusOrderByIdDesc(consumerCode,
                        "TITLETRANSFER", ConnectionStatus.INPROGRESS));
    }

    /** The details in force of the consumer code, which tell whether the connection is inactive. */
    public WaterConnectionDetails findConnectionDetailsConsumerCodeForTitletransferStatusInactive(final String consumerCode) {
        // Delegates to the status-independent lookup, so callers read the connection's state from
        // the returned details.
        return findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
    }

    public List<MeterDetails> findMeterSerialNumberDuplicate(final String meterSerialNumber) {
        return meterDetailsRepository.findByMeterSerialNumber(meterSerialNumber);
    }

    public List<ApplicationDocuments> getApplicationDocForExceptClosureAndReConnection(
            final WaterConnectionDetails waterConnectionDetails) {
        return waterConnectionDetails.getApplicationDocs();
    }

    /**
     * Saves new connection details with their owners, their workflow started by the action at the
     * position; the status is the workflow step's.
     */
    @Transactional
    public WaterConnectionDetails createNewWaterConnection(final WaterConnectionDetails waterConnectionDetails,
            final Long approvalPosition, final String approvalComent, final String additionalRule,
            final String workFlowAction, final String sourceChannel) {
        // Each owner gets its reference to the connection before the save, so the saved owner rows
        // are linked to it.
        waterConnectionDetails.getConnection().getWaterConnectionOwnerInfo()
                .forEach(owner -> owner.setWaterConnection(waterConnectionDetails.getConnection()));
        // The workflow transition yields the new status, which is set before the single save, so
        // the workflow step and the status are stored together.
        waterConnectionDetails.setStatus(workflowService.transition(waterConnectionDetails, additionalRule,
                workFlowAction, approvalPosition, approvalComent, "WATERTAXAPPLICATION"));
        return waterConnectionDetailsRepository.save(waterConnectionDetails);
    }

    /** Moves the details by the action, to the position it sends them to (WaterTaxUtils.getWorkflowPosition). */
    @Transactional
    public WaterConnectionDetails updateWaterConnection(final WaterConnectionDetails waterConnectionDetails,
            final Long approvalPosition, final String approvalComent, final String additionalRule,
            final String workFlowAction) {
        // Reuses the creation path: owners relinked, workflow moved, details saved. The position
        // comes from WaterTaxUtils, given the action and the requested position, and no source
        // channel is passed.
        return createNewWaterConnection(waterConnectionDetails, waterTaxUtils.getWorkflowPosition(waterConnectionDetails,
                workFlowAction, approvalPosition), approvalComent, additionalRule, workFlowAction, null);
    }
}
