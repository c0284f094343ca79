-- Seed data; every insert is idempotent. Seeded ids stay below 100000, where the id sequence starts.
select setval('hibernate_sequence', 100000) where (select last_value from hibernate_sequence) < 100000;;

insert into eg_module (id, name) values (1, 'Water Tax Management'), (2, 'Sewerage Tax Management') on conflict do nothing;;

-- Quarterly installments 2024 to 2030: water ids 1001-1028, sewerage ids 2001-2028, consecutive in date order.
insert into eg_installment_master (id, installment_number, installment_year, from_date, to_date, module_id, description, installment_type)
select m * 1000 + n, (n - 1) % 4 + 1, make_date(2024 + (n - 1) / 4, 1, 1),
       (date '2024-01-01' + (n - 1) * interval '3 month')::date,
       (date '2024-01-01' + n * interval '3 month' - interval '1 day')::date,
       m, (2024 + (n - 1) / 4) || '-Q' || ((n - 1) % 4 + 1), 'Quarterly'
from generate_series(1, 28) n, generate_series(1, 2) m on conflict do nothing;;

insert into eg_role (id, name) values (1, 'PUBLIC'), (2, 'CSC Operator'), (3, 'CITIZEN'), (4, 'EMPLOYEE'),
  (5, 'Collection Operator') on conflict do nothing;;

insert into eg_user (id, username, name, mobile_number, email_id, active) values
  (1, 'anonymous', 'Anonymous', null, null, true),
  (2, 'csc', 'Meena CSC Operator', '9000000002', 'csc@example.org', true),
  (3, 'citizen', 'Kiran Citizen', '9000000003', 'citizen@example.org', true),
  (4, 'clerk', 'Suresh Clerk', '9000000004', 'clerk@example.org', true),
  (5, 'je', 'Lakshmi Engineer', '9000000005', 'je@example.org', true),
  (6, 'je2', 'Prakash Engineer', '9000000006', 'je2@example.org', true),
  (7, 'approver', 'Farida Approver', '9000000007', 'approver@example.org', true),
  (8, 'collector', 'Joseph Collector', '9000000008', 'collector@example.org', true),
  (20, 'ravi', 'Ravi Kumar', '9100000020', 'ravi@example.org', true),
  (21, 'sita', 'Sita Devi', '9100000021', 'sita@example.org', true),
  (22, 'anil', 'Anil Rao', '9100000022', 'anil@example.org', true),
  (23, 'farah', 'Farah Khan', '9100000023', 'farah@example.org', true)
on conflict do nothing;;

insert into eg_userrole (userid, roleid) select u, r from (values (1, 1), (2, 2), (3, 3), (4, 4), (5, 4), (6, 4),
  (7, 4), (8, 5)) v(u, r) where not exists (select 1 from eg_userrole where userid = u and roleid = r);;

insert into eg_department (id, code, name) values (1, 'ENGG', 'Engineering'), (2, 'REV', 'Revenue') on conflict do nothing;;
insert into eg_designation (id, code, name) values (1, 'CLK', 'Clerk'), (2, 'JE', 'Junior Engineer'),
  (3, 'AE', 'Assistant Engineer') on conflict do nothing;;
insert into eg_position (id, name) values (1, 'Clerk_1'), (2, 'JE_1'), (3, 'JE_2'), (4, 'AE_1') on conflict do nothing;;
insert into egeis_assignment (id, employee_id, position_id, designation_id, department_id, from_date, to_date) values
  (1, 4, 1, 1, 1, '2020-01-01', '2099-12-31'), (2, 5, 2, 2, 1, '2020-01-01', '2099-12-31'),
  (3, 6, 3, 2, 1, '2020-01-01', '2099-12-31'), (4, 7, 4, 3, 1, '2020-01-01', '2099-12-31') on conflict do nothing;;

insert into eg_boundary (id, name, boundary_type, hierarchy_type, active) values
  (1, 'Zone-1', 'Zone', 'REVENUE', true), (2, 'Ward-1', 'Ward', 'REVENUE', true), (3, 'Ward-2', 'Ward', 'REVENUE', true),
  (4, 'Block-1', 'Block', 'REVENUE', true), (5, 'Block-2', 'Block', 'REVENUE', true),
  (6, 'Main Road', 'Locality', 'REVENUE', true), (7, 'Lake View', 'Locality', 'REVENUE', true) on conflict do nothing;;

insert into eg_appconfig (id, module, key_name, value) values
  (1, 'Water Tax Management', 'APPLICATIONS_HAS_TO_FORWARD_IN_DAYS', '7') on conflict do nothing;;

