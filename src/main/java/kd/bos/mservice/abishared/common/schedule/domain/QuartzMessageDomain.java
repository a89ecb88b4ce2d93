/*
 * Builds the detail view of a schedule-execution message. The message's business id names a
 * schedule execution record, and that record's method name selects a specialised execution domain
 * through ScheduleExecuteDomainFactory. The specialised domain reloads the record and supplies its
 * result info. A collaboration-space check then marks whether the current user administers the
 * record's space. The general schedule domain and the space domain are created on first use and
 * reused for the life of the instance, sharing its user context, executor and transaction.
 */
package kd.bos.mservice.abishared.common.schedule.domain;

import com.kingdee.abi.collaboration.domain.CollaborationSpaceDomain;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import com.kingdee.abi.common.exception.AbstractIntegratedException;
import com.kingdee.abi.message.domain.AbstractMessageDomain;
import com.kingdee.abi.message.model.po.MessagePO;
import com.kingdee.abi.message.model.vo.AbstractMessageDetailVO;
import com.kingdee.abi.schedule.domain.IScheduleExecuteDomain;
import com.kingdee.abi.schedule.domain.ScheduleExecuteDomain;
import com.kingdee.abi.schedule.domain.ScheduleExecuteDomainFactory;
import com.kingdee.abi.schedule.model.ScheduleExecuteVO;
import com.kingdee.abi.util.StringUtils;

import java.sql.SQLException;
import java.util.Map;

import kd.bos.mservice.abishared.common.schedule.model.QuartzMessageVO;

public class QuartzMessageDomain extends AbstractMessageDomain {
    private ScheduleExecuteDomain scheduleExecuteDomain;
    private CollaborationSpaceDomain spaceDomain;

    public QuartzMessageDomain(UserContext userContext, IDBExecutor dbExecutor, ITransactionManagement tx) {
        super(userContext, dbExecutor, tx);
    }

    private ScheduleExecuteDomain getScheduleExecuteDomain() {
        if (this.scheduleExecuteDomain == null) {
            this.scheduleExecuteDomain = new ScheduleExecuteDomain(this.userContext, this.tx, this.dbExecutor);
        }

        return this.scheduleExecuteDomain;
    }

    private CollaborationSpaceDomain getSpaceDomain() {
        if (this.spaceDomain == null) {
            this.spaceDomain = new CollaborationSpaceDomain(this.tx, this.dbExecutor, this.userContext);
        }

        return this.spaceDomain;
    }

    public AbstractMessageDetailVO queryMessageDetailById(MessagePO messagePO, String userId) throws AbstractIntegratedException, SQLException {
        QuartzMessageVO quartzMessageVO = new QuartzMessageVO();
        ScheduleExecuteVO scheduleExecuteVO = this.getScheduleExecuteDomain().findScheduleExecuteById(messagePO.getBizId());
        // This local domain is the one chosen by the record's method name, not the general domain
        // held in the field, though both look up the same business id.
        IScheduleExecuteDomain scheduleExecuteDomain = ScheduleExecuteDomainFactory.createDomain(this.userContext, this.dbExecutor, this.tx, scheduleExecuteVO.getMethodName());
        ScheduleExecuteVO resultScheduleExecuteVO = scheduleExecuteDomain.findById(messagePO.getBizId());

        // The admin flag is set only when the reloaded record exists and carries a non-empty space
        // id; otherwise the record keeps whatever value it already had.
        if (resultScheduleExecuteVO != null && StringUtils.isNotEmpty(resultScheduleExecuteVO.getSpaceId())) {
            //判断当前用户是否管理员
            resultScheduleExecuteVO.setSpaceAdmin(getSpaceDomain().hasSpaceAdminPermission(resultScheduleExecuteVO.getSpaceId()));
        }
        quartzMessageVO.setScheduleExecuteVO(resultScheduleExecuteVO);

        // Result info is derived from the record loaded by the general domain, not from the one
        // reloaded by the specialised domain.
        Map<String, Object> resultParams = scheduleExecuteDomain.getResultInfo(scheduleExecuteVO);
        quartzMessageVO.setResultInfo(resultParams);
        this.setBaseMessageVo(quartzMessageVO, messagePO, userId);
        return quartzMessageVO;
    }
}
