/*
 * Serves the demand report as a search form plus a JSON endpoint for its table. Annotated model
 * methods put active blocks, localities, connection types, usage types and an empty backing object
 * into the model before every handler here, so the JSON call also queries those services. The
 * endpoint reads optional filters from the query string, gets demand rows from the service,
 * numbers them and writes them wrapped as {"data": [...]}.
 */
package org.almedor.wtms.web.controller.reports;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.almedor.infra.admin.master.entity.Boundary;
import org.almedor.infra.admin.master.service.BoundaryService;
import org.almedor.infra.exception.ApplicationRuntimeException;
import org.almedor.infra.utils.JsonUtils;
import org.almedor.wtms.application.entity.DemandResult;
import org.almedor.wtms.application.service.DemandReportService;
import org.almedor.wtms.masters.entity.ConnectionType;
import org.almedor.wtms.masters.entity.UsageType;
import org.almedor.wtms.masters.service.ConnectionTypeService;
import org.almedor.wtms.masters.service.UsageTypeService;
import org.almedor.wtms.reports.entity.DemandResultAdaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/report/demandReport")
public class DemandReportController {

    @Autowired
    private BoundaryService boundaryService;
    @Autowired
    private ConnectionTypeService connectionTypeService;
    @Autowired
    private UsageTypeService usageTypeService;

    @Autowired
    private DemandReportService demandReportService;

    /**
     * Query parameter names for the date range, read by the JSON endpoint.
     */
    private static final String FROMDATE = "fromDate";
    private static final String TODATE = "toDate";

    /**
     * Spring calls this before each handler of this controller, so the block list is reloaded on
     * every request.
     */
    @ModelAttribute("blocks")
    public List<Boundary> blockBoundaries() {
        return boundaryService.getActiveBoundariesByBndryTypeNameAndHierarchyTypeName("Block", "REVENUE");
    }

    @ModelAttribute("ctypes")
    public List<ConnectionType> connectionTypes() {
        return connectionTypeService.getActiveConnectionTypes();
    }

    @ModelAttribute("utypes")
    public List<UsageType> usageTypes() {
        return usageTypeService.getActiveUsageTypes();
    }

    @ModelAttribute("revenueLocalities")
    public List<Boundary> revenueLocalitiesList() {
        return boundaryService.getActiveBoundariesByBndryTypeNameAndHierarchyTypeName("Locality", "REVENUE");
    }

    /**
     * Puts a fresh, empty DemandResult in the model as the form's backing object.
     */
    @ModelAttribute
    public void getPropertyModel(final Model model) {
        final DemandResult demandResult = new DemandResult();
        model.addAttribute("demandResult", demandResult);
    }

    @RequestMapping(method = RequestMethod.GET)
    public String searchForm(final Model model) {
        model.addAttribute("currDate", new Date());
        return "demand-form";
    }

    /**
     * Writes the JSON straight to the response and returns nothing, so the content type is set by
     * hand below.
     */
    @RequestMapping(value = "/result", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public void springPaginationDataTableUpdate(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {

        // Every filter starts as an empty string, so the service never receives null for a
        // parameter the request left out.
        String block = "";
        String locality = "";
        String connectionType = "";
        String usageType = "";
        String status = "";
        String fromDate = "";
        String toDate="";
        try {
            if (null != request.getParameter("block"))
                block = request.getParameter("block");

            if (null != request
                    .getParameter("locality"))
                locality = request.getParameter(
                        "locality");
            if (null != request
                    .getParameter("connectionType"))
                connectionType = request.getParameter(
                        "connectionType");
            // The request must use the lowercase name "usagetype", unlike "connectionType" above.
            if (null != request
                    .getParameter("usagetype"))
                usageType = request.getParameter("usagetype");
            if (null != request.getParameter(FROMDATE))
                fromDate = request.getParameter(FROMDATE);
            if (null != request.getParameter(TODATE))
                toDate = request.getParameter(TODATE);
            if (null != request.getParameter("status"))
                status = request.getParameter("status");
            final List<DemandResult> demandResultList = demandReportService.getDemandReportDetails(block, locality,
                    connectionType, usageType, fromDate, toDate, status);
            // Serial numbers run from 1 in the order the service returned the rows, replacing any
            // value already set.
            int count = 0;
            for (final DemandResult br : demandResultList) {
                count++;
                br.setSlNo(count);
            }
            // The adaptor decides how each row is turned into JSON; two rows come out as
            // {"data":[row1,row2]}.
            final String result = new StringBuilder("{ \"data\":")
                    .append(JsonUtils.toJSON(demandResultList, DemandResult.class, DemandResultAdaptor.class))
                    .append("}").toString();
            response.setContentType("application/json");
            IOUtils.write(result, response.getWriter());
        } catch (ParseException e) {
            // A ParseException from the service is wrapped in a runtime exception, while an
            // IOException from writing propagates out of the method.
            throw new ApplicationRuntimeException("Error while getting demand report " + e);
        }
    }
}
