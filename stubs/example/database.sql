-- The database before the upgrade: the DIP servers' configsets, by server type and host.
CREATE SCHEMA ods;
CREATE TABLE ods.ods_10g_control (configset VARCHAR(64), serverid INT, hostname VARCHAR(255));
INSERT INTO ods.ods_10g_control VALUES ('1', 7, 'DIP.Example.COM');
INSERT INTO ods.ods_10g_control VALUES ('2', 7, 'dip.example.com');
INSERT INTO ods.ods_10g_control VALUES ('3', 5, 'dip.example.com');
INSERT INTO ods.ods_10g_control VALUES ('4', 7, 'other.example.com');
