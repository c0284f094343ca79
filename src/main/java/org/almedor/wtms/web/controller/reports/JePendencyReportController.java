/*
 * Serves the JE pendency report through a search form, a JSON lookup by application code, a per-JE
 * detail page and a JSON feed for that page. Annotated model methods put the dropdown lists and an
 * empty backing object into the model before every handler, including the JSON ones. The detail
 * page gets only the JE name; the JE's rows come from the /onloadByAjax/{jeName} endpoint. Both
 * JSON endpoints number rows from 1 and wrap them as {"data": [...]}, using different adaptors for
 * the code search and the per-JE list.
 */
package org.almedor.wtms.web.controller.reports;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.almedor.infra.admin.master.entity.Boundary;
import org.almedor.infra.admin.master.service.BoundaryService;
import org.almedor.infra.exception.ApplicationRuntimeException;
import org.almedor.infra.utils.JsonUtils;
import org.almedor.wtms.application.entity.JePendencyRegisterResult;
import org.almedor.wtms.application.entity.JeWorkflowPendingReport;
import org.almedor.wtms.application.service.JePendencyReportService;
import org.almedor.wtms.masters.entity.ConnectionType;
import org.almedor.wtms.masters.entity.UsageType;
import org.almedor.wtms.masters.service.ConnectionTypeService;
import org.almedor.wtms.masters.service.UsageTypeService;
import org.almedor.wtms.reports.entity.JeApplicationPendencyReportAdaptor;
import org.almedor.wtms.reports.entity.JePendencyReportAdaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/report/Pendency")
public class JePendencyReportController {

    List<JeWorkflowPendingReport> workflowReport = new ArrayList<JeWorkflowPendingReport>();

    @Autowired
    private BoundaryService boundaryService;
    @Autowired
    private ConnectionTypeService connectionTypeService;
    @Autowired
    private UsageTypeService usageTypeService;

    @Autowired
    private JePendencyReportService jePendencyReportService;

    private static final String APPLICATION_TYPE = "applicationType";

    /**
     * Runs before each handler, so even the JSON endpoints look up the block list.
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
     * Puts a fresh, empty JePendencyRegisterResult in the model under "jeRegisterResult" as the
     * form's backing object.
     */
    @ModelAttribute
    public void getPropertyModel(final Model model) {
        final JePendencyRegisterResult jePendencyRegisterResult = new JePendencyRegisterResult();
        model.addAttribute("jeRegisterResult", jePendencyRegisterResult);
    }

    @RequestMapping(method = RequestMethod.GET)
    public String searchForm(final Model model) {
        model.addAttribute("currDate", new Date());
        return "jependency-form";
    }

    @RequestMapping(value = "/result", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public void springPaginationDataTableUpdate(final HttpServletRequest request, final HttpServletResponse response)
            throws IOException {
 
        // Without the parameter the lookup runs with "0". When the parameter is present but empty,
        // the lookup is skipped and nothing is written, not even the content type.
        String applicationcode = "0";
        try {
             if (null != request.getParameter("applicationcode"))
                 applicationcode = request.getParameter("applicationcode");
             
             if (!applicationcode.isEmpty()) {
                 // Rows are fetched by application code and numbered in the order returned.
                 final List<JePendencyRegisterResult> JePendencyRegisterResultList = jePendencyReportService.getJePendencyRegisterResult(applicationcode);
                 int count = 0;
                 for (final JePendencyRegisterResult br : JePendencyRegisterResultList) {
                     count++;
                     br.setSlNo(count);
                 }
                 // The code search is serialized with JePendencyReportAdaptor, unlike the per-JE
                 // feed further down.
                 final String result = new StringBuilder("{ \"data\":")
                         .append(JsonUtils.toJSON(JePendencyRegisterResultList, JePendencyRegisterResult.class,
                                 JePendencyReportAdaptor.class)).append("}").toString();
                 response.setContentType("application/json");
                 IOUtils.write(result, response.getWriter());
            }
    
        }catch (ParseException e) {
            // Only a ParseException is wrapped here; an IOException from writing leaves the method
            // as declared.
            throw new ApplicationRuntimeException("Error while getting base register report " + e);
        }
    }
    
    /**
     * The JE name from the path goes into the model unchanged, for the detail view that this
     * method returns.
     */
    @RequestMapping(value = "/viewPendencyDetail/{jeName}", method = RequestMethod.GET)
    public String searchReport(final Model model, @PathVariable final String jeName){
        model.addAttribute("currDate", new Date());
        System.out.println(jeName);
        model.addAttribute("jeName", jeName);
        
        return "jependency-report";
    }
    /**
     * Returns the rows for one JE named in the path, numbered from 1 and serialized with
     * JeApplicationPendencyReportAdaptor. An unknown name gives whatever the service returns for
     * it.
     */
    @RequestMapping(value = "/onloadByAjax/{jeName}", method=RequestMethod.GET)
    @ResponseBody
    public void viewReportForAjax(final Model model,final HttpServletResponse response,@PathVariable(name = "jeName", required = true) final String jeName){
        final  List<JePendencyRegisterResult> JePendencyRegisterResultList = jePendencyReportService.getJePendencyRegisterResultByJeName(jeName);
        int count = 0;
        for (final JePendencyRegisterResult br : JePendencyRegisterResultList) {
            count++;
            br.setSlNo(count);
        }
        final String result = new StringBuilder("{ \"data\":")
        .append(JsonUtils.toJSON(JePendencyRegisterResultList, JePendencyRegisterResult.class,JeApplicationPendencyReportAdaptor.class)).append("}").toString();
        response.setContentType("application/json");
        // Only writing the body can throw IOException here; it fails the request.
        try {
            IOUtils.write(result, response.getWriter());
        } catch (IOException e) {
            throw new ApplicationRuntimeException("Error while writing the JE pendency report", e);
        }
    }
}
