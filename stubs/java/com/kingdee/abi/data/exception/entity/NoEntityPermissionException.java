// Stand-in for the core's entity permission error.
package com.kingdee.abi.data.exception.entity;

/**
 * The user may not view the entity. Carries the entity's display path.
 */
public class NoEntityPermissionException extends Exception {

    private String entityFullPath;

    public NoEntityPermissionException(String message) {
        super(message);
    }

    public void setEntityFullPath(String entityFullPath) {
        this.entityFullPath = entityFullPath;
    }
}