insert into egw_status (id, moduletype, code, description)
select m * 100 + n, t, c, initcap(c) from (values (1, 'WATERTAXAPPLICATION'), (2, 'SEWERAGETAXAPPLICATION')) mt(m, t),
  (values (1, 'CREATED'), (2, 'SUBMITTED'), (3, 'FEEPAID'), (4, 'SANCTIONED'), (5, 'REJECTED'), (6, 'CANCELLED')) st(n, c)
on conflict do nothing;;

insert into egwtr_application_type (id, code, name, active) values (1, 'NEWCONNECTION', 'New Connection', true),
  (2, 'TITLETRANSFER', 'Title Transfer', true), (3, 'CONNECTIONTYPECONVERSION', 'Connection Type Conversion', true)
on conflict do nothing;;
insert into egwtr_connection_type (id, code, name, active) values (1, 'METERED', 'Metered', true),
  (2, 'NON_METERED', 'Non Metered', true) on conflict do nothing;;
insert into egwtr_usage_type (id, code, name, active) values (1, 'DOMESTIC', 'Domestic', true),
  (2, 'COMMERCIAL', 'Commercial', true) on conflict do nothing;;
insert into egwtr_category (id, code, name, active) values (1, 'GENERAL', 'General', true), (2, 'BPL', 'BPL', true)
on conflict do nothing;;
insert into egwtr_pipesize (id, code, size_in_inch, active) values (1, '1/2', 0.5, true), (2, '3/4', 0.75, true),
  (3, '1', 1, true) on conflict do nothing;;
insert into egwtr_property_type (id, code, name, active) values (1, 'RESIDENTIAL', 'Residential', true),
  (2, 'NON_RESIDENTIAL', 'Non Residential', true) on conflict do nothing;;
insert into egwtr_water_source (id, code, water_source_type, active) values (1, 'SURFACEWATER', 'Surface Water', true),
  (2, 'GROUNDWATER', 'Ground Water', true) on conflict do nothing;;
insert into egwtr_document_names (id, application_type_id, document_name, description, required, active) values
  (1, 2, 'Sale Deed', 'Sale deed of the property', true, true),
  (2, 2, 'Property Tax Receipt', 'Latest property tax receipt', false, true),
  (3, 3, 'Meter Purchase Bill', 'Bill of the meter fitted', false, true) on conflict do nothing;;
insert into egwtr_metered_rates (id, usage_type_id, from_volume, to_volume, effective_from_date, effective_to_date,
  rate_amount, minimum_amount, active) values
  (1, 1, 0, 10000, '2020-01-01', '2099-12-31', 0.05, 100, true),
  (2, 1, 10001, 999999999, '2020-01-01', '2099-12-31', 0.08, 100, true),
  (3, 2, 0, 999999999, '2020-01-01', '2099-12-31', 0.12, 250, true) on conflict do nothing;;

insert into egwtr_non_metered_rates (id, usage_type_id, pipe_size_id, quarterly_rate, effective_from_date,
  effective_to_date, active) values
  (1, 1, 1, 300, '2020-01-01', '2099-12-31', true), (2, 1, 2, 450, '2020-01-01', '2099-12-31', true),
  (3, 1, 3, 600, '2020-01-01', '2099-12-31', true), (4, 2, 1, 600, '2020-01-01', '2099-12-31', true),
  (5, 2, 2, 900, '2020-01-01', '2099-12-31', true), (6, 2, 3, 1200, '2020-01-01', '2099-12-31', true)
on conflict do nothing;;

insert into eg_demand_reason_master (id, code, reason_master, module_id, order_id) values
  (1, 'WATERCHARGES', 'Water Charges', 1, 1), (2, 'TITLETRANSFERFEE', 'Title Transfer Fee', 1, 2),
  (3, 'ADDITIONALFEEFORTITLETRANSFER', 'Additional Fee For Title Transfer', 1, 3),
  (4, 'CONNECTIONTYPECONVERSIONFEE', 'Connection Type Conversion Fee', 1, 4),
  (5, 'SEWERAGETAX', 'Sewerage Tax', 2, 1) on conflict do nothing;;
-- One reason per master and installment of its module: id = master * 1000 + the installment's number in its module.
insert into eg_demand_reason (id, eg_demand_reason_master_id, eg_installment_master_id)
select rm.id * 1000 + i.id % 1000, rm.id, i.id from eg_demand_reason_master rm
join eg_installment_master i on i.module_id = rm.module_id on conflict do nothing;;

