// Stand-in for the analytics core's third-party light-app configuration.
package com.kingdee.abi.publish.lapp.model;

/**
 * A third-party app: its id (used as corp id) and which user property identifies users to it.
 */
public class ThirdPartyConfig {

    /** The user property sent to the third party. */
    public enum AppUserType {
        USER_NAME, PHONE, EMAIL
    }

    private final String appId;
    private final AppUserType appUserType;

    public ThirdPartyConfig(String appId, AppUserType appUserType) {
        this.appId = appId;
        this.appUserType = appUserType;
    }

    public String getAppId() {
        return appId;
    }

    public AppUserType getAppUserType() {
        return appUserType;
    }
}
