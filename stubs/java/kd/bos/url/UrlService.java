// Stand-in for the host's URL service (domain URL from a setting).
package kd.bos.url;

/**
 * Addresses of the host.
 */
public class UrlService {

    /** The domain context URL: setting host.domain.url. */
    public static String getDomainContextUrl() {
        return System.getProperty("host.domain.url", "http://localhost:8080/");
    }
}
