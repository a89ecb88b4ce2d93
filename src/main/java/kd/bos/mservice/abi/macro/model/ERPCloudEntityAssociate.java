/*
 * Wraps a bound entity path and caches its SPLIT_CHAR-separated segments, so cloud id, app id and
 * entity number are read without splitting the path again. A separately supplied array of display
 * names can be joined back into a full name. The constructor and setEntityPath are the only
 * writers of the cached array and keep it in step with the path. Getters return an empty string
 * instead of throwing when a segment is absent.
 */
package kd.bos.mservice.abi.macro.model;

import com.kingdee.abi.util.StringUtils;

import java.util.Arrays;

public class ERPCloudEntityAssociate {

    public static final char SPLIT_CHAR = (char) 1;

    private String entityPath;
    private String[] entityPathArr;
    private String[] entityFullNameArr;
    private String masterAppId;

    public ERPCloudEntityAssociate(String entityPath) {
        this.entityPath = entityPath;
        //保存的实体编码的路径
        if (StringUtils.isNotEmpty(entityPath)) {
            this.entityPathArr = StringUtils.split(entityPath, SPLIT_CHAR);
        } else {
            this.entityPathArr = null;
        }
    }

    /** 获取绑定实体路径 */
    public String getEntityPath() {
        return entityPath;
    }

    /** 设置绑定实体路径 */
    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
        // Splitting again here keeps entityPathArr from going stale. An empty path clears the
        // array, so every segment getter falls back to an empty string.
        if (StringUtils.isNotEmpty(entityPath)) {
            this.entityPathArr = StringUtils.split(entityPath, SPLIT_CHAR);
        } else {
            this.entityPathArr = null;
        }
    }

    /** 设置绑定实体路径名的字符串数组 */
    public void setEntityFullNameArr(String[] entityFullNameArr) {
        this.entityFullNameArr = entityFullNameArr;
    }

    /** 获取绑定实体云ID */
    public String getCloudId() {
        return this.entityPathArr != null && this.entityPathArr.length > 0 ? this.entityPathArr[0] : "";
    }

    /** 获取绑定实体应用ID */
    public String getAppId() {
        return this.entityPathArr != null && this.entityPathArr.length > 1 ? this.entityPathArr[1] : "";
    }

    /** 获取绑定实体编码 */
    public String getEntityNumber() {
        // Needs exactly three segments, which is stricter than the cloud and app getters: a path
        // with two or four segments yields an empty string here.
        return this.entityPathArr != null && this.entityPathArr.length == 3 ? this.entityPathArr[2] : "";
    }

    public String getMasterAppId() {
        return masterAppId;
    }

    public void setMasterAppId(String masterAppId) {
        this.masterAppId = masterAppId;
    }

    /** 获取绑定实体名称，可根据字符串连接字符分隔，返回路径名称 */
    public String getEntityFullName(Character splitChar) {
        // A null separator falls back to SPLIT_CHAR, and a null or empty name array yields an
        // empty string.
        if (splitChar == null) {
            splitChar = SPLIT_CHAR;
        }
        return this.entityFullNameArr != null && this.entityFullNameArr.length > 0
                ? StringUtils.join(Arrays.asList(this.entityFullNameArr), splitChar) : "";
    }

}
