// Stand-in for the host's localized message texts.
package com.kingdee.abi.common.i18n;

import com.kingdee.abi.common.context.UserContext;

/**
 * Localized texts by key. No translations are installed, so the default text is returned.
 */
public class Messages {

    public enum ProjectName {
        MSERVICE_ABI
    }

    public static String getMLS(UserContext userContext, String key, String defaultText, ProjectName projectName) {
        return defaultText;
    }
}
