/*
 * Maps nested transaction calls onto the host DB transaction API by keeping a per-thread depth
 * counter and rollback flag. Every beginRequired must be paired with an end on the same thread.
 */
package kd.bos.mservice.abishared.common.db;

import com.kingdee.abi.common.dao.ITransactionManagement;

import kd.bos.db.DB;

/**
 * Transactions on the host database. The outermost beginRequired of a thread opens (or joins) the
 * database transaction; nested ones only count. The outermost end commits, or rolls back when any
 * level called markRollback.
 */
public class TransactionManagementImpl implements ITransactionManagement {

    private static ITransactionManagement instance;

    /** Nesting depth and rollback flag of the current thread. */
    private final ThreadLocal<TxState> state = new ThreadLocal<TxState>();

    /**
     * Lazily created singleton, like DBExecutorImpl.getInstance.
     */
    public static synchronized ITransactionManagement getInstance() {
        // Synchronized so concurrent first calls create one instance, and so one shared
        // ThreadLocal.
        if (instance == null) {
            instance = new TransactionManagementImpl();
        }
        return instance;
    }

    public void beginRequired() {
        TxState tx = state.get();
        if (tx == null) {
            // DB.beginTx joins a transaction already open on this thread.
            DB.beginTx();
            state.set(new TxState());
        } else {
            // A nested begin makes no DB call; only the depth grows.
            tx.depth++;
        }
    }

    public void markRollback() {
        TxState tx = state.get();
        if (tx != null) {
            // The flag stays set until the outermost end, so a rollback marked at any level undoes
            // the whole transaction. With no open transaction the mark is ignored.
            tx.rollback = true;
        }
    }

    /**
     * Does nothing when no transaction was begun, e.g. because beginRequired failed.
     */
    public void end() {
        TxState tx = state.get();
        if (tx == null) {
            return;
        }
        // Example: begin, begin, markRollback and end leave depth 1 and return; a second end
        // reaches 0 and rolls back.
        if (--tx.depth > 0) {
            return;
        }
        // Removed before committing or rolling back, so the next beginRequired on this thread
        // starts fresh even if that call throws.
        state.remove();
        if (tx.rollback) {
            DB.rollbackTx();
        } else {
            DB.commitTx();
        }
    }

    private static class TxState {
        /**
         * Starts at 1 for the outermost begin.
         */
        int depth = 1;
        boolean rollback;
    }
}