-- Water connections: WC1001 non-metered, WC1002 metered, WC1003 non-metered with the sewerage connection SW2001.
insert into egwtr_connection (id, consumer_code, old_consumer_number, sewerage_identifier, property_identifier, address,
  zone_id, ward_id, block_id, locality_id, created_date) values
  (1, 'WC1001', 'OLD-1001', null, 'PT-1001', '12 Main Road', 1, 2, 4, 6, now()),
  (2, 'WC1002', 'OLD-1002', null, 'PT-1002', '4 Lake View', 1, 3, 5, 7, now()),
  (3, 'WC1003', 'OLD-1003', 'SW2001', 'PT-1003', '8 Main Road', 1, 2, 4, 6, now()),
  (4, 'WC1004', 'OLD-1004', null, 'PT-1004', '21 Lake View', 1, 3, 5, 7, now()) on conflict do nothing;;
insert into egwtr_connection_owner_info (id, water_connection_id, owner_id) values (1, 1, 20), (2, 2, 21), (3, 3, 22),
  (4, 4, 23) on conflict do nothing;;

-- WC1004 is a new connection waiting with the first junior engineer.
insert into eg_wf_states (id, type, value, ended, owner_position_id, initiator_position_id, created_date, last_modified_date)
values (1, 'WaterConnectionDetails', 'Clerk Approved', false, 2, 1, now() - interval '5 day', now() - interval '5 day')
on conflict do nothing;;

insert into egwtr_connectiondetails (id, connection_id, application_number, application_date, application_type_id,
  connection_status, status_id, connection_type_id, usage_type_id, category_id, property_type_id, pipe_size_id,
  water_source_id, billing_type, legacy, is_history, is_exempted, execution_date, approval_date, state_id, created_date) values
  (1, 1, 'APP-1001', '2020-04-01', 1, 'ACTIVE', 104, 2, 1, 1, 1, 1, 1, 'STANDARD', true, false, false, '2020-04-10', '2020-04-08', null, now()),
  (2, 2, 'APP-1002', '2020-05-01', 1, 'ACTIVE', 104, 1, 1, 1, 1, 2, 1, 'STANDARD', true, false, false, '2020-05-10', '2020-05-08', null, now()),
  (3, 3, 'APP-1003', '2020-06-01', 1, 'ACTIVE', 104, 2, 2, 1, 2, 3, 2, 'STANDARD', true, false, false, '2020-06-10', '2020-06-08', null, now()),
  (4, 4, 'APP-1004', current_date - 5, 1, 'INPROGRESS', 102, 2, 1, 1, 1, 1, 1, 'STANDARD', false, false, false, null, null, 1, now())
on conflict do nothing;;
insert into egwtr_meter_details (id, water_connection_details_id, meter_make, meter_serial_number, initial_reading, active)
values (1, 2, 'Aqua', 'MTR-1002', 0, true) on conflict do nothing;;

-- Last quarter's demand of the three connections in force, as of the day the seed first runs.
insert into eg_demand (id, eg_installment_master_id, is_history, base_demand, amt_collected, create_date, modified_date)
select 100 + d.n, i.id, 'N', d.amount, d.collected, now(), now()
from (values (1, 300, 0), (2, 150, 150), (3, 1200, 0)) d(n, amount, collected)
join eg_installment_master i on i.module_id = 1 and (current_date - interval '3 month')::date between i.from_date and i.to_date
on conflict do nothing;;
insert into eg_demand_details (id, id_demand, eg_demand_reason_id, amount, amt_collected, amt_rebate, create_date, modified_date)
select d.id, d.id, 1000 + d.eg_installment_master_id % 1000, d.base_demand, d.amt_collected, 0, now(), now()
from eg_demand d where d.id between 101 and 103 on conflict do nothing;;
insert into egwtr_demand_connection (id, demand_id, water_connection_details_id)
select d.id, d.id, d.id - 100 from eg_demand d where d.id between 101 and 103 on conflict do nothing;;

insert into egwtr_dues_adjustment (id, consumer_code, adjustment_date, previous_dues, current_dues, remarks) values
  (1, 'WC1001', '2026-02-10', 500, 300, 'Excess charge withdrawn'),
  (2, 'WC1001', '2026-08-05', 300, 420, 'Arrears added') on conflict do nothing;;

-- A manual bill of WC1001's last-quarter demand, so that WC1001 may be converted to metered.
insert into eg_bill (id, bill_no, consumer_id, bill_type, eg_demand_id, issue_date, total_amount, is_cancelled)
select 40001, 'WT/BILL/40001', 'WC1001', 'MANUAL', d.id, now(), d.base_demand, false from eg_demand d where d.id = 101
on conflict do nothing;;
-- Batches of connections for demand generation: BATCH-1 is Ward-1 (WC1001, WC1003), BATCH-2 is Ward-2 (WC1002).
insert into egwtr_billgeneration (id, batchname, boundarytype, boundary_id) values (30001, 'BATCH-1', 'Ward', 2),
  (30002, 'BATCH-2', 'Ward', 3) on conflict do nothing;;
