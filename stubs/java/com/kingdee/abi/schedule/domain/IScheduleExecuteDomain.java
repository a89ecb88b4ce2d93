// Stand-in for the host's schedule execution domain contract.
package com.kingdee.abi.schedule.domain;

import com.kingdee.abi.schedule.model.ScheduleExecuteVO;

import java.sql.SQLException;
import java.util.Map;

/**
 * Reads schedule execution records and their result info.
 */
public interface IScheduleExecuteDomain {

    /** The record with this id, or null when there is none for this domain. */
    ScheduleExecuteVO findById(String id) throws SQLException;

    /** The record's result info as a map; empty when it has none. */
    Map<String, Object> getResultInfo(ScheduleExecuteVO vo);
}
