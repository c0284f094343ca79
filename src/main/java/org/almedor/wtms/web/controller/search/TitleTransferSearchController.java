/*
 * Handles change-of-title applications for a water connection, a sewerage connection, or both
 * together (the "integrated" choice). The search POST returns rows as JSON, GET endpoints answer
 * the page's pre-checks with integer codes, and the new-form GET prepares workflow data. The
 * create POST validates, copies the current connection into a new in-progress record, runs
 * prorated demand procedures, persists connection and transfer records, adds the transfer demand
 * and redirects to the success view. The session-scoped errorMessage field carries a create
 * failure to the next form render, which shows and clears it.
 */
package org.almedor.wtms.web.controller.search;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.persistence.ParameterMode;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.almedor.commons.Installment;
import org.almedor.commons.dao.InstallmentDao;
import org.almedor.commons.dao.InstallmentHibDao;
import org.almedor.commons.entity.Source;
import org.almedor.demand.dao.EgDemandDao;
import org.almedor.demand.dao.EgDemandDetailsDao;
import org.almedor.demand.model.EgBill;
import org.almedor.demand.model.EgDemandDetails;
import org.almedor.eis.entity.Assignment;
import org.almedor.eis.service.DesignationService;
import org.almedor.eis.web.contract.WorkflowContainer;
import org.almedor.infra.admin.master.entity.Module;
import org.almedor.infra.admin.master.entity.User;
import org.almedor.infra.admin.master.service.ModuleService;
import org.almedor.infra.admin.master.service.UserService;
import org.almedor.infra.config.core.ApplicationThreadLocals;
import org.almedor.infra.persistence.entity.enums.GuardianRelation;
import org.almedor.infra.security.utils.SecurityUtils;
import org.almedor.infra.utils.autonumber.AutonumberServiceBeanResolver;
import org.almedor.infra.web.support.ui.DataTable;
import org.almedor.infstr.services.PersistenceService;
import org.almedor.pims.commons.Designation;
import org.almedor.stms.autonumber.SewerageEstimationNumberGenerator;
import org.almedor.stms.elasticsearch.entity.SewerageConnSearchRequest;
import org.almedor.stms.masters.entity.BillingType;
import org.almedor.stms.masters.entity.DocumentTypeMaster;
import org.almedor.stms.masters.entity.enums.SewerageConnectionStatus;
import org.almedor.stms.masters.service.SewerageApplicationTypeService;
import org.almedor.stms.notice.service.SewerageNoticeService;
import org.almedor.stms.transactions.entity.SewerageApplicationDetails;
import org.almedor.stms.transactions.entity.SewerageApplicationDetailsDocument;
import org.almedor.stms.transactions.entity.SewerageConnectionDetail;
import org.almedor.stms.transactions.entity.SewerageConnectionOwnerInfo;
import org.almedor.stms.transactions.entity.SewerageDemandConnection;
import org.almedor.stms.transactions.entity.SewerageTitleTransfer;
import org.almedor.stms.transactions.service.SewerageApplicationDetailsService;
import org.almedor.stms.transactions.service.SewerageConnectionService;
import org.almedor.stms.transactions.service.SewerageDemandConnectionService;
import org.almedor.stms.transactions.service.SewerageTitleTransferService;
import org.almedor.stms.utils.SewerageTaxUtils;
import org.almedor.wtms.application.entity.ApplicationDocuments;
import org.almedor.wtms.application.entity.MeterReadingDetails;
import org.almedor.wtms.application.entity.WaterConnection;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.entity.WaterConnectionOwnerInfo;
import org.almedor.wtms.application.entity.WaterDemandConnection;
import org.almedor.wtms.application.entity.WaterTitleTransfer;
import org.almedor.wtms.application.repository.MeterDetailsRepository;
import org.almedor.wtms.application.repository.WaterConnectionDetailsRepository;
import org.almedor.wtms.application.service.ConnectionDemandService;
import org.almedor.wtms.application.service.WaterConnectionDetailsService;
import org.almedor.wtms.application.service.WaterDemandConnectionService;
import org.almedor.wtms.application.service.WaterTitleTransferService;
import org.almedor.wtms.application.service.collection.ConnectionBillService;
import org.almedor.wtms.autonumber.EstimationNumberGenerator;
import org.almedor.wtms.entity.es.ConnectionSearchRequest;
import org.almedor.wtms.masters.entity.ApplicationType;
import org.almedor.wtms.masters.entity.ConnectionType;
import org.almedor.wtms.masters.entity.DocumentNames;
import org.almedor.wtms.masters.entity.MeterDetails;
import org.almedor.wtms.masters.entity.enums.ConnectionStatus;
import org.almedor.wtms.masters.service.ApplicationTypeService;
import org.almedor.wtms.masters.service.ConnectionTypeService;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.almedor.wtms.web.adaptor.SewerageConnectionsearchAdaptor;
import org.almedor.wtms.web.adaptor.WaterConnectionsearchAdaptor;
import org.almedor.wtms.web.controller.application.GenericConnectionController;
import org.hibernate.exception.GenericJDBCException;
import org.hibernate.procedure.ProcedureCall;
import org.hibernate.procedure.ProcedureOutputs;
import org.hibernate.result.ResultSetOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.annotation.SessionScope;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Session-scoped, so Spring keeps one instance per HTTP session, and field values such as
 * errorMessage survive between requests from the same user. Every handler path below is relative
 * to /search/changeoftitlesearch.
 */
@Controller
@SessionScope
@RequestMapping(value = {"/search/changeoftitlesearch" })
public class TitleTransferSearchController extends GenericConnectionController {

	// Used only for debug messages, each guarded by isDebugEnabled so the string concatenation is
	// skipped when debug is off.
	private static final Logger LOG = LoggerFactory.getLogger(TitleTransferSearchController.class);

	// Model key under which the search page and the new form receive the current user's role, as
	// computed by WaterTaxUtils.
	private static final String CURRENTUSER = "currentUser";
	private static final String COMMON_FORM_SEARCH = "search-commonFormforchangeofname";
	private static final String SEARCH_VIEW_DETAILS = "search-changeoftitle-viewdetails";
	// Serves both as the view name returned by newFormtitletransfer and as the URL segment from
	// which createNewConnection builds its redirect-back links, so renaming it moves the page and
	// the redirect target together.
	private static final String CHANGEOFTITLE_NEWFORM = "changeoftitle-newform";
	// Request parameter read in createNewConnection; when it is absent or empty, the logged-in
	// user's own position is used instead.
	private static final String APPROVALPOSITION = "approvalPosition";

	// The constructor replaces this instance with the injected bean, because Java runs field
	// initializers before the constructor body, so the handler methods see the Spring-managed
	// service.
	private ConnectionDemandService connectionDemandService = new ConnectionDemandService();

	@Autowired
	private UserService userService;

	@Autowired
	@Qualifier("messageSource")
	private MessageSource messageSource;

	@Autowired
	private ConnectionTypeService connectionTypeService;

	@Autowired
	private WaterDemandConnectionService waterDemandConnectionService;

	@Autowired
	private AutonumberServiceBeanResolver beanResolver;

	@Autowired
	private ModuleService moduleService;

	// A second reference to the ModuleService bean; the installment lookups fetch modules by name
	// through both this field and moduleService.
	@Autowired
	private ModuleService moduleDao;

	@Autowired
	private SewerageNoticeService sewerageNoticeService;

	// Source of the Hibernate session that generateProratedDemand and
	// generateProratedSewerageDemand use to build their stored procedure calls.
	@Autowired
	@Qualifier("persistenceService")
	protected PersistenceService persistenceService;

	// Finds the quarterly installment that ends on a given date; every previous-installment lookup
	// here passes the day before the current installment's start date.
	@Autowired
	private InstallmentHibDao installmentHibDao;

	@Autowired
	private MeterDetailsRepository meterDetailsRepository;

	@Autowired
	private ConnectionBillService connectionBillService;

	@Autowired
	private SewerageConnectionService sewerageConnectionService;

	// Finds the module's installment that contains a given date; here that is the transfer's
	// application date, or the application date of the new record copied from it.
	@Autowired
	private InstallmentDao installmentDao;

	@Autowired
	private SewerageApplicationTypeService sewerageApplicationTypeService;

	@Autowired
	private SewerageTaxUtils sewerageTaxUtils;

	@Autowired
	private WaterConnectionDetailsRepository waterConnectionDetailsRepository;

	@Autowired
	private SecurityUtils securityUtils;
	
	@Autowired
	private ApplicationTypeService applicationTypeService;

	@Autowired
	private EgDemandDao egDemandDao;
	
	@Autowired
	private EgDemandDetailsDao egDemandDetailsDao;

	@Autowired
	private WaterConnectionDetailsService waterConnectionDetailsService;

	@Autowired
	private SewerageDemandConnectionService sewerageDemandConnectionService;

	// The WaterTitleTransferService despite the field name: it numbers, persists and notifies for
	// water transfer records and loads them back by application number.
	@Autowired
	private WaterTitleTransferService waterConnectionDetailsServiceTitleTransfer;

	@Autowired
	private WaterTaxUtils waterTaxUtils;

	@Autowired
	private DesignationService designationService;

	@Autowired
	private SewerageApplicationDetailsService sewerageApplicationDetailsService;

	// The SewerageTitleTransferService, the sewerage counterpart: it numbers, persists and
	// notifies for sewerage transfer records and loads them by application number.
	@Autowired
	private SewerageTitleTransferService sewerageApplicationDetailsServiceTitleTransfer;
	
	// Pending message for the new form. createNewConnection sets it before redirecting back, and
	// newFormtitletransfer copies it into the model and resets it to "". It starts as null, so the
	// first form render of a session exposes null.
	String errorMessage;

	// Constructor injection sets the water connection and demand services; Spring fills the
	// @Autowired fields after construction.
	@Autowired
	public TitleTransferSearchController(
			final WaterConnectionDetailsService waterConnectionDetailsService,
			final ConnectionDemandService connectionDemandService, final WaterTaxUtils waterTaxUtils) {
		this.waterConnectionDetailsService = waterConnectionDetailsService;
		this.connectionDemandService = connectionDemandService;
	}

	// @ModelAttribute methods run before every handler of this controller, AJAX ones included, so
	// each request gets a fresh empty request object under "searchRequest" for form binding.
	@ModelAttribute("searchRequest")
	public ConnectionSearchRequest getSearchObject() {

		return new ConnectionSearchRequest();
	}
	
	// Same for the sewerage search form, under "sewerageSearchRequest".
	@ModelAttribute("sewerageSearchRequest")
	public SewerageConnSearchRequest getSearchObjectSewerage() {

		return new SewerageConnSearchRequest();
	}
	
	// Runs before every handler, so each request queries the active water document names for the
	// TITLETRANSFER application type filtered by "Title transfer". sewerageIntegration issues the
	// same query to name the documents it copies.
	@ModelAttribute("documentNamesList")
	public List<DocumentNames> documentNamesList() {
		System.out.println("documents");
		return waterConnectionDetailsService.getAllActiveDocumentNames(applicationTypeService.findByCode("TITLETRANSFER"),"Title transfer");
	}
	
	// Sewerage counterpart, listing the active document types for the sewerage TITLETRANSFER
	// application type; it is also computed on every request.
	@ModelAttribute("applicationDocumentNamesList")
	public List<DocumentTypeMaster> applicationDocumentNamesList() {
		System.out.println("documents");
		return sewerageApplicationDetailsService.getAllActiveDocumentNames(sewerageApplicationTypeService.findByCode("TITLETRANSFER"));
	}

	// Exposes every GuardianRelation constant, in declaration order, for the relation drop-down.
	@ModelAttribute("guardianList")
	public List<GuardianRelation> guardianList(@ModelAttribute WaterConnectionDetails waterConnectionDetails) {
		return Arrays.asList(GuardianRelation.values());
	}
	
	// Serves the search page at the base path and at /citizentitletransfernewform. Users whom
	// WaterTaxUtils reports as collectors get the text "No Data Found" back as the view name
	// instead of the search form.
	@RequestMapping(value = { "", "/citizentitletransfernewform" }, method = RequestMethod.GET)
	public String searchConnection(final Model model,final HttpServletRequest request) {
		model.addAttribute("mode", "ChangeOfTitle");
		model.addAttribute(CURRENTUSER,waterTaxUtils.getCurrentUserRole(securityUtils.getCurrentUser()));
	    if(waterTaxUtils.isCollector(securityUtils.getCurrentUser())){
	    	
	    	return "No Data Found";
	    }
		return commonSearchForm(model);
	}

	// Answers the search form's POST with table rows serialised as JSON. The flags are tested in
	// the order water, sewerage, integrated, and only the first one equal to "true" is used; when
	// none is, the plain text "No Data Found" is returned. All seven parameters are required, so a
	// missing one fails binding before this body runs.
	@RequestMapping(value = { "", "/citizentitletransfernewform" }, method = RequestMethod.POST, produces = "text/plain")
	public @ResponseBody String searchConnectionList(@RequestParam("consumerCode") final String consumerCode,
			final Model model, 
			@RequestParam("applicantName") final String applicantName,@RequestParam("sewerageConsumerCode") final String sewerageConsumerCode,
			@RequestParam("mobileNumber") final String mobileNumber,
			@RequestParam("isWaterChecked") final String isWaterChecked,
			@RequestParam("isSewerageChecked") final String isSewerageChecked,
			@RequestParam("isIntegratedChecked") final String isIntegratedChecked) {
		final SewerageConnSearchRequest sewerageSearchRequest;
		final ConnectionSearchRequest searchRequest;
		searchRequest=new ConnectionSearchRequest();
		sewerageSearchRequest=new SewerageConnSearchRequest();
		// Clearing the sewerage identifier keeps a water-only search from being narrowed to
		// connections linked to a sewerage number.
		if(isWaterChecked.equals("true")){
		searchRequest.setConsumerCode(consumerCode);
		searchRequest.setSewerageIdentifier(null);
		searchRequest.setApplicantName(applicantName);
		searchRequest.setMobileNumber(mobileNumber);
		final Page<WaterConnectionDetails> list = waterConnectionDetailsService.searchConnectionList(searchRequest);
		return new DataTable<WaterConnectionDetails>(list, searchRequest.draw()).toJson(WaterConnectionsearchAdaptor.class);
		} else if(isSewerageChecked.equals("true")) {
			// Sewerage rows come from the sewerage application search and are shaped by the
			// sewerage adaptor, so the client receives different columns than in the water case.
			sewerageSearchRequest.setConsumerNumber(sewerageConsumerCode);
			sewerageSearchRequest.setApplicantName(applicantName);
			sewerageSearchRequest.setMobileNumber(mobileNumber);
			final Page<SewerageApplicationDetails> list = sewerageApplicationDetailsService.searchSewerageApplicationsList(sewerageSearchRequest);
			System.out.println(list.getTotalElements());
			return new DataTable<SewerageApplicationDetails>(list, sewerageSearchRequest.draw()).toJson(SewerageConnectionsearchAdaptor.class);
		} else if(isIntegratedChecked.equals("true") && consumerCode!=null && sewerageConsumerCode!=null){
			searchRequest.setConsumerCode(consumerCode);
			searchRequest.setSewerageIdentifier(sewerageConsumerCode);
			searchRequest.setMobileNumber(mobileNumber);
			sewerageSearchRequest.setMobileNumber(mobileNumber);
			sewerageSearchRequest.setConsumerNumber(sewerageConsumerCode);
			// Only water rows are returned. The sewerage number narrows them through the sewerage
			// identifier, and the sewerage request object filled above is never searched.
			final Page<WaterConnectionDetails> waterConnectionDetailsList = waterConnectionDetailsService.searchConnectionList(searchRequest);
			return new DataTable<WaterConnectionDetails>(waterConnectionDetailsList, searchRequest.draw()).toJson(WaterConnectionsearchAdaptor.class);
		} else {
			return "No Data Found";
		}
	}
	
