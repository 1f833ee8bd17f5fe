create table test_version (version varchar(10));
insert into test_version values ('0.0.0');
