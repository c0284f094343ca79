package org.almedor.wtms.utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.commons.EgwStatus;
import org.almedor.commons.Installment;
import org.almedor.commons.entity.Source;
import org.almedor.demand.model.EgDemand;
import org.almedor.demand.model.EgDemandDetails;
import org.almedor.demand.model.EgDemandReason;
import org.almedor.eis.entity.Assignment;
import org.almedor.eis.service.AssignmentService;
import org.almedor.infra.admin.master.entity.Position;
import org.almedor.infra.admin.master.entity.User;
import org.almedor.infra.admin.master.repository.AppConfigValueRepository;
import org.almedor.infra.security.utils.SecurityUtils;
import org.almedor.infra.workflow.entity.StateAware;
import org.almedor.infra.workflow.entity.StateHistory;
import org.almedor.stubs.MessagingGateway;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.entity.WaterDemandConnection;
import org.almedor.wtms.application.entity.WaterTitleTransfer;
import org.almedor.wtms.application.repository.WaterDemandConnectionRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class WaterTaxUtils {

    public static final String WATER_TAX_MODULE = "Water Tax Management";
    public static final String ROLE_CSC_OPERATOR = "CSC Operator";
    public static final String ROLE_CITIZEN = "CITIZEN";
    public static final String ROLE_PUBLIC = "PUBLIC";
    public static final String ROLE_COLLECTION_OPERATOR = "Collection Operator";

    @Autowired
    private AppConfigValueRepository appConfigValueRepository;

    @Autowired
    private WaterDemandConnectionRepository waterDemandConnectionRepository;

    @Autowired
    private SecurityUtils securityUtils;

    @PersistenceContext
    private EntityManager entityManager;

    @Value("${municipality.name}")
    private String municipalityName;

    /**
     * The number of days within which an application has to be forwarded.
     */
    public int getAppconfigValueForApplicationsHasToForward() {
        return Integer.parseInt(appConfigValueRepository
                .findByModuleAndKeyName(WATER_TAX_MODULE, "APPLICATIONS_HAS_TO_FORWARD_IN_DAYS").getValue());
    }

    /**
     * The link to the current demand (is_history 'N') of the details; an empty link where there is
     * none.
     */
    public WaterDemandConnection getCurrentDemand(final WaterConnectionDetails waterConnectionDetails) {
        final List<WaterDemandConnection> current = waterConnectionDetails == null || waterConnectionDetails.getId() == null
                ? List.of()
                : waterDemandConnectionRepository.findByWaterConnectionDetailsAndDemandIsHistoryOrderByIdDesc(
                        waterConnectionDetails, "N");
        return current.isEmpty() ? new WaterDemandConnection() : current.get(0);
    }

    public EgwStatus getStatusByCodeAndModuleType(final String code, final String moduleType) {
        return entityManager.createQuery("from EgwStatus where code = :code and moduletype = :moduleType", EgwStatus.class)
                .setParameter("code", code).setParameter("moduleType", moduleType).getSingleResult();
    }

    public Boolean isCSCoperator(final User user) {
        return user.hasRole(ROLE_CSC_OPERATOR);
    }

    public boolean isCitizenPortalUser(final User user) {
        return user.hasRole(ROLE_CITIZEN);
    }

    public Boolean isAnonymousUser(final User user) {
        return "anonymous".equals(user.getUsername());
    }

    /** The names of the user's roles, comma separated. */
    public String getCurrentUserRole(final User user) {
        return String.join(",", user.getRoles().stream().map(role -> role.getName()).sorted().toArray(String[]::new));
    }

    public Boolean checkCollectionOperatorRole() {
        return securityUtils.getCurrentUser().hasRole(ROLE_COLLECTION_OPERATOR);
    }

    public Boolean getCitizenUserRole() {
        return securityUtils.getCurrentUser().hasRole(ROLE_CITIZEN);
    }

    public String getMunicipalityName() {
        return municipalityName;
    }

    /** A new demand detail of the reason (by its master's code) of the installment. */
    public EgDemandDetails createDemandDetails(final BigDecimal amount, final String reasonCode,
            final Installment installment, final BigDecimal amtCollected) {
        final EgDemandDetails details = new EgDemandDetails();
        details.setEgDemandReason(entityManager.createQuery("from EgDemandReason where egDemandReasonMaster.code = :code"
                + " and egInstallmentMaster = :installment", EgDemandReason.class).setParameter("code", reasonCode)
                .setParameter("installment", installment).getSingleResult());
        details.setAmount(amount);
        details.setAmtCollected(amtCollected);
        details.setCreateDate(new Date());
        details.setModifiedDate(new Date());
        return details;
    }

    @Autowired
    private AssignmentService assignmentService;

    @Autowired
    private MessagingGateway messagingGateway;

    public Boolean isCollector(final User user) {
        return user.hasRole(ROLE_COLLECTION_OPERATOR);
    }

    public Boolean isCurrentUserPublicRole() {
        return securityUtils.getCurrentUser().hasRole(ROLE_PUBLIC);
    }

    /** The designation of the current user's assignment in force today, or null. */
    public String loggedInUserDesignationTitleTransfer(final WaterTitleTransfer titleTransfer) {
        final Assignment assignment = currentUserAssignment();
        return assignment == null ? null : assignment.getDesignation().getName();
    }

    /** The position of the current user's assignment in force today, or null. */
    public Long loggedInUserPositionTitleTransfer(final WaterTitleTransfer titleTransfer) {
        final Assignment assignment = currentUserAssignment();
        return assignment == null ? null : assignment.getPosition().getId();
    }

    private Assignment currentUserAssignment() {
        return assignmentService.getPrimaryAssignmentForGivenRange(securityUtils.getCurrentUser().getId(), new Date(),
                new Date());
    }

    /** CSC for a CSC operator, ONLINE for a citizen or the public, else SYSTEM. */
    public Source setSourceOfConnection(final User user) {
        return isCSCoperator(user) ? Source.CSC
                : isCitizenPortalUser(user) || isAnonymousUser(user) ? Source.ONLINE : Source.SYSTEM;
    }

    /** The name of the employee holding the position today; empty where none does. */
    public String getApproverName(final Long positionId) {
        final Assignment assignment = positionId == null ? null
                : assignmentService.getPrimaryAssignmentForPosition(positionId);
        return assignment == null ? "" : assignment.getEmployee().getName();
    }

    @Transactional
    public long nextSequenceValue(final String sequence) {
        return ((Number) entityManager.createNativeQuery("select nextval(cast(:sequence as regclass))").setParameter("sequence", sequence)
                .getSingleResult()).longValue();
    }

    /** Sends the text by SMS and e-mail to each owner. */
    public void sendToOwners(final String text, final User... owners) {
        for (final User owner : owners) {
            messagingGateway.send(owner.getMobileNumber(), "Dear " + owner.getName() + ", " + text);
            messagingGateway.send(owner.getEmailId(), "Dear " + owner.getName() + ", " + text);
        }
    }

    /** A new current demand of the installment, without details. */
    public EgDemand newDemand(final Installment installment) {
        final EgDemand demand = new EgDemand();
        demand.setEgInstallmentMaster(installment);
        demand.setCreateDate(new Date());
        return demand;
    }

    /** Adds to the demand a detail of the amount for the reason of the code and the demand's installment; none for no amount. */
    public void addFee(final EgDemand demand, final String reasonCode, final BigDecimal amount) {
        if (amount == null)
            return;
        demand.getEgDemandDetails().add(createDemandDetails(amount, reasonCode, demand.getEgInstallmentMaster(),
                BigDecimal.ZERO));
        demand.setBaseDemand(demand.getBaseDemand().add(amount));
    }

    /** A clerk for applications made by a CSC operator: the first position of designation Clerk. */
    public Long getClerkPositionOtherthanCSC(final WaterTitleTransfer titleTransfer) {
        return assignmentService.getAssignmentsForDesignation("Clerk").get(0).getPosition().getId();
    }

    public Long getJuniorEngineerPosFromHistory(final WaterTitleTransfer titleTransfer) {
        return positionFromHistory(titleTransfer, "Junior Engineer");
    }

    public Long getClerkPosFromHistory(final WaterTitleTransfer titleTransfer) {
        return positionFromHistory(titleTransfer, "Clerk");
    }

    /** The latest position of the item's workflow history that an employee of the designation holds today, or null. */
    private Long positionFromHistory(final StateAware item, final String designation) {
        return item.getState().getHistory().stream().map(StateHistory::getOwnerPosition).filter(Objects::nonNull)
                .map(position -> assignmentService.getPrimaryAssignmentForPosition(position.getId()))
                .filter(assignment -> assignment != null && designation.equals(assignment.getDesignation().getName()))
                .reduce((first, last) -> last).map(assignment -> assignment.getPosition().getId()).orElse(null);
    }

    /**
     * The position a workflow action sends the item to: Approve and Hold back to its initiator (the clerk of its
     * history where it has none), Reject to the clerk of its history, any other action to the given position.
     */
    public Long getWorkflowPosition(final StateAware item, final String action, final Long approvalPosition) {
        final boolean back = "Approve".equalsIgnoreCase(action) || "Hold".equalsIgnoreCase(action);
        final Position initiator = item.getState().getInitiatorPosition();
        if (back && initiator != null)
            return initiator.getId();
        return back || "Reject".equalsIgnoreCase(action) ? positionFromHistory(item, "Clerk") : approvalPosition;
    }

    public String documentRequiredForBPLCategory() {
        return appConfigValueRepository.findByModuleAndKeyName(WATER_TAX_MODULE, "DOCUMENT_REQUIRED_FOR_BPL_CATEGORY")
                .getValue();
    }

    public Boolean isNewConnectionAllowedIfPTDuePresent() {
        return "YES".equals(appConfigValueRepository.findByModuleAndKeyName(WATER_TAX_MODULE,
                "NEW_CONNECTION_ALLOWED_IF_PT_DUE").getValue());
    }

    /** Every demand of the connection details. */
    public List<EgDemand> getAllDemand(final WaterConnectionDetails waterConnectionDetails) {
        return entityManager.createQuery("select dc.demand from WaterDemandConnection dc where dc.waterConnectionDetails"
                + " = :details", EgDemand.class).setParameter("details", waterConnectionDetails).getResultList();
    }
}
