/*
 * Holds an entity path whose segments are cloud id, app id and entity number joined by SPLIT_CHAR,
 * with a list of entry entity names, and converts itself to and from JSON through JsonUtil. The
 * instance getters call the static parsers, which split a path and pick one segment. Paths must
 * therefore use the separator and segment order that createEntityPath uses.
 */
package kd.bos.mservice.abi.macro.model;

import com.kingdee.abi.util.JsonUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/** 云-实体信息 */
public class CloudEntityParam {

    public static final char SPLIT_CHAR = (char) 1;

    private String entityPath;
    private List<String> entryEntityNames;

    public CloudEntityParam() {}

    public CloudEntityParam(String entityPath, List<String> entryEntityNames) {
        this.entityPath = entityPath;
        this.entryEntityNames = entryEntityNames;
    }

    public String getEntityPath() {
        return entityPath;
    }

    public String getCloudId() {
        return getCloudId(entityPath);
    }

    public String getAppId() {
        return getAppId(entityPath);
    }

    public String getEntityNumber() {
        return getEntityNumber(entityPath);
    }

    public String encodeToJsonString() {
        return JsonUtil.encodeToString(this);
    }

    public static String getCloudId(String nodePath) {
        // commons-lang3 split merges adjacent separators and drops empty segments, so a path needs
        // three non-empty segments. With fewer, getAppId or getEntityNumber throws
        // ArrayIndexOutOfBoundsException.
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);
        return nodePaths[0];
    }

    public static String getAppId(String nodePath) {
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);
        return nodePaths[1];
    }

    public static String getEntityNumber(String nodePath) {
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);
        return nodePaths[2];
    }

    public List<String> getEntryEntityNames() {
        return entryEntityNames;
    }

    public void setEntryEntityNames(List<String> entryEntityNames) {
        this.entryEntityNames = entryEntityNames;
    }

    /** 创建路径 */
    public static String createEntityPath(List<String> nodePaths) {
        // For example, the list [cloud, app, entity] becomes one string with SPLIT_CHAR between
        // each pair, and getEntityNumber maps that string back to entity.
        return StringUtils.join(nodePaths, SPLIT_CHAR);
    }

    public static CloudEntityParam decodeFormJson(String jsonString) {
        return JsonUtil.decodeFromString(jsonString, CloudEntityParam.class);
    }

}
