-- Host tables of entity metadata, entity permissions and macros (stand-in host).
-- Each entity's data sit in the table named like the entity number; its columns are the fields.

-- Entity registry. FID is the entity number; FPARENTID is set on entry entities (the owning entity).
CREATE TABLE IF NOT EXISTS T_META_MAINENTITYINFO (
    FID VARCHAR(100) NOT NULL PRIMARY KEY,
    FAPPID VARCHAR(64),
    FNAME VARCHAR(200),
    FMODELTYPE VARCHAR(64) DEFAULT 'BaseFormModel',
    FPARENTID VARCHAR(100),
    FDBIGNORE CHAR(1) DEFAULT '0',
    FISQINGANALYSIS CHAR(1) DEFAULT '1'
);

-- Field display names and kinds (enum, boolean, mulcombo, admindivision, flex, itemclass).
-- FITEMS holds value:label pairs separated by ',' (enum items, boolean labels, region or item names).
CREATE TABLE IF NOT EXISTS T_META_ENTITYFIELD (
    FENTITYID VARCHAR(100) NOT NULL,
    FFIELD VARCHAR(100) NOT NULL,
    FNAME VARCHAR(200),
    FKIND VARCHAR(32),
    FITEMS VARCHAR(4000),
    PRIMARY KEY (FENTITYID, FFIELD)
);

-- Users allowed to view an entity within an app.
CREATE TABLE IF NOT EXISTS T_PERM_ENTITYVIEW (
    FUSERID VARCHAR(64) NOT NULL,
    FAPPID VARCHAR(64) NOT NULL,
    FENTITYID VARCHAR(100) NOT NULL,
    PRIMARY KEY (FUSERID, FAPPID, FENTITYID)
);

-- Fields a user may not view within an app.
CREATE TABLE IF NOT EXISTS T_PERM_FIELDNOVIEW (
    FUSERID VARCHAR(64) NOT NULL,
    FAPPID VARCHAR(64) NOT NULL,
    FENTITYID VARCHAR(100) NOT NULL,
    FFIELD VARCHAR(100) NOT NULL,
    PRIMARY KEY (FUSERID, FAPPID, FENTITYID, FFIELD)
);

-- The core's macros; FTYPE is MacroType's persistent code, FMULTIVALUED '1' or '0'.
CREATE TABLE IF NOT EXISTS T_ABI_MACRO (
    FID VARCHAR(64) NOT NULL PRIMARY KEY,
    FUID VARCHAR(64),
    FNAME VARCHAR(200),
    FDESC VARCHAR(1000),
    FTYPE INT,
    FMULTIVALUED CHAR(1) DEFAULT '0',
    FCREATORID VARCHAR(64),
    FMODIFIERID VARCHAR(64)
);

-- The core's database connections of an app (macros of other kinds read through them).
CREATE TABLE IF NOT EXISTS T_ABI_DBCONNECTION (
    FID VARCHAR(64) NOT NULL PRIMARY KEY,
    FAPPID VARCHAR(64)
);
