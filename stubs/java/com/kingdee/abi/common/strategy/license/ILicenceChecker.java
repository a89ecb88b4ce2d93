// Stand-in for the host's licence check contract.
package com.kingdee.abi.common.strategy.license;

/**
 * Licence checks; 0 means licensed, any other code names the refusal.
 */
public interface ILicenceChecker {
    int checkLicence();

    int checkQingGPTLicense();
}
