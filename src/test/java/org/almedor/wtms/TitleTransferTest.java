/*
 * Integration tests of change of title for water, sewerage and linked (integrated) connections.
 * The helpers seed connections whose demands and bills sit in the installment covering a date some
 * months back. apply() builds the multipart application form on one shared MockHttpSession, so an
 * error stored on a failed submission can be read back by a later GET with the same session. After
 * a submission the tests check the old owner's current demand, which becomes the elapsed share of
 * the current quarter (share()) plus unpaid arrears. They also check the workflow state, the fee
 * bill and the documents, and that a failing sewerage step leaves the water demand as it was.
 */
package org.almedor.wtms;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

class TitleTransferTest extends WtmsTestBase {

    /**
     * Base path; each endpoint is appended to it, so it keeps its trailing slash.
     */
    private static final String URL = "/search/changeoftitlesearch/";
    /**
     * Form field paths for the new owner's name on the first owner entry of each kind of
     * connection.
     */
    private static final String WATER_OWNER = "connectionDetails.connection.waterConnectionOwnerInfo[0].owner.name";
    private static final String SEWERAGE_OWNER = "connectionDetails.connection.sewerageConnectionOwnerInfo[0].owner.name";

    @Autowired
    private EntityManager entityManager;

    /** The user's session, in which the form keeps its error for the next page. */
    private final MockHttpSession session = new MockHttpSession();

    /**
     * queryForObject fails unless exactly one installment of the module covers the date. Three
     * months back always lands in the previous quarter and six months back two quarters back,
     * since shifting by whole months moves the month index by that many.
     */
    private long quarter(final int module, final int monthsAgo) {
        return jdbc.queryForObject("select id from eg_installment_master where module_id = ?"
                + " and (current_date - make_interval(months => ?))::date between from_date and to_date", Long.class,
                module, monthsAgo);
    }

    /** A water connection with its demand of the quarter the months ago, its bill, and its sewerage number. */
    private void addWater(final long id, final String code, final String sewerageNumber, final int monthsAgo) {
        addConnection(id, code, 4, 1, "ACTIVE", null);
        // A 300 demand with 100 collected, so 200 is carried as arrears when the demand is redone.
        addDemand(id, id, quarter(1, monthsAgo), 300, 100);
        // A non-null sewerage number links the water connection to a sewerage connection for
        // integrated transfers.
        jdbc.update("update egwtr_connection set sewerage_identifier = ? where id = ?", sewerageNumber, id);
        // A non-cancelled bill on that demand, which the integrated transfer requires for the
        // previous quarter.
        jdbc.update("insert into eg_bill (id, consumer_id, bill_type, eg_demand_id, is_cancelled) values (?, ?, 'MANUAL', ?,"
                + " false)", id, code, id);
    }

    /** A sewerage connection of two closets with its demands (of the quarters the months ago) and their bills. */
    private void addSewerage(final long id, final String number, final String waterCode, final int... monthsAgo) {
        // Executed 400 days before today.
        jdbc.update("insert into egswtax_connection (id, shsc_number, address, legacy, execution_date, status) values (?, ?,"
                + " 'Test Street', false, current_date - 400, 'ACTIVE')", id, number);
        // Owned by user 20.
        jdbc.update("insert into egswtax_connection_owner_info (id, connection_id, owner_id) values (?, ?, 20)", id, id);
        jdbc.update("insert into egswtax_connectiondetail (id, billing_type, no_of_closets_residential, is_exempted,"
                + " water_identifier) values (?, 'STANDARD', 2, false, ?)", id, waterCode);
        jdbc.update("insert into egswtax_applicationdetails (id, connection_id, connection_detail_id, application_number,"
                + " application_type_id, active) values (?, ?, ?, ?, 50001, true)", id, id, id, "SWAPP-" + number);
        // The i-th quarter uses ids id + i for its demand, detail, link and bill, so a caller
        // passing two quarters also occupies id + 1.
        for (int i = 0; i < monthsAgo.length; i++) {
            final long quarter = quarter(2, monthsAgo[i]);
            jdbc.update("insert into eg_demand (id, eg_installment_master_id, is_history, base_demand, amt_collected)"
                    + " values (?, ?, 'N', 300, 0)", id + i, quarter);
            // The reason id is derived from the installment id: installment 1019 gives 5000 + 19 =
            // 5019.
            jdbc.update("insert into eg_demand_details (id, id_demand, eg_demand_reason_id, amount, amt_collected,"
                    + " amt_rebate) values (?, ?, ?, 300, 0, 0)", id + i, id + i, 5000 + quarter % 1000);
            jdbc.update("insert into egswtax_demand_connection (id, demand_id, application_details_id) values (?, ?, ?)",
                    id + i, id + i, id);
            jdbc.update("insert into eg_bill (id, consumer_id, bill_type, eg_demand_id, is_cancelled) values (?, ?,"
                    + " 'MANUAL', ?, false)", id + i, number, id + i);
        }
    }

