/*
 * Handles the web flow for converting a water connection to the metered type, from search through
 * fee collection. A search form and its JSON search feed a per-consumer eligibility check, which
 * returns a numeric code. The new-form handler shows the conversion form, and its POST builds a
 * new in-progress METERED connection record. That POST also saves the meter, a demand carrying the
 * conversion fee and a conversion record, then redirects to the fee view. The fee view reads a
 * comma-joined pathVars value whose part order (consumer code, fee, encoded comments, collection
 * type) must match what the POST writes. Bill generation then hands off to the collection redirect
 * view. The controller is session scoped, so errorMessage carries from a failed POST to the next
 * new-form GET of the same session.
 */
package org.almedor.wtms.web.controller.application;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.ParameterMode;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.almedor.commons.Installment;
import org.almedor.commons.dao.InstallmentDao;
import org.almedor.commons.dao.InstallmentHibDao;
import org.almedor.dcb.bean.Receipt;
import org.almedor.dcb.service.DCBService;
import org.almedor.demand.dao.EgDemandDao;
import org.almedor.demand.model.EgBill;
import org.almedor.demand.model.EgDemand;
import org.almedor.demand.model.EgDemandDetails;
import org.almedor.demand.model.EgdmCollectedReceipt;
import org.almedor.eis.service.DesignationService;
import org.almedor.eis.web.contract.WorkflowContainer;
import org.almedor.infra.admin.master.entity.Module;
import org.almedor.infra.admin.master.service.ModuleService;
import org.almedor.infra.admin.master.service.UserService;
import org.almedor.infra.config.core.ApplicationThreadLocals;
import org.almedor.infra.persistence.entity.enums.GuardianRelation;
import org.almedor.infra.security.utils.SecurityUtils;
import org.almedor.infra.utils.autonumber.AutonumberServiceBeanResolver;
import org.almedor.infra.web.support.ui.DataTable;
import org.almedor.infstr.services.PersistenceService;
import org.almedor.pims.commons.Designation;
import org.almedor.wtms.application.entity.MeterReadingEntry;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.entity.WaterConnectionOwnerInfo;
import org.almedor.wtms.application.entity.WaterConversionConnectionType;
import org.almedor.wtms.application.entity.WaterDemandConnection;
import org.almedor.wtms.application.repository.MeterDetailsRepository;
import org.almedor.wtms.application.repository.WaterConnectionDetailsRepository;
import org.almedor.wtms.application.service.ConnectionDemandService;
import org.almedor.wtms.application.service.CurrentDcbService;
import org.almedor.wtms.application.service.MeterDetailsService;
import org.almedor.wtms.application.service.WaterConnectionDetailsService;
import org.almedor.wtms.application.service.WaterConversionConnectionTypeService;
import org.almedor.wtms.application.service.WaterDemandConnectionService;
import org.almedor.wtms.application.service.collection.ConnectionBillService;
import org.almedor.wtms.autonumber.EstimationNumberGenerator;
import org.almedor.wtms.entity.es.ConnectionSearchRequest;
import org.almedor.wtms.masters.entity.DocumentNames;
import org.almedor.wtms.masters.entity.MeterDetails;
import org.almedor.wtms.masters.entity.enums.BillingType;
import org.almedor.wtms.masters.entity.enums.ConnectionStatus;
import org.almedor.wtms.masters.service.ApplicationTypeService;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.almedor.wtms.web.adaptor.WaterConnectionsearchAdaptor;
import org.hibernate.procedure.ProcedureCall;
import org.hibernate.procedure.ProcedureOutputs;
import org.hibernate.result.ResultSetOutput;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.annotation.SessionScope;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Session scope gives each HTTP session its own instance, so instance fields such as errorMessage
 * persist between that session's requests rather than being shared across users.
 */
