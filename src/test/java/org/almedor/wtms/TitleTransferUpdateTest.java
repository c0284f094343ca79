/*
 * Drives a water connection title transfer through its update screen, acting as different users
 * over MockMvc. apply() seeds a connection and its last quarter's demand, submits the
 * change-of-title form as the clerk and returns the new application number. act() posts one
 * workflow action for a user and approval position. The tests then check the outcome in the
 * database through state() and value(). The base class rolls back each test's rows, which is why
 * fixed ids such as 97001 can be reused on every run.
 */
package org.almedor.wtms;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class TitleTransferUpdateTest extends WtmsTestBase {

    private static final String URL = "/application/updatetitletransfer/";
    /**
     * Tests append the application number and the comma-separated fields the success page
     * receives, so the expected redirect shows who the next owner is.
     */
    private static final String ACK = "/search/changeoftitlesearch/application-success-titletransfer?pathVars=";

    @Autowired
    private EntityManager entityManager;

    /** Applies as the clerk to transfer a new connection whose last quarter's demand of 300 has the amount paid. */
    private String apply(final long id, final String code, final boolean fromQuarterStart, final int paid) {
        // Creates the old owner's connection with no workflow state, so the title transfer is the
        // only application open on it.
        addConnection(id, code, 4, 1, "ACTIVE", null);
        // Picks the installment that contains the date three months back, which is the previous
        // quarter. The demand takes the connection's id, and paid against 300 sets the arrears:
        // 300 leaves none, 100 leaves 200.
        addDemand(id, id, jdbc.queryForObject("select id from eg_installment_master where module_id = 1 and"
                + " (current_date - interval '3 month')::date between from_date and to_date", Long.class), 300, paid);
        // The application date is either the first day of the current installment or today, chosen
        // by fromQuarterStart.
        final String redirect = perform(form("/search/changeoftitlesearch/changeoftitle-create/" + code + ",,water")
                .file(new MockMultipartFile("connectionDetails.applicationDocs[0].files", "deed.pdf", null, "d".getBytes()))
                .param("connectionDetails.applicationDocs[0].documentNames.id", "1")
                .param("connectionDetails.connection.waterConnectionOwnerInfo[0].owner.name", "Neha Verma")
                .param("applicationDate", jdbc.queryForObject("select to_char(" + (fromQuarterStart ? "from_date" : "current_date")
                        + ", 'dd/MM/yyyy') from eg_installment_master where module_id = 1 and current_date between"
                        + " from_date and to_date", String.class)).param("titletransferfee", "500").param("otherfee", "100")
                .param("workFlowAction", "Submit"), "clerk", "").andReturn().getResponse().getRedirectedUrl();
        // Takes the text after the first '=' and keeps its first comma field. For example,
        // "...?pathVars=N1,A,B" gives "N1".
        return redirect.substring(redirect.indexOf('=') + 1).split(",")[0];
    }

    private MockMultipartHttpServletRequestBuilder form(final String url) {
        // Every post is multipart and carries an empty "files" part.
        return multipart(url).file(new MockMultipartFile("files", new byte[0]));
    }

    private ResultActions perform(final MockHttpServletRequestBuilder request, final String user, final String position) {
        try {
            // The sign-in filter keeps "user" in the session, so later requests without it still
            // act as that user. An empty position means no next owner is named.
            return mockMvc.perform(request.param("user", user).param("approvalPosition", position));
        } catch (final Exception e) {
            // Rethrows as unchecked so the helpers can be called without declaring exceptions.
            throw new IllegalStateException(e);
        }
    }

    private ResultActions act(final String number, final String user, final String action, final String position) {
        return perform(form(URL + number).param("workFlowAction", action), user, position);
    }

    private String value(final String sql, final Object... args) {
        // Flushes first so the SQL also sees changes the entity manager holds but has not yet
        // written.
        entityManager.flush();
        return jdbc.queryForObject(sql, String.class, args);
    }

    /** The title transfer's state, owner position and status. */
    private String state(final String number) {
        // Joins state and status, giving text such as "Approved 1 SANCTIONED".
        return value("select s.value || ' ' || s.owner_position_id || ' ' || st.code from egwtr_title_transfer t join"
                + " eg_wf_states s on s.id = t.state_id join egw_status st on st.id = t.status_id where t.application_number"
                + " = ?", number);
    }

    @Test
    void anApplicationGoesThroughTheFeeTheEngineersAndApprovalToItsLetter() throws Exception {
        final String number = apply(97001, "T-UP-1", true, 300);
        // Before anything is paid, the clerk may pay the fee, forward or reject.
        mockMvc.perform(get(URL + number).param("user", "clerk")).andExpect(view().name("titletransferConnection-edit"))
                .andExpect(model().attribute("mode", "edit"))
                .andExpect(model().attribute("validActionList", List.of("Pay Title Transfer Fee", "Forward", "Reject")));
        act(number, "clerk", "Pay Title Transfer Fee", "").andExpect(redirectedUrl(
                "/search/changeoftitlesearch/generatebilltitletransfer/" + number));
        // This forward adds a second deed and the new owner's mobile number, and moves the
        // application to position 2.
        perform(form(URL + number).file(new MockMultipartFile("connectionDetails.applicationDocs[0].files", "deed2.pdf",
                null, "e".getBytes())).param("connectionDetails.connection.waterConnectionOwnerInfo[0].owner.mobileNumber",
                "9200000001").param("workFlowAction", "Forward"), "clerk", "2")
                .andExpect(redirectedUrl(ACK + number + ",Lakshmi Engineer,Clerk,Junior Engineer&checked=water"));
        act(number, "je", "Forward", "4");
        act(number, "approver", "Approve", "").andExpect(redirectedUrl(ACK + number
                + ",Suresh Clerk,Assistant Engineer,Clerk&checked=water"));
        assertEquals("Approved 1 SANCTIONED", state(number));
        // Checks the old details are inactive, in history, disposed on the application date, and
        // user 20 is inactive. It also checks the new details are active, sanctioned today, carry
        // the new mobile number and hold two documents.
        assertEquals("INACTIVE true true false / ACTIVE false SANCTIONED true 9200000001 2", value("select"
                + " o.connection_status || ' ' || o.is_history || ' ' || (o.disposal_date = t.application_date) || ' ' ||"
                + " u.active || ' / ' || n.connection_status || ' ' || n.is_history || ' ' || st.code || ' ' ||"
                + " (n.approval_date = current_date) || ' ' || nu.mobile_number || ' ' || (select count(*) from"
                + " egwtr_application_documents_support_docs s join egwtr_application_documents a on a.id ="
                + " s.application_documents_id where a.water_connection_details_id = n.id) from egwtr_title_transfer t"
                + " join egwtr_connectiondetails n on n.id = t.connection_details_id join egw_status st on st.id ="
                + " n.status_id join eg_user nu on nu.id = t.transferer_id, egwtr_connectiondetails o, eg_user u where"
                + " o.id = 97001 and u.id = 20 and t.approval_letter_id is not null and t.application_number = ?", number));

        // Viewing the letter moves the state to Sanctioned at position 2.
        act(number, "clerk", "View Approval Letter", "").andExpect(redirectedUrl("/application/approvalLetter/view/"
                + number));
        assertEquals("Sanctioned 2 SANCTIONED", state(number));
        final byte[] letter = mockMvc.perform(get("/application/approvalLetter/view/" + number))
                .andExpect(content().contentTypeCompatibleWith("application/pdf")).andReturn().getResponse().getContentAsByteArray();
        // The letter's first page must name the application, the consumer code, and both the
        // previous and the new owner.
        assertThat(new PdfTextExtractor(new PdfReader(letter)).getTextFromPage(1), allOf(
                containsString(number), containsString("T-UP-1"), containsString("Ravi Kumar"),
                containsString("Neha Verma")));
    }

    @Test
    void approvalWaitsForThePreviousOwnersArrears() throws Exception {
        // Only 100 of 300 is paid, so 200 in arrears blocks approval. The request redirects back
        // with an error and the state stays unchanged.
        final String number = apply(97011, "T-UP-11", true, 100);
        act(number, "approver", "Approve", "").andExpect(redirectedUrl(URL + number));
        mockMvc.perform(get(URL + number)).andExpect(model().attribute("errorMessage",
                containsString("Arrears of Previous owner is pending")));
        assertEquals("Submitted 1 SUBMITTED", state(number));
        // No approval letter exists yet, so the letter URL returns 404.
        mockMvc.perform(get("/application/approvalLetter/view/" + number)).andExpect(status().isNotFound());
    }

    @Test
    void theClerkCancelsUnlessTheQuartersDemandIsCollected() throws Exception {
        final String number = apply(97021, "T-UP-21", false, 100);
        // Clears the persistence context so the JDBC change below is read fresh rather than
        // overwritten by cached entities.
        entityManager.flush();
        entityManager.clear();
        // Marks as collected the demand that the application itself linked, meaning any demand
        // other than the seeded one.
        jdbc.update("update eg_demand_details set amt_collected = 10 where id_demand = (select demand_id from"
                + " egwtr_demand_connection where water_connection_details_id = 97021 and demand_id <> 97021)");
        act(number, "clerk", "Reject", "").andExpect(redirectedUrl(URL + number));
        mockMvc.perform(get(URL + number)).andExpect(model().attribute("errorMessage",
                containsString("Current Quarter has already been collected")));

        entityManager.clear();
        // Resets that collection to zero so the clerk's reject can go through as a cancellation.
        jdbc.update("update eg_demand_details set amt_collected = 0 where amt_collected = 10");
        act(number, "clerk", "Reject", "").andExpect(redirectedUrl(ACK + number + ",,,,,water&checked=water"));
        assertEquals("Cancelled 1 CANCELLED", state(number));
        // Expects the application's details to be inactive, the seeded demand to stay current
        // ('N') and the application's own demand to be put in history ('Y'), ordered by demand id.
        assertEquals("INACTIVE 97021 N, x Y", value("select d.connection_status || ' ' || string_agg(case when m.id ="
                + " 97021 then '97021' else 'x' end || ' ' || m.is_history, ', ' order by m.id) from egwtr_connectiondetails d,"
                + " egwtr_demand_connection l join eg_demand m on m.id = l.demand_id where d.application_number = ? and"
                + " l.water_connection_details_id = 97021 group by d.connection_status", number));
    }

    @Test
    void holdAndOthersRejectGoBackToTheClerk() throws Exception {
        final String number = apply(97031, "T-UP-31", false, 100);
        act(number, "clerk", "Forward", "2");
        // Hold returns the application to the clerk with status SUBMITTED.
        act(number, "je", "Hold", "").andExpect(redirectedUrl(ACK + number
                + ",Suresh Clerk,Junior Engineer,Clerk&checked=water"));
        assertEquals("Hold 1 SUBMITTED", state(number));
        act(number, "clerk", "Forward", "3");
        // A different engineer rejects, and the application again returns to the clerk.
        act(number, "je2", "Reject", "");
        assertEquals("Rejected 1 REJECTED", state(number));
        // Only the owning clerk gets edit mode; the engineer who rejected sees it read-only.
        mockMvc.perform(get(URL + number).param("user", "clerk")).andExpect(model().attribute("mode", "edit"));
        mockMvc.perform(get(URL + number).param("user", "je2")).andExpect(model().attribute("mode", "view"));
    }
}
