package org.almedor.wtms.application.service;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.almedor.commons.dao.InstallmentDao;
import org.almedor.demand.model.EgBill;
import org.almedor.demand.model.EgDemand;
import org.almedor.demand.model.EgDemandDetails;
import org.almedor.infra.admin.master.service.ModuleService;
import org.almedor.wtms.application.entity.WaterConnectionDetails;
import org.almedor.wtms.application.entity.WaterTitleTransfer;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Raises the fee demands of applications and the bills handed to the collection system.
 */
@Service
@Transactional(readOnly = true)
public class ConnectionDemandService {

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    @Autowired
    private InstallmentDao installmentDao;

    @Autowired
    private ModuleService moduleService;

    @Autowired
    private WaterTitleTransferService waterTitleTransferService;

    @Autowired
    private WaterConnectionDetailsService waterConnectionDetailsService;

    @PersistenceContext
    private EntityManager entityManager;

    /** The title transfer's fee demand, of the water installment of its application date. */
    public EgDemand createDemandForTitleTransfer(final WaterTitleTransfer titleTransfer) {
        final EgDemand demand = waterTaxUtils.newDemand(installmentDao.getInsatllmentByModuleForGivenDate(
                moduleService.getModuleByName(WaterTaxUtils.WATER_TAX_MODULE), titleTransfer.getApplicationDate()));
        waterTaxUtils.addFee(demand, "TITLETRANSFERFEE", titleTransfer.getTitletransferfee());
        waterTaxUtils.addFee(demand, "ADDITIONALFEEFORTITLETRANSFER", titleTransfer.getOtherfee());
        return demand;
    }

    /** The fees of the title transfer's demand by reason, in the reasons' order. */
    public Map<String, BigDecimal> getSplitFee(final WaterTitleTransfer titleTransfer) {
        final Map<String, BigDecimal> fees = new LinkedHashMap<>();
        waterTaxUtils.getCurrentDemand(titleTransfer.getConnectionDetails()).getDemand().getEgDemandDetails().stream()
                .sorted(Comparator.comparing(details -> details.getEgDemandReason().getEgDemandReasonMaster().getOrderId()))
                .forEach(details -> fees.merge(details.getEgDemandReason().getEgDemandReasonMaster().getReasonMaster(),
                        details.getAmount(), BigDecimal::add));
        return fees;
    }

    /**
     * Saves a bill of the unpaid balance of the title transfer's demand and returns it as the XML the
     * collection system takes.
     */
    @Transactional
    public String generateTitleTransferBill(final String applicationCode, final String applicationTypeCode) {
        final WaterConnectionDetails details = waterTitleTransferService.getWaterConnectionDetailsTitleTransfer(
                applicationCode).getConnectionDetails();
        final EgBill bill = new EgBill();
        bill.setConsumerId(details.getConnection().getConsumerCode());
        bill.setBillType("MANUAL");
        bill.setEgDemand(waterTaxUtils.getCurrentDemand(details).getDemand());
        bill.setIssueDate(new Date());
        bill.setTotalAmount(waterConnectionDetailsService.getTotalAmount(details));
        entityManager.persist(bill);
        bill.setBillNo(String.format("WT/BILL/%06d", bill.getId()));
        return billXml(bill, applicationCode, applicationTypeCode);
    }

    private static String billXml(final EgBill bill, final String applicationNumber, final String applicationTypeCode) {
        final StringBuilder xml = new StringBuilder(String.format("<bill><billNumber>%s</billNumber><consumerCode>%s"
                + "</consumerCode><applicationNumber>%s</applicationNumber><applicationType>%s</applicationType>"
                + "<billDate>%tF</billDate><totalAmount>%s</totalAmount><billDetails>", bill.getBillNo(),
                bill.getConsumerId(), applicationNumber, applicationTypeCode, bill.getIssueDate(), bill.getTotalAmount()));
        for (final EgDemandDetails details : bill.getEgDemand().getEgDemandDetails())
            if (details.getAmount().compareTo(details.getAmtCollected()) > 0)
                xml.append(String.format("<billDetail><reason>%s</reason><installment>%s</installment><amount>%s</amount>"
                        + "</billDetail>", details.getEgDemandReason().getEgDemandReasonMaster().getCode(),
                        details.getEgDemandReason().getEgInstallmentMaster().getDescription(),
                        details.getAmount().subtract(details.getAmtCollected())));
        return xml.append("</billDetails></bill>").toString();
    }
}
