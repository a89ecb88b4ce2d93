// Stand-in for the host's named lock contract.
package com.kingdee.abi.common.lock;

/**
 * A lock on a name.
 */
public interface ILock {
    /** Takes the lock if free; never waits. */
    boolean tryLock();

    /** Releases the lock if this object holds it; otherwise does nothing. */
    void unlock();
}