	// Shared by the GET handler; the isPublic flag lets the view adapt itself for public-role
	// users.
	public String commonSearchForm(final Model model) {
		model.addAttribute("isPublic", waterTaxUtils.isCurrentUserPublicRole());
		return COMMON_FORM_SEARCH;
	}
	
	// Tells the page whether the water connection and the active sewerage connection share the
	// same first owner: 0 when the names match by exact, case-sensitive String.equals, and 1
	// otherwise. The two codes arrive comma-separated in one path segment, as in
	// /viewdetailsByAjax/W1,S1. If either lookup yields null, or an owner list is empty, the
	// dereference throws and no code is returned.
	@RequestMapping(value = "/viewdetailsByAjax/{consumerCode},{sewerageConsumerCode}", method = RequestMethod.GET)
	public @ResponseBody int viewdetailstitletransferForAjax(final Model model,
			@PathVariable(name = "consumerCode", required = true) final String consumerCode,
			@PathVariable(name = "sewerageConsumerCode", required = true) final String sewerageConsumerCode){
		final WaterConnectionDetails waterConnectionDetails = waterConnectionDetailsService
				.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
		model.addAttribute("waterConnectionDetails", waterConnectionDetails);
		SewerageApplicationDetails sewerageApplicationDetails = sewerageApplicationDetailsService.findByConnectionShscNumberAndConnectionStatus(sewerageConsumerCode,SewerageConnectionStatus.ACTIVE);
		model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
		
		if(waterConnectionDetails.getConnection().getWaterConnectionOwnerInfo().get(0).getOwner()
				.getName().equals(sewerageApplicationDetails.getConnection().getSewerageConnectionOwnerInfo().get(0).getOwner().getName()))
			return 0;
		else
			return 1;
	}
	
	// Checks that the two connections point at each other, returning 0 when linked and 1 when not.
	// The water side's sewerageIdentifier must equal the sewerage shscNumber. The sewerage side's
	// waterIdentifier must equal the water oldConsumerNumber when the water record is legacy, and
	// its consumerCode otherwise.
	@RequestMapping(value = "/viewintegrationdetailsByAjax/{consumerCode},{sewerageConsumerCode}", method = RequestMethod.GET)
	public @ResponseBody int viewintegrationdetailstitletransferForAjax(final Model model,
			@PathVariable(name = "consumerCode", required = true) final String consumerCode,
			@PathVariable(name = "sewerageConsumerCode", required = true) final String sewerageConsumerCode){
		final WaterConnectionDetails waterConnectionDetails = waterConnectionDetailsService
				.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
		model.addAttribute("waterConnectionDetails", waterConnectionDetails);
		String watersearchcode=waterConnectionDetails.getConnection().getOldConsumerNumber();
		watersearchcode=StringUtils.trim(watersearchcode);
		SewerageApplicationDetails sewerageApplicationDetails = sewerageApplicationDetailsService.findByConnectionShscNumberAndConnectionStatus(sewerageConsumerCode,SewerageConnectionStatus.ACTIVE);
		model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
		// Both legacy-water branches compare the same fields, so the sewerage legacy flag only
		// changes the test when the water record is not legacy.
		if(waterConnectionDetails.getLegacy() && sewerageApplicationDetails.getConnection().getLegacy()) {
		// Example: a legacy water record with sewerageIdentifier "S7" and oldConsumerNumber
		// "OLD3", paired with a sewerage record with shscNumber "S7" and waterIdentifier "OLD3",
		// gives 0; changing either value gives 1.
		if(waterConnectionDetails.getConnection().getSewerageIdentifier().equals(sewerageApplicationDetails.getConnection().getShscNumber()) &&
				sewerageApplicationDetails.getConnectionDetail().getWaterIdentifier().equals(waterConnectionDetails.getConnection().getOldConsumerNumber()))
			return 0;
		else
			return 1;
		} else if(waterConnectionDetails.getLegacy() && !sewerageApplicationDetails.getConnection().getLegacy()) {
			if(waterConnectionDetails.getConnection().getSewerageIdentifier().equals(sewerageApplicationDetails.getConnection().getShscNumber()) &&
					sewerageApplicationDetails.getConnectionDetail().getWaterIdentifier().equals(waterConnectionDetails.getConnection().getOldConsumerNumber()))
				return 0;
			else
				return 1;
		} else if(!waterConnectionDetails.getLegacy() && sewerageApplicationDetails.getConnection().getLegacy()) {
			// Non-legacy water with legacy sewerage is the one case that compares against the
			// sewerage oldConsumerNumber rather than its shscNumber.
			if(waterConnectionDetails.getConnection().getSewerageIdentifier().equals(sewerageApplicationDetails.getConnection().getOldConsumerNumber()) &&
					sewerageApplicationDetails.getConnectionDetail().getWaterIdentifier().equals(waterConnectionDetails.getConnection().getConsumerCode()))
				return 0;
			else
				return 1;
		} else if(!waterConnectionDetails.getLegacy() && !sewerageApplicationDetails.getConnection().getLegacy()) {
			if(waterConnectionDetails.getConnection().getSewerageIdentifier().equals(sewerageApplicationDetails.getConnection().getShscNumber()) &&
					sewerageApplicationDetails.getConnectionDetail().getWaterIdentifier().equals(waterConnectionDetails.getConnection().getConsumerCode()))
				return 0;
			else
				return 1;
		} else {
			return 0;
		}
	}
	
	// Reports whether the chosen connection has been executed. It returns 0 when the relevant
	// execution date is set and 1 when it is not; the integrated case returns 2 when no active
	// sewerage connection matches. Any other checked value gives 1.
	@RequestMapping(value = "/viewexecutiondetailsByAjax/{consumerCode},{sewerageConsumerCode},{checked}", method = RequestMethod.GET)
	public @ResponseBody int viewexecutiondetailstitletransferForAjax(final Model model,
			@PathVariable(name = "consumerCode", required = true) final String consumerCode,
			@PathVariable(name = "sewerageConsumerCode", required = true) final String sewerageConsumerCode,
			@PathVariable(name = "checked", required = true) final String checked) {
		if (checked.equals("water")) {
			final WaterConnectionDetails waterConnectionDetails = waterConnectionDetailsService
					.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
			model.addAttribute("waterConnectionDetails", waterConnectionDetails);

			if (waterConnectionDetails.getExecutionDate() != null)
				return 0;
			else
				return 1;
		} else if(checked.equals("sewerage")){
			// In the sewerage case the first path value is treated as the sewerage number;
			// sewerageConsumerCode is not read.
			final SewerageApplicationDetails sewerageApplicationDetails = sewerageApplicationDetailsService.findByConnectionShscNumberAndConnectionStatus(consumerCode,SewerageConnectionStatus.ACTIVE);
			model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
			
			if (sewerageApplicationDetails.getConnection().getExecutionDate() != null)
				return 0;
			else
				return 1;
		} else if (checked.equals("integrated")) {
			final WaterConnectionDetails waterConnectionDetails = waterConnectionDetailsService
					.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
			model.addAttribute("waterConnectionDetails", waterConnectionDetails);
			final SewerageApplicationDetails sewerageApplicationDetails = sewerageApplicationDetailsService.findByConnectionShscNumberAndConnectionStatus(sewerageConsumerCode,SewerageConnectionStatus.ACTIVE);
			model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
			
			// Integrated: 2 when no active sewerage connection matches; otherwise 0 only when both
			// the water record and the sewerage connection carry an execution date.
			if (sewerageApplicationDetails == null) {
				return 2;
			} else if((waterConnectionDetails.getExecutionDate() != null &&
					sewerageApplicationDetails.getConnection().getExecutionDate() != null))
				return 0;
			else
				return 1;
		}
		else
			return 1;
	}
 
