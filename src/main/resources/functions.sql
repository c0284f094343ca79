-- PL/pgSQL functions the controllers call, and the sequences they use. Statements end with ';;' so that
-- function bodies stay whole.
create sequence if not exists egwtr_estimation_number_seq;;

-- The quarter's non-metered charge of the connection details: the active rate of their usage type and pipe size
-- in force on the given date; 0 where none is.
create or replace function wtms_rates_by_connectiondetails_id_for_non_metered(conn_detail_id integer,
    in_curr_instl_end_date date) returns numeric language plpgsql as $$
declare
    v_rate numeric;
begin
    select r.quarterly_rate into v_rate from egwtr_non_metered_rates r
    join egwtr_connectiondetails cd on cd.usage_type_id = r.usage_type_id and cd.pipe_size_id = r.pipe_size_id
    where cd.id = conn_detail_id and r.active
      and in_curr_instl_end_date between r.effective_from_date and r.effective_to_date
    order by r.effective_from_date desc limit 1;
    return coalesce(v_rate, 0);
end;
$$;;

-- Makes the water-charges demand of installment in_curr_inst_id for the connection details in_idconndetail (consumer
-- in_consumercode, of type connection_type) and returns its id. batch_id is the batch job's id, 0 for one consumer.
-- Charge: non-metered, wtms_rates_by_connectiondetails_id_for_non_metered at the installment's end. Metered, the
-- quarter's consumption: the last reading dated within the installment less the last reading dated before it (or the
-- meter's initial reading where there is none), times the rate of the active slab of the usage type in force at the
-- installment's end with the highest from_volume not above the consumption, never less than its minimum amount.
-- Arrears: each unpaid detail of the previous installment's demand is carried into the new demand with its own reason
-- (amount less collected); that demand becomes history ('Y'), the new one is current ('N'). Only current demands count:
-- the installment's demand exists when it is current, and the previous installment's must be the current one (so a
-- demand put back to history by a cancelled title transfer does not block the quarter's demand).
create or replace function wtms_demand_generation_for_consumer_code(connection_type bigint, in_consumercode varchar,
    in_idconndetail bigint, in_curr_inst_id bigint, in_prev_inst_id bigint, batch_id bigint) returns bigint
language plpgsql as $$
declare
    v_cd egwtr_connectiondetails%rowtype;
    v_inst eg_installment_master%rowtype;
    v_curr bigint;
    v_prev bigint;
    v_units numeric;
    v_amount numeric;
    v_id bigint;
begin
    select * into v_cd from egwtr_connectiondetails where id = in_idconndetail;
    select * into v_inst from eg_installment_master where id = in_curr_inst_id;
    if v_cd.is_exempted then
        raise exception 'Connection % is exempted from water charges', in_consumercode;
    end if;
    if v_cd.connection_type_id <> connection_type then
        raise exception 'Connection % is not of the selected connection type', in_consumercode;
    end if;
    select max(d.id) filter (where d.eg_installment_master_id = in_curr_inst_id),
           max(d.id) filter (where d.eg_installment_master_id = in_prev_inst_id) into v_curr, v_prev
    from eg_demand d join egwtr_demand_connection dc on dc.demand_id = d.id
    join egwtr_connectiondetails x on x.id = dc.water_connection_details_id
    where x.connection_id = v_cd.connection_id and d.is_history = 'N';
    if v_curr is not null then
        raise exception 'Demand of % for % already exists', in_consumercode, v_inst.description;
    end if;
    if v_prev is null then
        raise exception 'Connection % has no demand for the previous installment', in_consumercode;
    end if;
    if (select code from egwtr_connection_type where id = v_cd.connection_type_id) = 'METERED' then
        v_amount := wtms_metered_charge(in_idconndetail, in_consumercode, in_curr_inst_id);
    else
        v_amount := wtms_rates_by_connectiondetails_id_for_non_metered(in_idconndetail::integer, v_inst.to_date);
    end if;
    insert into eg_demand (id, eg_installment_master_id, is_history, base_demand, amt_collected, create_date, modified_date)
    values (nextval('hibernate_sequence'), in_curr_inst_id, 'N', 0, 0, now(), now()) returning id into v_id;
    insert into eg_demand_details (id, id_demand, eg_demand_reason_id, amount, amt_collected, amt_rebate, create_date,
        modified_date)
    select nextval('hibernate_sequence'), v_id, reason, amount, 0, 0, now(), now() from (
        select r.id reason, coalesce(v_amount, 0) amount from eg_demand_reason r
        join eg_demand_reason_master m on m.id = r.eg_demand_reason_master_id
        where m.code = 'WATERCHARGES' and r.eg_installment_master_id = in_curr_inst_id
        union all
        select eg_demand_reason_id, amount - amt_collected from eg_demand_details where id_demand = v_prev and amount > amt_collected
    ) charges;
    update eg_demand set base_demand = (select sum(amount) from eg_demand_details where id_demand = v_id) where id = v_id;
    update eg_demand set is_history = 'Y', modified_date = now() where id = v_prev;
    insert into egwtr_demand_connection (id, demand_id, water_connection_details_id, created_date)
    values (nextval('hibernate_sequence'), v_id, in_idconndetail, now());
    return v_id;
end;
$$;;

create sequence if not exists egwtr_titletransfer_number_seq;;
create sequence if not exists egswtax_titletransfer_number_seq;;
create sequence if not exists egswtax_estimation_number_seq;;

-- The old owner's demand at a title transfer, of the details whose demands the link table (egwtr_demand_connection
-- or egswtax_demand_connection) ties to them through the column: for the quarter up to the application date, the
-- quarter's charge times the days from the quarter's start to the application date (that day not included) over the
-- quarter's days, as the detail of the reason code and quarter. Where the current demand (is_history 'N') is the
-- quarter's, that detail of it becomes the share. Else the current demand has to be the previous quarter's (where
-- there is one): a new current demand of the quarter holds the share and that demand's unpaid balances, and that
-- demand becomes history. Returns the demand's id.
create or replace function wtms_titletransfer_prorated_demand(in_link varchar, in_column varchar, in_details_id bigint,
    in_reason_code varchar, in_charge numeric, in_curr_inst_id bigint, in_prev_inst_id bigint,
    in_applicationdate timestamp) returns bigint language plpgsql as $$
