/*
 * Holds one LicenceServerChecker created when the class loads and hands every caller that same
 * instance.
 */
package kd.bos.mservice.abi.common.security;

import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenceServerChecker;

/**
 * Hands out the host's licence checker.
 */
public class LicenseCheckerUtil {

    private static final ILicenceChecker CHECKER = new LicenceServerChecker();

    /** Never null. */
    public static ILicenceChecker getLicenseChecker() {
        return CHECKER;
    }
}
