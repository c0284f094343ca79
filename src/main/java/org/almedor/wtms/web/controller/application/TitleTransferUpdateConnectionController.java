/*
 * Serves the web screens for a water connection title transfer application. The GET handler shows
 * the application with workflow and master data, and the POST handler applies the chosen workflow
 * action. Both handlers receive the WaterTitleTransfer that the model-attribute method loads from
 * the application number in the path, and the document list is built from that same object. On
 * approval the previous owner's connection is retired and the new owner's connection is activated;
 * a clerk's rejection rolls back demand changes; the other actions only move the workflow. An
 * error text set during a POST is held in a controller field, shown by the next GET render and
 * then cleared.
 */
package org.almedor.wtms.web.controller.application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ValidationException;

import org.almedor.commons.Installment;
import org.almedor.commons.dao.InstallmentDao;
import org.almedor.commons.dao.InstallmentHibDao;
import org.almedor.demand.dao.EgDemandDao;
import org.almedor.demand.dao.EgDemandDetailsDao;
import org.almedor.demand.model.EgDemand;
import org.almedor.demand.model.EgDemandDetails;
import org.almedor.eis.entity.Assignment;
import org.almedor.eis.web.contract.WorkflowContainer;
import org.almedor.infra.admin.master.entity.Module;
import org.almedor.infra.admin.master.service.ModuleService;
import org.almedor.infra.admin.master.service.UserService;
import org.almedor.infra.persistence.entity.enums.GuardianRelation;
import org.almedor.infra.reporting.engine.ReportOutput;
import org.almedor.infra.security.utils.SecurityUtils;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.entity.WaterDemandConnection;
import org.almedor.wtms.application.entity.WaterTitleTransfer;
import org.almedor.wtms.application.repository.WaterTitleTransferRepository;
import org.almedor.wtms.application.service.ReportGenerationService;
import org.almedor.wtms.application.service.WaterDemandConnectionService;
import org.almedor.wtms.application.service.WaterTitleTransferService;
import org.almedor.wtms.masters.entity.DocumentNames;
import org.almedor.wtms.masters.entity.enums.BillingType;
import org.almedor.wtms.masters.entity.enums.ConnectionStatus;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/application")
public class TitleTransferUpdateConnectionController extends GenericConnectionController {

    private static final String MODE = "mode";
    @Autowired
    private WaterTaxUtils waterTaxUtils;

    protected WaterTitleTransferRepository waterConnectionDetailsRepositoryTitleTransfer;

    @Autowired
    private SecurityUtils securityUtils;

    @Autowired
    private ModuleService moduleService;

    /**
     * A second handle on ModuleService; the reject branch uses it to look up the module for the
     * previous-installment search.
     */
    @Autowired
    private ModuleService moduleDao; 

    /**
     * Used only to find the quarterly installment that ends the day before the current one starts.
     */
    @Autowired
    private InstallmentHibDao installmentHibDao;

    @Autowired
    private ReportGenerationService reportGenerationService;
    
    @Autowired
    private InstallmentDao installmentDao;
    
    @Autowired
    private EgDemandDao egDemandDao;
    
    @Autowired
    private EgDemandDetailsDao egDemandDetailsDao;
    
    @Autowired
    private UserService userService;
    
    @Autowired
    private WaterDemandConnectionService waterDemandConnectionService;

    @Autowired
    private WaterTitleTransferService waterConnectionDetailsServiceTitleTransfer;

    private static final String APPROVALPOSITION = "approvalPosition";
    /**
     * Message carried from a POST that redirects back to the view: loadViewData puts it in the
     * model and resets it to empty, so it appears once. It is a single field on the controller
     * object, so every request handled by this instance reads and writes the same value.
     */
    String errorMessage;
    
