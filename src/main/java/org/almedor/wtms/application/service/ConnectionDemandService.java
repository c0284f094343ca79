/*
 * Builds fee demands and bills for water applications. generateBill and generateTitleTransferBill
 * each resolve connection details and pass them to saveBillAsXml. That method reads the current
 * demand through WaterTaxUtils, persists an EgBill of what is unpaid, and returns the same figures
 * as XML. createDemandForTitleTransfer builds a demand from a transfer's two fees, and getSplitFee
 * reads the current demand back as amounts per reason. Transactions are read-only by default; only
 * the two bill methods open writing ones, since they persist the bill.
 */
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
    private WaterConnectionDetailsService waterConnectionDetailsService;

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    @PersistenceContext
    private EntityManager entityManager;

    /** Saves a bill of the unpaid balance of the current demand of the application's connection; the bill as XML. */
    @Transactional
    public String generateBill(final String applicationCode, final String applicationTypeCode) {
        // The details are found whatever their status, and they are used without a null check, so
        // the code must match existing details.
        return saveBillAsXml(waterConnectionDetailsService.findByApplicationNumberOrConsumerCodeWithoutStatus(
                applicationCode), applicationTypeCode);
    }

    /**
     * Saves a MANUAL bill of what is unpaid of each detail of the current demand of the connection details; the bill
     * as XML for the collection system.
     */
    private String saveBillAsXml(final WaterConnectionDetails connectionDetails, final String serviceCode) {
        final String consumerCode = connectionDetails.getConnection().getConsumerCode();
        // The first owner in the connection's owner list names the bill, so that list must not be
        // empty.
        final String ownerName = connectionDetails.getConnection().getWaterConnectionOwnerInfo().get(0).getOwner().getName();
        final EgDemand demand = waterTaxUtils.getCurrentDemand(connectionDetails).getDemand();
        final StringBuilder lines = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        // Details are taken in order of their demand reason's id, so the bill lines come out in
        // the same order on every call.
        for (final EgDemandDetails details : demand.getEgDemandDetails().stream()
                .sorted(Comparator.comparing(d -> d.getEgDemandReason().getId())).toArray(EgDemandDetails[]::new)) {
            // What is still owed on this detail: an amount of 500 with 200 collected leaves 300.
            final BigDecimal balance = details.getAmount().subtract(details.getAmtCollected());
            // A fully paid or overpaid detail, with a zero or negative balance, gives no line and
            // adds nothing to the total.
            if (balance.signum() > 0) {
                // Each line gives the reason code, the installment description and the balance at
                // two decimals, such as 300.00. setScale(2) without a rounding mode throws if the
                // balance has more than two decimal places.
                lines.append("<billDetail>").append(tag("reason", details.getEgDemandReason().getEgDemandReasonMaster().getCode()))
                        .append(tag("installment", details.getEgDemandReason().getEgInstallmentMaster().getDescription()))
                        .append(tag("amount", balance.setScale(2))).append("</billDetail>");
                total = total.add(balance);
            }
        }
        final EgBill bill = new EgBill();
        bill.setConsumerId(consumerCode);
        bill.setBillType("MANUAL");
        bill.setEgDemand(demand);
        bill.setIssueDate(new Date());
        bill.setTotalAmount(total);
        entityManager.persist(bill);
        // The number is built from the generated id, so it can only be set after persist; for id
        // 42 it reads WT/BILL/42.
        bill.setBillNo("WT/BILL/" + bill.getId());
        return "<bill>" + tag("billNo", bill.getBillNo()) + tag("consumerCode", consumerCode) + tag("serviceCode", serviceCode)
                + tag("owner", ownerName) + "<billDetails>" + lines + "</billDetails>" + tag("totalAmount", total.setScale(2)) + "</bill>";
    }

    /**
     * Null gives an empty element. Ampersands are escaped before less-than signs, since the other
     * order would turn each &lt; just written into &amp;lt;. For example, A&B<C becomes
     * A&amp;B&lt;C.
     */
    private static String tag(final String name, final Object value) {
        return "<" + name + ">" + (value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;")) + "</"
                + name + ">";
    }

    @Autowired
    private InstallmentDao installmentDao;

    @Autowired
    private ModuleService moduleService;

    @Autowired
    private WaterTitleTransferService waterTitleTransferService;

    /** The title transfer's fee demand, of the water installment of its application date. */
    public EgDemand createDemandForTitleTransfer(final WaterTitleTransfer titleTransfer) {
        // The installment is the water module's one that covers the transfer's application date.
        final EgDemand demand = waterTaxUtils.newDemand(installmentDao.getInstallmentByModuleForGivenDate(
                moduleService.getModuleByName(WaterTaxUtils.WATER_TAX_MODULE), titleTransfer.getApplicationDate()));
        waterTaxUtils.addFee(demand, "TITLETRANSFERFEE", titleTransfer.getTitletransferfee());
        waterTaxUtils.addFee(demand, "ADDITIONALFEEFORTITLETRANSFER", titleTransfer.getOtherfee());
        return demand;
    }

    /** The fees of the title transfer's demand by reason, in the reasons' order. */
    public Map<String, BigDecimal> getSplitFee(final WaterTitleTransfer titleTransfer) {
        final Map<String, BigDecimal> fees = new LinkedHashMap<>();
        // Details are sorted by their reason master's order id and merged by reason name into a
        // LinkedHashMap, which keeps that sorted order. Two details of one reason, at 100 and 50,
        // give a single entry of 150. Full amounts are used here, not the unpaid balance.
        waterTaxUtils.getCurrentDemand(titleTransfer.getConnectionDetails()).getDemand().getEgDemandDetails().stream()
                .sorted(Comparator.comparing(details -> details.getEgDemandReason().getEgDemandReasonMaster().getOrderId()))
                .forEach(details -> fees.merge(details.getEgDemandReason().getEgDemandReasonMaster().getReasonMaster(),
                        details.getAmount(), BigDecimal::add));
        return fees;
    }

    /** Saves a bill of the unpaid fees of the title transfer's new connection details; the bill as XML. */
    @Transactional
    public String generateTitleTransferBill(final String applicationCode, final String applicationTypeCode) {
        // Bills the connection details of the transfer found by the application code, by the same
        // rules as generateBill.
        return saveBillAsXml(waterTitleTransferService.getWaterConnectionDetailsTitleTransfer(applicationCode)
                .getConnectionDetails(), applicationTypeCode);
    }
}
