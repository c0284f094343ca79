/*
 * Integration tests of demand generation, exercised through the generate-demand form, the database
 * function that builds a connection's demand, and the batch job service. Each test seeds
 * connections and earlier demands, triggers generation, then reads the resulting demand rows back
 * as one string through demands() and compares it whole. A generated demand moves the previous
 * installment's demand to history and carries its unpaid balance as an arrears detail. charge()
 * calls the function directly inside a savepoint, so one test can collect several raised errors in
 * a row.
 */
package org.almedor.wtms;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.time.LocalDate;

import org.almedor.wtms.application.service.WaterChargeBatchJobDetailsService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

class DemandGenerationTest extends WtmsTestBase {

    @Autowired
    private WaterChargeBatchJobDetailsService jobService;

    /**
     * Connection type is fixed to "2", so only connections of that type pass the type check.
     * Callers add batchName when the request needs it.
     */
    private static MockHttpServletRequestBuilder generate(final String consumerNumber, final String billingCycle) {
        return post("/application/generatedemand").param("consumerNumber", consumerNumber).param("connectionType", "2")
                .param("billingCycle", billingCycle);
    }

    /** Each demand of the details, oldest first, as installment, is_history and its details' reason=amount. */
    private String demands(final long detailsId) {
        // string_agg orders entries by detail id. Each entry is the installment id with the
        // is_history flag appended directly, as in "1019Y 1019=300.00". PostgreSQL's string_agg
        // over no rows gives null, which is what a connection without demands returns.
        return jdbc.queryForObject("select string_agg(d.eg_installment_master_id || d.is_history || ' '"
                + " || dd.eg_demand_reason_id || '=' || dd.amount, ', ' order by dd.id) from eg_demand d"
                + " join egwtr_demand_connection dc on dc.demand_id = d.id join eg_demand_details dd on dd.id_demand = d.id"
                + " where dc.water_connection_details_id = ?", String.class, detailsId);
    }

    @Test
    void consumerDemandIsTheQuarterRatePlusTheUnpaidArrears() throws Exception {
        // The expected cycle's quarter is (month + 2) / 3 in integer division: May gives 7 / 3 =
        // 2, so Q2, and December gives 14 / 3 = 4, so Q4.
        final LocalDate today = LocalDate.now();
        mockMvc.perform(get("/application/generatedemand")).andExpect(view().name("waterdemand-generate"))
                .andExpect(model().attribute("batchNames", hasItem("BATCH-1"))).andExpect(model().attribute(
                        "currBillingCycle", hasProperty("description", is(today.getYear() + "-Q" + (today.getMonthValue() + 2) / 3))));
        addConnection(93001, "T-GEN-1", 4, 1, "ACTIVE", null);
        // Previous-installment demand of 300 with 100 already collected, which leaves 200 unpaid.
        addDemand(93001, 93001, 1019, 300, 100);
        // An empty batchName makes the request generate for a single consumer rather than queue a
        // batch.
        mockMvc.perform(generate("T-GEN-1", "2028-Q4").param("batchName", "")).andExpect(view().name("waterdemand-generate-success"))
                .andExpect(model().attribute("message", "Demand generated for consumer number T-GEN-1."));
        // The 1019 demand goes to history. The new 1020 demand has the quarter's 300 under reason
        // 1020 and the unpaid 300 - 100 = 200 under reason 1019.
        assertEquals("1019Y 1019=300.00, 1020N 1020=300.00, 1020N 1019=200.00", demands(93001));
    }

    @Test
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    void checksAndFunctionErrorsComeBackOnTheForm() throws Exception {
        // WC1001 has no demand for the installment before 2030-Q4. The function's message comes
        // back on the form verbatim, with its leading space and trailing newline and spaces.
        mockMvc.perform(generate("WC1001", "2030-Q4")).andExpect(view().name("waterdemand-generate"))
                .andExpect(model().attribute("errorMessage", is(" Connection WC1001 has no demand for the previous installment\n  ")));
        mockMvc.perform(generate("T-NONE", "2028-Q4"))
                .andExpect(model().attribute("errorMessage", "Invalid Consumer Number"));
        // With an empty billing cycle the form is shown again, with its list of cycles filled in
        // again.
        mockMvc.perform(generate("WC1001", "")).andExpect(view().name("waterdemand-generate"))
                .andExpect(model().attributeExists("billingCycles"));
    }

    /** The base demand the function makes for T-MTR, or the error it raises. */
    private String charge(final long connectionType, final long installmentId) {
        // In PostgreSQL a failed statement aborts the whole transaction. Rolling back to this
        // savepoint undoes only the failed call, so later calls and assertions can still run.
        jdbc.execute("savepoint charge");
        try {
            // The previous installment is passed as installmentId - 1, so the installment ids must
            // be consecutive. The call returns the new demand's id.
            final Long id = jdbc.queryForObject("select wtms_demand_generation_for_consumer_code(?, 'T-MTR', 93002, ?, ?, 0)",
                    Long.class, connectionType, installmentId, installmentId - 1);
            return jdbc.queryForObject("select base_demand from eg_demand where id = ?", String.class, id);
        } catch (final DataAccessException e) {
            jdbc.execute("rollback to savepoint charge");
            // The most specific cause carries the text the function raised, which callers match
            // with containsString.
            return e.getMostSpecificCause().getMessage();
        }
    }

