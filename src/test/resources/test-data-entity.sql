-- Test host entities: suppliers (9 fields, 3 rows), a 120-row log, an ignored, a not-analysed and a gone entity.
INSERT INTO T_SEC_USER (FID, FNAME, FUSERNAME) VALUES (2001, 'Wang Fang', 'wang'), (2002, 'Zhao Lei', 'zhao');
INSERT INTO T_META_BIZCLOUD (FID, FNAME) VALUES ('tc', 'Trade Cloud');
INSERT INTO T_META_BIZAPP (FID, FCLOUDID, FNAME) VALUES ('buy', 'tc', 'Purchasing'), ('hr', 'tc', 'People');
CREATE TABLE TC_SUPPLIER (ID INT PRIMARY KEY, NAME VARCHAR(50), GRADE VARCHAR(5), TAGS VARCHAR(20),
    REGION VARCHAR(20), CERTIFIED BOOLEAN, PRICE DECIMAL(8, 2), FLEXATTR VARCHAR(20), ITEMREF VARCHAR(10));
INSERT INTO TC_SUPPLIER VALUES (1, 'Acme', 'A', 'q;f', '86,31', TRUE, 12.5, 'r,l', 'i7'),
    (2, 'Bolt', 'B', 'c', '86,44', FALSE, 8, NULL, NULL), (3, 'Cord', 'X', NULL, NULL, NULL, 3, NULL, NULL);
CREATE TABLE TC_LOG (ID INT PRIMARY KEY, MSG VARCHAR(20));
INSERT INTO TC_LOG SELECT X, 'm' || X FROM SYSTEM_RANGE(1, 120);
CREATE TABLE TC_OLD (ID INT, NAME VARCHAR(20));
CREATE TABLE TC_STAFF (ID INT, NAME VARCHAR(20));
INSERT INTO T_META_MAINENTITYINFO (FID, FAPPID, FNAME, FDBIGNORE, FISQINGANALYSIS) VALUES
    ('tc_supplier', 'buy', 'Supplier', '0', '1'), ('tc_log', 'buy', 'Buy log', '0', '1'),
    ('tc_old', 'buy', 'Old', '1', '1'), ('tc_staff', 'hr', 'Staff', '0', '0');
INSERT INTO T_META_ENTITYFIELD (FENTITYID, FFIELD, FNAME, FKIND, FITEMS) VALUES
    ('tc_supplier', 'name', 'Supplier name', NULL, NULL),
    ('tc_supplier', 'grade', 'Grade', 'enum', 'A:Preferred,B:Approved'),
    ('tc_supplier', 'tags', 'Tags', 'mulcombo', 'q:Quality,f:Fast,c:Cheap'),
    ('tc_supplier', 'region', 'Region', 'admindivision', '86:China,31:Shanghai,44:Guangdong'),
    ('tc_supplier', 'certified', 'Certified', 'boolean', '1:Yes,0:No'),
    ('tc_supplier', 'price', 'Price', NULL, NULL),
    ('tc_supplier', 'flexattr', 'Colour/size', 'flex', 'r:Red,l:Large'),
    ('tc_supplier', 'itemref', 'Item', 'itemclass', 'i7:Bolts M8');
INSERT INTO T_PERM_ENTITYVIEW (FUSERID, FAPPID, FENTITYID) VALUES ('2001', 'buy', 'tc_supplier'),
    ('2002', 'buy', 'tc_supplier'), ('2001', 'buy', 'tc_log'), ('2001', 'buy', 'tc_gone'), ('2001', 'buy', 'tc_old');
INSERT INTO T_PERM_FIELDNOVIEW (FUSERID, FAPPID, FENTITYID, FFIELD) VALUES ('2002', 'buy', 'tc_supplier', 'price');
INSERT INTO T_ABI_MACRO (FID, FUID, FNAME, FTYPE, FMULTIVALUED, FCREATORID, FMODIFIERID) VALUES
    ('m_sup', 'u_sup', 'Suppliers', 1, '1', '2001', '2002'), ('m_log', 'u_log', 'Log', 1, '1', '2001', '2001'),
    ('m_gone', 'u_gone', 'Gone', 1, '1', '2001', '2001'), ('m_staff', 'u_staff', 'Staff', 1, '1', '2001', '2001'),
    ('m_new', 'u_new', 'New', 1, '0', '2002', '2002');
INSERT INTO T_ABI_ENTITY_MACRO (FID, FMACROID, FPROPERTIES, FENTITYPATH) VALUES
    ('e1', 'm_sup', '["name","phone","grade","price"]', 'tc' || CHAR(1) || 'buy' || CHAR(1) || 'tc_supplier'),
    ('e2', 'm_log', '["msg"]', 'tc' || CHAR(1) || 'buy' || CHAR(1) || 'tc_log'),
    ('e3', 'm_gone', '["name"]', 'tc' || CHAR(1) || 'buy' || CHAR(1) || 'tc_gone'),
    ('e4', 'm_staff', '["name"]', 'tc' || CHAR(1) || 'hr' || CHAR(1) || 'tc_staff'),
    ('e5', 'm_d1', '[]', ''), ('e6', 'm_d2', '[]', '');
