-- Test workbenches: wb_sales has a card with dimensions and a measure; wb_names has text fields only;
-- wb_trim has cards whose tables get trimmed; wb_wide has sources with 768, 32 and 3 fields.
INSERT INTO T_SEC_USER (FID, FNAME, FUSERNAME, FAVATAR, FISADMIN) VALUES
    (1001, 'Test Admin', 'admin', 'a/1001.png', '1');
INSERT INTO T_GAI_PROMPT (FID, FNAME, FENABLE, FLANGUAGEMODEL) VALUES
    (1, '数据工作台_推荐问题_首页', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (2, '数据工作台_推荐问题_图表', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (3, '数据工作台_匹配卡片', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (4, '数据工作台_生成图表', '1', 'BAIDU_ERNIE_BOT_PRO');
CREATE TABLE T_SALES (CITY VARCHAR(50), SALE_DATE DATE, AMOUNT DECIMAL(12, 2));
INSERT INTO T_SALES VALUES ('Wuhan', DATE '2024-01-02', 10.5), ('Xian', DATE '2024-01-03', 7);
CREATE TABLE T_NAMES (NAME VARCHAR(50), NOTE VARCHAR(50));
INSERT INTO T_NAMES VALUES ('a', 'b');
CREATE TABLE T_ZONE (ZONE VARCHAR(9), REGION VARCHAR(9), TARGET INT);
CREATE TABLE T_IDEAL (D1 CHAR, D2 CHAR, D3 CHAR, D4 CHAR, D5 CHAR, D6 CHAR, D7 CHAR, D8 CHAR, D9 CHAR, D10 CHAR,
    D11 CHAR, D12 CHAR, D13 CHAR, D14 CHAR, D15 CHAR, D16 CHAR, D17 CHAR, D18 CHAR, D19 CHAR, D20 CHAR, D21 CHAR,
    M1 INT, M2 INT, M3 INT, M4 INT, M5 INT, M6 INT, M7 INT, M8 INT, M9 INT, M10 INT, M11 INT);
CREATE TABLE T_ACC (A CHAR, BB CHAR, X INT, YY INT);
CREATE TABLE T_STR (S CHAR, T CHAR);
CREATE TABLE T_NUM (N INT, O INT);
CREATE TABLE T_VOID ();
INSERT INTO T_WB_SOURCE (FID, FWORKBENCHID, FNAME, FSOURCETYPE, FBIZMETATYPE) VALUES
    ('src_sales', 'wb_sales', 'Sales', 'subject', 'bill'), ('src_names', 'wb_names', 'Names', 'subject', 'dpp'),
    ('src_trim', 'wb_trim', 'Trim', 'subject', NULL), ('src_a', 'wb_wide', 'Wide', 'subject', NULL),
    ('src_b', 'wb_wide', 'Ideal', 'subject', NULL), ('src_c', 'wb_wide', 'Cities', 'subject', NULL);
INSERT INTO T_WB_TABLE (FSOURCEID, FNAME, FALIAS) VALUES
    ('src_sales', 'T_SALES', 'Sales'), ('src_names', 'T_NAMES', 'Names'), ('src_b', 'T_IDEAL', 'Ideal'),
    ('src_c', 'T_SALES', 'Sales');
INSERT INTO T_WB_TABLE (FSOURCEID, FNAME, FALIAS) SELECT 'src_a', 'T_IDEAL', 'Wide' FROM SYSTEM_RANGE(1, 24);
INSERT INTO T_WB_FIELD (FSOURCEID, FTABLE, FNAME, FALIAS) VALUES
    ('src_sales', 'T_SALES', 'CITY', 'City'), ('src_sales', 'T_SALES', 'SALE_DATE', 'Sale date'),
    ('src_sales', 'T_SALES', 'AMOUNT', 'Amount'), ('src_names', 'T_NAMES', 'NAME', 'Name'),
    ('src_names', 'T_NAMES', 'NOTE', 'Note'), ('src_c', 'T_SALES', 'CITY', 'City'),
    ('src_c', 'T_SALES', 'SALE_DATE', 'Sale date'), ('src_c', 'T_SALES', 'AMOUNT', 'Amount');
INSERT INTO T_WB_CARD (FID, FSOURCEID, FNAME, FTYPE) VALUES
    ('card_total', 'src_sales', 'Total sales', 'metric'), ('card_city', 'src_sales', 'Sales by city', 'square'),
    ('card_date', 'src_sales', 'Sales by date', 'square'), ('card_share', 'src_sales', 'Sales share', 'other'),
    ('card_zone', 'src_sales', 'Sales by zone', 'square'), ('card_names', 'src_names', 'Name list', 'square'),
    ('card_ideal', 'src_trim', 'Ideal', 'square'), ('card_acc', 'src_trim', 'Accepted', 'square'),
    ('card_bottom', 'src_trim', 'Bottom', 'square'), ('card_a', 'src_a', 'Wide', 'square'),
    ('card_b', 'src_b', 'Ideal', 'square'), ('card_c', 'src_c', 'Cities', 'square'),
    ('card_void', 'src_trim', 'Void', 'square');
INSERT INTO T_WB_CARD_TABLE (FCARDID, FTABLE) VALUES ('card_zone', 'T_ZONE'), ('card_ideal', 'T_ACC'),
    ('card_ideal', 'T_IDEAL'), ('card_acc', 'T_STR'), ('card_acc', 'T_ACC'), ('card_bottom', 'T_STR'),
    ('card_bottom', 'T_NUM'), ('card_void', 'T_VOID');
