/*
 * Serves the dues adjustment report as a search form plus a JSON endpoint. The endpoint reads a
 * consumer code and optional from and to dates given as dd-MM-yyyy, and rewrites each date as a
 * yyyy-MM-dd string. It fetches rows from the service, sets each row's adjustment to current dues
 * minus previous dues, numbers the rows from 1 and writes them wrapped as {"data": [...]}.
 */
package org.almedor.wtms.web.controller.reports;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.almedor.infra.admin.master.service.BoundaryService;
import org.almedor.infra.exception.ApplicationRuntimeException;
import org.almedor.infra.utils.JsonUtils;
import org.almedor.wtms.application.entity.DuesAdjustmentResult;
import org.almedor.wtms.application.service.DuesAdjustmentReportService;
import org.almedor.wtms.masters.service.ConnectionTypeService;
import org.almedor.wtms.masters.service.UsageTypeService;
import org.almedor.wtms.reports.entity.DuesAdjustmentResultAdaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/reports")
public class WaterDuesAdjustmentReportController {

    @Autowired
    private BoundaryService boundaryService;
    @Autowired
    private ConnectionTypeService connectionTypeService;
    @Autowired
    private UsageTypeService usageTypeService;
    @Autowired
    private DuesAdjustmentReportService duesAdjustmentReportService;

    /**
     * Query parameter names for the date range.
     */
    private static final String FROMDATE = "fromDate";
    private static final String TODATE = "toDate";

    /**
     * Puts a fresh, empty DuesAdjustmentResult in the model before each handler as the form's
     * backing object.
     */
    @ModelAttribute
    public void getPropertyModel(final Model model) {
        model.addAttribute("duesAdjustmentResult", new DuesAdjustmentResult());
    }

    @RequestMapping(value = "/duesadjustmentsearch", method = RequestMethod.GET)
    public String searchForm( final Model model) {
        model.addAttribute("currDate", new Date());
        return "duesAdjustment-form";
    }

    @RequestMapping(value = "/duesadjustmentresult", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public void springPaginationDataTableUpdate(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {

        // The consumer code defaults to an empty string, but a date that is absent or empty leaves
        // its converted value null, and that null is passed to the service.
        String consumerCode = "";
        String fromdate=null;
        String todate=null;
        String monthto=null;
        String yearto=null;
        String dayto=null;
        String monthfrom=null;
        String yearfrom=null;
        String dayfrom=null;
        String datetoc=null;
        String datefromc=null;
        try {
            if (null != request
                    .getParameter("consumerCode"))
                consumerCode = request.getParameter(
                        "consumerCode");
            if (null != request.getParameter(TODATE)) {
                todate = request.getParameter(TODATE);
                // The fixed substring positions assume dd-MM-yyyy: "10-02-2002" gives day "10",
                // month "02" and year "2002". Input shorter than 10 characters throws
                // StringIndexOutOfBoundsException, which this method does not catch.
                if(!todate.isEmpty()) {
                    dayto = todate.substring(0,2); //10-02-2002
                    yearto = todate.substring(6, 10);
                    monthto = todate.substring(3, 5);
                    // The parts are reassembled year first, so "10-02-2002" becomes "2002-02-10".
                    datetoc=yearto+'-'+monthto+'-'+dayto;
                }
            }
            if (null != request.getParameter(FROMDATE)) {
                fromdate = request.getParameter(FROMDATE);
                // The from date is sliced the same way; "01-01-2002" becomes "2002-01-01".
                if(!fromdate.isEmpty()) {
                dayfrom = fromdate.substring(0,2);
                yearfrom = fromdate.substring(6, 10);
                monthfrom = fromdate.substring(3, 5);
                datefromc=yearfrom+'-'+monthfrom+'-'+dayfrom;
                }
            }
            // Both dates go to the service as strings, not as Date objects.
            final List<DuesAdjustmentResult> duesAdjustmentResultList = duesAdjustmentReportService
            		.getDuesAdjustmentReportDetails(consumerCode, datefromc,datetoc);
            // The adjustment is the change in dues: current 1500 and previous 1200 give 300, and
            // it turns negative when dues fell.
            for (final DuesAdjustmentResult br : duesAdjustmentResultList)
                br.setDuesAdjustment(br.getCurrentDues() - br.getPreviousDues());

            // Numbering runs after the adjustment pass and follows the service's row order,
            // starting at 1.
            int count = 0;
            for (final DuesAdjustmentResult br : duesAdjustmentResultList) {
                count++;
                br.setSlNo(count);
            }
            final String result = new StringBuilder("{ \"data\":")
                    .append(JsonUtils.toJSON(duesAdjustmentResultList, DuesAdjustmentResult.class, DuesAdjustmentResultAdaptor.class))
                    .append("}").toString();
            response.setContentType("application/json");
            IOUtils.write(result, response.getWriter());
        }catch (ParseException e) {
            throw new ApplicationRuntimeException("Error while getting Dues Adjustment report " + e);
        }
    }
}
