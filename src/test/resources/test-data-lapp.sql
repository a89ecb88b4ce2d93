-- Light-app test users: 2001 and 2002 mapped in both channels, 2003 in none; accounts; cloud, app, menus.
INSERT INTO T_SEC_USER (FID, FNAME, FUSERNAME, FPHONE, FEMAIL, FUSEROPENID) VALUES
    (2001, 'Ann', 'ann', '555-01', 'ann@x.test', 'oid-ann'),
    (2002, 'Bob', 'bob', '555-02', 'bob@x.test', 'oid-bob'),
    (2003, 'Cy', 'cy', NULL, NULL, NULL);
INSERT INTO T_SEC_USER_CHANNEL (FUSERID, FCHANNEL, FCHANNELUSERID) VALUES
    (2001, 'dingding', 'dd-ann'), (2002, 'dingding', 'dd-bob'),
    (2001, 'wxqyh', 'wx-ann'), (2002, 'wxqyh', 'wx-bob');
INSERT INTO T_DC_ACCOUNT (FACCOUNTID, FTENANTID, FEID) VALUES ('acc1', 't1', 'eid-1'), ('acc2', 't1', 'eid-2');
INSERT INTO T_META_BIZCLOUD (FID, FNAME) VALUES ('c1', 'Finance');
INSERT INTO T_META_BIZAPP (FID, FCLOUDID, FNAME) VALUES ('a1', 'c1', 'Ledger');
INSERT INTO T_META_APPMENU (FID, FAPPID, FNAME) VALUES ('m1', 'a1', 'Reports'), ('m2', 'a1', 'Monthly'), ('m3', 'a9', 'Other');
