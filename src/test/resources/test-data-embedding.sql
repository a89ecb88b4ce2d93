-- Embedding test data: workbench wb_e with a sales source and a metric staff source; one expired record.
INSERT INTO T_SEC_USER (FID, FNAME, FUSERNAME, FISADMIN) VALUES (1001, 'Test Admin', 'admin', '1');
INSERT INTO T_GAI_PROMPT (FID, FNAME, FENABLE, FLANGUAGEMODEL) VALUES
    (3, '数据工作台_匹配卡片', '1', 'BAIDU_ERNIE_BOT_PRO'), (4, '数据工作台_生成图表', '1', 'BAIDU_ERNIE_BOT_PRO');
CREATE TABLE E_SALES (CITY VARCHAR(50), AMOUNT DECIMAL(12, 2));
INSERT INTO E_SALES VALUES ('Beijing', 1), ('Shanghai', 2), ('Shenzhen', 3), ('Guangzhou', 4), ('Hangzhou', 5),
    ('Beijing', 6);
CREATE TABLE E_STAFF (NAME VARCHAR(50), DEPARTMENT VARCHAR(50), SALARY DECIMAL(12, 2));
INSERT INTO E_STAFF VALUES ('Li Lei', 'Finance', 10), ('Han Meimei', 'Marketing', 12);
INSERT INTO T_WB_SOURCE (FID, FWORKBENCHID, FNAME, FSOURCETYPE) VALUES
    ('src_e_sales', 'wb_e', 'Sales', 'subject'), ('src_e_staff', 'wb_e', 'Staff', 'metric');
INSERT INTO T_WB_TABLE (FSOURCEID, FNAME, FALIAS) VALUES
    ('src_e_sales', 'E_SALES', 'Sales'), ('src_e_staff', 'E_STAFF', 'Staff');
INSERT INTO T_WB_FIELD (FSOURCEID, FTABLE, FNAME, FALIAS) VALUES
    ('src_e_sales', 'E_SALES', 'CITY', 'City'), ('src_e_sales', 'E_SALES', 'AMOUNT', 'Sales amount'),
    ('src_e_staff', 'E_STAFF', 'NAME', 'Staff name'), ('src_e_staff', 'E_STAFF', 'DEPARTMENT', 'Department'),
    ('src_e_staff', 'E_STAFF', 'SALARY', 'Salary');
INSERT INTO T_WB_CARD (FID, FSOURCEID, FNAME, FTYPE) VALUES
    ('card_e_sales', 'src_e_sales', 'Sales amount by city', 'square'),
    ('card_e_staff', 'src_e_staff', 'Salary by department', 'metric');
INSERT INTO T_ABI_EMBEDDING_RECORD (FID, FTAG, FCREATORID, FTABLENAME, FSCENE, FSUBSCENE, FCREATETIME, FEXPIRETIME)
VALUES ('rec_old', 'tag_old', '1001', 'QINGAI_LIST_FIELD_VALUE_1024_demo', '2', ' ', TIMESTAMP '2020-01-01 00:00:00',
    TIMESTAMP '2020-01-02 00:00:00');