	// Tells the page whether a title transfer or a connection type conversion is already pending
	// for the chosen side. The codes for each branch are noted below; 3 means no branch reached a
	// decision.
	@RequestMapping(value = "/viewconnectionalreadyappliedByAjax/{consumerCode},{sewerageConsumerCode},{checked}", method = RequestMethod.GET)
	public @ResponseBody int viewconnectionalreadyappliedtitletransferForAjax(final Model model,
			@PathVariable(name = "consumerCode", required = true) final String consumerCode,
			@PathVariable(name = "sewerageConsumerCode", required = true) final String sewerageConsumerCode,
			@PathVariable(name = "checked", required = true) final String checked) {
		String flagw="1";
		if (checked.equals("water")) {
			final List<WaterConnectionDetails> list = waterConnectionDetailsService
					.findConnectionDetailsByApplicationNumberOrConsumerCodeList(consumerCode);
			// Water: records are checked in the order the service returns them, and the first
			// match decides. Example: [NEWCONNECTION ACTIVE, TITLETRANSFER INPROGRESS] skips the
			// first record and returns 0 at the second; a list with no matching record falls
			// through to 3.
			for (WaterConnectionDetails wcd : list) {
				// A conversion that is still in progress returns 5 at once.
				if(wcd.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION") && 
						wcd.getConnectionStatus().equals(ConnectionStatus.INPROGRESS)) {
					flagw="0";
					return 5;
				}
				else if (wcd.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION") &&
						wcd.getConnectionStatus().equals(ConnectionStatus.ACTIVE)) {
					// The first meter detail is read here, so an active conversion record must
					// carry at least one meter detail or this call throws.
					flagw="1";
					Date conversionCreatedDate = null;
						conversionCreatedDate = wcd.getMeterDetails().get(0).getCreatedDate();
					// 7 when the active conversion has no meter reading rows yet, and 1 when it
					// has some.
					if(wcd.getMeterConnection().isEmpty())
						return 7;
					else
						return 1;
				}
				else if((!wcd.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")) &&
						wcd.getApplicationType().getCode().equals("TITLETRANSFER") && 
						wcd.getConnectionStatus().equals(ConnectionStatus.INPROGRESS)) {
					if(flagw!="0")
					return 0;
				}
				
			}
		} else if(checked.equals("sewerage")){
			// Sewerage: 1 when no record is found and 0 when the record is a title transfer in
			// progress; otherwise the method falls through to 3.
			final SewerageApplicationDetails sewerageApplicationDetails = sewerageApplicationDetailsService.findConnectionDetailsConsumerCodeForTitletransferStatus(consumerCode);
			model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
			
			if(sewerageApplicationDetails==null) {
				return 1;
			} else if (sewerageApplicationDetails.getApplicationType().getCode()
					.equals("TITLETRANSFER") && sewerageApplicationDetails.getConnection().getStatus()
					.equals(SewerageConnectionStatus.INPROGRESS))
				return 0;
		} else if (checked.equals("integrated")) {
			final WaterConnectionDetails waterConnectionDetails = waterConnectionDetailsService
					.findConnectionDetailsConsumerCodeForTitletransferStatus(consumerCode);
			model.addAttribute("waterConnectionDetails", waterConnectionDetails);
			final SewerageApplicationDetails sewerageApplicationDetails = sewerageApplicationDetailsService.findConnectionDetailsConsumerCodeForTitletransferStatus(sewerageConsumerCode);
			model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
			
			// Integrated: the water side is tested first, so a pending water transfer gives 2 even
			// when the sewerage side is also pending. A pending sewerage transfer alone gives 0,
			// and neither gives 1.
			if (waterConnectionDetails != null && waterConnectionDetails.getApplicationType().getCode()
					.equals("TITLETRANSFER") && waterConnectionDetails.getConnectionStatus()
					.equals(ConnectionStatus.INPROGRESS))
				return 2;
			else if(sewerageApplicationDetails != null && sewerageApplicationDetails.getApplicationType().getCode()
					.equals("TITLETRANSFER") && sewerageApplicationDetails.getConnection().getStatus()
					.equals(SewerageConnectionStatus.INPROGRESS))
				return 0;
			else
				return 1;
		}
		// Reached by the water case with no matching record, by a sewerage record that is not a
		// pending transfer, and by unknown checked values.
		return 3;
	}
	
	
	// Decides whether a connection type conversion may start for a water connection. It returns 5
	// for a lone record with no demand, and 2 when every record is inactive or an inactive
	// NEWCONNECTION follows a pending conversion. It returns 0 when the last conversion record
	// seen is in progress, and 1 otherwise.
	@RequestMapping(value = "/viewconnectionalreadyappliedCCTForAjax/{consumerCode}", method = RequestMethod.GET)
	public @ResponseBody int viewconnectionalreadyappliedCCTForAjax(final Model model,
			@PathVariable(name = "consumerCode", required = true) final String consumerCode) {
		String flagw = "1";
		String flagw2="1";
		Integer i=0;
			final List<WaterConnectionDetails> list = waterConnectionDetailsService
					.findConnectionDetailsByApplicationNumberOrConsumerCodeList(consumerCode);
			// Only a single-record list is checked for missing demands; longer lists skip this
			// test.
			if(list.size()==1)
			for(WaterConnectionDetails wcd : list) {
				if(wcd.getDemandConnections().isEmpty()) {
					return 5;
				}
			}
			// Inactive records are counted against the list size. Example: three records, all
			// INACTIVE, count 3 against size 3 and return 2.
			Integer j=list.size();
			for(WaterConnectionDetails wcd : list) {
				if(wcd.getConnectionStatus().equals(ConnectionStatus.INACTIVE))
					i=i+1;
			}
			if(i==j)
				return 2;
			else {
			// flagw tracks the last conversion record seen: an in-progress one sets it to "0", an
			// active one resets it to "1", and other active records leave it unchanged. Example:
			// [CCT INPROGRESS, NEWCONNECTION INACTIVE] sets "0" at the first record and returns 2
			// at the second; [CCT INPROGRESS, CCT ACTIVE] ends with "1" and returns 1.
			for (WaterConnectionDetails wcd : list) {
				if((wcd.getApplicationType().getCode().equals("NEWCONNECTION")) &&
						wcd.getConnectionStatus().equals(ConnectionStatus.INACTIVE) && flagw!="1")
							return 2;
				else if (wcd.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")
						&& wcd.getConnectionStatus().equals(ConnectionStatus.INPROGRESS)) {
						flagw="0";
				}
				else if (wcd.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")
						&& wcd.getConnectionStatus().equals(ConnectionStatus.ACTIVE)) {
						flagw="1";
				}
				else if ((!wcd.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")) &&
						wcd.getConnectionStatus().equals(ConnectionStatus.ACTIVE)) {
					if(flagw!="0")
						flagw="1";
				}
				
				
			}
			}
			// flagw2 is never reassigned and stays "1", so every outcome other than flagw "0"
			// returns 1.
			if(flagw=="0")
				return 0;
			else if(flagw2 == "0")
				return 2;
			else if(flagw2 == "1")
				return 1;
			else
				return 1;
	}
	
	
	// Duplicate check for a meter serial number: 0 when at least one meter detail already has this
	// serial, and 1 when none does.
	@RequestMapping(value = "/viewmeterserialnumberForAjax/{meterserialnumber}", method = RequestMethod.GET)
	public @ResponseBody int viewmeterserialnumberForAjax(final Model model,
			@PathVariable(name = "meterserialnumber", required = true) final String meterserialnumber) {
				
					final List<MeterDetails> list = waterConnectionDetailsService
					.findMeterSerialNumberDuplicate(meterserialnumber);
					if(!list.isEmpty()) {
						return 0;
					}
					else
					return 1;
				}
	
	// Tells the page whether a connection is free of active records. For water and sewerage it
	// returns 0 when no returned record is ACTIVE and 1 when any is. For integrated it loads one
	// water record by consumer code and returns 0 when that record is INACTIVE and 3 otherwise;
	// that record's status is read without a null test. Unknown checked values also give 3.
	@RequestMapping(value = "/viewstatusofapplicationByAjax/{consumerCode},{sewerageConsumerCode},{checked}", method = RequestMethod.GET)
    public @ResponseBody int viewstatusofapplicationtitletransferForAjax(final Model model,
            @PathVariable(name = "consumerCode", required = true) final String consumerCode,
            @PathVariable(name = "sewerageConsumerCode", required = true) final String sewerageConsumerCode,
            @PathVariable(name = "checked", required = true) final String checked) {
        String flagw="1";
        String flags="1";
        if (checked.equals("water")) {
            final List<WaterConnectionDetails> list = waterConnectionDetailsService
                    .findConnectionDetailsByApplicationNumberOrConsumerCodeList(consumerCode);
            for (WaterConnectionDetails wcd : list) {
                if(wcd.getConnectionStatus().equals(ConnectionStatus.ACTIVE)){
                    flagw="0";
                }
                }
            if(flagw.equals("1")) {
                return 0;
            }
            else
                return 1;
        } else if(checked.equals("sewerage")){
            final List<SewerageApplicationDetails> lists= sewerageApplicationDetailsService
                    .findConnectionDetailsByApplicationNumberOrConsumerCodeList(consumerCode);
            for (SewerageApplicationDetails scd : lists) {
                if((scd.getConnection().getStatus().equals(SewerageConnectionStatus.ACTIVE))){
                    flags="0";
                }
            }
            if(flags.equals("1")) {
                return 0;
            }
            else
                return 1;
        } else if (checked.equals("integrated")) {
            final WaterConnectionDetails waterConnectionDetails = waterConnectionDetailsService
                    .findConnectionDetailsConsumerCodeForTitletransferStatusInactive(consumerCode);
            model.addAttribute("waterConnectionDetails", waterConnectionDetails);
            
            if (waterConnectionDetails.getConnectionStatus().equals(ConnectionStatus.INACTIVE))
                return 0;
            else
                return 3;
    }
        return 3;
}
	
	// Renders the details page for the chosen connection. Only the records actually loaded go into
	// the model; the empty placeholder entities are never added.
	@RequestMapping(value = "/viewdetails/{consumerCode},{integratedconsumercode},{checked}", method = RequestMethod.GET)
	public String viewdetailstitletransfer(final Model model,
			@PathVariable(name = "consumerCode", required = true) final String consumerCode,
            @PathVariable(name = "integratedconsumercode", required = true) final String integratedconsumercode,
			@PathVariable(name = "checked", required = true) final String checked) 
	{
	    SewerageApplicationDetails sewerageApplicationDetails = new SewerageApplicationDetails();
        WaterConnectionDetails waterConnectionDetails = new WaterConnectionDetails();
        // A sewerage-only request uses the first path value as the sewerage number and requires an
        // active connection.
        if (checked.equals("sewerage")) {
            sewerageApplicationDetails = sewerageApplicationDetailsService
                    .findByConnectionShscNumberAndConnectionStatus(consumerCode, SewerageConnectionStatus.ACTIVE);
            model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
        } else if (checked.equals("water") || checked.equals("integrated")) {
            waterConnectionDetails = waterConnectionDetailsService
                    .findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
            model.addAttribute("waterConnectionDetails", waterConnectionDetails);
        }
	    
	    // For integrated requests the sewerage record is looked up by integratedconsumercode only
	    // after a water record was found. The "checked" flag is exposed only in this case.
	    if(checked.equals("integrated")) {
	        waterConnectionDetails = waterConnectionDetailsService
	                .findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
	        model.addAttribute("waterConnectionDetails", waterConnectionDetails);
	        if(waterConnectionDetails != null) {
	        sewerageApplicationDetails = sewerageApplicationDetailsService
	                .findByConnectionShscNumberAndConnectionStatus(integratedconsumercode,SewerageConnectionStatus.ACTIVE);
	        model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
	        }
	        model.addAttribute("checked", checked);
	    }
	    
		return SEARCH_VIEW_DETAILS;
	}
	
	// Posting the details page redirects to the status check with the same three path values, so
	// the browser ends on that endpoint's integer response.
	@RequestMapping(value = "/viewdetails/{consumerCode},{integratedconsumercode},{checked}", method = RequestMethod.POST)
	public String viewdetailstitletransferPost(final Model model,
			@PathVariable(name = "consumerCode", required = true) final String consumerCode,
			@PathVariable(name = "integratedconsumercode", required = true) final String integratedconsumercode,
			@PathVariable(name = "checked", required = true) final String checked)
    {
        return "redirect:/search/changeoftitlesearch/viewstatusofapplicationByAjax/" + consumerCode
                + "," + integratedconsumercode + "," + checked;
    }
	
	// Builds the application form. The transfer objects are bound from request parameters and
	// stamped SUBMITTED for their modules. They are paired with a WorkflowContainer that carries
	// the user's designation and TITLETRANSFER as its additional rule. The connection records are
	// then loaded according to the checked value.
	@RequestMapping(value = "/"+ CHANGEOFTITLE_NEWFORM +"/{consumerCode},{integratedconsumercode},{checked}", method = RequestMethod.GET)
	public String newFormtitletransfer(final Model model, @ModelAttribute WaterTitleTransfer waterConnectionDetailsTitleTransfer,
			@ModelAttribute SewerageTitleTransfer sewerageApplicationDetailsTitleTransfer,
			@PathVariable(name = "consumerCode", required = true) final String consumerCode,
			@PathVariable(name = "integratedconsumercode", required = true) final String integratedconsumercode,
			@PathVariable(name = "checked", required = true) final String checked) {
		final SewerageApplicationDetails sewerageApplicationDetails;
		final WaterConnectionDetails waterConnectionDetails;
		final Boolean isCSCOperator = waterTaxUtils.isCSCoperator(securityUtils.getCurrentUser());

		// The designation is derived from the bound water transfer object even when only sewerage
		// is chosen.
		final String loggedInUserDesignation = waterTaxUtils.loggedInUserDesignationTitleTransfer(waterConnectionDetailsTitleTransfer);
		waterConnectionDetailsTitleTransfer
				.setStatus(waterTaxUtils.getStatusByCodeAndModuleType("SUBMITTED",
						"WATERTAXAPPLICATION"));
		sewerageApplicationDetailsTitleTransfer
				.setStatus(sewerageTaxUtils.getStatusByCodeAndModuleType("SUBMITTED",
						"SEWERAGETAXAPPLICATION"));
		final WorkflowContainer workflowContainer = new WorkflowContainer();
		workflowContainer.setCurrentDesignation(loggedInUserDesignation);
		model.addAttribute("currentDesignation", loggedInUserDesignation);
		model.addAttribute("isCSCOperator", isCSCOperator);
		model.addAttribute(CURRENTUSER,waterTaxUtils.getCurrentUserRole(securityUtils.getCurrentUser()));
		model.addAttribute("typeOfConnection", "TITLETRANSFER");
		// The TITLETRANSFER code is looked up twice, once for the view's additionalRule and once
		// for the workflow container.
		model.addAttribute("additionalRule", applicationTypeService.findByCode("TITLETRANSFER").getCode());
		model.addAttribute("mode", "titletransfer");        
		workflowContainer.setAdditionalRule(applicationTypeService.findByCode("TITLETRANSFER").getCode());
		// CSC operators get the "Clerk" designation's name and id in the model; everyone else gets
		// nulls under the same keys, so the view can test for them.
		Designation designation = null;
		if (isCSCOperator)
			designation = designationService.getDesignationByName("Clerk");
		if (designation != null) {
			model.addAttribute("CSCOperatorDesignationName", designation.getName());
			model.addAttribute("CSCOperatorDesignationId", designation.getId());
		} else {
			model.addAttribute("CSCOperatorDesignationName", null);
			model.addAttribute("CSCOperatorDesignationId", null);
		}
		// These ifs are not chained with else, so "integrated" matches both the second and third
		// tests: it exposes the water transfer object but builds the workflow from the sewerage
		// one.
		if(checked.equals("water")) {
			prepareWorkflow(model, waterConnectionDetailsTitleTransfer, workflowContainer);
			model.addAttribute("waterConnectionDetailsTitleTransfer", waterConnectionDetailsTitleTransfer);
		} if(checked.equals("integrated")) {
			model.addAttribute("waterConnectionDetailsTitleTransfer", waterConnectionDetailsTitleTransfer);
		} if(checked.equals("integrated") || checked.equals("sewerage")) {
			prepareWorkflow(model, sewerageApplicationDetailsTitleTransfer, workflowContainer);
			model.addAttribute("sewerageApplicationDetailsTitleTransfer", sewerageApplicationDetailsTitleTransfer);
		}
		// Sewerage-only uses the first path value as the sewerage number; integrated uses
		// integratedconsumercode for it.
		if(checked.equals("sewerage")){
			sewerageApplicationDetails = sewerageApplicationDetailsService
					.findByConnectionShscNumberAndConnectionStatus(consumerCode,SewerageConnectionStatus.ACTIVE);
			model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
		} else if(checked.equals("water")) {
		waterConnectionDetails = waterConnectionDetailsService
				.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
		model.addAttribute("waterConnectionDetails", waterConnectionDetails);
		} else if(checked.equals("integrated")) {
		waterConnectionDetails = waterConnectionDetailsService
				.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
		model.addAttribute("waterConnectionDetails", waterConnectionDetails);
		sewerageApplicationDetails = sewerageApplicationDetailsService
				.findByConnectionShscNumberAndConnectionStatus(integratedconsumercode,SewerageConnectionStatus.ACTIVE);
		model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
		}
		// Shows a failure left by the last create attempt and clears it, so a reload does not show
		// it again.
		model.addAttribute("errorMessage", errorMessage);
		errorMessage = "";
		return CHANGEOFTITLE_NEWFORM;
	}
	// Creates the title transfer inside one transaction. It rejects the request when a transfer
	// record is found and reloads the current connections. It then builds new in-progress records
	// from the form and the current ones, and decides the source and approval position. Next it
	// runs the pre-checks and prorated demand procedures, persists the new connection and transfer
	// records with workflow, adds the transfer demand and receipt number, sends notifications and
	// redirects to the success page. Each early failure sets errorMessage and redirects to the
	// form.
	@Transactional
	@RequestMapping(value = "/changeoftitle-create/{consumerCode},{integratedconsumercode},{checked}", method = RequestMethod.POST)
	public String createNewConnection(final Model model,
			@PathVariable(name = "consumerCode", required = true) final String consumerCode,
			@PathVariable(name = "integratedconsumercode", required = true) final String integratedconsumercode,
			@PathVariable(name = "checked", required = true) final String checked,
			@ModelAttribute final WaterTitleTransfer waterConnectionDetailsTitleTransfer,
			@ModelAttribute final SewerageTitleTransfer sewerageApplicationDetailsTitleTransfer,
			final BindingResult resultBinder, final RedirectAttributes redirectAttributes,
			final HttpServletRequest request, @RequestParam("workFlowAction") String workFlowAction,
			@RequestParam("files") final MultipartFile... files) {
		// Placeholders; each branch below replaces them with the records looked up for the chosen
		// side.
		WaterConnectionDetails waterConnectionDetails = new WaterConnectionDetails();
		SewerageApplicationDetails sewerageApplicationDetails = new SewerageApplicationDetails();
		
		// Any record returned by the title-transfer status lookup sends the user back to the form;
		// the message is set only when that record is a title transfer still in progress. The
		// redirect leaves the second code empty (",,water").
		if (checked.equals("water")) {
			waterConnectionDetails = waterConnectionDetailsService
					.findConnectionDetailsConsumerCodeForTitletransferStatus(consumerCode);   
	        model.addAttribute("waterConnectionDetails", waterConnectionDetails);
	        if(waterConnectionDetails != null) {
	        if((waterConnectionDetails.getApplicationType().getCode()
	                .equals("TITLETRANSFER") && waterConnectionDetails.getConnectionStatus()
	                .equals(ConnectionStatus.INPROGRESS)))
	        	errorMessage = "Application is already in progress!!";
	        return "redirect:/search/changeoftitlesearch/"+ CHANGEOFTITLE_NEWFORM +"/"+waterConnectionDetails.getConnection().getConsumerCode()+",,water";
	        } 
		} else if(checked.equals("sewerage")){
			sewerageApplicationDetails = sewerageApplicationDetailsService
                    .findConnectionDetailsConsumerCodeForTitletransferStatus(consumerCode);
            model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
            if(sewerageApplicationDetails != null) {
            if((sewerageApplicationDetails.getApplicationType().getCode()
                    .equals("TITLETRANSFER") && sewerageApplicationDetails.getConnection().getStatus()
                    .equals(SewerageConnectionStatus.INPROGRESS)))
            	errorMessage = "Application is already in progress!!";
            return "redirect:/search/changeoftitlesearch/"+ CHANGEOFTITLE_NEWFORM +"/"+sewerageApplicationDetails.getConnection().getShscNumber()+",,sewerage";
            } 
		} else if (checked.equals("integrated")) {
			waterConnectionDetails = waterConnectionDetailsService
					.findConnectionDetailsConsumerCodeForTitletransferStatus(consumerCode);
			model.addAttribute("waterConnectionDetails", waterConnectionDetails);
			sewerageApplicationDetails = sewerageApplicationDetailsService
					.findConnectionDetailsConsumerCodeForTitletransferStatus(integratedconsumercode);
			model.addAttribute("sewerageApplicationDetails", sewerageApplicationDetails);
			if(sewerageApplicationDetails != null && waterConnectionDetails != null) {
		        if((waterConnectionDetails.getApplicationType().getCode()
		                .equals("TITLETRANSFER") && waterConnectionDetails.getConnectionStatus()
		                .equals(ConnectionStatus.INPROGRESS)) ||
		                (sewerageApplicationDetails.getApplicationType().getCode()
		                .equals("TITLETRANSFER") && sewerageApplicationDetails.getConnection().getStatus()
		                .equals(SewerageConnectionStatus.INPROGRESS)))
		        	errorMessage = "Application is already in progress!!";
		        return "redirect:/search/changeoftitlesearch/"+ CHANGEOFTITLE_NEWFORM +"/"+waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().getConsumerCode()
		                +","+sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getShscNumber()+",integrated";
		    	} 
			   }
		
		// Replaces the records used for the guard with the current records the transfer is built
		// from: the active sewerage connection and the water record found without a status filter.
		if(checked.equals("sewerage")){
			sewerageApplicationDetails = sewerageApplicationDetailsService
					.findByConnectionShscNumberAndConnectionStatus(consumerCode,SewerageConnectionStatus.ACTIVE);
		} else if(checked.equals("water")) {
		waterConnectionDetails = waterConnectionDetailsService
				.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
		} else if(checked.equals("integrated")) {
		waterConnectionDetails = waterConnectionDetailsService
				.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
		sewerageApplicationDetails = sewerageApplicationDetailsService
				.findByConnectionShscNumberAndConnectionStatus(integratedconsumercode,SewerageConnectionStatus.ACTIVE);
		}
		
		// Role flags of the current user. They choose the application source below and are exposed
		// to the model.
		final Boolean isAnonymousUser = waterTaxUtils.isAnonymousUser(securityUtils.getCurrentUser());
		final Boolean isCSCOperator = waterTaxUtils.isCSCoperator(securityUtils.getCurrentUser());
		final boolean citizenPortalUser = waterTaxUtils.isCitizenPortalUser(securityUtils.getCurrentUser());
		WaterConnectionDetails waterConnectionDetailsNew = new WaterConnectionDetails();
		model.addAttribute("isCSCOperator", isCSCOperator);
		model.addAttribute("citizenPortalUser", waterTaxUtils.isCitizenPortalUser(securityUtils.getCurrentUser()));
		model.addAttribute("isAnonymousUser", waterTaxUtils.isAnonymousUser(securityUtils.getCurrentUser()));
		SewerageApplicationDetails sewerageApplicationDetailsNew = sewerageApplicationDetails;
		model.addAttribute("citizenPortalUser", citizenPortalUser);
		model.addAttribute("isAnonymousUser", isAnonymousUser);
		// CSC operators get the "Clerk" designation's name and id; everyone else gets nulls under
		// the same keys.
		Designation designation = null;
		if (isCSCOperator)
			designation = designationService.getDesignationByName("Clerk");
		if (designation != null) {
			model.addAttribute("CSCOperatorDesignationName", designation.getName());
			model.addAttribute("CSCOperatorDesignationId", designation.getId());
		} else {
			model.addAttribute("CSCOperatorDesignationName", null);
			model.addAttribute("CSCOperatorDesignationId", null);
		}
		// Passed to createNewWaterConnection; it stays "ONLINE" on every path shown here.
		String sourceChannel = "ONLINE";
		if (LOG.isDebugEnabled())
			LOG.debug("Model Level Validation occurs = " + resultBinder);
		
		// Integrated: the sewerage form's connection details become the new sewerage record, and a
		// new water record is built around the new owner entered on that form. The sewerage form
		// therefore drives both sides.
		if(checked.equals("integrated"))
	    {
		
		sewerageApplicationDetailsNew = sewerageApplicationDetailsTitleTransfer.getConnectionDetails();
        // A fresh connection detail must exist before loadSewerageConnectionDetails runs, because
        // it writes property, plot, billing and closet values into it.
        sewerageApplicationDetailsNew.setConnectionDetail(new SewerageConnectionDetail());
        sewerageApplicationDetailsNew.setParent(sewerageApplicationDetails);
        sewerageApplicationDetailsNew.setApplicationDate(sewerageApplicationDetailsTitleTransfer.getApplicationDate());
        loadSewerageConnectionDetails(sewerageApplicationDetailsNew, sewerageApplicationDetails);
		
        sewerageApplicationDetailsTitleTransfer.setCreatedDate(new Date());
        sewerageApplicationDetailsTitleTransfer
        .setStatus(sewerageTaxUtils.getStatusByCodeAndModuleType("SUBMITTED",
                        "SEWERAGETAXAPPLICATION"));
	    
        // The number is generated only when the form did not already carry one, and before it is
        // copied onto the new record below.
        if (sewerageApplicationDetailsTitleTransfer.getApplicationNumber() == null)
            sewerageApplicationDetailsServiceTitleTransfer.generateSewerageApplicationNumberTitleTransfer(sewerageApplicationDetailsTitleTransfer);

        
        sewerageApplicationDetailsNew.setAppDetailsDocument(sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getAppDetailsDocument());
        sewerageApplicationDetailsNew.setApplicationNumber(sewerageApplicationDetailsTitleTransfer.getApplicationNumber());
        sewerageApplicationDetailsNew.setApplicationType(sewerageApplicationTypeService.findByCode("TITLETRANSFER"));
        // Points the first owner entry back at the new connection, so the owner row refers to it.
        sewerageApplicationDetailsNew.getConnection().getSewerageConnectionOwnerInfo()
                .get(0)
                .setConnection(sewerageApplicationDetailsNew.getConnection());
        // The transferee recorded here is the first owner of the existing connection; the new
        // owner is set as transferer later, after persistence.
        sewerageApplicationDetailsTitleTransfer.setTransferee(sewerageApplicationDetails.getConnection().getSewerageConnectionOwnerInfo()
                .get(0)
                .getOwner());
        sewerageApplicationDetailsTitleTransfer.setCreatedBy(securityUtils.getCurrentUser());
        model.addAttribute("additionalRule", sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode());
        sewerageApplicationDetailsNew.setParent(sewerageApplicationDetails);
        sewerageApplicationDetailsNew.getConnection().setExecutionDate(sewerageApplicationDetailsTitleTransfer.getApplicationDate());
        sewerageConnectionService.processAndStoreApplicationDocuments(sewerageApplicationDetailsTitleTransfer.getConnectionDetails());
        sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getSewerageConnectionOwnerInfo()
                .get(0).setCreatedBy(securityUtils.getCurrentUser());
        sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getSewerageConnectionOwnerInfo()
                .get(0).setCreatedDate(sewerageApplicationDetailsTitleTransfer.getApplicationDate());
        // The new sewerage connection starts INPROGRESS, and its application details start
        // inactive.
        sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().setStatus(SewerageConnectionStatus.INPROGRESS);
        sewerageApplicationDetailsTitleTransfer.getConnectionDetails().setActive(false);
	    // The new owner entered on the sewerage form is reused as the owner of the new water
	    // connection, with its audit values taken from that user record.
	    User newOwner = sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection()
                .getSewerageConnectionOwnerInfo()
                .get(0)
                .getOwner();
	    
        WaterConnectionOwnerInfo waterConnectionOwnerInfo = new WaterConnectionOwnerInfo();
        WaterConnection waterConnection = new WaterConnection();
        List<WaterConnectionOwnerInfo> waterConnectionOwnerInfoList = new ArrayList<>(5);

        waterConnectionOwnerInfo.setOwner(newOwner);
        waterConnectionOwnerInfo.setCreatedBy(newOwner);
        waterConnectionOwnerInfo.setCreatedDate(newOwner.getCreatedDate());
        waterConnectionOwnerInfo.setLastModifiedBy(newOwner.getLastModifiedBy());
        waterConnectionOwnerInfo.setLastModifiedDate(newOwner.getLastModifiedDate());
        // The new water connection copies location, identifiers and meter from the existing one,
        // so only the owner differs.
        waterConnection.setAddress(waterConnectionDetails.getConnection().getAddress());
        waterConnection.setBlock(waterConnectionDetails.getConnection().getBlock());
        waterConnection.setZone(waterConnectionDetails.getConnection().getZone());
        waterConnection.setSewerageIdentifier(waterConnectionDetails.getConnection().getSewerageIdentifier());
        waterConnection.setBpaIdentifier(waterConnectionDetails.getConnection().getBpaIdentifier());
        waterConnection.setCreatedBy(waterConnectionDetails.getConnection().getCreatedBy());
        waterConnection.setCreatedDate(waterConnectionDetails.getConnection().getCreatedDate());
        waterConnection.setLocality(waterConnectionDetails.getConnection().getLocality());
        waterConnection.setMeter(waterConnectionDetails.getConnection().getMeter());
        waterConnection.setWard(waterConnectionDetails.getConnection().getWard());
        waterConnection.setConsumerCode(waterConnectionDetails.getConnection().getConsumerCode());
        waterConnection.setOldConsumerNumber(waterConnectionDetails.getConnection().getOldConsumerNumber());
        waterConnection.setOldPropertyIdentifier(waterConnectionDetails.getConnection().getOldPropertyIdentifier());
        waterConnection.setPropertyIdentifier(waterConnectionDetails.getConnection().getPropertyIdentifier());
        waterConnectionOwnerInfoList.add(waterConnectionOwnerInfo);
        waterConnection.setWaterConnectionOwnerInfo(waterConnectionOwnerInfoList);
        waterConnectionOwnerInfo.setWaterConnection(waterConnection);
        waterConnectionDetailsNew.setConnection(waterConnection);
        waterConnectionDetailsNew.setApplicationDate(waterConnectionDetailsTitleTransfer.getApplicationDate());
        // Needs the application date set just above, because loadWaterConnectionDetails uses it to
        // find the current installment.
        loadWaterConnectionDetails(waterConnectionDetailsNew, waterConnectionDetails);
        waterConnectionDetailsTitleTransfer.setConnectionDetails(waterConnectionDetailsNew);
        
        // Copies the date, reasons, fees, applicant name and documents from the sewerage transfer
        // onto the water transfer. It also sets the new water record's application type, which the
        // additionalRule attribute below reads.
        sewerageIntegration(sewerageApplicationDetailsTitleTransfer,waterConnectionDetailsTitleTransfer);
        
        // The water transfer fee is taken from a field on the sewerage form.
        waterConnectionDetailsTitleTransfer.setTitletransferfee(sewerageApplicationDetailsTitleTransfer.getWatertitletransferfee());
        
        waterConnectionDetailsNew.getConnection().getWaterConnectionOwnerInfo().get(0).setWaterConnection(waterConnectionDetailsNew.getConnection());
        
        // Marks the new water record as history and stamps its execution date with the application
        // date.
        waterConnectionDetailsNew.setIsHistory(true);
        waterConnectionDetailsNew.setExecutionDate(waterConnectionDetailsTitleTransfer.getApplicationDate());
        // Links the new connection to the existing one as its parent.
        waterConnectionDetailsNew.getConnection().setParentConnection(waterConnectionDetails.getConnection());
        waterConnectionDetailsTitleTransfer.setApplicantname(waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection()
                .getWaterConnectionOwnerInfo()
                .get(0).getOwner().getName());
        waterConnectionDetailsTitleTransfer.setCreatedDate(new Date());
        waterConnectionDetailsTitleTransfer
                .setStatus(waterTaxUtils.getStatusByCodeAndModuleType("SUBMITTED", "WATERTAXAPPLICATION"));

        if (waterConnectionDetailsTitleTransfer.getApplicationNumber() == null)
            waterConnectionDetailsServiceTitleTransfer
                    .generateWaterApplicationNumberTitleTransfer(waterConnectionDetailsTitleTransfer);
        model.addAttribute("additionalRule", waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode());
        waterConnectionDetailsNew.setApplicationType(applicationTypeService.findByCode("TITLETRANSFER"));
        waterConnectionDetailsTitleTransfer.setConnectionDetails(waterConnectionDetailsNew);

        waterConnectionDetailsNew.setApplicationDocs(
                waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationDocs());
        waterConnectionDetailsNew.setApplicationNumber(waterConnectionDetailsTitleTransfer.getApplicationNumber());
        waterConnectionDetailsTitleTransfer.setCreatedBy(securityUtils.getCurrentUser());
        waterConnectionDetailsTitleTransfer.setConnectionDetails(waterConnectionDetailsNew);
        waterConnectionDetailsTitleTransfer.setTransferee(waterConnectionDetails.getConnection().getWaterConnectionOwnerInfo()
                .get(0)
                .getOwner());
        
        // Cross-links the two new records: the sewerage detail names the water consumer code, and
        // the water connection names the sewerage number.
        sewerageApplicationDetailsNew.getConnectionDetail().setWaterIdentifier(waterConnectionDetailsNew.getConnection().getConsumerCode());
        waterConnectionDetailsNew.getConnection().setSewerageIdentifier(sewerageApplicationDetailsNew.getConnection().getShscNumber());        
	   
	     }
		
		// Water: the water form's connection details become the new record, with the existing
		// connection as parent and values copied by loadWaterConnectionDetails.
		if(checked.equals("water")) {
			waterConnectionDetailsNew = waterConnectionDetailsTitleTransfer.getConnectionDetails();
			waterConnectionDetailsTitleTransfer.setApplicantname(waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection()
	                    .getWaterConnectionOwnerInfo()
	                    .get(0).getOwner().getName());
	        // The application date and parent are set first, because loadWaterConnectionDetails
	        // reads the date for its installment lookup.
	        waterConnectionDetailsNew.setApplicationDate(waterConnectionDetailsTitleTransfer.getApplicationDate());
	        waterConnectionDetailsNew.getConnection().setParentConnection(waterConnectionDetails.getConnection());
	        loadWaterConnectionDetails(waterConnectionDetailsNew, waterConnectionDetails);
	        waterConnectionDetailsTitleTransfer.setCreatedDate(new Date());
	        waterConnectionDetailsTitleTransfer
	                .setStatus(waterTaxUtils.getStatusByCodeAndModuleType("SUBMITTED", "WATERTAXAPPLICATION"));

	        if (waterConnectionDetailsTitleTransfer.getApplicationNumber() == null)
	            waterConnectionDetailsServiceTitleTransfer
	                    .generateWaterApplicationNumberTitleTransfer(waterConnectionDetailsTitleTransfer);
	        waterConnectionDetailsNew.setIsHistory(true);
	        waterConnectionDetailsNew.setApplicationDate(waterConnectionDetailsTitleTransfer.getApplicationDate());
	        waterConnectionDetailsNew.setApplicationDocs(
	                waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationDocs());
	        waterConnectionDetailsNew.setApplicationNumber(waterConnectionDetailsTitleTransfer.getApplicationNumber());
	        waterConnectionDetailsNew.setApplicationType(applicationTypeService.findByCode("TITLETRANSFER"));
	        waterConnectionDetailsNew.setExecutionDate(waterConnectionDetailsTitleTransfer.getApplicationDate());
	        waterConnectionDetailsTitleTransfer.setConnectionDetails(waterConnectionDetailsNew);
	        // The transferee is the first owner of the existing connection; the transferer is set
	        // to the new owner after persistence.
	        waterConnectionDetailsTitleTransfer.setTransferee(waterConnectionDetails.getConnection().getWaterConnectionOwnerInfo()
	                .get(0)
	                .getOwner());
	        waterConnectionDetailsTitleTransfer.setCreatedBy(securityUtils.getCurrentUser());
	        model.addAttribute("additionalRule", waterConnectionDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode());
			processAndStoreApplicationDocuments(waterConnectionDetailsTitleTransfer.getConnectionDetails());
		}
		// The approval position comes from the request when given, and otherwise from the
		// logged-in user's position for the water transfer. A non-numeric value makes Long.valueOf
		// throw NumberFormatException.
		Long approvalPosition = 0l;
		String approvalComent = "";
		if (request.getParameter("approvalComent") != null)
			approvalComent = request.getParameter("approvalComent");
		if (request.getParameter("workFlowAction") == null)
			workFlowAction = request.getParameter("workFlowAction");
		if (request.getParameter(APPROVALPOSITION) != null && !request.getParameter(APPROVALPOSITION).isEmpty()) 
            approvalPosition = Long.valueOf(request.getParameter(APPROVALPOSITION));
        else
            approvalPosition = waterTaxUtils.loggedInUserPositionTitleTransfer(waterConnectionDetailsTitleTransfer);
		// For anonymous users, the transfer and new records of each chosen side are marked ONLINE;
		// the sewerage record stores the source as the enum's string form.
		if (isAnonymousUser) {
			if (checked.equals("water") || checked.equals("integrated")) {
				waterConnectionDetailsTitleTransfer.setSourceoftheapplication(Source.ONLINE);
				waterConnectionDetailsNew.setSource(Source.ONLINE);
			}
			if (checked.equals("sewerage") || checked.equals("integrated")) {
				sewerageApplicationDetailsTitleTransfer.setSource(Source.ONLINE);
				sewerageApplicationDetailsNew.setSource(Source.ONLINE.toString());
			}
			sourceChannel = "ONLINE";
		}
		// Citizen portal users get a source derived from their account, but only when the new
		// water record has none.
		if (citizenPortalUser) {
			if (waterConnectionDetailsTitleTransfer.getConnectionDetails().getSource() == null || 
					StringUtils.isBlank(waterConnectionDetailsTitleTransfer.getConnectionDetails().getSource().toString()))
				waterConnectionDetailsTitleTransfer.getConnectionDetails()
						.setSource(waterTaxUtils.setSourceOfConnection(securityUtils.getCurrentUser()));
		}
		// Sewerage-only: builds the new record from the form as the integrated branch does, but
		// leaves the owner entry's back-reference and audit fields as the form supplied them.
		if(checked.equals("sewerage")) {
			sewerageApplicationDetailsNew = sewerageApplicationDetailsTitleTransfer.getConnectionDetails();
	        sewerageApplicationDetailsNew.setConnectionDetail(new SewerageConnectionDetail());
	        sewerageApplicationDetailsNew.setParent(sewerageApplicationDetails);
	        sewerageApplicationDetailsNew.setApplicationDate(sewerageApplicationDetailsTitleTransfer.getApplicationDate());
	        loadSewerageConnectionDetails(sewerageApplicationDetailsNew, sewerageApplicationDetails);

	        sewerageApplicationDetailsTitleTransfer.setCreatedDate(new Date());
	        sewerageApplicationDetailsTitleTransfer
	        .setStatus(sewerageTaxUtils.getStatusByCodeAndModuleType("SUBMITTED",
	                        "SEWERAGETAXAPPLICATION"));
		    
	        if (sewerageApplicationDetailsTitleTransfer.getApplicationNumber() == null)
	            sewerageApplicationDetailsServiceTitleTransfer.generateSewerageApplicationNumberTitleTransfer(sewerageApplicationDetailsTitleTransfer);

	        
	        sewerageApplicationDetailsNew.setAppDetailsDocument(sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getAppDetailsDocument());
	        sewerageApplicationDetailsNew.setApplicationNumber(sewerageApplicationDetailsTitleTransfer.getApplicationNumber());
	        sewerageApplicationDetailsNew.setApplicationType(sewerageApplicationTypeService.findByCode("TITLETRANSFER"));
	        sewerageApplicationDetailsTitleTransfer.setConnectionDetails(sewerageApplicationDetailsNew);
	        sewerageApplicationDetailsTitleTransfer.setTransferee(sewerageApplicationDetails.getConnection().getSewerageConnectionOwnerInfo()
	                .get(0)
	                .getOwner());
	        sewerageApplicationDetailsTitleTransfer.setCreatedBy(securityUtils.getCurrentUser());
	        model.addAttribute("additionalRule", sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode());
	        sewerageApplicationDetailsNew.setParent(sewerageApplicationDetails);
	        sewerageApplicationDetailsNew.getConnection().setExecutionDate(sewerageApplicationDetailsTitleTransfer.getApplicationDate());
	        sewerageConnectionService.processAndStoreApplicationDocuments(sewerageApplicationDetailsTitleTransfer.getConnectionDetails());
	        sewerageApplicationDetailsTitleTransfer.getConnectionDetails().setActive(false);
		}
		// Defaults exposed to the model when the chosen branch does not replace them.
		SewerageApplicationDetails sewerageApplicationDetailsNewStored = new SewerageApplicationDetails();
		SewerageTitleTransfer sewerageApplicationDetailsTitleTransferStored = new SewerageTitleTransfer();
			// Integrated: the billing pre-checks run unless both sides are exempted. Failing any
			// of them ends the request with a redirect to the form, before any demand is
			// generated.
			if (checked.equals("integrated")) {
			    Installment previousInstallment = null; 
			    if (!(waterConnectionDetails.getIsExempted()) || !(sewerageApplicationDetails.getConnectionDetail().getIsExempted())) {
			Installment previousInstallmentw = null;      
			Installment previousInstallments = null;
			// The previous installment is the quarterly one that ends the day before the current
			// one starts. Example: a current installment starting on the first of a month gives an
			// end date on the last day of the month before.
			Installment currInstallmentw = installmentDao.getInstallmentByModuleForGivenDate(
					moduleService.getModuleByName("Water Tax Management"),waterConnectionDetailsTitleTransfer.getApplicationDate());
					if(currInstallmentw!=null){
						Module module = moduleDao.getModuleByName("Water Tax Management");
						Calendar cal = Calendar.getInstance();
					    cal.setTime(currInstallmentw.getFromDate());
					    cal.add(Calendar.DATE, -1);
					    Date endDate = cal.getTime();
						previousInstallmentw = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDate,"Quarterly");
					}
					WaterDemandConnection waterDemandConnection = waterTaxUtils.getCurrentDemand(waterConnectionDetails);
					// When a previous installment exists, the latest-demand lookup for it must
					// return something; otherwise the billing cycles are reported as out of order.
					if(previousInstallmentw != null)
					{
					    List<WaterDemandConnection> waterDemandConnectionList = waterDemandConnectionService.
                                findLatestWaterDemandForInstallmentIsHistoryN(waterConnectionDetails,previousInstallmentw);
                        if(waterDemandConnectionList.size() == 0) {
                                errorMessage = "Demand generation is not allowed as the billing cycles are not in sequencial order";
                                return "redirect:/search/changeoftitlesearch/"+CHANGEOFTITLE_NEWFORM+"/"+waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().
                                        getConsumerCode()+","+sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getShscNumber()+",integrated";
                                }
                        else if((waterDemandConnectionList.size() >= 0) && (waterDemandConnection.getDemand().getIsHistory().equals("N")) 
                                 && (waterDemandConnection.getId() != null)) {
                                final EgBill bill = connectionBillService.getBillByConsumerCode(consumerCode
                                        ,waterDemandConnection.getDemand().getEgInstallmentMaster().getId(),waterConnectionDetails.getConnectionType().getId(), "MANUAL");
                                final EgBill billIntegrated = connectionBillService.getBillByConsumerCode(consumerCode
                                        ,waterDemandConnection.getDemand().getEgInstallmentMaster().getId(),waterConnectionDetails.getConnectionType().getId(), "INTEGRATED");
                                if (bill == null && billIntegrated == null) {
                                    errorMessage = "Bill is not generated for previous billing cycle ";
                                    return "redirect:/search/changeoftitlesearch/"+CHANGEOFTITLE_NEWFORM+"/"+waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().
                                            getConsumerCode()+","+sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getShscNumber()+",integrated";
                                }                        
                        }
					}
					// Metered connections also need a meter reading recorded for the quarter of
					// the application date.
					if(waterConnectionDetails.getConnectionType().getCode().equals("METERED")) {
				    List<MeterReadingDetails> meterReadingpriviousObjlist = waterConnectionDetailsRepository.findMeterReadingForAppliedTTQuarter(waterConnectionDetails.getId(), currInstallmentw);
				    if(meterReadingpriviousObjlist.size() == 0) {
	                    errorMessage = "Meter reading entry not present for selected Billing Cycle till Title Transfer Applying Date";
	                    return "redirect:/search/changeoftitlesearch/"+CHANGEOFTITLE_NEWFORM+"/"+waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().
	                            getConsumerCode()+","+sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getShscNumber()+",integrated";
	                } 
				}
					// Sewerage side of the pre-checks: the latest-demand lookup for the previous
					// quarter must return something. A persisted current demand also needs an
					// individual bill or an integrated one; the integrated lookup tries the old
					// form first and then the new one.
					SewerageDemandConnection sewerageDemandConnectionLastQuarter = sewerageTaxUtils.getCurrentDemand(sewerageApplicationDetails);
					Installment currentInstallment = installmentDao.getInstallmentByModuleForGivenDate(
							moduleService.getModuleByName("Sewerage Tax Management"),sewerageApplicationDetailsTitleTransfer.getApplicationDate());
							if(currentInstallment!=null){
								Module module = moduleDao.getModuleByName("Sewerage Tax Management");
								Calendar cal = Calendar.getInstance();
							    cal.setTime(currentInstallment.getFromDate());
							    cal.add(Calendar.DATE, -1);
							    Date endDate = cal.getTime();
							    previousInstallments = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDate,"Quarterly");
							}
							if(previousInstallments != null)
                            {
							    List<SewerageDemandConnection> sewerageDemandConnectionList = sewerageDemandConnectionService.findLatestSewerageDemandForInstallmentIsHistoryN(
                                    sewerageApplicationDetails, previousInstallments);
							    if(sewerageDemandConnectionList.isEmpty()) {
							        errorMessage = "last quarter demand is not generated yet ";
                                    return "redirect:/search/changeoftitlesearch/"+CHANGEOFTITLE_NEWFORM+"/"+waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().
                                            getConsumerCode()+","+sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getShscNumber()+",integrated";
                                    }
                            }
							if(sewerageDemandConnectionLastQuarter.getId() != null) {
                                final EgBill billIndividual =sewerageNoticeService.getBillByConsumerCode(sewerageApplicationDetails.getConnection().getShscNumber(), 
                                        sewerageDemandConnectionLastQuarter.getDemand().getEgInstallmentMaster().getId());
                                EgBill billIntegrated = sewerageNoticeService.getIntegratedBillByConsumerCodeForOld(
                                        sewerageApplicationDetails.getConnection().getShscNumber(), sewerageDemandConnectionLastQuarter.getDemand().getEgInstallmentMaster());
                                if(billIntegrated == null) {
                                    billIntegrated = sewerageNoticeService.getIntegratedBillByConsumerCodeForNew(
                                    sewerageApplicationDetails.getConnection().getShscNumber(), sewerageDemandConnectionLastQuarter.getDemand().getEgInstallmentMaster());
                                }
                                if(billIndividual == null && billIntegrated == null) {
                                    errorMessage = "Previous quarter bill is not present ";
                                    return "redirect:/search/changeoftitlesearch/"+CHANGEOFTITLE_NEWFORM+"/"+waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().
                                            getConsumerCode()+","+sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getShscNumber()+",integrated";
                                }
                        }
			    }
					// Both procedures run before either result is checked, so the water demand may
					// already be regenerated when the sewerage one fails.
					String resultWater = generateProratedDemand(model, waterConnectionDetails,waterConnectionDetailsTitleTransfer);
					String resultSewerage = generateProratedSewerageDemand(sewerageApplicationDetails,sewerageApplicationDetailsTitleTransfer);
					if(!resultWater.equals("Success")) {
						errorMessage = resultWater;
						return "redirect:/search/changeoftitlesearch/"+CHANGEOFTITLE_NEWFORM+"/"+waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().
								getConsumerCode()+","+sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getShscNumber()+",integrated";
					} 
					// On a sewerage failure the water side is wound back. When the current water
					// demand belongs to the current installment, every detail row except the two
					// title transfer fee reasons is deleted, and with no fee row present the
					// demand connection is deleted too. Then the latest demand of the previous
					// installment has its isHistory flag set back to "N".
					if(!resultSewerage.equals("Success")) {
						WaterDemandConnection waterDemandConnection = waterTaxUtils.getCurrentDemand(waterConnectionDetails);
						Installment currInstallment = installmentDao.getInstallmentByModuleForGivenDate(moduleService.getModuleByName("Water Tax Management")
								,waterConnectionDetailsTitleTransfer.getApplicationDate());
						int count=0;
						if (Objects.equals(waterDemandConnection.getDemand().getEgInstallmentMaster().getId(), currInstallment.getId()))
                            {
                            // Example: with one TITLETRANSFERFEE row and one row of another
                            // reason, the other row is deleted, count ends at 1 and the demand
                            // connection stays; with no fee rows count stays 0 and the demand
                            // connection is removed.
                            for(EgDemandDetails demandDetails:waterDemandConnection.getDemand().getEgDemandDetails())
                            {
                                if(demandDetails.getEgDemandReason().getEgDemandReasonMaster().getCode().equals("TITLETRANSFERFEE") ||
                                        demandDetails.getEgDemandReason().getEgDemandReasonMaster().getCode().equals("ADDITIONALFEEFORTITLETRANSFER") )
                                    {
                                    count++;
                                    }
                                else
                                    {
                                    egDemandDetailsDao.delete(demandDetails);
                                    }
                                    }
                            if(count==0)
                                    {
                                waterDemandConnectionService.deleteWaterDemandConnection(waterDemandConnection);
                                    }                        
                            }
                        if (currInstallment != null) {
                            Module module = moduleDao.getModuleByName("Water Tax Management");
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(currInstallment.getFromDate());
                            cal.add(Calendar.DATE, -1);
                            Date endDate = cal.getTime();
                            previousInstallment = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDate,
                                    "Quarterly");
                        }
                        if (previousInstallment != null) {
                            List<WaterDemandConnection> waterDemandConnectionList = waterDemandConnectionService.
                                    findLatestWaterDemandForInstallment(waterConnectionDetails, previousInstallment);
                            if (waterDemandConnectionList != null && !waterDemandConnectionList.isEmpty() &&
                                    waterDemandConnectionList.size() >= 1) {
                                waterDemandConnectionList.get(0).getDemand().setIsHistory("N");
                                egDemandDao.update(waterDemandConnectionList.get(0).getDemand());
                            }
                        }
						errorMessage = resultSewerage;
						return "redirect:/search/changeoftitlesearch/"+CHANGEOFTITLE_NEWFORM+"/"+waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().
								getConsumerCode()+","+sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().getShscNumber()+",integrated";
					} 
					// Persists the new water record through the workflow before the transfer
					// record that refers to it.
					waterConnectionDetailsService.createNewWaterConnection(waterConnectionDetailsNew, approvalPosition,
						approvalComent, waterConnectionDetailsNew.getApplicationType().getCode(), workFlowAction,sourceChannel);
					// The transferer is the first owner of the new connection, that is, the new
					// owner.
					waterConnectionDetailsTitleTransfer.setSourceoftheapplication(waterTaxUtils.setSourceOfConnection(securityUtils.getCurrentUser()));
					waterConnectionDetailsTitleTransfer.setTransferer(waterConnectionDetailsNew.getConnection().getWaterConnectionOwnerInfo().get(0)
	                        .getOwner());
					waterConnectionDetailsServiceTitleTransfer.createNewWaterConnectionTitleTransfer(waterConnectionDetailsTitleTransfer, approvalPosition,
						approvalComent, waterConnectionDetailsNew.getApplicationType().getCode(), workFlowAction,sourceChannel);
					// The new record's current demand receives the title transfer demand, is
					// linked back both ways and saved; the receipt number comes from the
					// estimation number generator.
					WaterDemandConnection waterDemandConnection = waterTaxUtils
					.getCurrentDemand(waterConnectionDetailsTitleTransfer.getConnectionDetails());
					waterDemandConnection.setDemand(
							connectionDemandService.createDemandForTitleTransfer(waterConnectionDetailsTitleTransfer));
					waterDemandConnection.setWaterConnectionDetails(waterConnectionDetailsTitleTransfer.getConnectionDetails());
					waterConnectionDetailsTitleTransfer.getConnectionDetails().addWaterDemandConnection(waterDemandConnection);
					waterDemandConnectionService.createWaterDemandConnection(waterDemandConnection);
			        final EstimationNumberGenerator estimationNoGen = beanResolver
			                .getAutoNumberServiceFor(EstimationNumberGenerator.class);
			        waterConnectionDetailsTitleTransfer.setReceiptnumber(estimationNoGen.generateEstimationNumber()); 
				    waterConnectionDetailsTitleTransfer.setReceiptdate(new Date());
				    
					// Gives the new sewerage connection the same owner user as the new water
					// connection.
					sewerageApplicationDetailsNew.getConnection().getSewerageConnectionOwnerInfo().get(0).setOwner(
							waterConnectionDetailsNew.getConnection().getWaterConnectionOwnerInfo().get(0).getOwner());
					sewerageApplicationDetailsTitleTransfer.setTransferer(sewerageApplicationDetailsNew.getConnection().getSewerageConnectionOwnerInfo().get(0)
	                        .getOwner());
					sewerageApplicationDetailsNewStored = sewerageApplicationDetailsService.createNewSewerageConnection(
							sewerageApplicationDetailsNew, approvalPosition, approvalComent,
							sewerageApplicationDetailsNew.getApplicationType().getCode(), files,workFlowAction,request);
					sewerageApplicationDetailsTitleTransfer.setSource(waterTaxUtils.setSourceOfConnection(securityUtils.getCurrentUser()));
					sewerageApplicationDetailsTitleTransfer.setTransferer(sewerageApplicationDetailsNew.getConnection().getSewerageConnectionOwnerInfo().get(0)
	                        .getOwner());
					// The stored instance returned here, not the form object, is the one used for
					// demand creation and notifications.
					sewerageApplicationDetailsTitleTransferStored = sewerageApplicationDetailsServiceTitleTransfer.createNewSewerageConnectionTitleTransfer(sewerageApplicationDetailsTitleTransfer,
							approvalPosition, approvalComent,
							sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode(), files,workFlowAction,request);
					SewerageDemandConnection sewerageDemandConnection = sewerageTaxUtils.getCurrentDemand(sewerageApplicationDetailsTitleTransferStored.getConnectionDetails());
					sewerageDemandConnection.setDemand(sewerageTaxUtils.
							createDemandForTitleTransfer(sewerageApplicationDetailsTitleTransferStored));
					sewerageDemandConnection.setApplicationDetails(sewerageApplicationDetailsTitleTransferStored.getConnectionDetails());
					sewerageApplicationDetailsTitleTransferStored.getConnectionDetails().addDemandConnections(sewerageDemandConnection);
					sewerageDemandConnectionService.createSewerageDemandConnection(sewerageDemandConnection);
			        final SewerageEstimationNumberGenerator sewerageEstimationNoGen = beanResolver
			                .getAutoNumberServiceFor(SewerageEstimationNumberGenerator.class);
			        sewerageApplicationDetailsTitleTransferStored.setReceiptnumber(sewerageEstimationNoGen.generateEstimationNumber()); 
			        sewerageApplicationDetailsTitleTransferStored.setReceiptdate(new Date());
			} else if(checked.equals("water")) {
				// Water-only: a failed procedure redirects to the form with its message; otherwise
				// the same persist, demand and receipt steps as the integrated water side run.
				String result = generateProratedDemand(model, waterConnectionDetails,waterConnectionDetailsTitleTransfer);
				if( ! result.equals("Success")) {
					errorMessage = result;
					return "redirect:/search/changeoftitlesearch/"+CHANGEOFTITLE_NEWFORM+"/"+waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnection().
							getConsumerCode()+",,water";
				}
				waterConnectionDetailsService.createNewWaterConnection(waterConnectionDetailsNew, approvalPosition,
						approvalComent, waterConnectionDetailsNew.getApplicationType().getCode(), workFlowAction,sourceChannel);
				waterConnectionDetailsTitleTransfer.setSourceoftheapplication(waterTaxUtils.setSourceOfConnection(securityUtils.getCurrentUser()));
				waterConnectionDetailsTitleTransfer.setTransferer(waterConnectionDetailsNew.getConnection().getWaterConnectionOwnerInfo().get(0)
		                        .getOwner());
				waterConnectionDetailsServiceTitleTransfer.createNewWaterConnectionTitleTransfer(waterConnectionDetailsTitleTransfer, approvalPosition,
					approvalComent, waterConnectionDetailsNew.getApplicationType().getCode(), workFlowAction,sourceChannel);
				WaterDemandConnection waterDemandConnection = waterTaxUtils
						.getCurrentDemand(waterConnectionDetailsTitleTransfer.getConnectionDetails());
				waterDemandConnection.setDemand(
						connectionDemandService.createDemandForTitleTransfer(waterConnectionDetailsTitleTransfer));
				waterDemandConnection.setWaterConnectionDetails(waterConnectionDetailsTitleTransfer.getConnectionDetails());
				waterConnectionDetailsTitleTransfer.getConnectionDetails().addWaterDemandConnection(waterDemandConnection);
				waterDemandConnectionService.createWaterDemandConnection(waterDemandConnection);
		        final EstimationNumberGenerator estimationNoGen = beanResolver
		                .getAutoNumberServiceFor(EstimationNumberGenerator.class);
		        waterConnectionDetailsTitleTransfer.setReceiptnumber(estimationNoGen.generateEstimationNumber()); 
		        waterConnectionDetailsTitleTransfer.setReceiptdate(new Date());
			} else if(checked.equals("sewerage")) {
				// Sewerage-only: after a successful procedure, owner rows built from the new
				// record's first owner are added to the existing connection before both records
				// are persisted.
				String result = generateProratedSewerageDemand(sewerageApplicationDetails,sewerageApplicationDetailsTitleTransfer);
				if( ! result.equals("Success")) {
					errorMessage = result;
					return "redirect:/search/changeoftitlesearch/"+CHANGEOFTITLE_NEWFORM+"/"+sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getConnection().
				    getShscNumber()+",,sewerage";
				}
				final SewerageConnectionOwnerInfo ownerInfo = sewerageApplicationDetailsNew.getConnection().getSewerageConnectionOwnerInfo().get(0);
			    sewerageApplicationDetails.getConnection().addSewerageConnectionOwners(sewerageApplicationDetailsService.createOwners(sewerageApplicationDetailsNew, ownerInfo));
				sewerageApplicationDetailsNewStored = sewerageApplicationDetailsService.createNewSewerageConnection(
						sewerageApplicationDetailsNew, approvalPosition, approvalComent,
						sewerageApplicationDetailsNew.getApplicationType().getCode(), files,workFlowAction,request);
				sewerageApplicationDetailsTitleTransfer.setSource(waterTaxUtils.setSourceOfConnection(securityUtils.getCurrentUser()));
				sewerageApplicationDetailsTitleTransfer.setTransferer(sewerageApplicationDetailsNew.getConnection().getSewerageConnectionOwnerInfo().get(0)
                        .getOwner());
				sewerageApplicationDetailsTitleTransferStored = sewerageApplicationDetailsServiceTitleTransfer.createNewSewerageConnectionTitleTransfer(sewerageApplicationDetailsTitleTransfer,
						approvalPosition, approvalComent,
						sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getApplicationType().getCode(), files,workFlowAction,request);
				SewerageDemandConnection sewerageDemandConnection = sewerageTaxUtils.getCurrentDemand(sewerageApplicationDetailsTitleTransferStored.getConnectionDetails());
				sewerageDemandConnection.setDemand(sewerageTaxUtils.
						createDemandForTitleTransfer(sewerageApplicationDetailsTitleTransferStored));
				sewerageDemandConnection.setApplicationDetails(sewerageApplicationDetailsTitleTransferStored.getConnectionDetails());
				sewerageApplicationDetailsTitleTransferStored.getConnectionDetails().addDemandConnections(sewerageDemandConnection);
				sewerageDemandConnectionService.createSewerageDemandConnection(sewerageDemandConnection);
		        final SewerageEstimationNumberGenerator estimationNoGen = beanResolver
		                .getAutoNumberServiceFor(SewerageEstimationNumberGenerator.class);
		        sewerageApplicationDetailsTitleTransferStored.setReceiptnumber(estimationNoGen.generateEstimationNumber()); 
		        sewerageApplicationDetailsTitleTransferStored.setReceiptdate(new Date());
			}
		// The notification call matches the chosen side; integrated uses one combined call that
		// takes both transfer records.
		if(checked.equals("integrated"))
		    waterConnectionDetailsServiceTitleTransfer.sendSmsAndEmailForIntegration(waterConnectionDetailsTitleTransfer,sewerageApplicationDetailsTitleTransferStored,workFlowAction);
		else if(checked.equals("water"))
			waterConnectionDetailsServiceTitleTransfer.sendSmsAndEmail(waterConnectionDetailsTitleTransfer, workFlowAction);
		else if(checked.equals("sewerage"))
			sewerageApplicationDetailsServiceTitleTransfer.sendSmsAndEmailTitleTransfer(sewerageApplicationDetailsTitleTransferStored, workFlowAction);
		if (LOG.isDebugEnabled())
			LOG.debug("createNewWaterConnection is completed ");
		// For the next designation, the primary assignment on the approval position is used;
		// failing that, the first assignment on that position for today; failing that, an empty
		// string.
		final Assignment currentUserAssignment = assignmentService.getPrimaryAssignmentForGivenRange(
				securityUtils.getCurrentUser().getId(), new Date(), new Date());
		String nextDesign = "";
		Assignment assignObj = null;
		List<Assignment> assignList = null;
		if (approvalPosition != null) {
			assignObj = assignmentService.getPrimaryAssignmentForPosition(approvalPosition);
		}

