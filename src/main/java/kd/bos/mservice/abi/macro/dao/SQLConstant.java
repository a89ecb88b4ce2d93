/*
 * Holds the SQL text that EntityMacroDao runs against T_ABI_ENTITY_MACRO; the order of each
 * statement's ? placeholders must match the parameter arrays the DAO builds.
 */
package kd.bos.mservice.abi.macro.dao;

public class SQLConstant {
    
    public static final String SAVE_ENTITY_MACRO = "INSERT INTO T_ABI_ENTITY_MACRO (FID, FMACROID, FPROPERTIES, " +
            "FENTITYPATH) VALUES (?,?,?,?) ";

    /**
     * Placeholder order is properties, entity path, then macro ID, and rows are matched by
     * FMACROID, not by FID.
     */
    public static final String UPDATE_ENTITY_MACRO = "UPDATE T_ABI_ENTITY_MACRO SET FPROPERTIES=?, FENTITYPATH=?" +
            " WHERE FMACROID=? ";

    /**
     * The LEFT JOIN keeps entity rows that have no macro row, and the M columns come back null for
     * them.
     */
    public static final String LOAD_ENTITY_MACRO_BY_MACROID = "SELECT M.FID, M.FUID, M.FNAME, M.FDESC, M.FTYPE, " +
            "M.FMULTIVALUED, M.FCREATORID, M.FMODIFIERID, " +
            "E.FPROPERTIES, E.FENTITYPATH FROM T_ABI_ENTITY_MACRO AS E LEFT JOIN T_ABI_MACRO AS M ON " +
            "E.FMACROID = M.FID WHERE E.FMACROID = ? ";

    public static final String DELETE_ENTITY_MACRO_BY_MACROID = "DELETE FROM T_ABI_ENTITY_MACRO WHERE FMACROID=? ";

    public static final String LOAD_ENTITY_INFO_BY_MACROID = "SELECT FID, FMACROID, FPROPERTIES, FENTITYPATH " +
            "FROM T_ABI_ENTITY_MACRO WHERE FMACROID = ? ";

    /**
     * Ends with "IN " so a placeholder list can be appended; loadEntityMacros does this through
     * SqlUtil.appendInCondition.
     */
    public static final String LOAD_ENTITY_MACROS = "SELECT FID, FMACROID, FPROPERTIES, FENTITYPATH FROM T_ABI_ENTITY_MACRO " +
            "WHERE FMACROID IN ";

}
