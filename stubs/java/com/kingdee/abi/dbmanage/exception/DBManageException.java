// Stand-in for the core's database-connection management error.
package com.kingdee.abi.dbmanage.exception;

/** A database-connection operation failed. */
public class DBManageException extends Exception {

    public DBManageException(String message) {
        super(message);
    }
}
