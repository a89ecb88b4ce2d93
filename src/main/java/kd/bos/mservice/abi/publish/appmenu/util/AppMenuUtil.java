/*
 * Builds a display path from a cloud id, an app id and up to two menu ids by resolving each
 * non-blank id to its name through IntegratedHelperImpl and joining the names with "/". The JSON
 * overload unpacks the four ids from a string, and the variant without a tail separator trims the
 * last "/" from the same result.
 */
package kd.bos.mservice.abi.publish.appmenu.util;

import com.kingdee.abi.util.JsonUtil;
import com.kingdee.abi.util.StringUtils;

import java.util.Map;

import kd.bos.mservice.abi.util.IntegratedHelperImpl;

public class AppMenuUtil {

    private static final String SEPARATE_SIGN = "/";

    public static String getPublishFullPathName(String cloudId, String appId, String appMenuId, String appMenuId2) {
        // Each present part adds its name plus a trailing "/", so a cloud id and app id alone give
        // "cloudName/appName/", and all-blank ids give an empty string.
        String publishFullPathName = "";
        if (StringUtils.isNotBlank(cloudId)) {
            publishFullPathName += IntegratedHelperImpl.getCloudNameById(cloudId) + SEPARATE_SIGN;
        }
        if (StringUtils.isNotBlank(appId)) {
            publishFullPathName += IntegratedHelperImpl.getAppNameById(appId) + SEPARATE_SIGN;
        }
        if (StringUtils.isNotBlank(appMenuId)) {
            // Both menu levels are resolved against appId, not against the menu above them.
            publishFullPathName += IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId) + SEPARATE_SIGN;
        }
        if (StringUtils.isNotBlank(appMenuId2)) {
            publishFullPathName += IntegratedHelperImpl.getAppMenuNameById(appId, appMenuId2) + SEPARATE_SIGN;
        }
        return publishFullPathName;
    }

    public static String getPublishFullPathName(String pathJsonStr) {

        // Expects a JSON object; a missing key reads as null and is passed on like any other id.
        Map<String, String> appMenuPathMap = (Map<String, String>) JsonUtil.decodeFromString(pathJsonStr, Map.class);
        String cloudId = appMenuPathMap.get("cloudId");
        String appId = appMenuPathMap.get("appId");
        String appMenuId = appMenuPathMap.get("appMenuId");
        String appMenuId2 = appMenuPathMap.get("appMenuId2");
        return getPublishFullPathName(cloudId, appId, appMenuId, appMenuId2);
    }


    public static String getPublishFullPathNameWithoutTailSeparator(String cloudId, String appId, String appMenuId, String appMenuId2) {
        String publishFullPathName = getPublishFullPathName(cloudId, appId, appMenuId, appMenuId2);
        // Removes exactly one trailing "/": "cloudName/appName/" becomes "cloudName/appName", and
        // an empty path is returned as is.
        if (StringUtils.isNotBlank(publishFullPathName) && publishFullPathName.endsWith(SEPARATE_SIGN)){
            return publishFullPathName.substring(0, publishFullPathName.length() - 1);
        }
        return publishFullPathName;
    }
}
