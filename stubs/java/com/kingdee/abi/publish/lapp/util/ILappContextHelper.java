// Stand-in for the analytics core's light-app context callback.
package com.kingdee.abi.publish.lapp.util;

import com.kingdee.abi.publish.lapp.model.ThirdPartyConfig;

/**
 * Supplies the channel configuration to light-app contexts.
 */
public interface ILappContextHelper {

    ThirdPartyConfig getThirdPartyConfig();
}
