-- List-page tests: entity t_lm_cust of app lm_app; user 7 may not view its city; prompts by name.
CREATE TABLE T_LM_CUST (ID BIGINT PRIMARY KEY, NAME VARCHAR(60), CITY VARCHAR(30));
INSERT INTO T_LM_CUST VALUES (1, 'Harbour Lights Bakery', 'Dalian'), (2, 'Maple Print Shop', 'Xiamen'),
    (3, 'Quiet River Tea', 'Dalian');
INSERT INTO T_META_BIZAPP (FID, FCLOUDID, FNAME) VALUES ('lm_app', 'lm_cloud', 'Lists');
INSERT INTO T_META_MAINENTITYINFO (FID, FAPPID, FNAME) VALUES ('t_lm_cust', 'lm_app', 'Customer');
INSERT INTO T_PERM_FIELDNOVIEW VALUES ('7', 'lm_app', 't_lm_cust', 'city');
INSERT INTO T_GAI_PROMPT (FID, FNAME, FENABLE, FLANGUAGEMODEL) VALUES
    (31, 'lm_any', '1', NULL), (32, 'lm_off', '0', NULL), (33, 'lm_m1', '1', 'M1');
