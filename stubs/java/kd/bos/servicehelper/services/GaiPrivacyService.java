// Stand-in for the host's language-model privacy consent service (flags from settings).
package kd.bos.servicehelper.services;

/**
 * Consent flags of the tenant and the current user: settings gai.privacy.tenant and gai.privacy.user.
 */
public class GaiPrivacyService {

    public Boolean isTenantAgree() {
        return Boolean.valueOf(System.getProperty("gai.privacy.tenant", "false"));
    }

    public Boolean isUserAgree() {
        return Boolean.valueOf(System.getProperty("gai.privacy.user", "false"));
    }
}
