// Stand-in for the host's setting keys.
package com.kingdee.abi.common.constants;

/**
 * Keys of global settings.
 */
public class SystemProperties {

    /** Development switch: AI analysis answers with fixed samples. */
    public static final String AI_ANALYSIS_DEV = "abi.ai.analysis.dev";
}
