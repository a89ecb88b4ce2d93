/*
 * Static helpers for light-app publishing: the URL prefix that published links start with, and a
 * per-app-type check for the XK environment, where a tenant property holds the corp id.
 */
package kd.bos.mservice.abi.publish.lapp.util;

import com.kingdee.abi.publish.lapp.util.LappHelper;
import com.kingdee.abi.util.StringUtils;
import com.kingdee.abi.util.SystemPropertyUtil;

import kd.bos.login.thirdauth.app.sky.SkyUtils;
import kd.bos.url.UrlService;

public class LappContextCommonUtils {

    /**
     * Value that SkyUtils.getSystemEnv() must return for isXKStandardEnv to be true.
     */
    private static final String XK_ENV_TYPE = "2";

    public enum XKLightAppType {
        /**
         * Each constant carries the tenant property key whose value is that app type's corp id.
         */
        WXQYH("abi.lightapp.xk.wxqyh.corpid"),
        DINGDING("abi.lightapp.xk.dingding.corpid");

        private final String key;

        XKLightAppType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 获取轻应用发布域名
     *
     * @return 轻应用发布域名，末尾不带/
     */
    public static String getLappPathPrefix() {
        String sParamPathPrefix = LappHelper.getConfiguredPublishUrlPrefix();
        // A configured prefix is returned as is; the trailing-slash trim below applies only to the
        // domain URL fallback.
        if (StringUtils.isNotBlank(sParamPathPrefix)) {
            return sParamPathPrefix;
        }

        sParamPathPrefix = UrlService.getDomainContextUrl();
        if (sParamPathPrefix != null && sParamPathPrefix.endsWith("/")) {
            sParamPathPrefix = sParamPathPrefix.substring(0, sParamPathPrefix.lastIndexOf('/'));
        }

        return sParamPathPrefix;
    }

    public static boolean isXKStandardEnv(XKLightAppType xkLightAppType) {
        // Both the environment value and a non-blank corp id property are required; getXKCorpId
        // reads the same key without checking the environment.
        return XK_ENV_TYPE.equals(SkyUtils.getSystemEnv())
                && StringUtils.isNotBlank(SystemPropertyUtil.getTenantProperty(xkLightAppType.getKey(), null, false));
    }

    public static String getXKCorpId(XKLightAppType xkLightAppType) {
        return SystemPropertyUtil.getTenantProperty(xkLightAppType.getKey(), null, false);
    }

}