		if (assignObj != null) {
			assignList = new ArrayList<>();
			assignList.add(assignObj);
		} else if (assignObj == null && approvalPosition != null) {
			assignList = assignmentService.getAssignmentsForPosition(approvalPosition, new Date());
		}
		nextDesign = assignList == null ? "" : assignList.isEmpty() ? "" : assignList.get(0).getDesignation().getName();
		String applicationNumber = "";
		String swApplicationNumber = "";
		if (waterConnectionDetailsTitleTransfer.getApplicationNumber() != null)
			applicationNumber = waterConnectionDetailsTitleTransfer.getApplicationNumber();
		if(sewerageApplicationDetailsTitleTransfer!=null && sewerageApplicationDetailsTitleTransfer.getApplicationNumber()!=null)
			swApplicationNumber = sewerageApplicationDetailsTitleTransfer.getApplicationNumber();
		// pathVars joins eight values with commas, in the order successView reads them: water
		// number, approver, current designation, next designation, sewerage number, checked,
		// anonymous flag and CSC flag. A comma inside any value shifts the later fields. Example:
		// a water-only transfer gives "W1,A,D1,D2,,water,false,false".
		final String pathVars = applicationNumber + "," + waterTaxUtils.getApproverName(approvalPosition) + ","
				+ (currentUserAssignment == null ? "" : currentUserAssignment.getDesignation().getName()) + ","
				+ (nextDesign == null ? "" : nextDesign) + "," + swApplicationNumber + ","+ checked + "," +isAnonymousUser +","+isCSCOperator;
		model.addAttribute("waterConnectionDetailsNew", waterConnectionDetailsNew);
		model.addAttribute("waterConnectionDetailsTitleTransfer", waterConnectionDetailsTitleTransfer);
		model.addAttribute("sewerageApplicationDetailsNewStored", sewerageApplicationDetailsNewStored);
		model.addAttribute("sewerageApplicationDetailsTitleTransferStored", sewerageApplicationDetailsTitleTransferStored);
		model.addAttribute("checked", checked);
		return "redirect:/search/changeoftitlesearch/application-success-titletransfer?pathVars=" + pathVars;
	}
	
	// Mirrors the sewerage transfer onto the water transfer for integrated applications. Shared
	// fields are copied, and the new water record gets the TITLETRANSFER type. Each sewerage
	// document becomes a water ApplicationDocuments entry in a list that replaces the record's
	// documents; an empty sewerage list leaves an empty water list.
	private void sewerageIntegration(final SewerageTitleTransfer sewerageApplicationDetailsTitleTransfer,final WaterTitleTransfer waterConnectionDetailsTitleTransfer) {
		
		final List<DocumentNames> documentnames  = waterConnectionDetailsService.getAllActiveDocumentNames(applicationTypeService.findByCode("TITLETRANSFER"),"Title transfer");
		
		int size = documentnames.size();
		int i=0;
		
		waterConnectionDetailsTitleTransfer.setApplicationDate(sewerageApplicationDetailsTitleTransfer.getApplicationDate());
		waterConnectionDetailsTitleTransfer.setTitletransfercomments(sewerageApplicationDetailsTitleTransfer.getTitletransfercomments());
		waterConnectionDetailsTitleTransfer.setTitletransferreason(sewerageApplicationDetailsTitleTransfer.getTitletransferreason());
		waterConnectionDetailsTitleTransfer.setOtherfee(sewerageApplicationDetailsTitleTransfer.getOtherfee());
		waterConnectionDetailsTitleTransfer.setApplicantname(sewerageApplicationDetailsTitleTransfer.getOwnerName());
        // Status SUBMITTED is set only when the water transfer has no workflow state yet.
        if (waterConnectionDetailsTitleTransfer.getState() == null)
        	waterConnectionDetailsTitleTransfer.setStatus(sewerageTaxUtils.getStatusByCodeAndModuleType("SUBMITTED",
        			"WATERTAXAPPLICATION"));
        
        ApplicationType waterType = applicationTypeService.findByCode("TITLETRANSFER");
        waterConnectionDetailsTitleTransfer.getConnectionDetails().setApplicationType(waterType);
        List<ApplicationDocuments> waterapplicationDocs = new ArrayList<>();
        if(!(sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getAppDetailsDocument().isEmpty())) {
        for(SewerageApplicationDetailsDocument applicationDocument : sewerageApplicationDetailsTitleTransfer.getConnectionDetails().getAppDetailsDocument()) {
        	ApplicationDocuments waterDocs = new ApplicationDocuments();
        	waterDocs.setDocumentDate(applicationDocument.getDocumentDate());
        	waterDocs.setDocumentNumber(applicationDocument.getDocumentNumber());
        	waterDocs.setCreatedBy(applicationDocument.getCreatedBy());
        	waterDocs.setCreatedDate(applicationDocument.getCreatedDate());
        	waterDocs.setDescription(applicationDocument.getDocumentTypeMaster().getDescription());
        	waterDocs.setWaterConnectionDetails(waterConnectionDetailsTitleTransfer.getConnectionDetails());
        	// Document names are assigned by position, so the i-th copied document gets the i-th
        	// active name. Example: three sewerage documents with two names leave the third copy
        	// without a document name.
        	if(i<size) {
        	waterDocs.setDocumentNames(documentnames.get(i));
        	i++;
        	}        	
        	waterDocs.setFiles(applicationDocument.getFiles());
        	waterapplicationDocs.add(waterDocs);
        }
        }
        waterConnectionDetailsTitleTransfer.getConnectionDetails().setApplicationDocs(waterapplicationDocs);
        processAndStoreApplicationDocuments(waterConnectionDetailsTitleTransfer.getConnectionDetails());
	}
	
	// Acknowledgement page reached by the redirect from createNewConnection. It unpacks pathVars
	// by position and reloads the stored transfer records by application number. It then chooses
	// the model entries by checked: integrated shows both, water shows the water one, and anything
	// else shows the sewerage one.
	@RequestMapping(value = "/"+"application-success-titletransfer", method = RequestMethod.GET)
	public ModelAndView successView(final HttpServletRequest request, final Model model) {
		WaterTitleTransfer waterConnectionDetailsTitleTransfer = null;
		SewerageTitleTransfer sewerageApplicationDetailsTitleTransferStored = null;
		// pathVars must be present. String.split keeps inner empty fields, so
		// "W1,A,D1,D2,,water,false,false" yields eight entries, with an empty sewerage number at
		// index 4.
		final String[] keyNameArray = request.getParameter("pathVars").split(",");
		String applicationNumber = "";
		String swApplicationNumber = "";
		String approverName = "";
		String currentUserDesgn = "";
		String nextDesign = "";
		// checked starts from a request parameter and is overridden by the sixth pathVars field
		// when present; if both are missing it stays null and the checked test below throws.
		String checked = request.getParameter("checked");

		if (keyNameArray.length != 0 && keyNameArray.length > 0) {
			if (keyNameArray.length >= 1)
				applicationNumber = keyNameArray[0];
			if (keyNameArray.length >= 2)
				approverName = keyNameArray[1];
			if (keyNameArray.length >= 3)
				currentUserDesgn = keyNameArray[2];
			if (keyNameArray.length >= 4)
				nextDesign = keyNameArray[3];
			if (keyNameArray.length >= 5)
				swApplicationNumber = keyNameArray[4];
			if(keyNameArray.length >= 6)
				checked = keyNameArray[5];
		}

		if (applicationNumber != null && !applicationNumber.isEmpty()) {
			waterConnectionDetailsTitleTransfer = waterConnectionDetailsServiceTitleTransfer
					.getWaterConnectionDetailsTitleTransfer(applicationNumber);
			model.addAttribute("applicationDocList", waterConnectionDetailsService
                    .getApplicationDocForExceptClosureAndReConnection(waterConnectionDetailsTitleTransfer.getConnectionDetails()));
		}
		// When both numbers are present, the sewerage document list replaces the water one under
		// "applicationDocList".
		if(swApplicationNumber != null && !swApplicationNumber.isEmpty()) {
			sewerageApplicationDetailsTitleTransferStored = 
				sewerageApplicationDetailsServiceTitleTransfer.getSewerageConnectionDetailsTitleTransfer(swApplicationNumber);
			model.addAttribute("applicationDocList", sewerageConnectionService.getTitleTransferSewerageApplicationDoc(
                    sewerageApplicationDetailsTitleTransferStored));
		}
		
		model.addAttribute("isCSCOperator", waterTaxUtils.isCSCoperator(securityUtils.getCurrentUser()));
		model.addAttribute("citizenPortalUser", waterTaxUtils.isCitizenPortalUser(securityUtils.getCurrentUser()));
		model.addAttribute("isAnonymousUser", waterTaxUtils.isAnonymousUser(securityUtils.getCurrentUser()));
		model.addAttribute("approverName", approverName);
		model.addAttribute("currentUserDesgn", currentUserDesgn);
		model.addAttribute("nextDesign", nextDesign);
		model.addAttribute("cityName", waterTaxUtils.getMunicipalityName());
		model.addAttribute("mode", "ack");
		model.addAttribute("checked", checked);
	
		if(checked.equals("integrated")) {
			model.addAttribute("waterConnectionDetailsTitleTransfer", waterConnectionDetailsTitleTransfer);
			model.addAttribute("sewerageApplicationDetailsTitleTransfer", sewerageApplicationDetailsTitleTransferStored);
			
		
		return new ModelAndView("search/changeoftitlesearch/application-success-titletransfer");
		}
		else if(checked.equals("water")) {
			model.addAttribute("waterConnectionDetailsTitleTransfer", waterConnectionDetailsTitleTransfer);
		return new ModelAndView("search/changeoftitlesearch/application-success-titletransfer",
				"waterConnectionDetailsTitleTransfer", waterConnectionDetailsTitleTransfer);
		}
		else {
			model.addAttribute("sewerageApplicationDetailsTitleTransfer", sewerageApplicationDetailsTitleTransferStored);
			return new ModelAndView("search/changeoftitlesearch/application-success-titletransfer",
					"sewerageApplicationDetailsTitleTransfer", sewerageApplicationDetailsTitleTransferStored);
		}		
		
	}

	// Copies the existing water record's technical and billing values onto the new one, adds meter
	// records for metered connections, and sets CREATED status with an INPROGRESS connection. The
	// new record must already hold its connection and application date.
	private void loadWaterConnectionDetails(final WaterConnectionDetails waterConnectionDetailsNew,
			final WaterConnectionDetails waterConnectionDetails) {
		waterConnectionDetailsNew.setConnectionType(waterConnectionDetails.getConnectionType());
		waterConnectionDetailsNew.setPropertyType(waterConnectionDetails.getPropertyType());
		waterConnectionDetailsNew.setPlotSize(waterConnectionDetails.getPlotSize());
		waterConnectionDetailsNew.setBillingType(waterConnectionDetails.getBillingType());
		// CUSTOM billing keeps the bill amount and clears taps and plot size; STANDARD clears the
		// bill amount. The tap count is copied again after this branch, so only the plot size
		// stays cleared.
		if (waterConnectionDetails.getBillingType().toString().equals(BillingType.CUSTOM.toString())) {
			waterConnectionDetailsNew.setNumberOfTaps(null);
			waterConnectionDetailsNew.setPlotSize(null);
			waterConnectionDetailsNew.setBillAmount(waterConnectionDetails.getBillAmount());
		} else if (waterConnectionDetails.getBillingType().toString().equals(BillingType.STANDARD.toString())) {
			waterConnectionDetailsNew.setBillAmount(null);
		}
		waterConnectionDetailsNew.setCategory(waterConnectionDetails.getCategory());
		waterConnectionDetailsNew.setWaterSource(waterConnectionDetails.getWaterSource());
		waterConnectionDetailsNew.setBillingType(waterConnectionDetails.getBillingType());
		waterConnectionDetailsNew.setNumberOfTaps(waterConnectionDetails.getNumberOfTaps());
		waterConnectionDetailsNew.setUsageType(waterConnectionDetails.getUsageType());
		waterConnectionDetailsNew.setPipeSize(waterConnectionDetails.getPipeSize());
		// The previous installment found here is tagged on the carried-over meter reading.
		final Installment currentInstallment = installmentDao
				.getInstallmentByModuleForGivenDate(
						moduleService.getModuleByName("Water Tax Management"),
						waterConnectionDetailsNew.getApplicationDate());
		Installment previousInstallment = null;
		if(currentInstallment!=null){
			Module module = moduleDao.getModuleByName("Water Tax Management");
			Calendar cal = Calendar.getInstance();
		    cal.setTime(currentInstallment.getFromDate());
		    cal.add(Calendar.DATE, -1);
		    Date endDate = cal.getTime();
			previousInstallment = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDate,"Quarterly");
		}
		// Metered connections get a new meter detail copied from the first existing one, plus one
		// reading record. The first existing reading's current value becomes both the initial and
		// the current reading, or zero when there are no readings. Example: a last reading of 1250
		// starts the new meter at 1250.
		if (waterConnectionDetails.getConnectionType().getCode().equals("METERED")) {
			final List<MeterReadingDetails> newMeterReadingDetails = new ArrayList<>();
			MeterReadingDetails meterReading = new MeterReadingDetails();
			final MeterDetails meterDetails = new MeterDetails();
			final List<MeterDetails> newMeterDetails = new ArrayList<>();
			meterDetails.setWaterConnectionDetails(waterConnectionDetailsNew);
			meterDetails.setMeterMake(waterConnectionDetails.getMeterDetails().get(0).getMeterMake());
			meterDetails.setMeterSerialNumber(waterConnectionDetails.getMeterDetails().get(0).getMeterSerialNumber());
			meterDetails.setActive(waterConnectionDetails.getMeterDetails().get(0).getActive());
			meterDetails.setCreatedDate(waterConnectionDetails.getMeterDetails().get(0).getCreatedDate());
			meterDetails.setLastModifiedDate(waterConnectionDetailsNew.getApplicationDate());
			meterDetails.setCreatedBy(waterConnectionDetails.getMeterDetails().get(0).getCreatedBy());
			meterDetails.setLastModifiedBy(waterConnectionDetailsNew.getLastModifiedBy());
			if(waterConnectionDetails.getMeterConnection().isEmpty())
			{
			meterDetails.setInitialReading(BigDecimal.ZERO);
			meterReading.setCurrentReading(BigDecimal.ZERO);
			}
			else
			{
			meterDetails.setInitialReading(waterConnectionDetails.getMeterConnection().get(0).getCurrentReading());
			meterReading.setCurrentReading(waterConnectionDetails.getMeterConnection().get(0).getCurrentReading());
			}
			meterReading.setWaterConnectionDetails(waterConnectionDetailsNew);
			moduleDao.getModuleByName("Water Tax Management");
			meterReading.setInstallment(previousInstallment);
			// The carried-over reading is marked as legacy.
			meterReading.setLegacy(true);
			newMeterReadingDetails.add(meterReading);
			newMeterDetails.add(meterDetails);
			waterConnectionDetailsNew.setMeterConnection(newMeterReadingDetails);
			waterConnectionDetailsNew.setMeterDetails(newMeterDetails);
		}
		waterConnectionDetailsNew
				.setStatus(waterTaxUtils.getStatusByCodeAndModuleType("CREATED",
						"WATERTAXAPPLICATION"));
		waterConnectionDetailsNew.setConnectionStatus(ConnectionStatus.INPROGRESS);
		waterConnectionDetailsNew.setCreatedBy(securityUtils.getCurrentUser());
		waterConnectionDetailsNew.setCreatedDate(new Date());
		waterConnectionDetailsNew.setLastModifiedBy(securityUtils.getCurrentUser());
		waterConnectionDetailsNew.setLastModifiedDate(new Date());
		waterConnectionDetailsNew.getConnection().setZone(waterConnectionDetails.getConnection().getZone());
		waterConnectionDetailsNew.getConnection().setAddress(waterConnectionDetails.getConnection().getAddress());
		waterConnectionDetailsNew.getConnection().setBlock(waterConnectionDetails.getConnection().getBlock());
		waterConnectionDetailsNew.getConnection().setConsumerCode(waterConnectionDetails.getConnection().getConsumerCode());
		waterConnectionDetailsNew.getConnection().setOldConsumerNumber(waterConnectionDetails.getConnection().getOldConsumerNumber());
		waterConnectionDetailsNew.getConnection().setLocality(waterConnectionDetails.getConnection().getLocality());
	}
	
	// Sends the browser to the collection view for the given application, passing the code as a
	// query parameter.
	@RequestMapping(value = "/generatebilltitletransfer/{applicationCode}", method = RequestMethod.GET)
	public String showCollectFeeForm(final Model model, @PathVariable final String applicationCode) {
		return "redirect:/search/changeoftitlesearch/collecttax-view?applicationCode=" + applicationCode;
	}

	// applicationTypeCode has no annotation, so Spring binds it from a request parameter of the
	// same name and leaves it null when that parameter is absent.
	@RequestMapping(value = "/generatebilltitletransfer/{applicationCode}", method = RequestMethod.POST)
	public String payTax(final Model model, final RedirectAttributes redirectAttributes,
			@PathVariable final String applicationCode, final String applicationTypeCode) {
		return generateBillAndRedirectToCollection(applicationCode, applicationTypeCode, model);
	}
	private String generateBillAndRedirectToCollection(final String applicationCode, final String applicationTypeCode,
			final Model model) {
		// An anonymous request without a thread-local user id gets the id of the "anonymous" user
		// set, so that bill generation has a user.
		if (ApplicationThreadLocals.getUserId() == null
				&& securityUtils.getCurrentUser().getUsername().equals("anonymous")) {
			ApplicationThreadLocals.setUserId(userService.getUserByUsername(("anonymous")).getId());
		}
		// The generated bill XML is handed to the redirection view under "collectxml".
		model.addAttribute("collectxml",
				connectionDemandService.generateTitleTransferBill(applicationCode, applicationTypeCode));
		model.addAttribute("citizenrole", waterTaxUtils.getCitizenUserRole());
		return "collecttax-redirection";
	}
	
	// Shows the title transfer fee collection page. When applicationCode is given, the bound
	// object is replaced by the stored transfer record, which must then exist.
	@RequestMapping(value = "/collecttax-view", method = RequestMethod.GET)
	public ModelAndView collectTaxView(@ModelAttribute WaterTitleTransfer waterConnectionDetailsTitleTransfer,
			final HttpServletRequest request, final Model model) {
		if (request.getParameter("applicationCode") != null)
			waterConnectionDetailsTitleTransfer = waterConnectionDetailsServiceTitleTransfer
					.getWaterConnectionDetailsTitleTransfer(request.getParameter("applicationCode"));

		model.addAttribute("connectionType",waterConnectionDetailsTitleTransfer.getConnectionDetails().getConnectionType().getCode());
		model.addAttribute("mode", "waterTaxCollection");
		model.addAttribute("checkOperator", waterTaxUtils.checkCollectionOperatorRole());
		model.addAttribute("collectionType", request.getParameter("collectionType"));
		// The fee split comes from the demand service, and the parent's due amount is the total
		// the water service computes for the transfer's connection record.
		model.addAttribute("feeDetails", connectionDemandService.getSplitFee(waterConnectionDetailsTitleTransfer));
		BigDecimal waterTaxDueforParent = waterConnectionDetailsService.getTotalAmount(waterConnectionDetailsTitleTransfer.getConnectionDetails());
		model.addAttribute("waterTaxDueforParent", waterTaxDueforParent);
		// Example: a billing type of STANDARD is lower-cased and then capitalised, so it is shown
		// as "Standard".
		model.addAttribute("billingType",StringUtils.capitalize(StringUtils.lowerCase(waterConnectionDetailsTitleTransfer.getConnectionDetails().getBillingType().toString())));
		return new ModelAndView("application/collecttitletransferfee-view", "waterConnectionDetailsTitleTransfer",
				waterConnectionDetailsTitleTransfer);
	}
	 
	// Sewerage counterpart of loadWaterConnectionDetails. The new record needs both a connection
	// and a connection detail before the call; the status copied first is replaced by INPROGRESS
	// further down.
	public void loadSewerageConnectionDetails(final SewerageApplicationDetails sewerageApplicationDetailsNew,
			                                   final SewerageApplicationDetails sewerageApplicationDetails) {
		
	        sewerageApplicationDetailsNew.getConnection().setStatus(sewerageApplicationDetails.getConnection().getStatus());
			sewerageApplicationDetailsNew
					.setStatus(sewerageTaxUtils.getStatusByCodeAndModuleType("CREATED",
							"SEWERAGETAXAPPLICATION"));
			sewerageApplicationDetailsNew.setCreatedBy(securityUtils.getCurrentUser());
			sewerageApplicationDetailsNew.setCreatedDate(new Date());
			sewerageApplicationDetailsNew.setLastModifiedBy(securityUtils.getCurrentUser());
			sewerageApplicationDetailsNew.setLastModifiedDate(new Date());
			sewerageApplicationDetailsNew.getConnection().setZone(sewerageApplicationDetails.getConnection().getZone());
			sewerageApplicationDetailsNew.getConnection().setAddress(sewerageApplicationDetails.getConnection().getAddress());
			sewerageApplicationDetailsNew.getConnection().setBlock(sewerageApplicationDetails.getConnection().getBlock());
			sewerageApplicationDetailsNew.getConnection()
					.setShscNumber(sewerageApplicationDetails.getConnection().getShscNumber());
			sewerageApplicationDetailsNew.getConnection()
					.setOldConsumerNumber(sewerageApplicationDetails.getConnection().getOldConsumerNumber());
			sewerageApplicationDetailsNew.getConnection().setLocality(sewerageApplicationDetails.getConnection().getLocality());
			sewerageApplicationDetailsNew.getConnection().setStatus(SewerageConnectionStatus.INPROGRESS);
			sewerageApplicationDetailsNew.getConnectionDetail()
					.setPropertyType(sewerageApplicationDetails.getConnectionDetail().getPropertyType());
			sewerageApplicationDetailsNew.getConnectionDetail()
					.setPlotSize(sewerageApplicationDetails.getConnectionDetail().getPlotSize());
			sewerageApplicationDetailsNew.getConnectionDetail()
					.setBillingType(sewerageApplicationDetails.getConnectionDetail().getBillingType());
			// CUSTOM clears the plot size and closet counts and keeps the bill amount; STANDARD
			// clears the bill amount. The closet counts are copied again afterwards, so only the
			// plot size stays cleared.
			if (sewerageApplicationDetails.getConnectionDetail().getBillingType().toString()
					.equals(BillingType.CUSTOM.toString())) {
				sewerageApplicationDetailsNew.getConnectionDetail().setPlotSize(null);
				sewerageApplicationDetailsNew.getConnectionDetail().setNoOfClosetsResidential(null);
				sewerageApplicationDetailsNew.getConnectionDetail().setNoOfClosetsNonResidential(null);
				sewerageApplicationDetailsNew.getConnectionDetail()
						.setBillAmount(sewerageApplicationDetails.getConnectionDetail().getBillAmount());
			} else if (sewerageApplicationDetails.getConnectionDetail().getBillingType().toString()
					.equals(BillingType.STANDARD.toString())) {
				sewerageApplicationDetailsNew.getConnectionDetail().setBillAmount(null);
			}
			sewerageApplicationDetailsNew.setSource(sewerageApplicationDetails.getSource());
			sewerageApplicationDetailsNew.getConnectionDetail()
					.setNoOfClosetsResidential(sewerageApplicationDetails.getConnectionDetail().getNoOfClosetsResidential());
			sewerageApplicationDetailsNew.getConnectionDetail()
					.setNoOfClosetsNonResidential(sewerageApplicationDetails.getConnectionDetail().getNoOfClosetsNonResidential());
			sewerageApplicationDetailsNew.getConnectionDetail().setUsageType(sewerageApplicationDetails.getConnectionDetail().getUsageType());
	}
	 
	// Runs the sewerage prorated demand procedure for the application date and returns "Success"
	// or the database's error text. With a persisted current demand, the call runs only when a
	// bill exists for its installment and a current installment is found. Without one, it runs
	// when the exemption flag is set to either value. If neither holds, no call is made and the
	// result is "Success".
	public String generateProratedSewerageDemand(final SewerageApplicationDetails sewerageApplicationDetails, final SewerageTitleTransfer sewerageApplicationDetailsTitleTransfer) {
		// A local variable that hides the errorMessage field, which this method does not touch.
		String errorMessage = "";
		ProcedureCall procedureCall = null;
		Installment previousInstallment = null;
		ProcedureOutputs procedureOutputs = null;
		ResultSetOutput output = null;
		SewerageDemandConnection sewerageDemandConnection = sewerageTaxUtils.getCurrentDemand(sewerageApplicationDetails);
		Installment currentInstallment = installmentDao.getInstallmentByModuleForGivenDate(
				moduleService.getModuleByName("Sewerage Tax Management"),sewerageApplicationDetailsTitleTransfer.getApplicationDate());
		if(currentInstallment!=null){
			Module module = moduleDao.getModuleByName("Sewerage Tax Management");
			Calendar cal = Calendar.getInstance();
		    cal.setTime(currentInstallment.getFromDate());
		    cal.add(Calendar.DATE, -1);
		    Date endDate = cal.getTime();
		    previousInstallment = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDate,"Quarterly");
		}
		if (sewerageDemandConnection.getId() != null) {
		    final EgBill bill = sewerageNoticeService.getBillByConsumerCode(sewerageApplicationDetails.getConnection().getShscNumber(),
		                sewerageDemandConnection.getDemand().getEgInstallmentMaster().getId());
		    EgBill billIntegrated = sewerageNoticeService.getIntegratedBillByConsumerCodeForOld(sewerageApplicationDetails.getConnection().getShscNumber(),
                                sewerageDemandConnection.getDemand().getEgInstallmentMaster());
            if(billIntegrated == null) {
                billIntegrated = sewerageNoticeService.getIntegratedBillByConsumerCodeForNew(sewerageApplicationDetails.getConnection().getShscNumber(),
                                sewerageDemandConnection.getDemand().getEgInstallmentMaster());
            }
			if((bill != null || billIntegrated != null) && currentInstallment != null) {
				 // Parameters are registered by name. The previous installment id binds null when
				 // no previous quarter was found, and batch_id is 0.
				 procedureCall = persistenceService.getSession().createStoredProcedureCall("stms_demand_generation_titletransfer_for_consumer_code");            
	             procedureCall.registerParameter("in_consumercode", String.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("in_consumercode").bindValue(sewerageApplicationDetails.getConnection().getShscNumber());
	             procedureCall.registerParameter("in_idappdetail", long.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("in_idappdetail").bindValue(sewerageApplicationDetails.getId());
	             procedureCall.registerParameter("in_curr_inst_id", long.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("in_curr_inst_id").bindValue(currentInstallment.getId().longValue());
	             procedureCall.registerParameter("in_prev_inst_id", long.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("in_prev_inst_id").bindValue(previousInstallment!=null?previousInstallment.getId():previousInstallment);
	             procedureCall.registerParameter("batch_id", long.class, ParameterMode.IN);
	             procedureCall.getParameterRegistration("batch_id").bindValue(0L);
	             procedureCall.registerParameter("applicationdate", Date.class, ParameterMode.IN);
					procedureCall.getParameterRegistration("applicationdate")
							.bindValue(sewerageApplicationDetailsTitleTransfer.getApplicationDate());
	             if(procedureCall!=null) {
	             try {
	             procedureOutputs = procedureCall.getOutputs();
	             output = (ResultSetOutput) procedureOutputs.getCurrent();
	             output.getSingleResult();
	             } catch(Exception e){
	             if(e instanceof GenericJDBCException) {
	                    GenericJDBCException gje = (GenericJDBCException) e;
	                    // Trims the database message to the text between "ERROR:" and "Where:
	                    // PL/pgSQL" when both occur, or to the text after "ERROR:" when only that
	                    // occurs. Example: "ERROR: no bill  Where: PL/pgSQL function x" becomes "
	                    // no bill  ".
	                    errorMessage = (gje.getSQLException().getMessage()!=null)?
	                                   ((gje.getSQLException().getMessage().split("ERROR:").length>1)?
	                     ((gje.getSQLException().getMessage().split("ERROR:")[1].split("Where: PL/pgSQL").length>1)?    
	                      gje.getSQLException().getMessage().split("ERROR:")[1].split("Where: PL/pgSQL")[0]:
	                          gje.getSQLException().getMessage().split("ERROR:")[1]):
	                          gje.getSQLException().getMessage()):"";
	               } else {
	                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
	               }
	             if (LOG.isDebugEnabled())
	                    LOG.debug(e.getMessage());
	             }
	             }
			}
        } else if (sewerageApplicationDetails.getConnectionDetail().getIsExempted() != null ) {
   		    // The call is the same as above, but without the bill requirement.
   		    procedureCall = persistenceService.getSession().createStoredProcedureCall("stms_demand_generation_titletransfer_for_consumer_code");            
            procedureCall.registerParameter("in_consumercode", String.class, ParameterMode.IN);
            procedureCall.getParameterRegistration("in_consumercode").bindValue(sewerageApplicationDetails.getConnection().getShscNumber());
            procedureCall.registerParameter("in_idappdetail", long.class, ParameterMode.IN);
            procedureCall.getParameterRegistration("in_idappdetail").bindValue(sewerageApplicationDetails.getId());
            procedureCall.registerParameter("in_curr_inst_id", long.class, ParameterMode.IN);
            procedureCall.getParameterRegistration("in_curr_inst_id").bindValue(currentInstallment.getId().longValue());
            procedureCall.registerParameter("in_prev_inst_id", long.class, ParameterMode.IN);
            procedureCall.getParameterRegistration("in_prev_inst_id").bindValue(previousInstallment!=null?previousInstallment.getId():previousInstallment);
            procedureCall.registerParameter("batch_id", long.class, ParameterMode.IN);
            procedureCall.getParameterRegistration("batch_id").bindValue(0L);
            procedureCall.registerParameter("applicationdate", Date.class, ParameterMode.IN);
			procedureCall.getParameterRegistration("applicationdate")
					.bindValue(sewerageApplicationDetailsTitleTransfer.getApplicationDate());
            if(procedureCall!=null) {
            try {
            procedureOutputs = procedureCall.getOutputs();
            output = (ResultSetOutput) procedureOutputs.getCurrent();
            output.getSingleResult();
            } catch(Exception e){
            if(e instanceof GenericJDBCException) {
                   GenericJDBCException gje = (GenericJDBCException) e;
                   errorMessage = (gje.getSQLException().getMessage()!=null)?
                                  ((gje.getSQLException().getMessage().split("ERROR:").length>1)?
                    ((gje.getSQLException().getMessage().split("ERROR:")[1].split("Where: PL/pgSQL").length>1)?    
                     gje.getSQLException().getMessage().split("ERROR:")[1].split("Where: PL/pgSQL")[0]:
                         gje.getSQLException().getMessage().split("ERROR:")[1]):
                         gje.getSQLException().getMessage()):"";
              } else {
               errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
              }
            if (LOG.isDebugEnabled())
                   LOG.debug(e.getMessage());
            }
            }
            }
		// An empty message counts as success, and so does a message mentioning "exempted".
		if( ! (errorMessage == null || errorMessage == "") && ! errorMessage.contains("exempted")) {
			return errorMessage;
		} else
			return "Success";
	}
	
	// Water counterpart. It calls the water procedure unconditionally with the existing record's
	// application type code, connection type id, consumer code and id, the current and previous
	// installments, and the application date. It returns "Success" or the trimmed database error.
	// A current installment must exist for the application date, since its id is read without a
	// null test.
	public String generateProratedDemand(final Model model, final WaterConnectionDetails waterConnectionDetails, final WaterTitleTransfer waterConnectionDetailsTitleTransfer) {
		String errorMessage = "";
		ConnectionType connectionType = null;
		ProcedureCall procedureCall = null;
		Installment previousInstallment = null;
		ProcedureOutputs procedureOutputs = null;
		ResultSetOutput output = null;
		connectionType = waterConnectionDetails.getConnectionType();
		Installment currentInstallment = installmentDao.getInstallmentByModuleForGivenDate(
				moduleService.getModuleByName("Water Tax Management"),waterConnectionDetailsTitleTransfer.getApplicationDate());
		if(currentInstallment!=null){
			Module module = moduleDao.getModuleByName("Water Tax Management");
			Calendar cal = Calendar.getInstance();
		    cal.setTime(currentInstallment.getFromDate());
		    cal.add(Calendar.DATE, -1);
		    Date endDate = cal.getTime();
			previousInstallment = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDate,"Quarterly");
		}
        if (waterConnectionDetails == null)
            errorMessage = "Invalid Consumer Number";
         procedureCall = persistenceService.getSession().createStoredProcedureCall("wtms_demand_generation_titletransfer_for_consumer_code");            
         procedureCall.registerParameter("application_type_code", String.class, ParameterMode.IN);
         procedureCall.getParameterRegistration("application_type_code").bindValue(waterConnectionDetails.getApplicationType().getCode());
         procedureCall.registerParameter("connection_type", long.class, ParameterMode.IN);
         procedureCall.getParameterRegistration("connection_type").bindValue(connectionType.getId());
         procedureCall.registerParameter("in_consumercode", String.class, ParameterMode.IN);
         procedureCall.getParameterRegistration("in_consumercode").bindValue(waterConnectionDetails.getConnection().getConsumerCode());
         procedureCall.registerParameter("in_idconndetail", long.class, ParameterMode.IN);
         procedureCall.getParameterRegistration("in_idconndetail").bindValue(waterConnectionDetails.getId());
         procedureCall.registerParameter("in_curr_inst_id", long.class, ParameterMode.IN);
         procedureCall.getParameterRegistration("in_curr_inst_id").bindValue(currentInstallment.getId().longValue());
         procedureCall.registerParameter("in_prev_inst_id", long.class, ParameterMode.IN);
         procedureCall.getParameterRegistration("in_prev_inst_id").bindValue(previousInstallment!=null?previousInstallment.getId():previousInstallment);
         procedureCall.registerParameter("batch_id", long.class, ParameterMode.IN);
         procedureCall.getParameterRegistration("batch_id").bindValue(0L);
         procedureCall.registerParameter("applicationdate", Date.class, ParameterMode.IN);
			procedureCall.getParameterRegistration("applicationdate")
					.bindValue(waterConnectionDetailsTitleTransfer.getApplicationDate());
         if(procedureCall!=null) {
         try {
         procedureOutputs = procedureCall.getOutputs();
         output = (ResultSetOutput) procedureOutputs.getCurrent();
         output.getSingleResult();
         } catch(Exception e){
         if(e instanceof GenericJDBCException) {
                GenericJDBCException gje = (GenericJDBCException) e;
                // Same trimming as for sewerage: the text between "ERROR:" and "Where: PL/pgSQL"
                // when both occur, otherwise after "ERROR:", otherwise the whole message.
                errorMessage = (gje.getSQLException().getMessage()!=null)?
                               ((gje.getSQLException().getMessage().split("ERROR:").length>1)?
                 ((gje.getSQLException().getMessage().split("ERROR:")[1].split("Where: PL/pgSQL").length>1)?    
                  gje.getSQLException().getMessage().split("ERROR:")[1].split("Where: PL/pgSQL")[0]:
                      gje.getSQLException().getMessage().split("ERROR:")[1]):
                      gje.getSQLException().getMessage()):"";
           } else {
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
           }
         if (LOG.isDebugEnabled())
                LOG.debug(e.getMessage());
         }
         }
		 // Messages mentioning "exempted" are treated as success, so an exempt connection does not
		 // block the transfer.
		 if( ! (errorMessage == null || errorMessage == "") && ! errorMessage.contains("exempted")) {
			 return errorMessage;
		} else
			return "Success";
	}
}