declare
    v_inst eg_installment_master%rowtype;
    v_demand eg_demand%rowtype;
    v_reason bigint;
    v_share numeric;
    v_id bigint;
begin
    select * into v_inst from eg_installment_master where id = in_curr_inst_id;
    v_share := round(coalesce(in_charge, 0) * (in_applicationdate::date - v_inst.from_date)
        / (v_inst.to_date - v_inst.from_date + 1), 2);
    select r.id into v_reason from eg_demand_reason r join eg_demand_reason_master m on m.id = r.eg_demand_reason_master_id
    where m.code = in_reason_code and r.eg_installment_master_id = in_curr_inst_id;
    execute format('select d.* from eg_demand d join %I l on l.demand_id = d.id where l.%I = $1 and d.is_history = ''N'''
        || ' order by d.id desc limit 1', in_link, in_column) into v_demand using in_details_id;
    if v_demand.eg_installment_master_id = in_curr_inst_id then
        v_id := v_demand.id;
    elsif v_demand.id is not null and v_demand.eg_installment_master_id is distinct from in_prev_inst_id then
        raise exception 'The current demand is not of the previous quarter; generate the previous quarter''s demand first';
    else
        v_id := nextval('hibernate_sequence');
        insert into eg_demand (id, eg_installment_master_id, is_history, base_demand, amt_collected, create_date,
            modified_date) values (v_id, in_curr_inst_id, 'N', 0, 0, now(), now());
        insert into eg_demand_details (id, id_demand, eg_demand_reason_id, amount, amt_collected, amt_rebate, create_date,
            modified_date) select nextval('hibernate_sequence'), v_id, eg_demand_reason_id, amount - amt_collected, 0, 0,
            now(), now() from eg_demand_details where id_demand = v_demand.id and amount > amt_collected;
        update eg_demand set is_history = 'Y', modified_date = now() where id = v_demand.id;
        execute format('insert into %I (id, demand_id, %I, created_date) values (nextval(''hibernate_sequence''), $1, $2,'
            || ' now())', in_link, in_column) using v_id, in_details_id;
    end if;
    update eg_demand_details set amount = v_share, modified_date = now()
    where id_demand = v_id and eg_demand_reason_id = v_reason;
    if not found then
        insert into eg_demand_details (id, id_demand, eg_demand_reason_id, amount, amt_collected, amt_rebate, create_date,
            modified_date) values (nextval('hibernate_sequence'), v_id, v_reason, v_share, 0, 0, now(), now());
    end if;
    update eg_demand set base_demand = (select sum(amount) from eg_demand_details where id_demand = v_id),
        modified_date = now() where id = v_id;
    return v_id;
end;
$$;;

-- The water connection details' demand at a title transfer (wtms_titletransfer_prorated_demand, reason WATERCHARGES).
-- The quarter's charge: non-metered, the rate of wtms_rates_by_connectiondetails_id_for_non_metered; metered,
-- the quarter's wtms_metered_charge. An exempted connection raises an error whose text says "exempted".
create or replace function wtms_demand_generation_titletransfer_for_consumer_code(application_type_code varchar,
    connection_type bigint, in_consumercode varchar, in_idconndetail bigint, in_curr_inst_id bigint,
    in_prev_inst_id bigint, batch_id bigint, applicationdate timestamp) returns bigint language plpgsql as $$
