// Stand-in for the host's schedule execution domain (reads the host table T_ABI_SCHEDULE_EXECUTE).
package com.kingdee.abi.schedule.domain;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.schedule.model.ScheduleExecuteVO;
import com.kingdee.abi.util.StringUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Schedule execution records. A domain made for one method name sees only that method's records;
 * the common domain sees all.
 */
public class ScheduleExecuteDomain implements IScheduleExecuteDomain {
    private static final String SELECT_BY_ID =
        "SELECT FID, FMETHODNAME, FSPACEID, FRESULTINFO FROM T_ABI_SCHEDULE_EXECUTE WHERE FID = ?";

    private final IDBExecutor dbExecutor;
    private final String methodName;

    /** The common domain; records are read only, so the context and transaction are not kept. */
    public ScheduleExecuteDomain(UserContext userContext, ITransactionManagement tx, IDBExecutor dbExecutor) {
        this(dbExecutor, null);
    }

    ScheduleExecuteDomain(IDBExecutor dbExecutor, String methodName) {
        this.dbExecutor = dbExecutor;
        this.methodName = methodName;
    }

    /**
     * The record with this id; it must exist.
     */
    public ScheduleExecuteVO findScheduleExecuteById(String id) throws SQLException {
        ScheduleExecuteVO vo = findById(id);
        if (vo == null) {
            throw new IllegalArgumentException("No schedule execution record: " + id);
        }
        return vo;
    }

    @Override
    public ScheduleExecuteVO findById(String id) throws SQLException {
        ScheduleExecuteVO vo = dbExecutor.query(SELECT_BY_ID, new Object[] {id}, rs -> rs.next()
            ? new ScheduleExecuteVO(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)) : null);
        if (vo != null && methodName != null && !methodName.equals(vo.getMethodName())) {
            return null;
        }
        return vo;
    }

    @Override
    public Map<String, Object> getResultInfo(ScheduleExecuteVO vo) {
        if (vo == null || StringUtils.isBlank(vo.getResultInfo())) {
            return new HashMap<String, Object>();
        }
        return JSON.parseObject(vo.getResultInfo());
    }
}
