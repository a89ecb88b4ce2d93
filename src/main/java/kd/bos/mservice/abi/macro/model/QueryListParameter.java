/*
 * Carries the inputs of one list query. The constructor fixes the algorithm key, app id, time and
 * user services, entity name, select fields and a top count. Filters, ordering, pk, the isolation
 * flag and the select-field collections are set by callers afterwards. Mutable fields are handed
 * out and taken in by reference through plain getters and setters, with no validation or copying.
 */
package kd.bos.mservice.abi.macro.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class QueryListParameter {
    private String algoKey;
    private boolean isIsolationOrg;
    private String appId;
    /**
     * The initializers create default service objects, but the only constructor overwrites both
     * with its arguments. The getters therefore return whatever the caller passed, null included.
     */
    private ITimeService timeService = new TimeService();
    private IUserService userService = new UserService();
    private String entityName;

    /**
     * LinkedHashMap keeps insertion order, so iteration follows the order in which entries were
     * added.
     */
    private Map<String, List<String>> mulBasedataSelectFieldMap = new LinkedHashMap<>(16);
    /**
     * Package-private and without a setter, so only the constructor or code in the same package
     * changes it. allSelectFields is a separate array with its own setter.
     */
    String selectFields;
    private String[] allSelectFields;
    /**
     * The defaults of an empty filter array and an empty order string mean that a parameter built
     * without these setters carries no filters and no ordering, rather than null.
     */
    private QFilter[] filters = new QFilter[0];
    private String orderBys = "";

    private int top;

    private Map<String, String> entityNamePkMap = new HashMap<>(16);

    public Map<String, String> getEntityNamePkMap() {
        return entityNamePkMap;
    }

    public void setEntityNamePkMap(Map<String, String> entityNamePkMap) {
        this.entityNamePkMap = entityNamePkMap;
    }

    public boolean isIsolationOrg() {
        return isIsolationOrg;
    }

    public void setIsolationOrg(boolean isIsolationOrg) {
        this.isIsolationOrg = isIsolationOrg;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }

    public String getAlgoKey() {
        return algoKey;
    }

    public String getAppId() {
        return appId;
    }

    public ITimeService getTimeService() {
        return timeService;
    }

    public IUserService getUserService() {
        return userService;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public String[] getAllSelectFields() {
        return allSelectFields;
    }

    public void setAllSelectFields(String[] allSelectFields) {
        this.allSelectFields = allSelectFields;
    }

    public Map<String, List<String>> getMulBasedataSelectFieldMap() {
        return mulBasedataSelectFieldMap;
    }

    public void setMulBasedataSelectFieldMap(Map<String, List<String>> mulBasedataSelectFieldMap) {
        this.mulBasedataSelectFieldMap = mulBasedataSelectFieldMap;
    }

    public int getTop() {
        return top;
    }

    /**
     * Leaves filters, orderBys, pk, the isolation flag (false) and the select-field collections at
     * their defaults until their setters run.
     */
    public QueryListParameter(String algoKey, String appId, ITimeService timeService, IUserService userService, String entityName,
        String selectFields, int top) {
        this.algoKey = algoKey;
        this.appId = appId;
        this.timeService = timeService;
        this.userService = userService;
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.top = top;
    }

    /**
     * Initialised before the constructor body runs despite its position, so a new instance never
     * holds null here.
     */
    private List<String> mulBasedataSelectFields = new ArrayList<>(10);

    public List<String> getMulBasedataSelectFields() {
        return mulBasedataSelectFields;
    }

    public void setMulBasedataSelectFields(List<String> mulBasedataSelectFields) {
        this.mulBasedataSelectFields = mulBasedataSelectFields;
    }

    private String pk;

    public String getPk(){
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }
}
