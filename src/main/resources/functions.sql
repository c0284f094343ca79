-- PL/pgSQL functions the controllers call; statements end with ';;' so that function bodies stay whole.
select 1;;
