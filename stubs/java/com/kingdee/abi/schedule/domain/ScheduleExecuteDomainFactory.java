// Stand-in for the host's factory of schedule execution domains.
package com.kingdee.abi.schedule.domain;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;

/**
 * Picks the domain for a scheduled method: one that reads only that method's records.
 */
public class ScheduleExecuteDomainFactory {

    public static IScheduleExecuteDomain createDomain(UserContext userContext, IDBExecutor dbExecutor,
        ITransactionManagement tx, String methodName) {
        return new ScheduleExecuteDomain(dbExecutor, methodName);
    }
}
