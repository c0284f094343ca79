/*
 * Integration tests for the connection type conversion endpoints, driven with MockMvc and checked
 * with SQL through the base class's jdbc template. Helpers build non-metered connections with a
 * demand some quarters back and optional bills. The tests then cover search, the check codes, a
 * conversion with its prorated charge, billing and the success page, an exempted connection, and a
 * refused conversion.
 */
package org.almedor.wtms;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

class ConnectionTypeConversionTest extends WtmsTestBase {

    private static final String BASE = "/application/conversionofconnectiontype";

    @Autowired
    private EntityManager entityManager;

    /** The user's session, in which the conversion form keeps its error for the next page. */
    private final MockHttpSession session = new MockHttpSession();

    /** The water installment id of the quarter the given number of quarters back from today. */
    private long quarterBack(final int quarters) {
        // Subtracts three months per quarter from today and picks the module 1 installment whose
        // range holds that date. For example, 0 gives the current quarter and 1 the quarter
        // holding the date three months ago. queryForObject needs exactly one such row.
        return jdbc.queryForObject("select id from eg_installment_master where module_id = 1 and (current_date"
                + " - make_interval(months => 3 * ?))::date between from_date and to_date", Long.class, quarters);
    }

    /** A non-metered connection of the application type and status, with a demand the given quarters back. */
    private void connection(final long id, final long applicationType, final String status, final int quartersBack,
            final String... billTypes) {
        // The consumer code is T-CTC- followed by the id. The same id serves as the connection,
        // its details row and its demand, and later queries rely on that.
        addConnection(id, "T-CTC-" + id, 4, 1, status, null);
        jdbc.update("update egwtr_connectiondetails set application_type_id = ? where id = ?", applicationType, id);
        // This demand of 300 is the figure that the prorated fee and the bill's water charges are
        // checked against later.
        addDemand(id, id, quarterBack(quartersBack), 300, 0);
        // Each bill type passed adds one uncancelled bill on that demand, so passing MANUAL and
        // INTEGRATED gives two bills.
        for (final String billType : billTypes)
            jdbc.update("insert into eg_bill (id, consumer_id, bill_type, eg_demand_id, is_cancelled)"
                    + " values (nextval('hibernate_sequence'), ?, ?, ?, false)", "T-CTC-" + id, billType, id);
    }

    private String check(final String consumerCode) throws Exception {
        return mockMvc.perform(get(BASE + "/checkConnectionType/" + consumerCode)).andReturn().getResponse()
                .getContentAsString();
    }

    @Test
    void searchFindsTheConnection() throws Exception {
        mockMvc.perform(get(BASE)).andExpect(view().name("search-waterformForConnectionTypeConversion"));
        // The search post mimics a DataTables request: draw is echoed back, and the consumer code
        // filter must yield exactly one row.
        mockMvc.perform(post(BASE).param("consumerCode", "WC1001").param("draw", "3").param("start", "0")
                .param("length", "10")).andExpect(jsonPath("$.draw").value(3))
                .andExpect(jsonPath("$.recordsTotal").value(1)).andExpect(jsonPath("$.data[0].consumerCode").value("WC1001"))
                .andExpect(jsonPath("$.data[0].applicantName").value("Ravi Kumar"));
        mockMvc.perform(get(BASE + "/viewdetails/WC1001")).andExpect(view().name("search-conversionconnectiontype-viewdetails"))
                .andExpect(model().attribute("connectionType", "Non Metered"));
    }

    @Test
    void checkAnswersEachCase() throws Exception {
        // Each connection varies the application type, the status, how many quarters back its
        // demand lies, its bills or its exemption. The map below fixes the code the check returns
        // for each.
        connection(94001, 1, "INPROGRESS", 1);
        connection(94002, 2, "INPROGRESS", 1);
        connection(94003, 1, "ACTIVE", 1);
        connection(94004, 1, "ACTIVE", 1, "MANUAL", "INTEGRATED");
        connection(94005, 1, "ACTIVE", 2, "MANUAL");
        connection(94006, 1, "ACTIVE", 2);
        jdbc.update("update egwtr_connectiondetails set is_exempted = true where id = 94006");
        connection(94007, 3, "ACTIVE", 1, "INTEGRATED");
        connection(94008, 3, "INPROGRESS", 1, "MANUAL");
        connection(94009, 1, "ACTIVE", 1, "INTEGRATED");
        // WC1002 is none of the connections built here. Map.of leaves the checking order
        // unspecified, and each failure message names the consumer code.
        final Map<String, String> expected = Map.of("WC1002", "0", "T-CTC-94001", "9", "T-CTC-94002", "8",
                "T-CTC-94003", "6", "T-CTC-94004", "6", "T-CTC-94005", "5", "T-CTC-94006", "2", "T-CTC-94007", "4",
                "T-CTC-94008", "1");
        for (final Map.Entry<String, String> entry : expected.entrySet())
            assertEquals(entry.getValue(), check(entry.getKey()), entry.getKey());
        // T-CTC-94009 differs from 94004 only in lacking the MANUAL bill, and it is checked on its
        // own.
        assertEquals("2", check("T-CTC-94009"));
    }