    private MockMultipartHttpServletRequestBuilder apply(final String path, final String ownerField) {
        // The empty "files" part and the shared session are on every application. The new owner,
        // today's date, a 500 title fee and a 100 other fee, and a Submit with no approver make
        // the minimal valid submission.
        return (MockMultipartHttpServletRequestBuilder) multipart(URL + "changeoftitle-create/" + path)
                .file(new MockMultipartFile("files", new byte[0])).session(session).param(ownerField, "Neha Verma")
                .param("applicationDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date()))
                .param("titletransferfee", "500").param("otherfee", "100").param("workFlowAction", "Submit")
                .param("approvalPosition", "");
    }

    private String applicationNumber(final String redirect, final int index) {
        // The application numbers follow the first '=' separated by commas. For
        // "...?pathVars=WT1,x,y,z,w,integrated", index 0 is "WT1" and index 5 is "integrated".
        return redirect.substring(redirect.indexOf('=') + 1).split(",")[index];
    }

    private BigDecimal share(final int charge) {
        // Prorates a charge over the current water quarter by the days already elapsed. With 45
        // days past the start of a 92-day quarter, 300 gives round(300 * 45 / 92.0, 2) = 146.74.
        return jdbc.queryForObject("select round(? * (current_date - from_date) / (to_date - from_date + 1.0), 2) from"
                + " eg_installment_master where module_id = 1 and current_date between from_date and to_date",
                BigDecimal.class, charge);
    }

    private BigDecimal currentDemand(final String link, final String column, final long detailsId) {
        // Flushes pending JPA changes so this plain JDBC query sees them in the same transaction.
        entityManager.flush();
        // Only one non-history demand may be linked to the details, or queryForObject fails.
        return jdbc.queryForObject("select d.base_demand from eg_demand d join " + link + " l on l.demand_id = d.id where l."
                + column + " = ? and d.is_history = 'N'", BigDecimal.class, detailsId);
    }

    @Test
    void searchFindsWaterSewerageAndLinkedConnections() throws Exception {
        mockMvc.perform(get(URL)).andExpect(view().name("search-commonFormforchangeofname"));
        // For the user "collector" the search page resolves to the view named "No Data Found".
        mockMvc.perform(get(URL).param("user", "collector")).andExpect(view().name("No Data Found"));
        // A water search by consumer code also returns its linked sewerage identifier.
        mockMvc.perform(post(URL).param("consumerCode", "WC1003").param("applicantName", "").param("sewerageConsumerCode", "")
                .param("mobileNumber", "").param("isWaterChecked", "true").param("isSewerageChecked", "false")
                .param("isIntegratedChecked", "false")).andExpect(jsonPath("$.data[0].sewerageIdentifier").value("SW2001"));
        mockMvc.perform(post(URL).param("consumerCode", "").param("applicantName", "sita").param("sewerageConsumerCode", "")
                .param("mobileNumber", "").param("isWaterChecked", "false").param("isSewerageChecked", "true")
                .param("isIntegratedChecked", "false")).andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].shscNumber").value("SW2002"));
        mockMvc.perform(post(URL).param("consumerCode", "WC1003").param("applicantName", "")
                .param("sewerageConsumerCode", "SW2001").param("mobileNumber", "").param("isWaterChecked", "false")
                .param("isSewerageChecked", "false").param("isIntegratedChecked", "true"))
                .andExpect(jsonPath("$.data[0].consumerCode").value("WC1003"));
        // With every field empty, the integrated search returns only the one linked pair in the
        // seed data.
        mockMvc.perform(post(URL).param("consumerCode", "").param("applicantName", "").param("sewerageConsumerCode", "")
                .param("mobileNumber", "").param("isWaterChecked", "false").param("isSewerageChecked", "false")
                .param("isIntegratedChecked", "true")).andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].consumerCode").value("WC1003"));
    }

    @Test
    void checksAnswerTheirNumbers() throws Exception {
        // Each check answers a bare number as its response body; the map pairs each path with that
        // expected body.
        final Map<String, String> answers = Map.of("viewdetailsByAjax/WC1003,SW2001", "0",
                "viewdetailsByAjax/WC1001,SW2002", "1", "viewintegrationdetailsByAjax/WC1003,SW2001", "0",
                "viewexecutiondetailsByAjax/SW2001,,sewerage", "0", "viewconnectionalreadyappliedByAjax/WC1003,SW2001,integrated",
                "1", "viewconnectionalreadyappliedByAjax/SW2002,,sewerage", "1", "viewconnectionalreadyappliedCCTForAjax/WC1003",
                "1", "viewmeterserialnumberForAjax/MTR-1002", "0", "viewmeterserialnumberForAjax/NEW-1", "1",
                "viewstatusofapplicationByAjax/WC1003,SW2001,integrated", "3");
        // Map.of gives no fixed order, so each check must hold on its own.
        for (final Map.Entry<String, String> answer : answers.entrySet())
            mockMvc.perform(get(URL + answer.getKey())).andExpect(content().string(answer.getValue()));
        mockMvc.perform(get(URL + "viewdetails/WC1003,SW2001,integrated")).andExpect(view().name("search-changeoftitle-viewdetails"))
                .andExpect(model().attributeExists("waterConnectionDetails", "sewerageApplicationDetails"));
        // A clerk opening a new form is offered Submit only, with a single approver position.
        mockMvc.perform(get(URL + "changeoftitle-newform/WC1001,,water").param("user", "clerk"))
                .andExpect(view().name("changeoftitle-newform")).andExpect(model().attribute("validActionList", List.of("Submit")))
                .andExpect(model().attribute("approverPositions", hasSize(1)));
    }

    @Test
    void waterTransferChargesTheOldOwnerStartsTheWorkflowAndBillsTheFee() throws Exception {
        // Demand in the previous quarter, no linked sewerage number.
        addWater(95001, "T-TT-1", null, 3);
        // Attaches one document under document name 1 and submits as the clerk.
        final String redirect = mockMvc.perform(apply("T-TT-1,,water", WATER_OWNER)
                .file(new MockMultipartFile("connectionDetails.applicationDocs[0].files", "deed.pdf", "application/pdf",
                        "deed".getBytes())).param("connectionDetails.applicationDocs[0].documentNames.id", "1")
                .param("user", "clerk"))
                .andReturn().getResponse().getRedirectedUrl();
        final String number = applicationNumber(redirect, 0);
        // The old owner's demand becomes the elapsed share of 300 plus the 200 unpaid; for the
        // example in share() that is 146.74 + 200 = 346.74.
        assertEquals(share(300).add(new BigDecimal("200.00")), currentDemand("egwtr_demand_connection",
                "water_connection_details_id", 95001));
        // Creation and receipt timestamps on the transfer, and both timestamps on the new
        // connection details, fall on today.
        assertEquals(true, jdbc.queryForObject("select t.created_date::date = current_date and t.receiptdate::date ="
                + " current_date and d.created_date::date = current_date and d.last_modified_date::date = current_date"
                + " from egwtr_title_transfer t join egwtr_connectiondetails d on d.id = t.connection_details_id"
                + " where t.application_number = ?", Boolean.class, number));
        // Submitting puts the transfer into the workflow owned by position 1, with status
        // SUBMITTED, and marks the connection INPROGRESS.
        assertEquals(Map.of("value", "Submitted", "owner_position_id", 1L, "code", "SUBMITTED", "connection_status",
                "INPROGRESS"), jdbc.queryForMap("select s.value, s.owner_position_id, st.code, d.connection_status from"
                + " egwtr_title_transfer t join eg_wf_states s on s.id = t.state_id join egw_status st on st.id = t.status_id"
                + " join egwtr_connectiondetails d on d.id = t.connection_details_id where t.application_number = ?", number));
        // The success page reads the application numbers from pathVars and lists the one uploaded
        // document.
        mockMvc.perform(get(URL + "application-success-titletransfer").param("pathVars", redirect.split("=")[1]))
                .andExpect(view().name("search/changeoftitlesearch/application-success-titletransfer"))
                .andExpect(model().attribute("applicationDocList", hasSize(1)));
        mockMvc.perform(get(URL + "generatebilltitletransfer/" + number))
                .andExpect(redirectedUrl("/search/changeoftitlesearch/collecttax-view?applicationCode=" + number));
        // The fee details are the two fees entered in apply(); the parent's due is their sum, 500
        // + 100 = 600.
        mockMvc.perform(get(URL + "collecttax-view").param("applicationCode", number))
                .andExpect(view().name("application/collecttitletransferfee-view")).andExpect(model().attribute("feeDetails",
                        Map.of("Title Transfer Fee", new BigDecimal("500"), "Additional Fee For Title Transfer",
                                new BigDecimal("100")))).andExpect(model().attribute("waterTaxDueforParent",
                                        new BigDecimal("600")));
        // The posted bill goes to collection as XML carrying the title transfer fee reason.
        mockMvc.perform(post(URL + "generatebilltitletransfer/" + number).param("applicationTypeCode", "TITLETRANSFER"))
                .andExpect(view().name("collecttax-redirection"))
                .andExpect(model().attribute("collectxml", containsString("<reason>TITLETRANSFERFEE</reason>")));
        // A second application on the same connection goes back to the new form.
        mockMvc.perform(apply("T-TT-1,,water", WATER_OWNER))
                .andExpect(redirectedUrl("/search/changeoftitlesearch/changeoftitle-newform/T-TT-1,,water"));
        // Without the session, the stored error does not reach the form.
        mockMvc.perform(get(URL + "changeoftitle-newform/T-TT-1,,water")).andExpect(model().attribute("errorMessage", nullValue()));
        // With the applicant's session the error set by the failed submission is shown.
        mockMvc.perform(get(URL + "changeoftitle-newform/T-TT-1,,water").session(session))
                .andExpect(model().attribute("errorMessage", "Application is already in progress!!"));
    }

    @Test
    void theDemandFunctionsErrorGoesBackToTheFormButExemptionDoesNot() throws Exception {
        // The demand is six months old, so it is not of the previous quarter and the demand
        // function raises.
        addWater(95011, "T-TT-11", null, 6);
        mockMvc.perform(apply("T-TT-11,,water", WATER_OWNER))
                .andExpect(redirectedUrl("/search/changeoftitlesearch/changeoftitle-newform/T-TT-11,,water"));
        mockMvc.perform(get(URL + "changeoftitle-newform/T-TT-11,,water").session(session))
                .andExpect(model().attribute("errorMessage", containsString("not of the previous quarter")));
        // With the connection exempted, the same submission succeeds despite the stale demand.
        jdbc.update("update egwtr_connectiondetails set is_exempted = true where id = 95011");
        mockMvc.perform(apply("T-TT-11,,water", WATER_OWNER))
                .andExpect(redirectedUrlPattern(URL + "application-success-titletransfer*"));
    }

    @Test
    void sewerageTransferChargesTheOldOwnerAndKeepsTheDocuments() throws Exception {
        // Demand in the previous quarter, nothing collected.
        addSewerage(95021, "T-SW-21", null, 3);
        // Sewerage documents are keyed by document type, here 50001, unlike water's document name
        // id.
        final String redirect = mockMvc.perform(apply("T-SW-21,,sewerage", SEWERAGE_OWNER)
                .file(new MockMultipartFile("connectionDetails.appDetailsDocument[0].files", "deed.pdf", "application/pdf",
                        "deed".getBytes())).param("connectionDetails.appDetailsDocument[0].documentTypeMaster.id", "50001"))
                .andReturn().getResponse().getRedirectedUrl();
        // The elapsed share of 300, using the water quarter's dates, plus all 300 unpaid.
        assertEquals(share(300).add(new BigDecimal("300.00")), currentDemand("egswtax_demand_connection",
                "application_details_id", 95021));
        // The receipt number given to the sewerage transfer contains "SW/EST/".
        mockMvc.perform(get(URL + "application-success-titletransfer").param("pathVars", redirect.split("=")[1]))
                .andExpect(model().attribute("sewerageApplicationDetailsTitleTransfer", hasProperty(
                        "receiptnumber", containsString("SW/EST/")))).andExpect(model().attribute("applicationDocList", hasSize(1)));
        // A child application of 95021 holds the transfer: submitted, not yet active, with Neha
        // Verma as transferer, and a demand equal to the 500 + 100 fees.
        assertEquals(List.of(Map.of("code", "SUBMITTED", "active", false, "owner", "Neha Verma", "fee", new BigDecimal("600.00"))),
                jdbc.queryForList("select st.code, a.active, u.name owner, d.base_demand fee from egswtax_title_transfer t"
                        + " join egswtax_applicationdetails a on a.id = t.connection_details_id join egw_status st on"
                        + " st.id = a.status_id join eg_user u on u.id = t.transferer_id join egswtax_demand_connection l on"
                        + " l.application_details_id = a.id join eg_demand d on d.id = l.demand_id where a.parent_id = 95021"));

        addSewerage(95025, "T-SW-25", null, 3);
        // Removes the bill of the only demand, so the previous quarter has no bill.
        jdbc.update("delete from eg_bill where id = 95025");
        mockMvc.perform(apply("T-SW-25,,sewerage", SEWERAGE_OWNER));
        // Without that bill the old owner's demand stays at its seeded 300.
        assertEquals(new BigDecimal("300.00"), currentDemand("egswtax_demand_connection", "application_details_id", 95025));
    }

    @Test
    void integratedTransferNeedsLastQuartersBillsAndUndoesTheWaterDemandWhenTheSewerageOneFails() throws Exception {
        addWater(95031, "T-TT-31", "T-SW-31", 3);
        addSewerage(95032, "T-SW-31", "T-TT-31", 3);
        // The linked pair passes the integration check with an answer of 0.
        mockMvc.perform(get(URL + "viewintegrationdetailsByAjax/T-TT-31,T-SW-31")).andExpect(content().string("0"));
        // Both connection numbers are sent, along with a separate water title transfer fee of 700.
        final String redirect = mockMvc.perform(apply("T-TT-31,T-SW-31,integrated", SEWERAGE_OWNER)
                .param("connectionDetails.connection.consumerCode", "T-TT-31")
                .param("connectionDetails.connection.shscNumber", "T-SW-31").param("watertitletransferfee", "700"))
                .andReturn().getResponse().getRedirectedUrl();
        assertEquals("integrated", applicationNumber(redirect, 5));
        // The water side charges the old owner just as a water-only transfer does.
        assertEquals(share(300).add(new BigDecimal("200.00")), currentDemand("egwtr_demand_connection",
                "water_connection_details_id", 95031));
        // The new water demand of the application equals the 700 water fee plus the 100 other fee.
        assertEquals(new BigDecimal("800.00"), jdbc.queryForObject("select d.base_demand from egwtr_title_transfer t join"
                + " egwtr_demand_connection l on l.water_connection_details_id = t.connection_details_id join eg_demand d on"
                + " d.id = l.demand_id where t.application_number = ?", BigDecimal.class, applicationNumber(redirect, 0)));

        addWater(95041, "T-TT-41", "T-SW-41", 3);
        // The sewerage side also has a current demand six months back, which its demand step
        // rejects.
        addSewerage(95042, "T-SW-41", "T-TT-41", 3, 6);
        mockMvc.perform(apply("T-TT-41,T-SW-41,integrated", SEWERAGE_OWNER));
        mockMvc.perform(get(URL + "changeoftitle-newform/T-TT-41,T-SW-41,integrated").session(session))
                .andExpect(model().attribute("errorMessage", containsString("not of the previous quarter")));
        // The water demand stays at its seeded 300, so the water step's change is undone along
        // with the failed sewerage step.
        assertEquals(new BigDecimal("300.00"), currentDemand("egwtr_demand_connection", "water_connection_details_id",
                95041));

        // Removing the water bill makes the bill check fail. Its message appears even though the
        // old sewerage demand is still present, so bills are checked before the sewerage demand.
        jdbc.update("delete from eg_bill where id = 95041");
        mockMvc.perform(apply("T-TT-41,T-SW-41,integrated", SEWERAGE_OWNER));
        mockMvc.perform(get(URL + "changeoftitle-newform/T-TT-41,T-SW-41,integrated").session(session))
                .andExpect(model().attribute("errorMessage", "Bill is not generated for previous billing cycle "));
    }
}
