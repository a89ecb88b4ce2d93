// Stand-in for the host's licence server (none can be reached, so every check is refused).
package com.kingdee.abi.common.strategy.license;

/**
 * Asks the licence server for the analytics licence and the AI analysis licence. No licence server
 * is present here, so both checks are always refused, whatever the settings, date or data.
 */
public class LicenceServerChecker implements ILicenceChecker {

    /** No analytics licence was granted. */
    public static final int NO_LICENCE = 1;
    /** No AI analysis licence was granted. */
    public static final int NO_GPT_LICENCE = 2;

    public int checkLicence() {
        return NO_LICENCE;
    }

    public int checkQingGPTLicense() {
        return NO_GPT_LICENCE;
    }
}
