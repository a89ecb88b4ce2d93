/*
 * Reads and writes entity macro rows in T_ABI_ENTITY_MACRO through an injected IDBExecutor, using
 * the SQL text in SQLConstant. Each row links a macro ID (FMACROID) to an entity path and a
 * properties string, and the row's own FID is a fresh UUID created on save.
 * loadEntityMacroByMacroId also left-joins T_ABI_MACRO to fill name, type and the other macro
 * columns, while the other loaders fill only macro ID, path and properties. Updates and deletes
 * are keyed by macro ID, never by row FID.
 */
package kd.bos.mservice.abi.macro.dao;

import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ResultHandler;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.macro.model.MacroType;
import com.kingdee.abi.macro.model.po.EntityMacroPO;
import com.kingdee.abi.util.CollectionUtils;
import com.kingdee.abi.util.SqlUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EntityMacroDao {

    /**
     * Supplied by the caller; every method runs its SQL through it.
     */
    private IDBExecutor dbExecutor;

    public EntityMacroDao(IDBExecutor dbExecutor) {
        this.dbExecutor = dbExecutor;
    }

    public String saveEntityMacro(EntityMacroPO entityMacroPO) throws AbstractIntegratedException, SQLException {
        String sql = SQLConstant.SAVE_ENTITY_MACRO;
        Object[] params = new Object[4];
        int i = 0;
        // The returned ID is the new row's FID; the PO's fid carries the macro ID and is stored in
        // FMACROID.
        String fId = dbExecutor.genUUID();
        params[i++] = fId;
        params[i++] = entityMacroPO.getFid();
        params[i++] = entityMacroPO.getProperties();
        params[i++] = entityMacroPO.getEntityPath();
        dbExecutor.execute(sql, params);
        return fId;
    }

    public void updateEntityMacro(EntityMacroPO entityMacroPO) throws AbstractIntegratedException, SQLException {
        String sql = SQLConstant.UPDATE_ENTITY_MACRO;
        Object[] params = new Object[3];
        int i = 0;
        params[i++] = entityMacroPO.getProperties();
        params[i++] = entityMacroPO.getEntityPath();
        // The order must follow the UPDATE placeholders: properties, path, then the macro ID in
        // WHERE. Every row with that macro ID is updated.
        params[i++] = entityMacroPO.getFid();
        dbExecutor.execute(sql, params);
    }

    public EntityMacroPO loadEntityMacroByMacroId(String macroId) throws AbstractIntegratedException, SQLException {
        String sql = SQLConstant.LOAD_ENTITY_MACRO_BY_MACROID;
        Object[] objects = {macroId};
        return dbExecutor.query(sql, objects, new ResultHandler<EntityMacroPO>() {

            @Override
            public EntityMacroPO handle(ResultSet rs) throws SQLException {
                // Only the first row is mapped, and null is returned when no row matches.
                return rs.next() ? resultSetToEntityMacroPO(rs) : null;
            }
        });
    }

    private EntityMacroPO resultSetToEntityMacroPO(ResultSet rs) throws SQLException {
        EntityMacroPO macro = new EntityMacroPO();
        // FID here is M.FID from the joined macro table, which equals the FMACROID filtered on, so
        // fid still holds the macro ID.
        macro.setFid(rs.getString("FID"));
        macro.setUid(rs.getString("FUID"));
        macro.setName(rs.getString("FNAME"));
        macro.setDesc(rs.getString("FDESC"));
        macro.setType(MacroType.fromPersistent(rs.getInt("FTYPE")));
        // Only the text "1" maps to true; any other value maps to false.
        macro.setMultiValued(rs.getString("FMULTIVALUED").equals("1"));
        macro.setCreatorId(rs.getString("FCREATORID"));
        macro.setModifierId(rs.getString("FMODIFIERID"));
        macro.setEntityPath(rs.getString("FENTITYPATH"));
        macro.setProperties(rs.getString("FPROPERTIES"));
        return macro;
    }

    public void deleteEntityMacro(String macroId) throws AbstractIntegratedException, SQLException {
        dbExecutor.execute(SQLConstant.DELETE_ENTITY_MACRO_BY_MACROID, new Object[]{macroId});
    }

    /**
     * Each ID becomes its own one-parameter row of the same DELETE, and all of them are sent as a
     * single batch.
     */
    public void deleteEntityMacrosByMacroIds(List<String> macroIds) throws AbstractIntegratedException, SQLException {
        List<Object[]> params = new ArrayList<>(macroIds.size());
        for (String macroId : macroIds) {
            params.add(new Object[]{macroId});
        }
        dbExecutor.executeBatch(SQLConstant.DELETE_ENTITY_MACRO_BY_MACROID, params);
    }


    public EntityMacroPO loadEntityMacroInfo(String macroId) throws AbstractIntegratedException, SQLException {
        String sql = SQLConstant.LOAD_ENTITY_INFO_BY_MACROID;
        Object[] objects = {macroId};
        return dbExecutor.query(sql, objects, new ResultHandler<EntityMacroPO>() {

            @Override
            public EntityMacroPO handle(ResultSet rs) throws SQLException {
                EntityMacroPO entityMacroPO = null;
                if (rs.next()) {
                    entityMacroPO = new EntityMacroPO();
                    // fid is filled from FMACROID, not the row's FID, matching the meaning fid has
                    // in saveEntityMacro.
                    entityMacroPO.setFid(rs.getString("FMACROID"));
                    entityMacroPO.setEntityPath(rs.getString("FENTITYPATH"));
                    entityMacroPO.setProperties(rs.getString("FPROPERTIES"));
                }
                return entityMacroPO;
            }
        });
    }

    public List<EntityMacroPO> loadEntityMacros(List<String> macroIds) throws AbstractIntegratedException, SQLException {
        // A null or empty list returns an empty list without touching the database, so a query
        // with zero IN values is never built.
        if(CollectionUtils.isEmpty(macroIds)){
            return new ArrayList<EntityMacroPO>(1);
        }
        int size = macroIds.size();
        // One placeholder per ID is appended, and the parameters fill them in list order; three
        // IDs give three parameters. IDs with no row are simply missing from the result, and rows
        // come back in database order.
        String sql =  SqlUtil.appendInCondition(SQLConstant.LOAD_ENTITY_MACROS, size);
        Object[] params = new Object[size];
        for(int i=0; i<size; i++){
            params[i] = macroIds.get(i);
        }
        return dbExecutor.query(sql, params, new ResultHandler<List<EntityMacroPO>>() {

            @Override
            public List<EntityMacroPO> handle(ResultSet rs) throws SQLException {
                // getRow serves only as an initial capacity hint; the list grows as rows are read.
                List<EntityMacroPO> entityMacroPOS = new ArrayList<EntityMacroPO>(rs.getRow());
                while (rs.next()){
                    EntityMacroPO entityMacroPO = new EntityMacroPO();
                    entityMacroPO.setFid(rs.getString("FMACROID"));
                    entityMacroPO.setEntityPath(rs.getString("FENTITYPATH"));
                    entityMacroPO.setProperties(rs.getString("FPROPERTIES"));
                    entityMacroPOS.add(entityMacroPO);
                }
                return entityMacroPOS;
            }
        });
    }

}