    /**
     * Returns the active document names for the loaded connection's application type under the
     * "Title transfer" category. Spring supplies the argument through the model-attribute method
     * below.
     */
    @ModelAttribute("documentNamesList")
    public List<DocumentNames> documentNamesList(@ModelAttribute final WaterTitleTransfer waterConnectionDetailsTitleTransfer) {
        return waterConnectionDetailsServiceTitleTransfer.getAllActiveDocumentNames(waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationType(), 
        		"Title transfer");
    }

    /**
     * Offers every GuardianRelation constant; the bound argument is not read.
     */
    @ModelAttribute("guardianList")
    public List<GuardianRelation> guardianList(@ModelAttribute final WaterTitleTransfer waterConnectionDetailsTitleTransfer) {
        return Arrays.asList(GuardianRelation.values());
    }

    @ModelAttribute
    public WaterTitleTransfer getWaterConnectionDetailsTitleTransfer(@PathVariable final String applicationNumber) {
        return waterConnectionDetailsServiceTitleTransfer.getWaterConnectionDetailsTitleTransfer(applicationNumber);
    }

    /**
     * Loads the application again by number and exposes it under the name the edit page uses. It
     * then hands the rest of the model setup to loadViewData.
     */
    @RequestMapping(value = "/updatetitletransfer/{applicationNumber}", method = RequestMethod.GET)
    public String view(final Model model, @PathVariable(name = "applicationNumber", required = true) final String applicationNumber,
    		final HttpServletRequest request) {
        final WaterTitleTransfer waterConnectionDetailsTitleTransfer = waterConnectionDetailsServiceTitleTransfer
                .getWaterConnectionDetailsTitleTransfer(applicationNumber);
        model.addAttribute("waterConnectionDetailsTitleTransfer", waterConnectionDetailsTitleTransfer);
        return loadViewData(model, request, waterConnectionDetailsTitleTransfer);
    }

    /**
     * Fills the model for the edit page and returns that page's view name. Both the GET handler
     * and a POST with binding errors call it. The workflow container gets the application type
     * code as its additional rule and the user's designation, so prepareWorkflow can offer the
     * matching actions.
     */
    private String loadViewData(final Model model, final HttpServletRequest request,
            final WaterTitleTransfer waterConnectionDetailsTitleTransfer) {
    	String loggedInUserDesignation = waterTaxUtils.loggedInUserDesignationTitleTransfer(waterConnectionDetailsTitleTransfer);
    	final WorkflowContainer workflowContainer = new WorkflowContainer();
        workflowContainer.setAdditionalRule(waterConnectionDetailsTitleTransfer.getConnectionDetails().
        		getApplicationType().getCode());
        workflowContainer.setCurrentDesignation(loggedInUserDesignation);
        model.addAttribute("currentDesignation", loggedInUserDesignation);
    	model.addAttribute("applicationDocList", waterConnectionDetailsServiceTitleTransfer.
    					getApplicationDocForExceptClosureAndReConnection(waterConnectionDetailsTitleTransfer));
        model.addAttribute("status", waterConnectionDetailsTitleTransfer.getCurrentState().getValue());
        prepareWorkflow(model, waterConnectionDetailsTitleTransfer, workflowContainer);
        model.addAttribute("standardBillingCycle", BillingType.STANDARD);
        model.addAttribute("currentState", waterConnectionDetailsTitleTransfer.getCurrentState().getValue());
        model.addAttribute("stateType", waterConnectionDetailsTitleTransfer.getClass().getSimpleName());
        model.addAttribute("currentUser", waterTaxUtils.getCurrentUserRole(securityUtils.getCurrentUser()));
        model.addAttribute("documentName", waterTaxUtils.documentRequiredForBPLCategory());
        model.addAttribute("currentState", waterConnectionDetailsTitleTransfer.getCurrentState().getValue());
        model.addAttribute("allowIfPTDueExists", waterTaxUtils.isNewConnectionAllowedIfPTDuePresent());
        model.addAttribute("isCSCOperator", waterTaxUtils.isCSCoperator(securityUtils.getCurrentUser()));
        model.addAttribute("currentUser", waterTaxUtils.getCurrentUserRole(securityUtils.getCurrentUser()));
        model.addAttribute("citizenPortalUser", waterTaxUtils.isCitizenPortalUser(securityUtils.getCurrentUser()));
        model.addAttribute("isAnonymousUser", waterTaxUtils.isAnonymousUser(securityUtils.getCurrentUser()));
        model.addAttribute("applicationHistory", waterConnectionDetailsServiceTitleTransfer .
        							getHistory(waterConnectionDetailsTitleTransfer));
        model.addAttribute("usageTypes", usageTypeService.getActiveUsageTypes());
        model.addAttribute("connectionCategories", connectionCategoryService.getAllActiveConnectionCategory());
        model.addAttribute("pipeSizes", pipeSizeService.getAllActivePipeSize());
        model.addAttribute("typeOfConnection", waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode());
        // Reads the owner position id from the state, so the application must already be in a
        // workflow state that has an owner position.
        model.addAttribute("ownerPosition", waterConnectionDetailsTitleTransfer.getState().getOwnerPosition().getId());
        // A pending message from an earlier POST is shown once and then cleared.
        model.addAttribute("errorMessage", errorMessage);
        errorMessage = "";
        // Only a Clerk may edit, and only while the status code is SUBMITTED or REJECTED. For
        // example, a Clerk opening a REJECTED application gets mode edit, while any other
        // designation, or a Clerk on an APPROVED application, gets view.
        if(loggedInUserDesignation != null && loggedInUserDesignation.equals("Clerk") 
                   && waterConnectionDetailsTitleTransfer.getStatus() != null && (waterConnectionDetailsTitleTransfer.
                   getStatus().getCode().equals("SUBMITTED") || waterConnectionDetailsTitleTransfer.getStatus().
                   getCode().equals("REJECTED")))
               model.addAttribute(MODE, "edit");
           else
            	model.addAttribute(MODE, "view");
        return "titletransferConnection-edit";
    }

