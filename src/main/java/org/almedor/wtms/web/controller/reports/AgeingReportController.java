/*
 * Builds the designation-wise ageing report page from a configured day threshold split into two
 * age bands. The configured value is halved, and the workflow report service is asked for pending
 * records of the ENGG/JE pair, first for the older band and then for the younger band. Both result
 * lists are flattened into one list of report rows, older band first, and that list is put in the
 * model for the view.
 */
package org.almedor.wtms.web.controller.reports;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.almedor.wtms.application.entity.WorkflowPendingReport;
import org.almedor.wtms.application.entity.WorkflowPendingResult;
import org.almedor.wtms.application.service.WTWorkFlowReportService;
import org.almedor.wtms.utils.WaterTaxUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping(value = "/reports")
@Controller
public class AgeingReportController {

    @Autowired
    private WTWorkFlowReportService wTWorkFlowReportService;

    @Autowired
    private WaterTaxUtils waterTaxUtils;

    @RequestMapping(value = "/ageing-report-designation", method = RequestMethod.GET)
    public String search(final Model model) {
        loadViewData(model);
        return "ageing-report-designation";
    }

    private void loadViewData(final Model model) {
        // A new list for each request: the controller is shared by all users.
        final List<WorkflowPendingReport> workflowReport = new ArrayList<WorkflowPendingReport>();
        final BigInteger pendingDays = BigInteger.valueOf(waterTaxUtils.getAppconfigValueForApplicationsHasToForward());
        // Integer division sets the band edge: a configured 10 gives bands 5 to 10 and 0 to 5,
        // while an odd 7 gives 3 to 7 and 0 to 3.
        final BigInteger pendingHalfDays = pendingDays.divide(BigInteger.TWO);
        List<WorkflowPendingResult> workflowResult = wTWorkFlowReportService.getPendingRecordDesgDeptWise("ENGG", "JE",
                pendingHalfDays, pendingDays);
        // Each row of this band is labelled with the band's upper bound (10 in the example), not
        // with the record's actual age.
        prepareReportResult(workflowReport, workflowResult, pendingDays);
        workflowResult = wTWorkFlowReportService.getPendingRecordDesgDeptWise("ENGG", "JE", BigInteger.ZERO, pendingHalfDays);
        // Appending after the first band keeps the older rows at the top; these rows are labelled
        // with the half value (5 in the example).
        prepareReportResult(workflowReport, workflowResult, pendingHalfDays);

        model.addAttribute("workflowPendingReport", workflowReport);
    }

    /**
     * Appends one report row per result, copying the employee name and count and stamping the
     * given band label. An empty result list adds nothing.
     */
    private void prepareReportResult(final List<WorkflowPendingReport> workflowReport,
            final List<WorkflowPendingResult> workflowResult, final BigInteger pendingDays) {
        for (final WorkflowPendingResult wfpResult : workflowResult) {
            final WorkflowPendingReport wfpReport = new WorkflowPendingReport();
            wfpReport.setPendingDays(pendingDays);
            wfpReport.setEmpName(wfpResult.getEmpName());
            wfpReport.setPendingCount(wfpResult.getPendingCount());
            workflowReport.add(wfpReport);
        }
    }

}
