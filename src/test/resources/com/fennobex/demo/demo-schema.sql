create table if not exists demo_log (id varchar(40) primary key, message varchar(200), status varchar(200));
