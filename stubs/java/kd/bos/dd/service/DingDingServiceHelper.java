// Stand-in for the host's DingDing channel service (user mappings from host table T_SEC_USER_CHANNEL).
package kd.bos.dd.service;

import java.util.List;
import java.util.Map;

import kd.bos.wxqyh.service.WxqyhServiceHelper;

/**
 * DingDing user ids and corp id of the tenant.
 */
public class DingDingServiceHelper {

    /** DingDing user id per mapped user; unmapped users are absent. */
    public static Map<Long, String> getDDUserIdByUserId(List<Long> userIds) {
        return WxqyhServiceHelper.channelUserIds("dingding", userIds);
    }

    /** Corp id from the setting dingding.corpid (null when unset). */
    public static String getCorpId() {
        return System.getProperty("dingding.corpid");
    }
}
