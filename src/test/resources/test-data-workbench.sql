-- Test workbenches: wb_sales has a card with dimensions and a measure; wb_names has text fields only.
INSERT INTO T_SEC_USER (FID, FNAME, FUSERNAME, FISADMIN) VALUES (1001, 'Test Admin', 'admin', '1');
INSERT INTO T_GAI_PROMPT (FID, FNAME, FENABLE, FLANGUAGEMODEL) VALUES
    (1, '数据工作台_推荐问题_首页', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (2, '数据工作台_推荐问题_图表', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (3, '数据工作台_匹配卡片', '1', 'BAIDU_ERNIE_BOT_PRO'),
    (4, '数据工作台_生成图表', '1', 'BAIDU_ERNIE_BOT_PRO');
CREATE TABLE T_SALES (CITY VARCHAR(50), SALE_DATE DATE, AMOUNT DECIMAL(12, 2));
INSERT INTO T_SALES VALUES ('Wuhan', DATE '2024-01-02', 10.5), ('Xian', DATE '2024-01-03', 7);
CREATE TABLE T_NAMES (NAME VARCHAR(50), NOTE VARCHAR(50));
INSERT INTO T_NAMES VALUES ('a', 'b');
INSERT INTO T_WB_SOURCE (FID, FWORKBENCHID, FNAME, FSOURCETYPE) VALUES
    ('src_sales', 'wb_sales', 'Sales', 'subject'), ('src_names', 'wb_names', 'Names', 'subject');
INSERT INTO T_WB_TABLE (FSOURCEID, FNAME, FALIAS) VALUES
    ('src_sales', 'T_SALES', 'Sales'), ('src_names', 'T_NAMES', 'Names');
INSERT INTO T_WB_FIELD (FSOURCEID, FTABLE, FNAME, FALIAS) VALUES
    ('src_sales', 'T_SALES', 'CITY', 'City'), ('src_sales', 'T_SALES', 'SALE_DATE', 'Sale date'),
    ('src_sales', 'T_SALES', 'AMOUNT', 'Amount'), ('src_names', 'T_NAMES', 'NAME', 'Name'),
    ('src_names', 'T_NAMES', 'NOTE', 'Note');
INSERT INTO T_WB_CARD (FID, FSOURCEID, FNAME, FTYPE) VALUES
    ('card_total', 'src_sales', 'Total sales', 'metric'), ('card_city', 'src_sales', 'Sales by city', 'square'),
    ('card_names', 'src_names', 'Name list', 'square');
