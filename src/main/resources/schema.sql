create table if not exists wflog ("UID" integer, uno varchar(50), username varchar(100), logmsg varchar(1000),
	event varchar(200), eventmemo varchar(2000));
