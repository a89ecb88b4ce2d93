// Stand-in for the host's transaction contract.
package com.kingdee.abi.common.dao;

/**
 * beginRequired, work, markRollback on failure, end in finally.
 */
public interface ITransactionManagement {
    /** Opens a transaction, or joins the one already open. */
    void beginRequired();

    /** The transaction will be rolled back when it ends. */
    void markRollback();

    /** Ends the transaction begun by the matching beginRequired. */
    void end();
}
