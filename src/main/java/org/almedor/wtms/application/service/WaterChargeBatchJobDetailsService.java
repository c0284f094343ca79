/*
 * Records charge batch jobs and runs the pending demand jobs on a schedule. A job names an
 * installment, a batch and optionally a connection type. JOB_CONNECTIONS expands it through the
 * batch's boundaries into one argument row per active connection, and each row is passed to the
 * database function wtms_demand_generation_for_consumer_code. Each run handles all active DEMAND
 * jobs in id order within one transaction and marks each one inactive afterwards.
 */
package org.almedor.wtms.application.service;

import java.util.Map;

import org.almedor.wtms.application.entity.WaterChargeBatchJobDetails;
import org.almedor.wtms.application.repository.WaterChargeBatchJobDetailsRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class WaterChargeBatchJobDetailsService {

    private static final Logger LOGGER = LoggerFactory.getLogger(WaterChargeBatchJobDetailsService.class);

    /** The arguments of the demand function for each active connection within the boundaries of the job's batch. */
    private static final String JOB_CONNECTIONS = "select distinct cd.connection_type_id, c.consumer_code,"
            + " cd.id as details_id, j.installment_id, p.id as prev_id, j.id as job_id from egwtr_charge_batch_job_details j"
            + " join eg_installment_master i on i.id = j.installment_id"
            + " left join eg_installment_master p on p.module_id = i.module_id and p.to_date = i.from_date - 1"
            + " join egwtr_billgeneration b on b.batchname = j.batch_name"
            + " join egwtr_connection c on b.boundary_id in (c.zone_id, c.ward_id, c.block_id, c.locality_id)"
            + " join egwtr_connectiondetails cd on cd.connection_id = c.id and cd.connection_status = 'ACTIVE'"
            + " and not cd.is_history and cd.connection_type_id = coalesce(j.connection_type_id, cd.connection_type_id)"
            + " where j.id = ? order by c.consumer_code";

    @Autowired
    private WaterChargeBatchJobDetailsRepository waterChargeBatchJobDetailsRepository;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Null when no active job matches all four values; when several do, one is returned.
     */
    public WaterChargeBatchJobDetails findActiveJobDetailsByInstallmentBatchNameAndJobType(final Long installmentId,
            final String batchName, final String boundaryType, final String jobType) {
        return waterChargeBatchJobDetailsRepository.findFirstByInstallmentIdAndBatchNameAndBoundaryTypeAndJobTypeAndActiveTrue(
                installmentId, batchName, boundaryType, jobType);
    }

    @Transactional
    public WaterChargeBatchJobDetails create(final WaterChargeBatchJobDetails jobDetails) {
        return waterChargeBatchJobDetailsRepository.save(jobDetails);
    }

    /**
     * Carries out each active DEMAND job: the demand function for every connection of the job, each behind a
     * savepoint so that a failed one is logged and the rest go on; then the job is marked inactive.
     */
    @Scheduled(fixedDelay = 60000)
    @Transactional
    public void runActiveDemandJobs() {
        // fixedDelay starts the next run 60 seconds after the previous one ends, so runs of this
        // method never overlap.
        for (final WaterChargeBatchJobDetails job : waterChargeBatchJobDetailsRepository.findByJobTypeAndActiveTrueOrderById("DEMAND")) {
            // Gives one row for each active, non-history details whose connection lies in any
            // zone, ward, block or locality of the batch, limited to the job's connection type
            // when it has one. The previous installment is the module's one ending the day before
            // the job's begins, or null. Values go to the function in column order, so the select
            // must keep the function's parameter order.
            for (final Map<String, Object> args : jdbcTemplate.queryForList(JOB_CONNECTIONS, job.getId()))
                try {
                    // The savepoint confines a failure to this connection: rolling back to it
                    // undoes only this call and lets the transaction go on with the next consumer.
                    jdbcTemplate.execute("savepoint demand");
                    jdbcTemplate.queryForObject("select wtms_demand_generation_for_consumer_code(?, ?, ?, ?, ?, ?)",
                            Long.class, args.values().toArray());
                    jdbcTemplate.execute("release savepoint demand");
                } catch (final DataAccessException e) {
                    // After the rollback, the consumer code and the database's own message are
                    // logged, and the loop continues.
                    jdbcTemplate.execute("rollback to savepoint demand");
                    LOGGER.warn("Demand of {} in job {} failed: {}", args.get("consumer_code"), job.getId(),
                            e.getMostSpecificCause().getMessage());
                }
            // The job is made inactive even when some connections failed, so it is not picked up
            // again; the entity is managed, so the change is written at commit.
            job.setActive(false);
        }
    }
}
