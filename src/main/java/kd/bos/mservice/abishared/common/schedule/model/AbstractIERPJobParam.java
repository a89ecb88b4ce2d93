/*
 * Base of scheduled-job parameter beans, holding the record key that subclasses expose.
 */
package kd.bos.mservice.abishared.common.schedule.model;

/**
 * Parameters of a scheduled job; pkId is the primary key of the record the job works on.
 */
public abstract class AbstractIERPJobParam {

    protected String pkId;

    public abstract String getPkId();
}
