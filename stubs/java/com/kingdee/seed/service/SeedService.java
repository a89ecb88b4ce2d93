// Stand-in for the host's scene session ids.
package com.kingdee.seed.service;

import java.util.UUID;

/**
 * Hands out scene session ids.
 */
public class SeedService {

    /** A new random id on every call. */
    public String getSessionId() {
        return UUID.randomUUID().toString();
    }
}
