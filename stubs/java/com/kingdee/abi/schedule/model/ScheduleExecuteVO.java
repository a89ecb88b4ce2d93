// Stand-in for the host's schedule execution record view.
package com.kingdee.abi.schedule.model;

/**
 * One run of a scheduled method; resultInfo is the run's result as JSON text.
 */
public class ScheduleExecuteVO {
    private final String id;
    private final String methodName;
    private final String spaceId;
    private final String resultInfo;
    private boolean spaceAdmin;

    public ScheduleExecuteVO(String id, String methodName, String spaceId, String resultInfo) {
        this.id = id;
        this.methodName = methodName;
        this.spaceId = spaceId;
        this.resultInfo = resultInfo;
    }

    public String getId() {
        return id;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getResultInfo() {
        return resultInfo;
    }

    /** Whether the viewing user administers the record's space. */
    public boolean isSpaceAdmin() {
        return spaceAdmin;
    }

    public void setSpaceAdmin(boolean spaceAdmin) {
        this.spaceAdmin = spaceAdmin;
    }
}