    /**
     * Applies the submitted workflow action. View Approval Letter, a Clerk's Reject and Pay Title
     * Transfer Fee each return from their own branch. Approve and every other action end with the
     * shared owner and workflow updates, then redirect to the success page with the approver
     * details.
     */
    @RequestMapping(value = "/updatetitletransfer/{applicationNumber}", method = RequestMethod.POST)
    public String updateConnectionTitleTransfer(@ModelAttribute final WaterTitleTransfer waterConnectionDetailsTitleTransfer,
    		final BindingResult resultBinder, final RedirectAttributes redirectAttributes,
            @PathVariable(name = "applicationNumber", required = true) final String applicationNumber,
            final HttpServletRequest request, final Model model, @RequestParam("files") final MultipartFile[] files) {
        String workFlowAction = "";
        String mode = "";
        // The chain below assigns this in each of its three branches, so the initial 0 is always
        // replaced.
        Long approvalPosition = 0l;
        String approvalComent = "";
        if (request.getParameter(MODE) != null)
            mode = request.getParameter(MODE);
        // On binding errors the page is re-rendered with the posted mode, and no workflow step
        // runs.
        if (resultBinder.hasErrors()) {
            model.addAttribute(MODE, mode);
            return loadViewData(model, request, waterConnectionDetailsTitleTransfer);
        } if (request.getParameter("workFlowAction") != null)
            workFlowAction = request.getParameter("workFlowAction");
        // The action, and below it the chosen position, are also stored in the session under
        // workFlowAction and APPROVAL_POSITION.
        request.getSession().setAttribute("workFlowAction", workFlowAction);
        if (request.getParameter("approvalComent") != null)
            approvalComent = request.getParameter("approvalComent");
        // Position precedence: first a non-empty approvalPosition parameter, parsed with
        // Long.valueOf, so a non-numeric value throws NumberFormatException. Otherwise a CSC
        // operator gets a clerk position other than CSC, and anyone else gets their own position
        // on this application.
        if (request.getParameter(APPROVALPOSITION) != null && !request.getParameter(APPROVALPOSITION).isEmpty())
            approvalPosition = Long.valueOf(request.getParameter(APPROVALPOSITION));
        else if (waterTaxUtils.isCSCoperator(securityUtils.getCurrentUser()))
            approvalPosition = waterTaxUtils.getClerkPositionOtherthanCSC(waterConnectionDetailsTitleTransfer);
        else
            approvalPosition = waterTaxUtils.loggedInUserPositionTitleTransfer(waterConnectionDetailsTitleTransfer);
        request.getSession().setAttribute("APPROVAL_POSITION", approvalPosition);
        // The connection record found by the consumer code of the transfer's connection, ignoring
        // status. The approve and reject branches treat it as the previous owner's connection,
        // checking its arrears and adjusting its demands.
        WaterConnectionDetails waterConnectionDetails = waterConnectionDetailsService.
        		findByApplicationNumberOrConsumerCodeWithoutStatus(
        				waterConnectionDetailsTitleTransfer.getConnectionDetails()
        							.getConnection().getConsumerCode());
        if (!resultBinder.hasErrors()) {
            try {
                if (workFlowAction != null && !workFlowAction.isEmpty() && workFlowAction.equalsIgnoreCase("Approve")) {
                	// The new owner's connection for the same consumer code, in title-transfer
                	// status. Its current demand is flagged as history.
                	WaterConnectionDetails waterConnectionDetailsNewOwner = waterConnectionDetailsService
							.findConnectionDetailsConsumerCodeForTitletransferStatus(
									waterConnectionDetailsTitleTransfer.getConnectionDetails()
														.getConnection().getConsumerCode());
                	WaterDemandConnection waterDemandConnectionNewOwner = waterTaxUtils
							.getCurrentDemand(waterConnectionDetailsNewOwner);
                	waterDemandConnectionNewOwner.getDemand().setIsHistory("Y");
                	// Any positive balance on the previous connection blocks approval: the message
                	// is parked in errorMessage, and the redirect to the GET view displays it. For
                	// example, a balance of 150.00 stops here, while 0.00 continues.
                	BigDecimal arrearBalance = waterConnectionDetailsService.getTotalAmount(waterConnectionDetails);
                	if(arrearBalance.compareTo(BigDecimal.ZERO) > 0){
                		errorMessage = "Arrears of Previous owner is pending to be paid."
                				+ "Try after clearing the arrears by Previous owner.";
                		return "redirect:/application/updatetitletransfer/" + waterConnectionDetailsTitleTransfer
                				.getApplicationNumber();
                	}else {
                		// The approval letter is generated as PDF bytes. When a report is
                		// produced, its data is stored as an application document through the file
                		// store.
                		final ReportOutput reportOutput = reportGenerationService.
                				generateApprovalLetter(waterConnectionDetailsTitleTransfer);
                		final HttpHeaders headers = new HttpHeaders();
                       if (reportOutput != null) {
                           headers.setContentType(MediaType.parseMediaType("application/pdf"));
                           headers.add("content-disposition", "inline;filename=ApprovalLetter.pdf");
                           final InputStream fileStream = new ByteArrayInputStream(
                                   reportOutput.getReportOutputData());
                           waterConnectionDetailsServiceTitleTransfer
                                .saveApplicationdocumentWithFileStore(waterConnectionDetailsTitleTransfer, fileStream);
                       }
                	// The previous connection becomes history, and its first listed owner is
                	// deactivated. That owner is saved through userService separately from the
                	// connection.
                	waterConnectionDetails.setIsHistory(true);
                	//Disposal date will be application date for title transfer connection
                	waterConnectionDetails.setDisposalDate(waterConnectionDetailsTitleTransfer.getApplicationDate());
                	// Marked INACTIVE and linked to the new owner's connection as its parent.
                	waterConnectionDetails.setConnectionStatus(ConnectionStatus.INACTIVE);
                	waterConnectionDetails.getConnection().setParentConnection(waterConnectionDetailsTitleTransfer.
                			getConnectionDetails().getConnection());
                	waterConnectionDetails.getConnection().
                	getWaterConnectionOwnerInfo().get(0).getOwner().setActive(false);
                	userService.updateUser(waterConnectionDetails.getConnection().
                			getWaterConnectionOwnerInfo().get(0).getOwner());
                	waterConnectionDetailsService.save(waterConnectionDetails);
                	// The new connection is detached from any parent, taken out of history and
                	// given status SANCTIONED of the WATERTAXAPPLICATION module before its dates
                	// are set.
                	waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().setParentConnection(null);
                	waterConnectionDetailsTitleTransfer.getConnectionDetails().setIsHistory(false);
                	waterConnectionDetailsTitleTransfer.getConnectionDetails().setStatus(waterTaxUtils
                			.getStatusByCodeAndModuleType("SANCTIONED", "WATERTAXAPPLICATION"));
                	//Application date is set as execution date and current date as approval date for the new owner's connection
                	waterConnectionDetailsTitleTransfer.getConnectionDetails().
                		setExecutionDate(waterConnectionDetailsTitleTransfer.getApplicationDate());
                	waterConnectionDetailsTitleTransfer.getConnectionDetails().setApprovalDate(new Date());
                	// Activated together with its first listed owner. After this save, control
                	// falls through to the shared workflow updates after the branches.
                	waterConnectionDetailsTitleTransfer.getConnectionDetails().setConnectionStatus(ConnectionStatus.ACTIVE);
                	waterConnectionDetailsTitleTransfer.getConnectionDetails().
                		getConnection().getWaterConnectionOwnerInfo().get(0).getOwner().setActive(true);
                	waterConnectionDetailsService.save(waterConnectionDetailsTitleTransfer.getConnectionDetails());
                  }
                }
                else if (workFlowAction != null && !workFlowAction.isEmpty() &&
                		workFlowAction.equalsIgnoreCase("View Approval Letter")) {
                	// Advances the connection's workflow with this action. It then moves the title
                	// transfer to the junior engineer position found in its history, using the
                	// Sanction action and no comment, before redirecting to the letter view.
                	waterConnectionDetailsService.updateWaterConnection(waterConnectionDetailsTitleTransfer.
                            getConnectionDetails(), approvalPosition, approvalComent,
                            waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode(), workFlowAction);
                	waterConnectionDetailsServiceTitleTransfer.
                            createApplicationWorkflowTransition(waterConnectionDetailsTitleTransfer
                        , waterTaxUtils.getJuniorEngineerPosFromHistory(waterConnectionDetailsTitleTransfer)
                        , null, waterConnectionDetailsTitleTransfer.getConnectionDetails()
                        .getApplicationType().getCode(), "Sanction");
                	return "redirect:/application/approvalLetter/view/" + waterConnectionDetailsTitleTransfer.getApplicationNumber();
                }
                else if (workFlowAction != null && !workFlowAction.isEmpty() &&
                		workFlowAction.equalsIgnoreCase("Reject") && 
                		waterTaxUtils.loggedInUserDesignationTitleTransfer(waterConnectionDetailsTitleTransfer)
                		.equals("Clerk")) {
                	// Reached only when the logged-in designation is Clerk; it undoes the demand
                	// changes of the transfer. The current installment is the Water Tax Management
                	// installment that contains the application date.
                	WaterDemandConnection waterDemandConnection = waterTaxUtils.getCurrentDemand(waterConnectionDetails);
                	Installment currInstallment = installmentDao
                			.getInstallmentByModuleForGivenDate
                			(moduleService.getModuleByName("Water Tax Management"), waterConnectionDetailsTitleTransfer
                					.getApplicationDate());
                	// When the current demand belongs to that installment, any collected amount on
                	// its ordinary details for the same installment blocks rejection; the two
                	// title transfer fee reasons are ignored. For example, a water charge detail
                	// with 200 collected blocks, while a collected TITLETRANSFERFEE does not.
                	if (waterDemandConnection.getDemand().getEgInstallmentMaster()
							.getId() == currInstallment.getId()) {
                		for (EgDemandDetails demandDetails : waterDemandConnection.getDemand().getEgDemandDetails()) {
                    		if(demandDetails.getEgDemandReason().getEgInstallmentMaster()
                    				.getId() == currInstallment.getId()
                    				&& !demandDetails.getEgDemandReason().getEgDemandReasonMaster()
                    				.getCode().equals("TITLETRANSFERFEE") && !demandDetails.getEgDemandReason().
                    				getEgDemandReasonMaster().getCode().equals("ADDITIONALFEEFORTITLETRANSFER")) {
                    			if(demandDetails.getAmtCollected().compareTo(BigDecimal.ZERO) > 0) {
                    				errorMessage = "The demand of Current Quarter has already been collected So Rejection is not possible at this stage";
        			                return "redirect:/application/updatetitletransfer/" + waterConnectionDetailsTitleTransfer
        			                		.getApplicationNumber();
                    			}
                            }
                    	}
                	}
    			    // The new owner's connection is made INACTIVE and unlinked from its parent.
    			    waterConnectionDetailsTitleTransfer.getConnectionDetails().setConnectionStatus(ConnectionStatus.INACTIVE);
    			    waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().setParentConnection(null);
    			    Installment previousInstallment = null;
    			    int count =0;
    			    // The previous installment is the quarterly one that ends the day before the
    			    // current one starts. For example, a current installment from 1 April gives an
    			    // end date of 31 March.
    			    if(currInstallment != null){
    			    	Module module = moduleDao.getModuleByName("Water Tax Management");
    			    	Calendar cal = Calendar.getInstance(); 
    			    	cal.setTime(currInstallment.getFromDate());
    			    	cal.add(Calendar.DATE, -1);
    			    	Date endDate = cal.getTime(); 
    			    	previousInstallment = installmentHibDao.getInstallmentByModuleAndEndDate
    			    			(module, endDate, "Quarterly");
    			    	
    			    }
    			    // If the current demand is in the current installment, the latest demand
    			    // raised on the previous connection for the previous installment becomes
    			    // current again, with isHistory N.
    			    if(previousInstallment != null &&  waterDemandConnection.getDemand().getEgInstallmentMaster()
							.getId() == currInstallment.getId()) {
    			    	List<WaterDemandConnection> waterDemandConnectionList = waterDemandConnectionService
    			    				.findLatestWaterDemandForInstallment(waterConnectionDetails, previousInstallment);
    			    	if(waterDemandConnectionList != null && !waterDemandConnectionList.isEmpty()
    			    			&& waterDemandConnectionList.size() >= 1) {
    			    		waterDemandConnectionList.get(0).getDemand().setIsHistory("N");
    			    		egDemandDao.update(waterDemandConnectionList.get(0).getDemand());
    			    	}
    			     }
    			    // Counts title transfer fee details on the current demand when it belongs to
    			    // the current installment; otherwise count stays 0.
    			    if(waterDemandConnection.getDemand().getEgInstallmentMaster()
    						.getId() == currInstallment.getId()) {
    			    for(EgDemandDetails demandDetails : waterDemandConnection.getDemand().getEgDemandDetails()) {
    			    	if(demandDetails.getEgDemandReason().getEgDemandReasonMaster().getCode().equals("TITLETRANSFERFEE")
    			    			|| demandDetails.getEgDemandReason().getEgDemandReasonMaster().getCode().
    			    			equals("ADDITIONALFEEFORTITLETRANSFER")) {
    			    		count++;
    			    	}
    			    }
    			    }
    			    // The number of demands on the previous connection, together with count,
    			    // decides which of the two adjustments below applies.
    			    List<EgDemand> list = waterTaxUtils.getAllDemand(waterConnectionDetails);
    			    // With no fee details on a current-installment demand, that demand moves to
    			    // history. For example, three demands and count 0 give history.
    			    if(list.size() >= 1 && count == 0 && waterDemandConnection.getDemand().getEgInstallmentMaster()
    						.getId() == currInstallment.getId()) {
					waterDemandConnection.getDemand().setIsHistory("Y");
					egDemandDao.update(waterDemandConnection.getDemand());
    			    }
    			    // When the connection has exactly one demand and it carries fee details, its
    			    // base demand is zeroed instead. For example, one demand with count 2 is
    			    // zeroed, while two demands with count 1 change neither way.
    			    if(list.size() == 1 && count > 0) {
    			    	waterDemandConnection.getDemand().setBaseDemand(BigDecimal.ZERO);
	    			    egDemandDao.updateDemandForTitleTransfer(waterDemandConnection.getDemand());
    			    }
    			    // The connection details and the title transfer record both advance their
    			    // workflow with the same position, comment, application type code and action.
    			    waterConnectionDetailsService.updateWaterConnection(waterConnectionDetailsTitleTransfer.
                            getConnectionDetails(), approvalPosition, approvalComent,
                            waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode(), workFlowAction);
					waterConnectionDetailsServiceTitleTransfer.updateWaterConnection(waterConnectionDetailsTitleTransfer,
							approvalPosition, approvalComent, waterConnectionDetailsTitleTransfer.getConnectionDetails().
							getApplicationType().getCode(), workFlowAction);
					// The success URL carries the application number followed by five commas and
					// water, for example APP1,,,,,water.
					final String checked = "water";
                    final String pathVars = waterConnectionDetailsTitleTransfer.
                    		getApplicationNumber() + ",,,,,"+checked;
                    model.addAttribute("checked",checked);
                    return "redirect:/search/changeoftitlesearch/application-success-titletransfer?pathVars=" + 
                    		pathVars+"&checked="+checked;
                }else if (workFlowAction != null && !workFlowAction.isEmpty() && 
                		workFlowAction.equalsIgnoreCase("Pay Title Transfer Fee")) {
                	// A Clerk's edited documents are processed and stored first. Then the first
                	// owner is saved and the connection workflow advanced before redirecting to
                	// bill generation for this application.
                	String loggedInUserDesignation = waterTaxUtils.loggedInUserDesignationTitleTransfer
                			(waterConnectionDetailsTitleTransfer);
                	if(loggedInUserDesignation.equals("Clerk"))
                		processAndStoreModifiedApplicationDocuments(waterConnectionDetailsTitleTransfer);
                	userService.updateUser(waterConnectionDetailsTitleTransfer.getConnectionDetails().
                			getConnection().getWaterConnectionOwnerInfo().get(0).getOwner());
                	waterConnectionDetailsService.updateWaterConnection(waterConnectionDetailsTitleTransfer.
                            getConnectionDetails(), approvalPosition, approvalComent,
                            waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode(), workFlowAction);
                	return "redirect:/search/changeoftitlesearch/generatebilltitletransfer/" +
                	waterConnectionDetailsTitleTransfer.getApplicationNumber();
                 } 
                // Reached by Approve and by any action without its own branch. It saves the first
                // owner, then advances the connection workflow and then the title transfer
                // workflow.
                userService.updateUser(waterConnectionDetailsTitleTransfer.getConnectionDetails().
                		getConnection().getWaterConnectionOwnerInfo().get(0).getOwner());
                waterConnectionDetailsService.updateWaterConnection(waterConnectionDetailsTitleTransfer.
                        getConnectionDetails(), approvalPosition, approvalComent,
                        waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode(), workFlowAction);
                waterConnectionDetailsServiceTitleTransfer.updateWaterConnection(waterConnectionDetailsTitleTransfer,
                		approvalPosition, approvalComent, waterConnectionDetailsTitleTransfer.getConnectionDetails().
                        getApplicationType().getCode(), workFlowAction);
            } catch (final ValidationException e) {
                // The caught exception is rethrown as a new ValidationException that carries only
                // its message.
                throw new ValidationException(e.getMessage());
            }

            // For Approve, the success page names the initiator's position, or the clerk position
            // from history when the state has no initiator position.
            if ("Approve".equalsIgnoreCase(workFlowAction)) {
                if (waterConnectionDetailsTitleTransfer.getCurrentState().getInitiatorPosition() != null)
                    approvalPosition = waterConnectionDetailsTitleTransfer.getCurrentState().getInitiatorPosition().getId();
                if(approvalPosition == null)
                	approvalPosition = waterTaxUtils.getClerkPosFromHistory(waterConnectionDetailsTitleTransfer);
            }
            // Reject and Hold recompute the position shown on the success page, and both read the
            // initiator position of the current state. Reject then takes the clerk position from
            // history.
            if ("Reject".equalsIgnoreCase(workFlowAction)) {
                final Assignment assignment = assignmentService.
                		getPrimaryAssignmentForPosition(waterConnectionDetailsTitleTransfer.
                				getCurrentState().getInitiatorPosition().getId());
                approvalPosition = waterTaxUtils.getClerkPosFromHistory(waterConnectionDetailsTitleTransfer);
            }
            if ("Hold".equalsIgnoreCase(workFlowAction)) {
                final Assignment assignment = assignmentService.
             		   getPrimaryAssignmentForPosition(waterConnectionDetailsTitleTransfer.getCurrentState().
             				   getInitiatorPosition().getId());
                // Hold shows the position of the initiator's primary assignment.
                approvalPosition = assignment.getPosition().getId();
            }

            // The current user's primary assignment as of today supplies the sender's designation
            // on the success page.
            final Assignment currentUserAssignment = assignmentService.
            		getPrimaryAssignmentForGivenRange(securityUtils.getCurrentUser().getId(), new Date(), new Date());
            String nextDesign = "";
            Assignment assignObj = null;
            List<Assignment> assignList = null;
            // Next designation comes from the primary assignment of the approval position. Failing
            // that, it comes from the first assignment of that position on today's date; with
            // none, it is empty.
            if (approvalPosition != null)
                assignObj = assignmentService.
                			getPrimaryAssignmentForPosition(approvalPosition);
            if (assignObj != null) {
                assignList = new ArrayList<Assignment>();
                assignList.add(assignObj);
            } else if (assignObj == null && approvalPosition != null)
                assignList = assignmentService.getAssignmentsForPosition(approvalPosition, new Date());
            nextDesign = assignList != null && !assignList.isEmpty() ? assignList.get(0).getDesignation().getName() : "";

            final String checked = "water";
            // pathVars joins application number, approver name, current designation and next
            // designation with commas. For example: APP1,N,Clerk,Assistant Engineer.
            final String pathVars = waterConnectionDetailsTitleTransfer.getApplicationNumber() + "," +
            		waterTaxUtils.getApproverName(approvalPosition) + "," +
                    (currentUserAssignment != null ? currentUserAssignment.getDesignation().getName() : "") + "," +
                     (nextDesign != null ? nextDesign : ",," + checked);
            model.addAttribute("checked",checked);
            return "redirect:/search/changeoftitlesearch/application-success-titletransfer?pathVars=" + pathVars+"&checked="+checked;
        } else {
            model.addAttribute(MODE, mode);
            return loadViewData(model, request, waterConnectionDetailsTitleTransfer);
        }
    }
}