    private ResultActions convert(final String consumerCode, final String date) throws Exception {
        // Posts the form on the shared session with a fee of 500 and no additional fee. The
        // comments contain a comma and an ampersand, which exercise the encoding checked in the
        // redirect.
        return mockMvc.perform(post(BASE + "/newConversionConnection-create").session(session).param("waterConnectionDetails.connection.consumerCode",
                consumerCode).param("meterMake", "Aqua").param("meterSerialNumber", "M-94").param("initialReading", "5")
                .param("newapplicationdate", date).param("connectiontypeconversionfee", "500")
                .param("addconnectiontypeconversionfee", "0").param("connectionconversiontypecomments", "to metered, as asked & paid"));
    }

    /** Ten days into the current quarter. */
    private String tenDaysIn() {
        // Adds ten days to the end date of last quarter's installment, in the form's
        // day/month/year format, which lands ten days past that quarter's end.
        return jdbc.queryForObject("select to_char(to_date + 10, 'DD/MM/YYYY') from eg_installment_master where id = ?",
                String.class, quarterBack(1));
    }

    @Test
    void conversionChargesTheProratedDaysAndTheFeeThenBillsThem() throws Exception {
        connection(94101, 1, "ACTIVE", 1);
        mockMvc.perform(get(BASE + "/newform/T-CTC-94101")).andExpect(view().name("connectiontypeconversion-newform"));
        final String pathVars = "T-CTC-94101,500,to+metered%2C+as+asked+%26+paid,connectiontypeconversion";
        // pathVars joins the consumer code, the fee, the form-encoded comments and the collection
        // type with commas. The redirect encodes that whole string once more, so its plus and
        // percent signs appear escaped again.
        convert("T-CTC-94101", tenDaysIn()).andExpect(redirectedUrl(BASE + "/collecttax-view?pathVars="
                + URLEncoder.encode(pathVars, StandardCharsets.UTF_8)));
        entityManager.flush();
        final Map<String, Object> conversion = jdbc.queryForMap("select * from egwtr_connection_type_conversion c"
                + " join egwtr_connectiondetails d on d.id = c.connection_details_id where d.connection_id = 94101");
        final int quarterDays = jdbc.queryForObject("select to_date - from_date from eg_installment_master where id = ?",
                Integer.class, quarterBack(0));
        // The prorated charge is 300 times ten days over the current quarter's day span, in
        // integer arithmetic. With a span of 90 it is 3000 / 90 = 33, and intValue truncates the
        // stored fee the same way.
        assertEquals(300 * 10 / quarterDays, ((BigDecimal) conversion.get("otherfee")).intValue());
        assertEquals("CONNECTIONTYPECONVERSIONFEEPENDING", conversion.get("status"));
        assertTrue(conversion.get("receiptnumber").toString().startsWith("WT/EST/"));
        // The conversion leaves a new current details row that is in progress, has application
        // type 3, keeps connection type 1 and carries the form's meter serial. The old row is
        // marked as history.
        assertEquals(Map.of("connection_type_id", 1L, "connection_status", "INPROGRESS", "application_type_id", 3L,
                "meter_serial_number", "M-94"), jdbc.queryForMap("select d.connection_type_id, d.connection_status,"
                + " d.application_type_id, m.meter_serial_number from egwtr_connectiondetails d join egwtr_meter_details m"
                + " on m.water_connection_details_id = d.id where d.connection_id = 94101 and not d.is_history"));
        assertEquals(true, jdbc.queryForObject("select is_history from egwtr_connectiondetails where id = 94101", Boolean.class));

        // The collection page shows the 500 fee and 800.00 due: the 300 water demand plus the fee.
        // The same page reached by application code spells the connection type in capitals.
        mockMvc.perform(get(BASE + "/collecttax-view").param("pathVars", pathVars))
                .andExpect(view().name("collectconversionofconnectiontax-view")).andExpect(model().attribute("feeDetails", "500"))
                .andExpect(model().attribute("collectionType", "connectiontypeconversion"))
                .andExpect(model().attribute("waterTaxDueforParent", new BigDecimal("800.00")))
                .andExpect(model().attribute("billingType", "Standard")).andExpect(model().attribute("connectionType", "Metered"));
        mockMvc.perform(get(BASE + "/collecttax-view").param("applicationCode", "T-CTC-94101"))
                .andExpect(model().attribute("feeDetails", "500")).andExpect(model().attribute("connectionType", "METERED"));
        mockMvc.perform(get(BASE + "/generatebillCTC/T-CTC-94101"))
                .andExpect(redirectedUrl(BASE + "/collecttax-view?pathVars=T-CTC-94101"));

        final String xml = (String) mockMvc.perform(post(BASE + "/update-mobileemailctc/T-CTC-94101")
                .param("collectionType", "connectiontypeconversion").param("applicationCode", "T-CTC-94101")
                .param("applicationTypeCode", "CONNECTIONTYPECONVERSION")).andExpect(view().name("collecttax-redirection"))
                .andReturn().getModelAndView().getModel().get("collectxml");
        // Bill number and installments vary, so they are matched by pattern. There is one detail
        // per demand reason: water charges of 300 and the fee of 500.
        assertTrue(xml.matches("<bill><billNo>WT/BILL/\\d+</billNo><consumerCode>T-CTC-94101</consumerCode>"
                + "<serviceCode>CONNECTIONTYPECONVERSION</serviceCode><owner>Ravi Kumar</owner><billDetails>"
                + "<billDetail><reason>WATERCHARGES</reason><installment>\\d{4}-Q\\d</installment><amount>300.00</amount></billDetail>"
                + "<billDetail><reason>CONNECTIONTYPECONVERSIONFEE</reason><installment>\\d{4}-Q\\d</installment>"
                + "<amount>500.00</amount></billDetail></billDetails><totalAmount>800.00</totalAmount></bill>"), xml);
        mockMvc.perform(post(BASE + "/generatebillCTC/T-CTC-94101").param("applicationTypeCode", "CONNECTIONTYPECONVERSION"))
                .andExpect(model().attribute("collectxml", containsString("<totalAmount>800.00</totalAmount>")));
        entityManager.flush();
        // Two MANUAL bills of 800 are expected, matching the two bill-generating posts above.
        assertEquals(2, jdbc.queryForObject("select count(*) from eg_bill where consumer_id = 'T-CTC-94101'"
                + " and bill_type = 'MANUAL' and total_amount = 800", Integer.class));

        mockMvc.perform(get(BASE + "/application-success-connectiontypeconversion").param("applicationCode", "T-CTC-94101"))
                .andExpect(view().name("application-success-conversionofconnectiontype"))
                .andExpect(model().attribute("feeDetails", "500"));
    }