-- Meter readings of WC1002, in the quarters before and of the day the seed first runs: 12000 units in the latter.
insert into egwtr_meter_connection_details (id, water_connection_details_id, installment_id, current_reading,
  current_reading_date, legacy, created_date)
select 30000 + v.n, 2, i.id, v.reading, v.day, false, now()
from (values (1, 9000, (current_date - interval '3 month')::date), (2, 21000, current_date)) v(n, reading, day)
join eg_installment_master i on i.module_id = 1 and v.day between i.from_date and i.to_date on conflict do nothing;;

-- Title transfer (ids 50000-69999): the workflow matrix, sewerage masters, fee reasons, the sewerage connections
-- SW2001 (with WC1003, owner Anil Rao) and SW2002, their last quarter's demands and the bills of those demands.
insert into eg_wf_matrix (id, additional_rule, current_state, designation, action, next_state, next_status,
  next_designation, next_action) values
  (50001, 'TITLETRANSFER', 'NEW', null, 'Submit', 'Submitted', 'SUBMITTED', 'Clerk', 'Forward'),
  (50002, 'TITLETRANSFER', 'Submitted', 'Clerk', 'Pay Title Transfer Fee', 'Submitted', 'SUBMITTED', null, 'Forward'),
  (50003, 'TITLETRANSFER', 'Submitted', 'Clerk', 'Forward', 'Clerk Approved', 'SUBMITTED', 'Junior Engineer', 'Forward'),
  (50004, 'TITLETRANSFER', 'Submitted', 'Clerk', 'Reject', 'Cancelled', 'CANCELLED', null, null),
  (50005, 'TITLETRANSFER', 'Clerk Approved', 'Junior Engineer', 'Forward', 'Engineer Approved', 'SUBMITTED',
   'Assistant Engineer', 'Approve'),
  (50006, 'TITLETRANSFER', 'Clerk Approved', 'Junior Engineer', 'Reject', 'Rejected', 'REJECTED', 'Clerk', 'Forward'),
  (50007, 'TITLETRANSFER', 'Rejected', 'Clerk', 'Forward', 'Clerk Approved', 'SUBMITTED', 'Junior Engineer', 'Forward'),
  (50008, 'TITLETRANSFER', 'Rejected', 'Clerk', 'Reject', 'Cancelled', 'CANCELLED', null, null),
  (50009, 'TITLETRANSFER', 'Engineer Approved', 'Assistant Engineer', 'Approve', 'Approved', 'SANCTIONED', null,
   'View Approval Letter'),
  (50010, 'TITLETRANSFER', 'Approved', 'Clerk', 'View Approval Letter', 'Sanctioned', 'SANCTIONED', null, null)
on conflict do nothing;;

insert into egswtax_application_type (id, code, name, active) values (50001, 'NEWSEWERAGECONNECTION',
  'New Sewerage Connection', true), (50002, 'TITLETRANSFER', 'Title Transfer', true) on conflict do nothing;;
insert into egswtax_document_type_master (id, application_type_id, description, active) values
  (50001, 50002, 'Sale deed of the property', true), (50002, 50002, 'Latest property tax receipt', true)
on conflict do nothing;;
insert into eg_appconfig (id, module, key_name, value) values
  (50001, 'Sewerage Tax Management', 'SEWERAGE_TAX_PER_CLOSET', '150') on conflict do nothing;;
-- Fee reasons of the sewerage title transfer; reason ids follow the master * 1000 + installment rule.
insert into eg_demand_reason_master (id, code, reason_master, module_id, order_id) values
  (50001, 'SEWERAGETITLETRANSFERFEE', 'Sewerage Title Transfer Fee', 2, 2),
  (50002, 'SEWERAGEADDITIONALTITLETRANSFERFEE', 'Additional Fee For Sewerage Title Transfer', 2, 3) on conflict do nothing;;
insert into eg_demand_reason (id, eg_demand_reason_master_id, eg_installment_master_id)
select rm.id * 1000 + i.id % 1000, rm.id, i.id from eg_demand_reason_master rm
join eg_installment_master i on i.module_id = rm.module_id where rm.id in (50001, 50002) on conflict do nothing;;

