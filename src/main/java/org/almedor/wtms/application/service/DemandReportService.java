/*
 * Builds the demand report as one native SQL query assembled in steps. The fixed select joins each
 * connection's non-history details to their demands, installments and demand details, and to the
 * block, locality, connection-type and usage-type names. Each non-empty filter string then appends
 * a condition and its bound value through filter. Grouping sums what is demanded and collected per
 * connection and installment, and each row is copied by position into a DemandResult.
 */
package org.almedor.wtms.application.service;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.almedor.wtms.application.entity.DemandResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class DemandReportService {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * One row per demand of the connections in force, each filter applied only where it is given:
     * block, locality, connection type and usage type by id, the demand's installment within the
     * dd/MM/yyyy dates, and the connection status.
     */
    public List<DemandResult> getDemandReportDetails(final String block, final String locality,
            final String connectionType, final String usageType, final String fromDate, final String toDate,
            final String status) throws ParseException {
        // The owner is the first of the connection's owners in id order. A subquery fetches it so
        // that several owners do not multiply the summed rows. Block and locality are left joins,
        // so a connection without them still appears, with null names.
        final StringBuilder query = new StringBuilder("select c.consumer_code, (select u.name from"
                + " egwtr_connection_owner_info oi join eg_user u on u.id = oi.owner_id where oi.water_connection_id = c.id"
                + " order by oi.id limit 1) owner, c.address, blk.name blk, loc.name loc, ct.name ct, ut.name ut,"
                + " cd.connection_status, i.description, sum(dd.amount) amount, sum(dd.amt_collected) collected"
                + " from egwtr_connectiondetails cd join egwtr_connection c on c.id = cd.connection_id"
                + " left join eg_boundary blk on blk.id = c.block_id left join eg_boundary loc on loc.id = c.locality_id"
                + " join egwtr_connection_type ct on ct.id = cd.connection_type_id"
                + " join egwtr_usage_type ut on ut.id = cd.usage_type_id"
                + " join egwtr_demand_connection dc on dc.water_connection_details_id = cd.id"
                + " join eg_demand d on d.id = dc.demand_id join eg_installment_master i on i.id = d.eg_installment_master_id"
                + " join eg_demand_details dd on dd.id_demand = d.id where cd.is_history = false");
        // Conditions and their values are collected together, so only parameters that appear in
        // the query get bound; JPA rejects a name the query does not contain.
        final Map<String, Object> params = new HashMap<>();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // An empty string leaves its filter out; a non-empty id must be numeric, or Long.valueOf
        // throws NumberFormatException.
        if (!block.isEmpty())
            filter(query, params, " and c.block_id = :block", "block", Long.valueOf(block));
        if (!locality.isEmpty())
            filter(query, params, " and c.locality_id = :locality", "locality", Long.valueOf(locality));
        if (!connectionType.isEmpty())
            filter(query, params, " and ct.id = :connectionType", "connectionType", Long.valueOf(connectionType));
        if (!usageType.isEmpty())
            filter(query, params, " and ut.id = :usageType", "usageType", Long.valueOf(usageType));
        // The two date conditions keep every installment that overlaps the range. One is kept when
        // it ends on or after the from date and starts on or before the to date, so an installment
        // running across the from date still counts. A string not in dd/MM/yyyy throws
        // ParseException.
        if (!fromDate.isEmpty())
            filter(query, params, " and i.to_date >= :fromDate", "fromDate", dateFormat.parse(fromDate));
        if (!toDate.isEmpty())
            filter(query, params, " and i.from_date <= :toDate", "toDate", dateFormat.parse(toDate));
        if (!status.isEmpty())
            filter(query, params, " and cd.connection_status = :status", "status", status);
        // The installment's start date is in the grouping so rows can be ordered by it, which
        // lists each connection's installments in time order.
        query.append(" group by c.id, c.consumer_code, c.address, blk.name, loc.name, ct.name, ut.name,"
                + " cd.connection_status, i.description, i.from_date order by c.consumer_code, i.from_date");
        final Query nativeQuery = entityManager.createNativeQuery(query.toString());
        params.forEach(nativeQuery::setParameter);
        @SuppressWarnings("unchecked")
        final List<Object[]> rows = nativeQuery.getResultList();
        final List<DemandResult> results = new ArrayList<>();
        // Columns are read by position in the select's order, so any change to the select list
        // must be matched here; the two sums are read as BigDecimal.
        for (final Object[] row : rows) {
            final DemandResult result = new DemandResult();
            result.setConsumerCode((String) row[0]);
            result.setOwnerName((String) row[1]);
            result.setAddress((String) row[2]);
            result.setBlock((String) row[3]);
            result.setLocality((String) row[4]);
            result.setConnectionType((String) row[5]);
            result.setUsageType((String) row[6]);
            result.setStatus((String) row[7]);
            result.setInstallment((String) row[8]);
            result.setDemand((BigDecimal) row[9]);
            result.setCollected((BigDecimal) row[10]);
            results.add(result);
        }
        return results;
    }

    /**
     * Appends the condition and records its value under the same name that the condition binds.
     */
    private static void filter(final StringBuilder query, final Map<String, Object> params, final String condition,
            final String name, final Object value) {
        query.append(condition);
        params.put(name, value);
    }
}
