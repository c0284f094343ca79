/*
 * Integration tests of the water tax reports: ageing by designation, the demand report, junior
 * engineer pendency, dues adjustment, and the metered-rate JSON adaptor. Each test seeds rows
 * through jdbc or the base helpers, requests the form page and then its result endpoint, and
 * checks either the model attribute or the "data" array of the JSON answer. The tests also check
 * which filters narrow the results, how serial numbers follow row order, and how empty or missing
 * values come back.
 */
package org.almedor.wtms;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.almedor.infra.utils.JsonUtils;
import org.almedor.wtms.application.entity.WorkflowPendingReport;
import org.almedor.wtms.masters.entity.WaterMeteredRates;
import org.almedor.wtms.web.adaptor.WaterMeteredRatesJsonAdaptor;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ReportsTest extends WtmsTestBase {

    @Autowired
    private EntityManager entityManager;

    @Test
    void ageingReportCountsEachBandOfTheJuniorEngineer() throws Exception {
        addState(90001, 3, 5);
        addState(90002, 3, 1);
        addState(90003, 3, 30);
        addConnection(90001, "T-AGE-1", 4, 1, "INPROGRESS", 90001L);
        addConnection(90002, "T-AGE-2", 4, 1, "INPROGRESS", 90002L);
        addConnection(90003, "T-AGE-3", 4, 1, "INPROGRESS", 90003L);
        // Keeps a reference to the model's list itself, so a later request can be checked for
        // changing this list.
        @SuppressWarnings("unchecked")
        final List<WorkflowPendingReport> rows = (List<WorkflowPendingReport>) mockMvc
                .perform(get("/reports/ageing-report-designation")).andExpect(view().name("ageing-report-designation"))
                .andReturn().getModelAndView().getModel().get("workflowPendingReport");
        final int shown = rows.size();
        // A further pending state and connection make the next report hold one row more.
        addState(90004, 2, 1);
        addConnection(90004, "T-AGE-4", 4, 1, "INPROGRESS", 90004L);
        mockMvc.perform(get("/reports/ageing-report-designation"));
        assertEquals(shown, rows.size()); // a later report, with a row more, leaves this one's rows as they are
        // Reduces each of that engineer's rows to "days:count" in report order, so both the bands
        // and their order are compared.
        final List<String> prakash = rows.stream().filter(r -> r.getEmpName().equals("Prakash Engineer"))
                .map(r -> r.getPendingDays() + ":" + r.getPendingCount()).collect(Collectors.toList());
        assertEquals(List.of("7:1", "3:1"), prakash);
    }

    @Test
    void demandReportAppliesOnlyTheGivenFilters() throws Exception {
        // Both connections are in block 5 and differ in the fourth argument, which the usagetype
        // filter matches against.
        addConnection(90011, "T-DEM-1", 5, 1, "ACTIVE", null);
        addConnection(90012, "T-DEM-2", 5, 2, "ACTIVE", null);
        // 300 demanded with 100 collected gives T-DEM-1 a balance of 200.
        addDemand(90011, 90011, 1019, 300, 100);
        addDemand(90012, 90012, 1019, 500, 0);
        mockMvc.perform(get("/report/demandReport")).andExpect(view().name("demand-form"))
                .andExpect(model().attribute("blocks", hasSize(2)));
        // An empty connectionType is sent to show that a blank filter does not narrow the result.
        mockMvc.perform(get("/report/demandReport/result").param("block", "5").param("usagetype", "1")
                .param("connectionType", "").param("fromDate", "01/07/2028").param("toDate", "30/09/2028"))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].slNo").value(1))
                .andExpect(jsonPath("$.data[0].hscNo").value("T-DEM-1"))
                .andExpect(jsonPath("$.data[0].balance").value(200.0));
        // Without usage type and end date both connections come back, with serial numbers running
        // 1 and 2.
        mockMvc.perform(get("/report/demandReport/result").param("block", "5").param("fromDate", "01/07/2028"))
                .andExpect(jsonPath("$.data", hasSize(2))).andExpect(jsonPath("$.data[1].slNo").value(2));
        // Both connections are ACTIVE, so the INACTIVE filter leaves none.
        mockMvc.perform(get("/report/demandReport/result").param("block", "5").param("status", "INACTIVE"))
                .andExpect(jsonPath("$.data", hasSize(0)));
    }

    @Test
    void jePendencyCountsByApplicationTypeAndListsTheEngineersApplications() throws Exception {
        addState(90021, 3, 2);
        // A name with accents and Devanagari letters must come back unchanged in the JSON owner
        // name.
        jdbc.update("update eg_user set name = 'José Núñez प्रकाश' where id = 20");
        addConnection(90021, "T-JE-1", 4, 1, "INPROGRESS", 90021L);
        mockMvc.perform(get("/report/Pendency")).andExpect(view().name("jependency-form"));
        // The pending count depends on the application type: the seeded state counts as a new
        // connection and not as a title transfer.
        mockMvc.perform(get("/report/Pendency/result").param("applicationcode", "NEWCONNECTION"))
                .andExpect(jsonPath("$.data[?(@.jeName == 'Prakash Engineer')].pendingCount").value(1));
        mockMvc.perform(get("/report/Pendency/result").param("applicationcode", "TITLETRANSFER"))
                .andExpect(jsonPath("$.data[?(@.jeName == 'Prakash Engineer')].pendingCount").value(0));
        // The engineer's name, space included, is the path variable for both the detail page and
        // its data.
        mockMvc.perform(get("/report/Pendency/viewPendencyDetail/Prakash Engineer"))
                .andExpect(model().attribute("jeName", "Prakash Engineer"));
        mockMvc.perform(get("/report/Pendency/onloadByAjax/Prakash Engineer"))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].consumerCode").value("T-JE-1"))
                .andExpect(jsonPath("$.data[0].ownerName").value("José Núñez प्रकाश"));
    }

    @Test
    void duesAdjustmentIsCurrentLessPreviousWithinTheDates() throws Exception {
        // Three adjustments for one consumer. The Feb to Jun 2027 range below takes the first two.
        jdbc.update("insert into egwtr_dues_adjustment (id, consumer_code, adjustment_date, previous_dues, current_dues)"
                + " values (90031, 'T-DUE', '2027-03-01', 800, 500), (90032, 'T-DUE', '2027-05-01', 500, 650),"
                + " (90033, 'T-DUE', '2027-09-01', 650, 0)");
        mockMvc.perform(get("/reports/duesadjustmentsearch")).andExpect(view().name("duesAdjustment-form"));
        // The adjustment is current minus previous dues: 500 - 800 = -300 and 650 - 500 = 150.
        // Dates here are dd-MM-yyyy, unlike the demand report's dd/MM/yyyy.
        mockMvc.perform(get("/reports/duesadjustmentresult").param("consumerCode", "T-DUE")
                .param("fromDate", "01-02-2027").param("toDate", "30-06-2027"))
                .andExpect(jsonPath("$.data", hasSize(2))).andExpect(jsonPath("$.data[0].duesAdjustment").value(-300.0))
                .andExpect(jsonPath("$.data[1].duesAdjustment").value(150.0)).andExpect(jsonPath("$.data[1].slNo").value(2));
        // An unknown consumer with empty dates still answers 200 with an empty data array.
        mockMvc.perform(get("/reports/duesadjustmentresult").param("consumerCode", "T-NONE").param("fromDate", "")
                .param("toDate", "")).andExpect(status().isOk()).andExpect(jsonPath("$.data", hasSize(0)));
    }

    @Test
    void meteredRatesJsonHasTheAdaptorsFields() {
        // Rate 1 is present before the test adds anything.
        final WaterMeteredRates rate = entityManager.find(WaterMeteredRates.class, 1L);
        final String json = JsonUtils.toJSON(List.of(rate), WaterMeteredRates.class, WaterMeteredRatesJsonAdaptor.class);
        // Volumes are serialized as JSON numbers, while amounts are strings keeping their scale,
        // such as "100.00".
        assertEquals("[{\"usagetype\":\"Domestic\",\"fromvolume\":0,\"tovolume\":10000,\"fromeffectivedate\":\"01/01/2020\","
                + "\"toeffectivedate\":\"31/12/2099\",\"rateamount\":\"0.05\",\"minimumAmount\":\"100.00\",\"id\":1}]", json);
        // The usage type and the rate have no values beyond their ids and flags.
        jdbc.update("insert into egwtr_usage_type (id, active) values (90041, true)");
        jdbc.update("insert into egwtr_metered_rates (id, active, usage_type_id) values (90041, true, 90041)");
        // Each missing value becomes an empty string, even for the volumes, which are numbers when
        // present.
        assertEquals("[{\"usagetype\":\"\",\"fromvolume\":\"\",\"tovolume\":\"\",\"fromeffectivedate\":\"\",\"toeffectivedate\":\"\","
                + "\"rateamount\":\"\",\"minimumAmount\":\"\",\"id\":90041}]", JsonUtils.toJSON(List.of(entityManager.find(
                        WaterMeteredRates.class, 90041L)), WaterMeteredRates.class, WaterMeteredRatesJsonAdaptor.class));
    }
}