@Controller
@SessionScope
@RequestMapping(value = "/application/conversionofconnectiontype")
public class ConnectionTypeConversionController extends GenericConnectionController {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectionTypeConversionController.class);
    private static final String SEARCH_VIEW_DETAILS = "search-conversionconnectiontype-viewdetails";
    private static final String CONNECTIONTYPECONVERSION_NEWFORM = "connectiontypeconversion-newform";
    private static final String CURRENTUSER = "currentUser";
    /**
     * Assigned only through the constructor and used by generateBillAndRedirectToCollection to
     * build the bill passed to the collection view.
     */
    private ConnectionDemandService connectionDemandService;
    WaterConnectionDetails waterConnectionDetailsnew1 = new WaterConnectionDetails();
    protected WaterConnectionDetailsRepository waterConnectionDetailsRepository;

    @Autowired
    private UserService userService;

    @Autowired
    private CurrentDcbService currentDcbService;

    @Autowired
    private DCBService dcbService;

    @Autowired
    @Qualifier("persistenceService")
    private PersistenceService persistenceService;

    @Autowired
    private ApplicationTypeService applicationTypeService;

    @Autowired
    private ConnectionBillService connectionBillService;

    @Autowired
    private WaterConnectionDetailsService waterConnectionDetailsService;

    @Autowired
    private WaterConversionConnectionTypeService waterConversionConnectionTypeService;

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    @Autowired
    private SecurityUtils securityUtils;

    @Autowired
    private MeterDetailsService meterDetailsService;

    @Autowired
    private MeterDetailsRepository meterDetailsRepository;

    @Autowired
    private DesignationService designationService;

    /**
     * Set by createNewConnection when the previous quarter's demand is missing, shown once by
     * newform and then reset to an empty string there.
     */
    String errorMessage;

    @Autowired
    private InstallmentDao installmentDao;

    @Autowired
    private ModuleService moduleService;

    /**
     * A second ModuleService reference; createNewConnection uses it to resolve the module for the
     * end-date installment lookups.
     */
    @Autowired
    private ModuleService moduleDao;

    @Autowired
    private WaterDemandConnectionService waterDemandConnectionService;

    @Autowired
    private ConnectionDemandService waterDemandService;

    /**
     * Supplies the EstimationNumberGenerator that createNewConnection uses for the conversion
     * record's receipt number.
     */
    @Autowired
    private AutonumberServiceBeanResolver beanResolver;

    @Autowired
    private InstallmentHibDao installmentHibDao;

    @Autowired
    private EgDemandDao egDemandDao;

    @Autowired
    private ApplicationContext context;

    public PersistenceService getPersistenceService() {
        return persistenceService;
    }

    /**
     * Constructor injection sets these three collaborators; connectionDemandService gets its value
     * only here.
     */
    @Autowired
    public ConnectionTypeConversionController(final WaterConnectionDetailsService waterConnectionDetailsService,
            final ConnectionDemandService connectionDemandService, final WaterTaxUtils waterTaxUtils) {
        this.waterConnectionDetailsService = waterConnectionDetailsService;
        this.connectionDemandService = connectionDemandService;
        this.waterTaxUtils = waterTaxUtils;
    }

    /**
     * Runs before every handler in this controller and gives each request a fresh
     * ConnectionSearchRequest for binding the search form.
     */
    @ModelAttribute("searchRequest")
    public ConnectionSearchRequest getSearchObject() {
        return new ConnectionSearchRequest();
    }

    /**
     * Also runs before every handler, looking up the active document names for the
     * CONNECTIONTYPECONVERSION application type, so every view of this controller receives the
     * list.
     */
    @ModelAttribute("documentNamesList")
    public List<DocumentNames> documentNamesList() {
        System.out.println("documents");
        return waterConnectionDetailsService.getAllActiveDocumentNames(
                applicationTypeService.findByCode("CONNECTIONTYPECONVERSION"), "Conversion of Connection Type");
    }

    /**
     * Exposes every GuardianRelation constant to the views; the bound connection parameter is not
     * read.
     */
    @ModelAttribute("guardianList")
    public List<GuardianRelation> guardianList(@ModelAttribute final WaterConnectionDetails waterConnectionDetails) {
        return Arrays.asList(GuardianRelation.values());
    }

    @RequestMapping(method = RequestMethod.GET)
    public String newSearchForm(final Model model) {
        return "search-waterformForConnectionTypeConversion";
    }

    /**
     * Runs the paged search and serialises the page as DataTable JSON, echoing the request's draw
     * counter and converting each row through WaterConnectionsearchAdaptor.
     */
    @RequestMapping(method = RequestMethod.POST, produces = "text/plain")
    @ResponseBody
    public String searchConnectionList(@ModelAttribute final ConnectionSearchRequest searchRequest) {
        final Page<WaterConnectionDetails> list = waterConnectionDetailsService.searchConnectionList(searchRequest);
        return new DataTable<>(list, searchRequest.draw()).toJson(WaterConnectionsearchAdaptor.class);
    }

    /**
     * Returns an eligibility code as a plain number, and the first matching rule wins. An
     * in-progress title transfer gives 8 and an in-progress new connection gives 9. No current
     * demand gives 6 for a legacy new connection or a non-legacy title transfer. After that:
     * Metered gives 0, exempted gives 2 and a stale demand installment gives 5. Having both or
     * neither of the two bills gives 6. A conversion record gives 4 when ACTIVE and 1 when
     * INPROGRESS; anything else gives 2.
     */
    @RequestMapping(value = "/checkConnectionType/{consumerCode}", method = RequestMethod.GET)
    @ResponseBody
    public int checkConnectionType(final Model model,
            @PathVariable(name = "consumerCode", required = true) final String consumerCode) {
        final List<WaterConnectionDetails> list = waterConnectionDetailsService
                .findConnectionDetailsByApplicationNumberOrConsumerCodeList(consumerCode);
        // Scans every record for the consumer code, so an in-progress title transfer or new
        // connection on any of them blocks the check before the single current record is examined.
        for (WaterConnectionDetails wcd : list) {
            if (wcd.getApplicationType().getCode().equals("TITLETRANSFER")
                    && wcd.getConnectionStatus().equals(ConnectionStatus.INPROGRESS))
                return 8;
            if (wcd.getApplicationType().getCode().equals("NEWCONNECTION")
                    && wcd.getConnectionStatus().equals(ConnectionStatus.INPROGRESS))
                return 9;
        }
        WaterConnectionDetails waterConnectionDetails = waterConnectionDetailsService.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);

        model.addAttribute("waterConnectionDetails", waterConnectionDetails);

        // The quarterly installment that contains today, used below to decide whether the
        // connection's demand is up to date.
        Installment installment_present = installmentDao
                .getInstallmentByModuleForGivenDateAndInstallmentType(moduleService.getModuleByName("Water Tax Management"), new Date(),
                        "Quarterly");

        WaterDemandConnection waterDemandConnection = waterTaxUtils.getCurrentDemand(waterConnectionDetails);

        // A demand connection with a null id means no current demand exists yet; only the two
        // listed type and legacy combinations return 6 here.
        if (waterDemandConnection.getId() == null && waterConnectionDetails.getLegacy()
                && waterConnectionDetails.getApplicationType().getCode().equals("NEWCONNECTION")) {
            return 6;
        } else if (waterDemandConnection.getId() == null && !waterConnectionDetails.getLegacy()
                && waterConnectionDetails.getApplicationType().getCode().equals("TITLETRANSFER")) {
            return 6;
        }
        // Fetches the current demand again and keeps its EgDemand for the installment comparison.
        EgDemand currentDemand = waterTaxUtils.getCurrentDemand(waterConnectionDetails).getDemand();

        // Looks up the bill for this consumer, demand installment and connection type, once with
        // bill type MANUAL and once (below) with INTEGRATED.
        EgBill bill = connectionBillService.getBillByConsumerCode(consumerCode,
                waterDemandConnection.getDemand().getEgInstallmentMaster().getId(), waterConnectionDetails.getConnectionType().getId(),
                "MANUAL");

        EgBill billIntegrated = connectionBillService.getBillByConsumerCode(consumerCode,
                waterDemandConnection.getDemand().getEgInstallmentMaster().getId(), waterConnectionDetails.getConnectionType().getId(),
                "INTEGRATED");
        if (waterConnectionDetails.getConnectionType().getName().equals("Metered")) {
            return 0;
        } else if (waterConnectionDetails.getIsExempted())
            return 2;
        else if (!BigDecimal.valueOf(installment_present.getId().intValue())
                .subtract(BigDecimal.valueOf(currentDemand.getEgInstallmentMaster().getId().intValue())).equals(BigDecimal.ONE))
            return 5;
        else if ((bill != null && billIntegrated != null) || (bill == null && billIntegrated == null)) {
            return 6;
        } else if (waterConnectionDetails.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")
                && waterConnectionDetails.getConnectionStatus().equals(ConnectionStatus.ACTIVE))
            return 4;
        else if (waterConnectionDetails.getApplicationType().getCode().equals("CONNECTIONTYPECONVERSION")
                && waterConnectionDetails.getConnectionStatus().equals(ConnectionStatus.INPROGRESS))
            return 1;
        else
            return 2;
    }

    /**
     * Prepares the conversion form for a consumer code, including role and workflow attributes,
     * the Clerk designation for CSC operators, and a MeterDetails bound to the connection record.
     */
    @RequestMapping(value = "/newform/{consumerCode}", method = RequestMethod.GET)
    public String newform(@ModelAttribute final MeterDetails meterDetails, final Model model,
            @PathVariable(name = "consumerCode", required = true) final String consumerCode) {
        WaterConnectionDetails waterConnectionDetails = new WaterConnectionDetails();
        waterConnectionDetails = waterConnectionDetailsService.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
        model.addAttribute("waterConnectionDetails", waterConnectionDetails);
        final Boolean isCSCOperator = waterTaxUtils.isCSCoperator(securityUtils.getCurrentUser());
        model.addAttribute("meterReadingEntry", new MeterReadingEntry());
        WorkflowContainer workflowContainer = new WorkflowContainer();
        model.addAttribute(CURRENTUSER, waterTaxUtils.getCurrentUserRole(securityUtils.getCurrentUser()));
        model.addAttribute("typeOfConnection", "CONNECTIONTYPECONVERSION");
        model.addAttribute("additionalRule", applicationTypeService.findByCode("CONNECTIONTYPECONVERSION").getCode());
        model.addAttribute("mode", "connectiontypeconversion");
        workflowContainer.setAdditionalRule(applicationTypeService.findByCode("CONNECTIONTYPECONVERSION").getCode());
        Designation designation = null;
        // Only a CSC operator gets the Clerk designation. Otherwise both designation attributes
        // are added as null, so the view always finds the keys.
        if (isCSCOperator) {
            designation = designationService.getDesignationByName("Clerk");
        }
        if (designation != null) {
            model.addAttribute("CSCOperatorDesignationName", designation.getName());
            model.addAttribute("CSCOperatorDesignationId", designation.getId());
        } else {
            model.addAttribute("CSCOperatorDesignationName", null);
            model.addAttribute("CSCOperatorDesignationId", null);
        }
        // Reloads the record and replaces the earlier model attribute; the meter details are bound
        // to this reloaded instance.
        waterConnectionDetails = waterConnectionDetailsService.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
        model.addAttribute("waterConnectionDetails", waterConnectionDetails);
        meterDetails.setWaterConnectionDetails(waterConnectionDetails);
        model.addAttribute("meterDetails", meterDetails);
        model.addAttribute("consumerCode", consumerCode);
        // Shows any message left by a failed createNewConnection and then clears it, so it appears
        // on one render only.
        model.addAttribute("errorMessage", errorMessage);
        errorMessage = "";
        return CONNECTIONTYPECONVERSION_NEWFORM;
    }

    /**
     * Shows the connection in read-only form, translating its connection type code through the
     * service's connection type map, or showing NA when the record has no type.
     */
    @RequestMapping(value = "/viewdetails/{consumerCode}", method = RequestMethod.GET)
    public String viewDetails(final Model model,
            @PathVariable(name = "consumerCode", required = true) final String consumerCode) {

        WaterConnectionDetails details = new WaterConnectionDetails();
        MeterDetails meterDetails = new MeterDetails();
        details = waterConnectionDetailsService.findByApplicationNumberOrConsumerCodeWithoutStatus(consumerCode);
        meterDetails.setWaterConnectionDetails(details);
        model.addAttribute("waterConnectionDetails", details);
        model.addAttribute("meterDetails", meterDetails);
        String connectionType;
        if (details.getConnectionType() != null)
            connectionType = waterConnectionDetailsService.getConnectionTypesMap().get(details.getConnectionType().getCode());
        else
            connectionType = "NA";
        model.addAttribute("connectionType", connectionType);
        return SEARCH_VIEW_DETAILS;
    }

    /**
     * Starts from the active record and creates a new INPROGRESS record of type METERED, marking
     * the old one as history. It prorates the non-metered charge into otherfee and refuses to save
     * when the previous quarter's demand is missing. Otherwise it saves both records, the meter, a
     * new demand that includes the conversion fee, and the conversion record. It then redirects to
     * the fee view.
     */
    @RequestMapping(value = "/newConversionConnection-create", method = RequestMethod.POST)
    public String createNewConnection(@ModelAttribute final MeterDetails meterDetails,
            @RequestParam final Date newapplicationdate, @RequestParam final int connectiontypeconversionfee,
            @RequestParam final String addconnectiontypeconversionfee,
            @RequestParam final String connectionconversiontypecomments,
            final BindingResult resultBinder, final RedirectAttributes redirectAttributes,
            final HttpServletRequest request, final Model model) {
        String collectiontype = "connectiontypeconversion";
        WaterConversionConnectionType waterConversionConnectionType = new WaterConversionConnectionType();
        WaterConnectionDetails waterConnectionDetailsold = new WaterConnectionDetails();
        WaterConnectionDetails waterConnectionDetailsnew = new WaterConnectionDetails();
        System.out.println(meterDetails.getWaterConnectionDetails().getConnection().getConsumerCode());
        // The active record for the consumer code posted inside the meter form; it is the source
        // of every copied field and of the current demand.
        waterConnectionDetailsold = waterConnectionDetailsService
                .findConnectionDetailsByApplicationNumberOrConsumerCodeactive(
                        meterDetails.getWaterConnectionDetails().getConnection().getConsumerCode());
        model.addAttribute("waterConnectionDetailsold", waterConnectionDetailsold);
        System.out.println(waterConnectionDetailsold.getApplicationType());
        // The new record reuses the same connection and application number, so both records belong
        // to one consumer. The fields that differ are status, type, dates and billing type.
        waterConnectionDetailsnew.setConnection(waterConnectionDetailsold.getConnection());
        waterConnectionDetailsnew.setConnectionStatus(ConnectionStatus.INPROGRESS);
        waterConnectionDetailsnew.setStatus(waterTaxUtils.getStatusByCodeAndModuleType("CREATED",
                "WATERTAXAPPLICATION"));
        waterConnectionDetailsnew.setApplicationDate(newapplicationdate);
        waterConnectionDetailsnew.setApplicationNumber(waterConnectionDetailsold.getApplicationNumber());
        waterConnectionDetailsnew
                .setApplicationType(applicationTypeService.findByCode("CONNECTIONTYPECONVERSION"));
        waterConnectionDetailsnew.setCategory(waterConnectionDetailsold.getCategory());
        waterConnectionDetailsnew.setUsageType(waterConnectionDetailsold.getUsageType());
        waterConnectionDetailsnew.setPropertyType(waterConnectionDetailsold.getPropertyType());
        waterConnectionDetailsnew.setPipeSize(waterConnectionDetailsold.getPipeSize());
        waterConnectionDetailsnew.setApprovalNumber(waterConnectionDetailsold.getApprovalNumber());
        waterConnectionDetailsnew.setConnectionReason(waterConnectionDetailsold.getConnectionReason());
        waterConnectionDetailsnew.setDonationCharges(waterConnectionDetailsold.getDonationCharges());
        waterConnectionDetailsnew.setLegacy(waterConnectionDetailsold.getLegacy());
        // The new record becomes current and the old one history. The old record's flag is
        // persisted only by the saveAndFlush below, which runs after the installment check.
        waterConnectionDetailsnew.setIsHistory(false);
        waterConnectionDetailsold.setIsHistory(true);
        waterConnectionDetailsnew.setCreatedBy(waterConnectionDetailsold.getCreatedBy());
        waterConnectionDetailsnew.setWaterSource(waterConnectionDetailsold.getWaterSource());
        // Audit fields are copied from the old record rather than set to the current user and
        // time.
        waterConnectionDetailsnew.setCreatedDate(waterConnectionDetailsold.getCreatedDate());
        waterConnectionDetailsnew.setLastModifiedBy(waterConnectionDetailsold.getLastModifiedBy());
        waterConnectionDetailsnew.setLastModifiedDate(waterConnectionDetailsold.getLastModifiedDate());
        waterConnectionDetailsnew.setBillingType(BillingType.STANDARD);
        waterConnectionDetailsnew.setPlotSize(waterConnectionDetailsold.getPlotSize());
        waterConnectionDetailsnew.setConnectionType(connectionTypeService.findByCode("METERED"));
        waterConversionConnectionType.setConnectionDetails(waterConnectionDetailsnew);
        // Takes the name of the first owner on the connection, so the connection must have at
        // least one owner info entry or get(0) throws.
        waterConversionConnectionType
                .setOwnername(waterConnectionDetailsnew.getConnection().getWaterConnectionOwnerInfo().get(0).getOwner().getName());
        waterConversionConnectionType.setApplicationDate(waterConnectionDetailsnew.getApplicationDate());
        waterConversionConnectionType.setCreatedBy(securityUtils.getCurrentUser());
        waterConversionConnectionType.setConnectionDetails(waterConnectionDetailsnew);
        waterConversionConnectionType.setCreatedDate(new Date());
        // Overwrites the application date set above with the submitted date; both hold the same
        // value, because the new record's date came from this parameter.
        waterConversionConnectionType.setApplicationDate(newapplicationdate);
        waterConnectionDetailsnew.setExecutionDate(newapplicationdate);
        waterConversionConnectionType.setConnectionconversiontypefee(connectiontypeconversionfee);
        waterConversionConnectionType.setConnectionconversiontypecomments(connectionconversiontypecomments);

        // Joins consumer code, fee, comments and collection type with commas in the order
        // collectTaxView reads them. The comments are URL-encoded first, so a comma inside them
        // becomes %2C and cannot split the value. For example, "pipe, meter" becomes
        // "pipe%2C+meter".
        String pathVars = meterDetails.getWaterConnectionDetails().getConnection().getConsumerCode() + ","
                + waterConversionConnectionType.getConnectionconversiontypefee() + ","
                + URLEncoder.encode(waterConversionConnectionType.getConnectionconversiontypecomments(), StandardCharsets.UTF_8)
                + "," + collectiontype;
        // The demand of the old record, whose installment anchors both the proration and the new
        // demand.
        EgDemand currentDemand = waterTaxUtils.getCurrentDemand(waterConnectionDetailsold).getDemand();

        Installment installment_present = installmentDao
                .getInstallmentByModuleForGivenDateAndInstallmentType(moduleService.getModuleByName("Water Tax Management"), new Date(),
                        "Quarterly");

        // The installment containing the application date. The day before it starts (endDate) is
        // used to find the installment that ended just before it.
        Installment currInstallmentw = installmentDao
                .getInstallmentByModuleForGivenDate(moduleService.getModuleByName("Water Tax Management"),
                        waterConnectionDetailsnew.getApplicationDate());
        Installment previousInstallmentw = null;
        Module module = moduleDao.getModuleByName("Water Tax Management");
        Calendar cal = Calendar.getInstance();
        cal.setTime(currInstallmentw.getFromDate());
        cal.add(Calendar.DATE, -1);
        Date endDate = cal.getTime();
        Date currentDate = new Date();
        DateTime newDateObj = new DateTime(currentDate);
        newDateObj = newDateObj.minusMonths(1).withDayOfMonth(1);
        previousInstallmentw = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDate, "Quarterly");
        Set<EgDemandDetails> demandDetailList;
        // An exempted connection carries over no existing demand details, so its new demand holds
        // only the conversion fee.
        if (!waterConnectionDetailsold.getIsExempted())
            demandDetailList = new HashSet<>(currentDemand.getEgDemandDetails());
        else
            demandDetailList = new HashSet<>(0);
        Set<EgDemandDetails> demandDetailListNew = new HashSet<>();

        // The day before the current demand's installment starts, used for the same end-date
        // lookup relative to the demand.
        Installment installment = currentDemand.getEgInstallmentMaster();
        cal.setTime(installment.getFromDate());
        cal.add(Calendar.DATE, -1);
        Date endDateBeforeDemand = cal.getTime();
        previousInstallmentw = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDateBeforeDemand, "Quarterly");

        // prorate the non-metered charge over the days between the current demand's installment end and the application date
        Date v_prev_instl_end_date = installment.getToDate();
        Date v_conn_date = newapplicationdate;
        Date installment_present_lastdate = installment_present.getToDate();
        long v_installment_present_lastdate_time = installment_present_lastdate.getTime();
        Date installment_present_firstdate = installment_present.getFromDate();
        long v_installment_present_firstdate_time = installment_present_firstdate.getTime();
        long currentInstEndDate = v_prev_instl_end_date.getTime();
        long currentInstApplicationDate = v_conn_date.getTime();
        // Whole days from that end date to the application date, truncated by integer division. An
        // application date before the end date makes this negative.
        long diffInMilis = currentInstApplicationDate - currentInstEndDate;
        // Length in days of the present quarterly installment. It is the proration denominator, so
        // an installment whose from and to dates share a day gives zero and the division below
        // throws ArithmeticException.
        long diffInQuarterMilis = v_installment_present_lastdate_time - v_installment_present_firstdate_time;
        long diffInQuarter = diffInQuarterMilis / DateUtils.MILLIS_PER_DAY;
        long diffInDays = diffInMilis / DateUtils.MILLIS_PER_DAY;
        long result = generateProratedDemand(model, waterConnectionDetailsold, waterConversionConnectionType);
        // Multiplies before dividing to keep precision in long arithmetic. For example, a
        // quarterly charge of 900 over 30 of 91 days gives 27000 / 91 = 296, with the remainder
        // dropped.
        long amtfornonmetereddays = result * diffInDays / diffInQuarter;
        // The installment ending the day before the application date's installment; it becomes the
        // new demand's installment only for exempted connections.
        Installment previousInstallment = installmentHibDao.getInstallmentByModuleAndEndDate(module, endDate,
                "Quarterly");
        waterConversionConnectionType.setOtherfee(BigDecimal.valueOf(amtfornonmetereddays));

        // Applies the same one-installment-apart rule as checkConnectionType, except for exempted
        // connections. It runs before any save, so a rejected request persists nothing and newform
        // shows the message.
        if (!waterConnectionDetailsold.getIsExempted()
                && !BigDecimal.valueOf(installment_present.getId().intValue())
                        .subtract(BigDecimal.valueOf(currentDemand.getEgInstallmentMaster().getId().intValue())).equals(BigDecimal.ONE)) {
            errorMessage = "Please generate previous quarter water demand!!";
            return "redirect:/application/conversionofconnectiontype/newform/" +
                    meterDetails.getWaterConnectionDetails().getConnection().getConsumerCode();
        }
        // The new record is saved first, then the old one is flushed with its history flag.
        waterConnectionDetailsService.save(waterConnectionDetailsnew);
        waterConnectionDetailsService.saveAndFlushWaterConnectionDetail(waterConnectionDetailsold);
        // Binds the meter to the new record and marks it active before saving it through the
        // repository. The same object then also goes through meterDetailsService.create.
        meterDetails.setWaterConnectionDetails(waterConnectionDetailsnew);
        if (meterDetails.getWaterConnectionDetails() != null) {
            WaterConnectionDetails waterConnectionDetails1 = waterConnectionDetailsService
                    .findBy(waterConnectionDetailsold.getId());
            meterDetails.setActive(true);
            meterDetailsRepository.save(meterDetails);
        }
        meterDetails.setWaterConnectionDetails(waterConnectionDetailsnew);
        model.addAttribute("meterDetails", meterDetails);
        meterDetailsService.create(meterDetails);

        model.addAttribute("meterDetails", meterDetails);
        waterConversionConnectionType.setMeterdetails(meterDetails);

        /* generate receipt number type */

        final EstimationNumberGenerator estimationNoGen = beanResolver
                .getAutoNumberServiceFor(EstimationNumberGenerator.class);
        waterConversionConnectionType.setReceiptnumber(estimationNoGen.generateEstimationNumber());
        waterConversionConnectionType.setReceiptdate(new Date());
        waterConversionConnectionType.setStatus("CONNECTIONTYPECONVERSIONFEEPENDING");

        // Copies the old demand's details into the new demand's set, which stays empty for
        // exempted connections.
        if (!waterConnectionDetailsold.getIsExempted()) {
            for (EgDemandDetails egDemandDetails : demandDetailList)
                demandDetailListNew.add(egDemandDetails);
        }
        // Adds the conversion fee as a demand detail on the current demand's installment, with
        // zero collected.
        EgDemandDetails EgDemandDetailsCCT = waterTaxUtils.createDemandDetails(
                BigDecimal.valueOf(connectiontypeconversionfee), "CONNECTIONTYPECONVERSIONFEE",
                currentDemand.getEgInstallmentMaster(), BigDecimal.ZERO);

        demandDetailListNew.add(EgDemandDetailsCCT);
        /* create WaterDemandConnection */
        final EgDemand egDemand = new EgDemand();
        egDemand.setEgDemandDetails(demandDetailListNew);
        // Non-exempted connections keep the current demand's installment; exempted ones use the
        // installment before the application date's.
        if (!waterConnectionDetailsold.getIsExempted())
            egDemand.setEgInstallmentMaster(currentDemand.getEgInstallmentMaster());
        else
            egDemand.setEgInstallmentMaster(previousInstallment);
        egDemand.setIsHistory("N");
        egDemand.setCreateDate(new Date());
        egDemand.setModifiedDate(new Date());
        // Links the new demand to the new record in both directions before it is persisted through
        // the demand connection service.
        final WaterDemandConnection waterDemandConnectionnew = new WaterDemandConnection();
        waterDemandConnectionnew.setDemand(egDemand);
        waterDemandConnectionnew.setWaterConnectionDetails(waterConnectionDetailsnew);
        waterConnectionDetailsnew.addDemandConnections(waterDemandConnectionnew);
        egDemand.setAmtCollected(waterDemandConnectionnew.getDemand().getAmtCollected());
        egDemand.setBaseDemand(waterDemandConnectionnew.getDemand().getBaseDemand());
        waterDemandConnectionService.createWaterDemandConnection(waterDemandConnectionnew);
        waterConversionConnectionTypeService.saveDetail(waterConversionConnectionType);

        // Encodes pathVars as a whole for the query string. The servlet decodes it once, leaving
        // the comments still encoded for collectTaxView to decode.
        return "redirect:/application/conversionofconnectiontype/collecttax-view?pathVars="
                + URLEncoder.encode(pathVars, StandardCharsets.UTF_8);
    }

    /**
     * Prepares the fee collection page in one of two ways. A pathVars parameter, from
     * createNewConnection or the generatebillCTC GET, is split into its parts. Otherwise an
     * applicationCode parameter is resolved through the saved conversion record and its fee. When
     * pathVars is absent, applicationCode must be present or the split throws on null.
     */
    @RequestMapping(value = "/collecttax-view", method = RequestMethod.GET)
    public ModelAndView collectTaxView(final HttpServletRequest request, Model model) {
        WaterConnectionDetails waterConnectionDetails = null;
        String applicationCode = "";
        String connectionconversiontypefee = "";
        String connectionconversiontypecomments = "";
        String collectiontype = "";
        String conversionCollectionType = "connectiontypeconversion";

        if (request.getParameter("pathVars") != null) {
            // Each part is read only if present, so missing trailing parts stay empty strings. For
            // example, pathVars=C123 sets only the code and leaves fee and comments empty.
            String keyNameArray[] = request.getParameter("pathVars").split(",");
            if (keyNameArray.length >= 1)
                applicationCode = keyNameArray[0];
            if (keyNameArray.length >= 2)
                connectionconversiontypefee = keyNameArray[1];
            if (keyNameArray.length >= 3)
                connectionconversiontypecomments = URLDecoder.decode(keyNameArray[2], StandardCharsets.UTF_8);
            if (keyNameArray.length >= 4)
                collectiontype = keyNameArray[3];

            if (applicationCode != null && !applicationCode.isEmpty()) {
                waterConnectionDetails = waterConnectionDetailsService
                        .findByApplicationNumberOrConsumerCodeWithoutStatus(applicationCode);
            }
            // Needs a record for the code; this branch adds the readable type name from the map,
            // while the other branch adds the raw type code.
            model.addAttribute("connectionType",
                    waterConnectionDetailsService.getConnectionTypesMap().get(waterConnectionDetails.getConnectionType().getCode()));
            model.addAttribute("collectionType", collectiontype);
        } else {
            String keyNameArray[] = request.getParameter("applicationCode").split(",");
            if (keyNameArray.length >= 1)
                applicationCode = keyNameArray[0];
            if (applicationCode != null && !applicationCode.isEmpty()) {
                // This branch looks the record up through the conversion-fee lookup instead of the
                // plain code lookup.
                waterConnectionDetails = waterConnectionDetailsService.findConnectionDetailsConsumerCodeForConnConversionFeeStatus(applicationCode);
            }
            WaterConversionConnectionType waterConversionConnectionType = waterConversionConnectionTypeService.getWaterConnectionDetailsFee(applicationCode);
            connectionconversiontypefee = String.valueOf(waterConversionConnectionType.getConnectionconversiontypefee());
            connectionconversiontypecomments = waterConversionConnectionType.getConnectionconversiontypecomments();
            model.addAttribute("connectionType", waterConversionConnectionType.getConnectionDetails().getConnectionType().getCode());
            model.addAttribute("collectionType", conversionCollectionType);
        }

        model.addAttribute("waterConnectionDetails", waterConnectionDetails);
        model.addAttribute("applicationCode", applicationCode);
        model.addAttribute("feeDetails", connectionconversiontypefee);
        model.addAttribute("checkOperator", waterTaxUtils.checkCollectionOperatorRole());
        // The connection's total due amount, shown alongside the conversion fee.
        BigDecimal waterTaxDueforParent = waterConnectionDetailsService.getTotalAmount(waterConnectionDetails);
        model.addAttribute("waterTaxDueforParent", waterTaxDueforParent);
        // Lower-cases the enum name and then capitalises it, so STANDARD is shown as Standard.
        model.addAttribute("billingType", StringUtils
                .capitalize(StringUtils.lowerCase(waterConnectionDetails.getBillingType().toString())));
        return new ModelAndView("collectconversionofconnectiontax-view");
    }

    /**
     * Returning null from a String handler leaves Spring to derive the view name from the request
     * path.
     */
    @RequestMapping(value = "/update-mobileemailctc/{applicationCode}", method = RequestMethod.GET)
    public String viewMobileEmailOnCollectTaxget(@ModelAttribute final ConnectionSearchRequest connectionSearchRequest,
            final Model model, @PathVariable final String applicationCode, final HttpServletRequest request) {
        return null;
    }

    /**
     * Fills the search request with the first owner's email and mobile number, when present, from
     * the in-progress record. It copies the posted fields into the model and generates the bill
     * only for the connectiontypeconversion collection type; otherwise it returns null. The
     * collectionType parameter must be present, or equals throws on null.
     */
    @RequestMapping(value = "/update-mobileemailctc/{applicationCode}", method = RequestMethod.POST)
    public String viewMobileEmailOnCollectTax(@ModelAttribute final ConnectionSearchRequest connectionSearchRequest,
            final Model model, @PathVariable final String applicationCode, final HttpServletRequest request) {

        WaterConnectionDetails waterConnectionDetails = waterConnectionDetailsService.findByApplicationNumberOrConsumerCodeCTC(
                applicationCode, ConnectionStatus.INPROGRESS);

        WaterConnectionOwnerInfo ownerInfo = null;

        if (waterConnectionDetails != null && waterConnectionDetails.getConnection() != null
                && waterConnectionDetails.getConnection().getWaterConnectionOwnerInfo() != null
                && !waterConnectionDetails.getConnection().getWaterConnectionOwnerInfo().isEmpty())
            ownerInfo = waterConnectionDetails.getConnection().getWaterConnectionOwnerInfo().get(0);

        final String email = ownerInfo != null && ownerInfo.getOwner() != null ? ownerInfo.getOwner().getEmailId() : null;
        final String mobileNumber = ownerInfo != null && ownerInfo.getOwner() != null ? ownerInfo.getOwner().getMobileNumber()
                : null;
        connectionSearchRequest.setMobileNumber(mobileNumber);
        connectionSearchRequest.setEmailAddress(email);
        String collectionType = request.getParameter("collectionType");
        model.addAttribute("applicationTypeCode", request.getParameter("applicationTypeCode"));
        model.addAttribute("waterTaxDueforParent", request.getParameter("waterTaxDueforParent"));
        model.addAttribute("applicationCode", request.getParameter("applicationCode"));
        model.addAttribute("connectionSearchRequest", connectionSearchRequest);

        if (collectionType.equals("connectiontypeconversion"))
            return generateBillAndRedirectToCollection(request.getParameter("applicationCode"),
                    request.getParameter("applicationTypeCode"), model);
        return null;

    }

    /**
     * Asks a stored procedure for the quarterly non-metered charge of a NON_METERED connection,
     * passing the record id and the present quarterly installment's end date. It returns the
     * single result truncated to a long (899.75 becomes 899). Any other connection type, or a null
     * record, returns 0. Exceptions from the call are rethrown unchanged.
     */
    final long generateProratedDemand(final Model model, final WaterConnectionDetails waterConnectionDetailsold,
            final WaterConversionConnectionType waterConversionConnectionType) {
        ProcedureCall procedureCall = null;
        BigDecimal waterCharges = BigDecimal.ZERO;

        final Installment installment = installmentDao.getInstallmentByModuleForGivenDateAndInstallmentType(
                moduleService.getModuleByName("Water Tax Management"), new Date(), "Quarterly");
        if (waterConnectionDetailsold != null
                && waterConnectionDetailsold.getConnectionType().getCode().equals("NON_METERED")) {
            procedureCall = persistenceService.getSession()
                    .createStoredProcedureCall("wtms_rates_by_connectiondetails_id_for_non_metered");
            procedureCall.registerParameter("conn_detail_id", int.class, ParameterMode.IN);
            procedureCall.getParameterRegistration("conn_detail_id")
                    .bindValue(waterConnectionDetailsold.getId().intValue());
            procedureCall.registerParameter("in_curr_instl_end_date", java.sql.Date.class, ParameterMode.IN);
            procedureCall.getParameterRegistration("in_curr_instl_end_date")
                    .bindValue(new java.sql.Date(installment.getToDate().getTime()));
            ProcedureOutputs procedureOutputs = null;
            ResultSetOutput output = null;

            if (procedureCall != null) {
                try {
                    procedureOutputs = procedureCall.getOutputs();
                    output = (ResultSetOutput) procedureOutputs.getCurrent();
                    waterCharges = (BigDecimal) output.getSingleResult();
                } catch (final Exception e) {
                    throw e;
                }

            }
        }
        return waterCharges.longValue();
    }

    /**
     * Redirects with the bare application code as pathVars, which collectTaxView reads as a
     * one-part value with an empty fee.
     */
    @RequestMapping(value = "/generatebillCTC/{applicationCode}", method = RequestMethod.GET)
    public String showCollectFeeForm(final Model model, @PathVariable("applicationCode") String applicationCode) {

        return "redirect:/application/conversionofconnectiontype/collecttax-view?pathVars=" + applicationCode;
    }

    /**
     * applicationTypeCode and feestatus carry no annotation, so Spring binds them from request
     * parameters of the same names.
     */
    @RequestMapping(value = "/generatebillCTC/{applicationCode}", method = RequestMethod.POST)
    public String payTax(final Model model, final RedirectAttributes redirectAttributes,
            @PathVariable("applicationCode") String applicationCode, String applicationTypeCode, String feestatus) {
        return generateBillAndRedirectToCollection(applicationCode, applicationTypeCode, model);
    }

    /**
     * When no user id is set on the thread and the current user is "anonymous", it stores that
     * user's id in the thread locals before the bill is generated. The bill goes into the model as
     * collectxml for the collecttax-redirection view.
     */
    private String generateBillAndRedirectToCollection(String applicationCode, String applicationTypeCode, final Model model) {
        if (null == ApplicationThreadLocals.getUserId())
            if (securityUtils.getCurrentUser().getUsername().equals("anonymous"))
                ApplicationThreadLocals.setUserId(userService.getUserByUsername("anonymous").getId());
        System.out.println();
        model.addAttribute("collectxml", connectionDemandService.generateBill(applicationCode, applicationTypeCode));
        model.addAttribute("citizenrole", waterTaxUtils.getCitizenUserRole());
        return "collecttax-redirection";
    }

    /**
     * Builds the acknowledgement page from the first comma-separated part of the applicationCode
     * parameter. It needs that parameter and a saved conversion record, which supplies the fee,
     * application date and connection type code.
     */
    @RequestMapping(value = "/application-success-connectiontypeconversion", method = RequestMethod.GET)
    public ModelAndView successView(final HttpServletRequest request, final Model model) {
        WaterConnectionDetails waterConnectionDetails = null;
        String applicationNumber = "";
        String applicationCode = "";
        Date applicationDate = null;
        String connectionconversiontypefee = "";
        String conversionCollectionType = "connectiontypeconversion";
        String keyNameArray[] = request.getParameter("applicationCode").split(",");
        if (keyNameArray.length >= 1)
            applicationCode = keyNameArray[0];

        if (applicationCode != null && !applicationCode.isEmpty())
            waterConnectionDetails = waterConnectionDetailsService.findByApplicationNumberOrConsumerCodeWithoutStatus(applicationCode);

        WaterConversionConnectionType waterConversionConnectionType = waterConversionConnectionTypeService.getWaterConnectionDetailsFee(applicationCode);
        connectionconversiontypefee = String.valueOf(waterConversionConnectionType.getConnectionconversiontypefee());
        model.addAttribute("connectionType", waterConversionConnectionType.getConnectionDetails().getConnectionType().getCode());
        model.addAttribute("collectionType", conversionCollectionType);

        if (applicationNumber != null && !applicationNumber.isEmpty())
            waterConnectionDetails = waterConnectionDetailsService.findByApplicationNumberOrConsumerCode(applicationNumber);
        applicationDate = waterConversionConnectionType.getApplicationDate();
        model.addAttribute("isCSCOperator", waterTaxUtils.isCSCoperator(securityUtils.getCurrentUser()));

        model.addAttribute("citizenPortalUser", waterTaxUtils.isCitizenPortalUser(securityUtils.getCurrentUser()));
        model.addAttribute("isAnonymousUser", waterTaxUtils.isAnonymousUser(securityUtils.getCurrentUser()));
        model.addAttribute("cityName", waterTaxUtils.getMunicipalityName());
        model.addAttribute("mode", "ack");

        model.addAttribute("feeDetails", connectionconversiontypefee);
        model.addAttribute("applicationDate", applicationDate);
        model.addAttribute("waterConnectionDetails", waterConnectionDetails);
        return new ModelAndView("application-success-conversionofconnectiontype");
    }

    /**
     * Flattens the receipts of all installments into one list. It skips repeats already in the
     * list (by equals), cancelled receipts and any receipt number in excludeReceipts, then sorts
     * newest first.
     */
    private List<Receipt> populateActiveReceiptsOnly(final Map<Installment, List<Receipt>> receipts,
            final List<String> excludeReceipts) {
        final List<Receipt> rcpt = new ArrayList<>();
        for (final Map.Entry<Installment, List<Receipt>> entry : receipts.entrySet())
            for (final Receipt r : entry.getValue())
                if (!rcpt.contains(r) && !r.getReceiptStatus().equals(EgdmCollectedReceipt.RCPT_CANCEL_STATUS)
                        && !excludeReceipts.contains(r.getReceiptNumber()))
                    rcpt.add(r);

        return receiptsInDescendingOrderOfReceiptDate(rcpt);
    }

    /**
     * Sorts the given list in place by receipt date, newest first, and returns that same list.
     */
    private List<Receipt> receiptsInDescendingOrderOfReceiptDate(final List<Receipt> receipts) {
        Collections.sort(receipts, (r1, r2) -> r2.getReceiptDate().compareTo(r1.getReceiptDate()));
        return receipts;
    }
}
