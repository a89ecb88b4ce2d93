// Stand-in for the host's session caches (in memory, with expiry).
package com.kingdee.abi.common.session;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The static methods keep per-dialog state of the session; getGlobalSessionImpl is a cache shared
 * by all requests. Both drop entries once they expire.
 */
public class SessionUtil {

    private static final SessionStore SESSION = new SessionStore();
    private static final SessionStore GLOBAL = new SessionStore();

    /** Null when absent or expired. */
    public static String get(String key) {
        return SESSION.get(key);
    }

    public static void set(String key, String value, int timeout, TimeUnit unit) {
        SESSION.set(key, value, timeout, unit);
    }

    public static void remove(String key) {
        SESSION.remove(key);
    }

    public static SessionStore getGlobalSessionImpl() {
        return GLOBAL;
    }

    /** String values by key, each with its own expiry time. */
    public static class SessionStore {
        private final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

        /** Null when absent or expired. */
        public String get(String key) {
            Entry entry = entries.get(key);
            if (entry == null) {
                return null;
            }
            if (entry.expiresAt <= System.currentTimeMillis()) {
                entries.remove(key, entry);
                return null;
            }
            return entry.value;
        }

        public void set(String key, String value, int timeout, TimeUnit unit) {
            entries.put(key, new Entry(value, System.currentTimeMillis() + unit.toMillis(timeout)));
        }

        public void remove(String key) {
            entries.remove(key);
        }
    }

    private static class Entry {
        final String value;
        final long expiresAt;

        Entry(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
