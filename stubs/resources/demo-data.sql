-- Demo host data for the start: users, prompts, apps, workbench, schedules, spaces, entities.

-- Users, prompts, the demo cloud and app with menus, channel mappings, the account.
INSERT INTO T_SEC_USER (FID, FNAME, FUSERNAME, FPHONE, FEMAIL, FUSEROPENID, FAVATAR, FISADMIN) VALUES
    (1001, 'Demo Admin', 'admin', '13800000001', 'admin@example.com', 'openid-1001', 'images/avatar/1001.png', '1'),
    (1002, 'Li Lei', 'lilei', '13800000002', 'lilei@example.com', 'openid-1002', 'images/avatar/1002.png', '0');

INSERT INTO T_GAI_PROMPT (FID, FNAME, FENABLE, FLANGUAGEMODEL) VALUES
    (2001, '数据工作台_推荐问题_首页', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (2002, '数据工作台_推荐问题_图表', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (2003, '数据工作台_匹配卡片', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (2004, '数据工作台_生成图表', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (2005, 'AI数据分析_生成指标', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (2006, '列表页_生成筛选', '1', NULL);

INSERT INTO T_META_BIZCLOUD (FID, FNAME) VALUES ('demo_cloud', 'Demo Cloud');
INSERT INTO T_META_BIZAPP (FID, FCLOUDID, FNAME) VALUES ('demo_app', 'demo_cloud', 'Demo Sales');
INSERT INTO T_META_APPMENU (FID, FAPPID, FNAME) VALUES
    ('demo_menu_orders', 'demo_app', 'Orders'),
    ('demo_menu_analysis', 'demo_app', 'Analysis');

INSERT INTO T_SEC_USER_CHANNEL (FUSERID, FCHANNEL, FCHANNELUSERID) VALUES
    (1001, 'dingding', 'dd-user-1001'),
    (1001, 'wxqyh', 'wx-user-1001');

INSERT INTO T_DC_ACCOUNT (FACCOUNTID, FTENANTID, FEID) VALUES ('demo', 'demo', 'demo-eid');

-- Workbench wb1: order and city-target tables, its data source, fields, cards and relation.
CREATE TABLE IF NOT EXISTS DEMO_ORDERS (
    ORDER_ID INT NOT NULL PRIMARY KEY,
    CITY VARCHAR(50),
    ORDER_DATE DATE,
    AMOUNT DECIMAL(12, 2)
);
INSERT INTO DEMO_ORDERS (ORDER_ID, CITY, ORDER_DATE, AMOUNT) VALUES
    (1, 'Beijing', DATE '2024-01-15', 1200.00),
    (2, 'Shanghai', DATE '2024-02-03', 860.50),
    (3, 'Beijing', DATE '2024-02-20', 430.00),
    (4, 'Shenzhen', DATE '2024-03-08', 2150.00),
    (5, 'Shanghai', DATE '2024-03-22', 990.00);

CREATE TABLE IF NOT EXISTS DEMO_CITY_TARGET (
    CITY VARCHAR(50) NOT NULL PRIMARY KEY,
    TARGET_AMOUNT DECIMAL(12, 2)
);
INSERT INTO DEMO_CITY_TARGET (CITY, TARGET_AMOUNT) VALUES
    ('Beijing', 2000.00),
    ('Shanghai', 1500.00),
    ('Shenzhen', 2500.00);

INSERT INTO T_WB_SOURCE (FID, FWORKBENCHID, FNAME, FSOURCETYPE, FBIZMETATYPE) VALUES
    ('src_orders', 'wb1', 'Sales orders', 'subject', 'dpp');
INSERT INTO T_WB_TABLE (FSOURCEID, FNAME, FALIAS) VALUES
    ('src_orders', 'DEMO_ORDERS', 'Orders');
INSERT INTO T_WB_FIELD (FSOURCEID, FTABLE, FNAME, FALIAS, FHIDE) VALUES
    ('src_orders', 'DEMO_ORDERS', 'ORDER_ID', 'Order id', '1'),
    ('src_orders', 'DEMO_ORDERS', 'CITY', 'City', '0'),
    ('src_orders', 'DEMO_ORDERS', 'ORDER_DATE', 'Order date', '0'),
    ('src_orders', 'DEMO_ORDERS', 'AMOUNT', 'Sales amount', '0'),
    ('src_orders', 'DEMO_CITY_TARGET', 'CITY', 'City', '0'),
    ('src_orders', 'DEMO_CITY_TARGET', 'TARGET_AMOUNT', 'Target amount', '0');
INSERT INTO T_WB_CARD (FID, FSOURCEID, FNAME, FTYPE) VALUES
    ('card_total_sales', 'src_orders', 'Total sales', 'metric'),
    ('card_city_sales', 'src_orders', 'Sales by city', 'square');
INSERT INTO T_WB_CARD_TABLE (FCARDID, FTABLE, FALIAS) VALUES
    ('card_city_sales', 'DEMO_CITY_TARGET', 'City targets');
INSERT INTO T_WB_RELATION (FSOURCEID, FFROMTABLE, FFROMFIELD, FTOTABLE, FTOFIELD) VALUES
    ('src_orders', 'DEMO_ORDERS', 'CITY', 'DEMO_CITY_TARGET', 'CITY');

-- Collaboration spaces with members, and schedule executions.
INSERT INTO T_ABI_COLLAB_SPACE (FID, FNAME, FISDEFAULT, FISPRESET) VALUES
    ('space-public', 'Public Space', TRUE, TRUE),
    ('space-sales', 'Sales Space', FALSE, FALSE),
    ('space-finance', 'Finance Space', FALSE, FALSE);
INSERT INTO T_ABI_COLLAB_SPACE_MEMBER (FSPACEID, FUSERID, FISADMIN) VALUES
    ('space-sales', '1001', TRUE),
    ('space-sales', '1002', FALSE),
    ('space-finance', '1001', TRUE);
INSERT INTO T_ABI_SCHEDULE_EXECUTE (FID, FMETHODNAME, FSPACEID, FRESULTINFO) VALUES
    ('exec-1', 'themeExtract', 'space-sales', '{"status":"success","rowCount":42}'),
    ('exec-2', 'emailPublish', NULL, '{"status":"failed","error":"mail server unreachable"}');

-- Host entity demo_customer: its table, registry row and fields.
CREATE TABLE IF NOT EXISTS DEMO_CUSTOMER (
    ID BIGINT NOT NULL PRIMARY KEY,
    NAME VARCHAR(100),
    CITY VARCHAR(100),
    LEVEL VARCHAR(10),
    ACTIVE BOOLEAN
);
INSERT INTO DEMO_CUSTOMER (ID, NAME, CITY, LEVEL, ACTIVE) VALUES
    (1, 'Acme Trading', 'Shanghai', '1', TRUE),
    (2, 'Blue Sky Foods', 'Beijing', '2', TRUE),
    (3, 'Northwind Parts', 'Shenzhen', '3', FALSE),
    (4, 'Golden Tea House', 'Hangzhou', '2', TRUE);

INSERT INTO T_META_MAINENTITYINFO (FID, FAPPID, FNAME, FMODELTYPE, FPARENTID, FDBIGNORE, FISQINGANALYSIS) VALUES
    ('demo_customer', 'demo_app', 'Customer', 'BaseFormModel', NULL, '0', '1');
INSERT INTO T_META_ENTITYFIELD (FENTITYID, FFIELD, FNAME, FKIND, FITEMS) VALUES
    ('demo_customer', 'id', 'Customer ID', NULL, NULL),
    ('demo_customer', 'name', 'Customer Name', NULL, NULL),
    ('demo_customer', 'city', 'City', NULL, NULL),
    ('demo_customer', 'level', 'Level', 'enum', '1:Gold,2:Silver,3:Bronze'),
    ('demo_customer', 'active', 'Active', 'boolean', '1:Yes,0:No');

-- Both demo users may view the customers; Li Lei (1002) may not view their city.
INSERT INTO T_PERM_ENTITYVIEW (FUSERID, FAPPID, FENTITYID) VALUES
    ('1001', 'demo_app', 'demo_customer'),
    ('1002', 'demo_app', 'demo_customer');
INSERT INTO T_PERM_FIELDNOVIEW (FUSERID, FAPPID, FENTITYID, FFIELD) VALUES
    ('1002', 'demo_app', 'demo_customer', 'city');

INSERT INTO T_ABI_MACRO (FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID, FMODIFIERID) VALUES
    ('demo_macro_customer', 'demo_macro_customer_uid', 'Customer cities', 'Names and cities of the customers', 1, '1',
     '1001', '1001');
INSERT INTO T_ABI_ENTITY_MACRO (FID, FMACROID, FPROPERTIES, FENTITYPATH) VALUES
    ('demo_entity_macro', 'demo_macro_customer', '["name","city"]',
     'demo_cloud' || CHAR(1) || 'demo_app' || CHAR(1) || 'demo_customer');
