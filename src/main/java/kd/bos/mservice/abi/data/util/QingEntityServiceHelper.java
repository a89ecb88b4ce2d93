package kd.bos.mservice.abi.data.util;

import com.kingdee.abi.util.JsonUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.mservice.abi.data.exception.ERPUsableEntitiesInfoParseEntityException;
import kd.bos.service.metadata.MetadataServiceImpl;

/**
 * QingEntityServiceHelper
 * 
 *
 */
public class QingEntityServiceHelper {

    @SuppressWarnings("deprecation")
    public static Set<String> getAllNotSupportQingAnalysis() throws ERPUsableEntitiesInfoParseEntityException {
        try {
            return DB.query(DBRoute.meta, "SELECT FID FROM T_META_MAINENTITYINFO WHERE FISQINGANALYSIS = '0'",
                    new ResultSetHandler<Set<String>>() {

                        @Override
                        public Set<String> handle(ResultSet rs) throws SQLException {
                            // Duplicate FIDs collapse into one entry, and a query with no matching
                            // rows yields an empty set, not null.
                            HashSet<String> fids = new HashSet<String>();
                            while (rs.next()) {
                                fids.add(rs.getString("FID"));
                            }
                            return fids;
                        }
                    });
        } catch (Exception e) {
            // Every failure, including SQLException from the query or the handler, is wrapped in
            // the entity-parse exception.
            throw new ERPUsableEntitiesInfoParseEntityException(e);
        }
    }

    public static boolean isSupportQingAnalysis(String entityNumber) {
        String businessControlValue = new MetadataServiceImpl().loadEntityRuntimeMeta(entityNumber, 21, entityNumber);
        if (businessControlValue == null) {
            return true;
        }
        @SuppressWarnings("unchecked")
		Map<String, Object> businessControl = (Map<String, Object>) JsonUtil.decodeFromString(businessControlValue, Map.class);
        if (businessControl == null) {
            return true;
        }
        Boolean isQingAnalysis = (Boolean) businessControl.get("qingAnalysis");
        // The value must be a JSON boolean for this cast to work; {"qingAnalysis":false} gives
        // false, while {} or an explicit null gives true.
        return isQingAnalysis == null || isQingAnalysis;
    }

}