declare
    v_cd egwtr_connectiondetails%rowtype;
    v_inst eg_installment_master%rowtype;
    v_charge numeric;
begin
    select * into v_cd from egwtr_connectiondetails where id = in_idconndetail;
    if v_cd.is_exempted then
        raise exception 'Water connection % is exempted from water charges', in_consumercode;
    end if;
    select * into v_inst from eg_installment_master where id = in_curr_inst_id;
    if (select code from egwtr_connection_type where id = connection_type) = 'METERED' then
        v_charge := wtms_metered_charge(in_idconndetail, in_consumercode, in_curr_inst_id);
    else
        v_charge := wtms_rates_by_connectiondetails_id_for_non_metered(in_idconndetail::integer, v_inst.to_date);
    end if;
    return wtms_titletransfer_prorated_demand('egwtr_demand_connection', 'water_connection_details_id', in_idconndetail,
        'WATERCHARGES', v_charge, in_curr_inst_id, in_prev_inst_id, applicationdate);
end;
$$;;

-- The sewerage application's demand at a title transfer (wtms_titletransfer_prorated_demand, reason SEWERAGETAX). The
-- quarter's charge: custom billing, the application's bill amount; standard, its closets times the setting
-- SEWERAGE_TAX_PER_CLOSET. An exempted connection raises an error whose text says "exempted".
create or replace function stms_demand_generation_titletransfer_for_consumer_code(in_consumercode varchar,
    in_idappdetail bigint, in_curr_inst_id bigint, in_prev_inst_id bigint, batch_id bigint, applicationdate timestamp)
    returns bigint language plpgsql as $$
declare
    v_cd egswtax_connectiondetail%rowtype;
begin
    select cd.* into v_cd from egswtax_connectiondetail cd
    join egswtax_applicationdetails a on a.connection_detail_id = cd.id where a.id = in_idappdetail;
    if v_cd.is_exempted then
        raise exception 'Sewerage connection % is exempted from sewerage tax', in_consumercode;
    end if;
    return wtms_titletransfer_prorated_demand('egswtax_demand_connection', 'application_details_id', in_idappdetail,
        'SEWERAGETAX', case when v_cd.billing_type = 'CUSTOM' then v_cd.bill_amount
        else (coalesce(v_cd.no_of_closets_residential, 0) + coalesce(v_cd.no_of_closets_non_residential, 0))
            * (select value::numeric from eg_appconfig where module = 'Sewerage Tax Management'
                and key_name = 'SEWERAGE_TAX_PER_CLOSET') end, in_curr_inst_id, in_prev_inst_id, applicationdate);
end;
$$;;

-- The quarter's charge of metered connection details: the consumption from the last reading dated within installment
-- in_curr_inst_id, less the last reading dated before the installment (or the meter's initial reading
-- where there is none), times the rate of the active slab of the usage type in force at the installment's end with the
-- highest from_volume not above the consumption, never less than its minimum amount. Raises an error where there is no
-- such reading.
create or replace function wtms_metered_charge(in_idconndetail bigint, in_consumercode varchar, in_curr_inst_id bigint)
    returns numeric language plpgsql as $$
declare
    v_cd egwtr_connectiondetails%rowtype;
    v_inst eg_installment_master%rowtype;
    v_units numeric;
    v_amount numeric;
begin
    select * into v_cd from egwtr_connectiondetails where id = in_idconndetail;
    select * into v_inst from eg_installment_master where id = in_curr_inst_id;
        select current_reading into v_units from egwtr_meter_connection_details
        where water_connection_details_id = in_idconndetail and current_reading_date between v_inst.from_date and v_inst.to_date
        order by current_reading_date desc, id desc limit 1;
        if not found then
            raise exception 'Connection % has no meter reading for %', in_consumercode, v_inst.description;
        end if;
        v_units := v_units - coalesce((select current_reading from egwtr_meter_connection_details
            where water_connection_details_id = in_idconndetail and current_reading_date < v_inst.from_date
            order by current_reading_date desc, id desc limit 1), (select initial_reading from egwtr_meter_details
            where water_connection_details_id = in_idconndetail and active limit 1), 0);
        select greatest(r.rate_amount * v_units, r.minimum_amount) into v_amount from egwtr_metered_rates r
        where r.usage_type_id = v_cd.usage_type_id and r.active and r.from_volume <= v_units
          and v_inst.to_date between r.effective_from_date and r.effective_to_date order by r.from_volume desc limit 1;
    return v_amount;
end;
$$;;
