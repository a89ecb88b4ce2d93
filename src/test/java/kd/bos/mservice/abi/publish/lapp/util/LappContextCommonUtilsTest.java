/*
 * Checks how LappContextCommonUtils picks the lapp URL prefix: a configured prefix wins, and
 * otherwise the host domain URL is used without its trailing slash.
 */
package kd.bos.mservice.abi.publish.lapp.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class LappContextCommonUtilsTest {

    @After
    public void clear() {
        // Both settings are cleared so later tests see the defaults.
        System.clearProperty("abi.lapp.publish.url.prefix");
        System.clearProperty("host.domain.url");
    }

    @Test
    public void prefixIsConfiguredElseDomainWithoutTrailingSlash() {
        System.setProperty("host.domain.url", "https://bi.test/ierp/");
        // The trailing slash is removed; a URL without one is returned unchanged.
        assertEquals("https://bi.test/ierp", LappContextCommonUtils.getLappPathPrefix());
        System.setProperty("host.domain.url", "https://bi.test/ierp");
        assertEquals("https://bi.test/ierp", LappContextCommonUtils.getLappPathPrefix());
        System.setProperty("abi.lapp.publish.url.prefix", "https://lapp.test/p/");
        // The configured prefix is returned exactly as set, with its trailing slash kept.
        assertEquals("https://lapp.test/p/", LappContextCommonUtils.getLappPathPrefix());
    }
}
