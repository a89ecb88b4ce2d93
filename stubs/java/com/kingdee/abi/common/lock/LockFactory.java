// Stand-in for the host's named locks (in this JVM).
package com.kingdee.abi.common.lock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Locks by name within the JVM. A held name cannot be taken again, not even by the same thread,
 * until it is released.
 */
public class LockFactory {

    /** Held names and the lock objects holding them. */
    private static final ConcurrentMap<String, ILock> HELD = new ConcurrentHashMap<String, ILock>();

    public static ILock createLock(final String key) {
        return new ILock() {
            public boolean tryLock() {
                return HELD.putIfAbsent(key, this) == null;
            }

            public void unlock() {
                HELD.remove(key, this);
            }
        };
    }
}
