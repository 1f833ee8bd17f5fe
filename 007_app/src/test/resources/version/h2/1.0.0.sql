insert into test_version values ('1.0.0');
