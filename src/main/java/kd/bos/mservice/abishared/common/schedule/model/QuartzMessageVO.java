/*
 * Message detail bean that pairs a schedule execution record with the result info of that run.
 */
package kd.bos.mservice.abishared.common.schedule.model;

import com.kingdee.abi.message.model.vo.AbstractMessageDetailVO;
import com.kingdee.abi.schedule.model.ScheduleExecuteVO;

import java.util.Map;

/**
 * Detail view of a schedule-execution message: the execution record (null when the method's domain
 * does not find it) and the run's result info.
 */
public class QuartzMessageVO extends AbstractMessageDetailVO {
    private ScheduleExecuteVO scheduleExecuteVO;
    /**
     * Result details keyed by name, with values of any type.
     */
    private Map<String, Object> resultInfo;

    public ScheduleExecuteVO getScheduleExecuteVO() {
        return scheduleExecuteVO;
    }

    public void setScheduleExecuteVO(ScheduleExecuteVO scheduleExecuteVO) {
        this.scheduleExecuteVO = scheduleExecuteVO;
    }

    public Map<String, Object> getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(Map<String, Object> resultInfo) {
        this.resultInfo = resultInfo;
    }
}