    @Test
    void anExemptedConnectionsNewDemandHoldsOnlyTheFee() throws Exception {
        connection(94301, 1, "ACTIVE", 1);
        jdbc.update("update egwtr_connectiondetails set is_exempted = true where id = 94301");
        convert("T-CTC-94301", tenDaysIn());
        entityManager.flush();
        // For an exempted connection, the new demand must hold the conversion fee as its only
        // detail, with no prorated water charge.
        assertEquals(List.of("CONNECTIONTYPECONVERSIONFEE=500.00"), jdbc.queryForList("select m.code || '=' || dd.amount"
                + " from egwtr_connectiondetails d join egwtr_demand_connection l on l.water_connection_details_id = d.id"
                + " join eg_demand_details dd on dd.id_demand = l.demand_id join eg_demand_reason r on r.id ="
                + " dd.eg_demand_reason_id join eg_demand_reason_master m on m.id = r.eg_demand_reason_master_id"
                + " where d.connection_id = 94301 and not d.is_history", String.class));
    }

    @Test
    void conversionWithoutLastQuartersDemandShowsTheFormAgain() throws Exception {
        // Only a demand two quarters back exists, so the previous quarter has none and the
        // conversion redirects back to the form.
        connection(94201, 1, "ACTIVE", 2);
        convert("T-CTC-94201", "01/01/2026").andExpect(redirectedUrl(BASE + "/newform/T-CTC-94201"));
        mockMvc.perform(get(BASE + "/newform/T-CTC-94201").session(session))
                .andExpect(model().attribute("errorMessage", "Please generate previous quarter water demand!!"));
        // A refused conversion creates no new details row.
        assertEquals(1, jdbc.queryForObject("select count(*) from egwtr_connectiondetails where connection_id = 94201",
                Integer.class));
    }
}
