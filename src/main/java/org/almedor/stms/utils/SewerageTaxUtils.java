/*
 * Sewerage helpers built on the water tax utilities. They find an application's current demand
 * link, look up workflow statuses, and build a title transfer's fee demand for the sewerage
 * module's installment that covers its application date.
 */
package org.almedor.stms.utils;

import java.util.List;

import org.almedor.commons.EgwStatus;
import org.almedor.commons.dao.InstallmentDao;
import org.almedor.demand.model.EgDemand;
import org.almedor.infra.admin.master.service.ModuleService;
import org.almedor.stms.transactions.entity.SewerageApplicationDetails;
import org.almedor.stms.transactions.entity.SewerageDemandConnection;
import org.almedor.stms.transactions.entity.SewerageTitleTransfer;
import org.almedor.stms.transactions.repository.SewerageDemandConnectionRepository;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class SewerageTaxUtils {

    public static final String SEWERAGE_TAX_MODULE = "Sewerage Tax Management";
    /**
     * The module type that the application and title-transfer services pass to their workflow
     * transitions.
     */
    public static final String SEWERAGE_MODULE_TYPE = "SEWERAGETAXAPPLICATION";

    @Autowired
    private SewerageDemandConnectionRepository sewerageDemandConnectionRepository;

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    @Autowired
    private InstallmentDao installmentDao;

    @Autowired
    private ModuleService moduleService;

    /** The link to the current demand (is_history 'N') of the application; an empty link where there is none. */
    public SewerageDemandConnection getCurrentDemand(final SewerageApplicationDetails applicationDetails) {
        // An unsaved application has no id and so no links, so the query is skipped instead of
        // being run with a transient entity.
        final List<SewerageDemandConnection> current = applicationDetails.getId() == null ? List.of()
                : sewerageDemandConnectionRepository.findByApplicationDetailsAndDemandIsHistoryOrderByIdDesc(
                        applicationDetails, "N");
        // Returns a fresh, empty link instead of null when there is no current demand, so callers
        // must check its demand before using it; if there are several current links, the one with
        // the highest id wins.
        return current.isEmpty() ? new SewerageDemandConnection() : current.get(0);
    }

    public EgwStatus getStatusByCodeAndModuleType(final String code, final String moduleType) {
        return waterTaxUtils.getStatusByCodeAndModuleType(code, moduleType);
    }

    /** The title transfer's fee demand, of the sewerage installment of its application date. */
    public EgDemand createDemandForTitleTransfer(final SewerageTitleTransfer titleTransfer) {
        // The installment is looked up for the transfer's application date within the module found
        // by name, so the application date must be set.
        final EgDemand demand = waterTaxUtils.newDemand(installmentDao.getInstallmentByModuleForGivenDate(
                moduleService.getModuleByName(SEWERAGE_TAX_MODULE), titleTransfer.getApplicationDate()));
        // Adds two fee lines, the transfer fee and the other fee, each under its own reason code.
        waterTaxUtils.addFee(demand, "SEWERAGETITLETRANSFERFEE", titleTransfer.getTitletransferfee());
        waterTaxUtils.addFee(demand, "SEWERAGEADDITIONALTITLETRANSFERFEE", titleTransfer.getOtherfee());
        return demand;
    }
}