    @Test
    void meteredChargeIsTheSlabRateNeverBelowItsMinimumAndTheRulesRaiseErrors() {
        addConnection(93002, "T-MTR", 4, 1, "ACTIVE", null);
        // Type 1 is the metered type that charge(1, ...) expects; charge(2, ...) then fails the
        // type check.
        jdbc.update("update egwtr_connectiondetails set connection_type_id = 1 where id = 93002");
        jdbc.update("insert into egwtr_meter_details (id, water_connection_details_id, initial_reading, active)"
                + " values (93002, 93002, 100, true)");
        // Readings of 1000, 12100 and 12500 on three dates, against an initial reading of 100.
        jdbc.update("insert into egwtr_meter_connection_details (id, water_connection_details_id, current_reading,"
                + " current_reading_date) values (93002, 93002, 1000, '2028-10-15'), (93003, 93002, 12100, '2028-12-01'),"
                + " (93004, 93002, 12500, '2029-02-01')");
        // A zero demand at 1019 gives the first charged installment, 1020, its
        // previous-installment demand.
        addDemand(93002, 93002, 1019, 0, 0);
        assertEquals("960.00", charge(1, 1020)); // 12000 units from the initial reading, at the second slab's 0.08
        // 12500 - 12100 = 400 units. Their slab charge falls below the 100 minimum, and the unpaid
        // 960 of 1020 is added as arrears: 100 + 960 = 1060.
        assertEquals("1060.00", charge(1, 1021)); // 400 units: the minimum 100, with 960 of arrears
        // Installment 1022 has no reading in its period, so the function raises instead of
        // charging.
        assertThat(charge(1, 1022), containsString("Connection T-MTR has no meter reading for 2029-Q2"));
        assertThat(charge(1, 1021), containsString("Demand of T-MTR for 2029-Q1 already exists"));
        // Puts 1021 back to history and makes 1020 current again, as if 1021 had never been
        // generated.
        jdbc.update("update eg_demand set is_history = case eg_installment_master_id when 1021 then 'Y' when 1020 then 'N'"
                + " else is_history end where id in (select demand_id from egwtr_demand_connection where water_connection_details_id = 93002)");
        assertEquals("1060.00", charge(1, 1021)); // a demand put back to history does not block its installment
        // Type 2 differs from the type 1 set on the connection above.
        assertThat(charge(2, 1022), containsString("is not of the selected connection type"));
        jdbc.update("update egwtr_connectiondetails set is_exempted = true where id = 93002");
        // Installment 1022 has no reading, yet the exemption error is what comes back, so
        // exemption is checked before the reading.
        assertThat(charge(1, 1022), containsString("Connection T-MTR is exempted"));
    }

    @Test
    void batchIsQueuedOnceThenRunForEachConnectionOfItsBoundaries() throws Exception {
        // One boundary serves both as the batch's Block and as the block the two connections are
        // added under.
        jdbc.update("insert into eg_boundary (id, name, boundary_type, hierarchy_type, active)"
                + " values (93011, 'T-Block', 'Block', 'REVENUE', true)");
        jdbc.update("insert into egwtr_billgeneration (id, batchname, boundarytype, boundary_id) values (93011, 'T-BATCH', 'Block', 93011)");
        // T-BAT-1 has no earlier demand, so it cannot get one for 2028-Q4.
        addConnection(93011, "T-BAT-1", 93011, 1, "ACTIVE", null);
        addConnection(93012, "T-BAT-2", 93011, 1, "ACTIVE", null);
        addDemand(93012, 93012, 1019, 300, 0);
        // The first request only queues a job; nothing is generated until the jobs are run.
        mockMvc.perform(post("/application/generatedemand").param("batchName", "T-BATCH").param("billingCycle", "2028-Q4"))
                .andExpect(view().name("waterdemand-generate-success")).andExpect(model().attribute("message",
                        "Demand generation for 2028-Q4 of batch T-BATCH is queued; it runs within a minute."));
        // An identical second request finds the active job and does not queue another.
        mockMvc.perform(post("/application/generatedemand").param("batchName", "T-BATCH").param("billingCycle", "2028-Q4"))
                .andExpect(model().attribute("message", "Demand generation for 2028-Q4 of batch T-BATCH is already queued."));
        // Runs the queued jobs synchronously, so the test does not wait for the scheduled run.
        jobService.runActiveDemandJobs();
        // No demand is made for T-BAT-1, while T-BAT-2 of the same batch still gets one.
        assertNull(demands(93011));
        // Nothing was collected on 1019, so the full 300 is carried as arrears.
        assertEquals("1019Y 1019=300.00, 1020N 1020=300.00, 1020N 1019=300.00", demands(93012));
        // 2028-Q4 is installment 1020. After the run the job is no longer active, which would let
        // the batch be queued again.
        assertNull(jobService.findActiveJobDetailsByInstallmentBatchNameAndJobType(1020L, "T-BATCH", "Block", "DEMAND"));
    }
}
