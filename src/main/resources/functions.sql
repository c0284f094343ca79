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