insert into egswtax_connection (id, shsc_number, old_consumer_number, address, legacy, execution_date, status, zone_id,
  block_id, locality_id, created_date) values
  (50001, 'SW2001', 'OLD-SW2001', '8 Main Road', true, '2020-06-10', 'ACTIVE', 1, 4, 6, now()),
  (50002, 'SW2002', 'OLD-SW2002', '30 Lake View', true, '2021-02-15', 'ACTIVE', 1, 5, 7, now()) on conflict do nothing;;
insert into egswtax_connection_owner_info (id, connection_id, owner_id) values (50001, 50001, 22), (50002, 50002, 21)
on conflict do nothing;;
insert into egswtax_connectiondetail (id, property_type, usage_type, billing_type, no_of_closets_residential,
  no_of_closets_non_residential, bill_amount, is_exempted, water_identifier) values
  (50001, 'NON_RESIDENTIAL', 'COMMERCIAL', 'STANDARD', 2, 0, null, false, 'OLD-1003'),
  (50002, 'RESIDENTIAL', 'DOMESTIC', 'CUSTOM', null, null, 400, false, null) on conflict do nothing;;
insert into egswtax_applicationdetails (id, connection_id, connection_detail_id, application_number, application_date,
  application_type_id, status_id, source, active, created_date) values
  (50001, 50001, 50001, 'SWAPP-2001', '2020-06-01', 50001, 204, 'SYSTEM', true, now()),
  (50002, 50002, 50002, 'SWAPP-2002', '2021-02-01', 50001, 204, 'SYSTEM', true, now()) on conflict do nothing;;

insert into eg_demand (id, eg_installment_master_id, is_history, base_demand, amt_collected, create_date, modified_date)
select d.id, i.id, 'N', d.amount, 0, now(), now() from (values (50001, 300), (50002, 400)) d(id, amount)
join eg_installment_master i on i.module_id = 2 and (current_date - interval '3 month')::date between i.from_date and i.to_date
on conflict do nothing;;
insert into eg_demand_details (id, id_demand, eg_demand_reason_id, amount, amt_collected, amt_rebate, create_date, modified_date)
select d.id, d.id, 5000 + d.eg_installment_master_id % 1000, d.base_demand, 0, 0, now(), now()
from eg_demand d where d.id in (50001, 50002) on conflict do nothing;;
insert into egswtax_demand_connection (id, demand_id, application_details_id)
select d.id, d.id, d.id from eg_demand d where d.id in (50001, 50002) on conflict do nothing;;
insert into eg_bill (id, bill_no, consumer_id, bill_type, eg_demand_id, issue_date, total_amount, is_cancelled)
select b.id, 'BILL-' || b.code, b.code, 'MANUAL', d.id, now(), d.base_demand, false
from (values (50001, 'WC1003', 103), (50002, 'SW2001', 50001), (50003, 'SW2002', 50002)) b(id, code, demand)
join eg_demand d on d.id = b.demand on conflict do nothing;;

-- Title-transfer workflow (ids 70000-79999): Sanction, taken by the program (designation System) when the clerk views
-- the approval letter; Hold back to the clerk and on from there; the approver's Reject.
insert into eg_wf_matrix (id, additional_rule, current_state, designation, action, next_state, next_status,
  next_designation, next_action) values
  (70001, 'TITLETRANSFER', 'Approved', 'System', 'Sanction', 'Sanctioned', 'SANCTIONED', 'Junior Engineer', null),
  (70002, 'TITLETRANSFER', 'Clerk Approved', 'Junior Engineer', 'Hold', 'Hold', 'SUBMITTED', 'Clerk', 'Forward'),
  (70003, 'TITLETRANSFER', 'Engineer Approved', 'Assistant Engineer', 'Hold', 'Hold', 'SUBMITTED', 'Clerk', 'Forward'),
  (70004, 'TITLETRANSFER', 'Hold', 'Clerk', 'Forward', 'Clerk Approved', 'SUBMITTED', 'Junior Engineer', 'Forward'),
  (70005, 'TITLETRANSFER', 'Hold', 'Clerk', 'Reject', 'Cancelled', 'CANCELLED', null, null),
  (70006, 'TITLETRANSFER', 'Engineer Approved', 'Assistant Engineer', 'Reject', 'Rejected', 'REJECTED', 'Clerk',
   'Forward') on conflict do nothing;;
insert into eg_appconfig (id, module, key_name, value) values
  (70001, 'Water Tax Management', 'DOCUMENT_REQUIRED_FOR_BPL_CATEGORY', 'BPL Card'),
  (70002, 'Water Tax Management', 'NEW_CONNECTION_ALLOWED_IF_PT_DUE', 'NO') on conflict do nothing;;
