package kd.bos.mservice.abi.dpp.model;

import com.kingdee.abi.util.JsonUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EntityModel {
    
    public static final char SPLIT_CHAR = '\u0001';

    private String entityPath;// eg.: cloud, appid and entityNumber joined by SPLIT_CHAR
    private List<String> entryEntityNames;

    public EntityModel(String entityPath, List<String> entryEntityNames) {
        this.entityPath = entityPath;
        this.entryEntityNames = entryEntityNames;
    }

    public String getEntityPath() {
        return entityPath;
    }

    public String getAppId() {
       return getAppId(entityPath);
    }

    public String getEntityNumber() {
        return getEntityNumber(entityPath);
    }

    public List<String> getEntryEntityNames() {
        return entryEntityNames;
    }

    public static String getCloudId(String nodePath){
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);
        return nodePaths[0];
    }

    public static String getAppId(String nodePath){
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);
        return nodePaths[1];
    }

    public static String getEntityNumber(String nodePath){
        String[] nodePaths = StringUtils.split(nodePath, SPLIT_CHAR);
        return nodePaths[2];
    }

    /**
     * create entityPath by joining the parts with SPLIT_CHAR, as the getters read it
     * @param nodePaths
     * @return
     */
    public static String createEntityPath(List<String> nodePaths) {
        return StringUtils.join(nodePaths, SPLIT_CHAR);
    }

    public static EntityModel decodeFormJson(String jsonString) {
        return JsonUtil.decodeFromString(jsonString, EntityModel.class);
    }
}
