package org.almedor.wtms;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs the whole program against the test database; each test's rows are rolled back after it.
 */
@SpringBootTest(properties = "db.name=${TEST_DB:wtms_test}")
@AutoConfigureMockMvc
@Transactional
public abstract class WtmsTestBase {

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /** Adds a water connection with its owner and details in force; ids from the given one up. */
    protected void addConnection(final long id, final String consumerCode, final long blockId, final long usageTypeId,
            final String status, final Long stateId) {
        jdbc.update("insert into egwtr_connection (id, consumer_code, address, block_id, locality_id) values (?, ?, 'Test Street', ?, 6)",
                id, consumerCode, blockId);
        jdbc.update("insert into egwtr_connection_owner_info (id, water_connection_id, owner_id) values (?, ?, 20)", id, id);
        jdbc.update("insert into egwtr_connectiondetails (id, connection_id, application_number, application_date,"
                + " application_type_id, connection_status, connection_type_id, usage_type_id, pipe_size_id, billing_type,"
                + " legacy, is_history, is_exempted, state_id) values (?, ?, ?, current_date, 1, ?, 2, ?, 1, 'STANDARD',"
                + " false, false, false, ?)", id, id, "APP-" + consumerCode, status, usageTypeId, stateId);
    }

    /** Adds a demand of the installment for the connection details, with one water-charges detail. */
    protected void addDemand(final long id, final long detailsId, final long installmentId, final int amount,
            final int collected) {
        jdbc.update("insert into eg_demand (id, eg_installment_master_id, is_history, base_demand, amt_collected)"
                + " values (?, ?, 'N', ?, ?)", id, installmentId, amount, collected);
        jdbc.update("insert into eg_demand_details (id, id_demand, eg_demand_reason_id, amount, amt_collected, amt_rebate)"
                + " values (?, ?, ?, ?, ?, 0)", id, id, 1000 + installmentId % 1000, amount, collected);
        jdbc.update("insert into egwtr_demand_connection (id, demand_id, water_connection_details_id) values (?, ?, ?)",
                id, id, detailsId);
    }

    /** Adds an open workflow state held by the position, last moved the given number of days ago. */
    protected void addState(final long id, final long positionId, final int daysAgo) {
        jdbc.update("insert into eg_wf_states (id, type, value, ended, owner_position_id, initiator_position_id,"
                + " last_modified_date) values (?, 'WaterConnectionDetails', 'Clerk Approved', false, ?, 1,"
                + " now() - make_interval(days => ?))", id, positionId, daysAgo);
    }
}
